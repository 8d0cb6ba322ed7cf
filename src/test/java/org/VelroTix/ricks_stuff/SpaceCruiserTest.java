/*
 * Exercises the space cruiser end to end through HostExample, which runs a server level and a
 * client side together. Each test places a ship with place, boards it with board, drives it with
 * key presses on host.mc, and advances both sides with host.tick. It then checks the ship's state,
 * the sounds recorded in level.sounds, the control packets in SimpleChannel.HANDLED, the HUD
 * strings and the camera angles. The host, level and player are static and shared by every test,
 * so reset restores the player and the Config fields before each one. Each test also builds at its
 * own x coordinate, so floors, walls and ships left by other tests stay far away.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import host.HostExample;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.client.SpaceCruiserClientHandler;
import org.VelroTix.ricks_stuff.client.audio.SpaceCruiserEngineSoundInstance;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.mixin.CameraMixin;
import org.VelroTix.ricks_stuff.network.packet.C2SShipControlPacket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// J29-J35: the space cruiser, placed, boarded, serviced, flown by keys, ramming and crushing, broken and exploded,
// and what the pilot sees and hears
class SpaceCruiserTest {
    /**
     * Key codes handed to host.mc.hostKeyPress. The tests show ENGINE toggling the engine, H the
     * headlights and K the hover lock, and each of these is tapped with press. W, SPACE and SPRINT
     * are held down across several ticks and released by hand.
     */
    static final int W = 87, SPACE = 32, SPRINT = 341, H = 72, K = 75, ENGINE = 79;
    static HostExample host;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // A fresh temporary directory per run gives the harness an empty place to start from.
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-cruiser"));
        // Taken once from the host's player and shared by all tests and helpers for placing blocks
        // and finding ships.
        level = host.player.m_284548_();
    }

    @BeforeEach
    void reset() {
        // Runs before every test because the player and Config are static; anything a test leaves
        // behind, such as creative mode or a yaw, would otherwise carry into the next test.
        host.player.m_8127_();
        host.player.hostSetCreative(false);
        host.player.m_21153_(20.0F);
        host.player.m_146922_(0.0F);
        host.sneak(false);
        host.mc.m_91152_(null);
        host.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Restores the defaults the tests rely on: no solid-block breaking, hardness cap 5.5, ram
        // multiplier 1, explosion on death. Several tests change these.
        Config.spaceCruiserBreakSolidBlocks = false;
        Config.spaceCruiserMaxBlockHardness = 5.5D;
        Config.spaceCruiserRamDamageMultiplier = 1.0D;
        Config.spaceCruiserExplosionOnDeath = true;
        // One tick lets the client pick up the reset before the test acts.
        host.tick(1);
    }

    // J29: the item used on the top of a block spawns a landed cruiser there, facing the player, and is used up
    @Test
    void placingTheCruiserSpawnsALandedShipFacingThePlayer() {
        // The yaw set here must come back unchanged as the ship's yaw.
        host.player.m_146922_(37.0F);
        SpaceCruiserEntity ship = place(2000, 0);
        // The item is used on the top face of block (2000, 63, 0), so the ship stands on y 64,
        // centred at x + 0.5 and z + 0.5.
        assertEquals(new Vec3(2000.5, 64.0, 0.5), ship.m_20182_());
        assertEquals(37.0F, ship.m_146908_());
        assertEquals(0.0F, ship.m_146909_());
        assertTrue(ship.isLanded());
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_LAND.get()));
        // A survival player's single item is used up.
        assertTrue(host.player.m_150109_().m_8020_(0).m_41619_());
        host.tick(1);
        // After one more tick the client level holds an entity with the ship's id, so the spawn
        // has been synced.
        assertTrue(host.mc.f_91073_.m_6815_(ship.m_19879_()) instanceof SpaceCruiserEntity);
    }

    // J29: a creative player keeps the item; a side face spawns the ship in the block beside it
    @Test
    void creativePlacementKeepsTheItemAndUsesTheClickedFace() {
        host.player.hostSetCreative(true);
        floor(2100, 0);
        give(0, new ItemStack(ModItems.SPACE_CRUISER.get()));
        // The size before placing is also the index of the new ship, because ships() keeps
        // hostEntities order and the new ship comes last.
        int before = ships().size();
        // Creative use still answers CONSUME; only the stack count differs.
        assertEquals(InteractionResult.CONSUME, host.useItemOn(new BlockPos(2100, 63, 0), Direction.NORTH, InteractionHand.MAIN_HAND));
        assertEquals(before + 1, ships().size());
        // The north face of (2100, 63, 0) points to block (2100, 63, -1), so the ship is centred
        // at z -0.5 and sits at that block's own y of 63.0, not on top of it.
        assertEquals(new Vec3(2100.5, 63.0, -0.5), ships().get(before).m_20182_());
        assertEquals(1, host.player.m_150109_().m_8020_(0).m_41613_());
    }

    // J30: the first player to right-click becomes the pilot, the second the passenger on the passenger seat
    @Test
    void twoPlayersBoardAsPilotAndPassenger() {
        SpaceCruiserEntity ship = place(3000, 0);
        // host.player boards first through the client path, the second player through the server
        // call on the ship.
        assertEquals(InteractionResult.SUCCESS, host.interact(ship, InteractionHand.MAIN_HAND));
        ServerPlayer second = join("Second", 3002, 0);
        ServerPlayer third = join("Third", 3004, 0);
        assertEquals(InteractionResult.SUCCESS, ship.m_6096_(second, InteractionHand.MAIN_HAND));
        host.tick(1);
        assertSame(ship, host.player.m_20202_());
        assertSame(host.player, ship.m_6688_());
        assertSame(ship, second.m_20202_());
        // Passenger order is boarding order, and the pilot is the first entry.
        assertEquals(List.of(host.player, second), ship.m_20197_());
        // The passenger seat in world space is PASSENGER_SEAT rotated by the ship's yaw, pitch and
        // roll and added to the ship position. The rider must be within 0.05 of it.
        Vec3 seat = ship.m_20182_().m_82549_(SpaceCruiserEntity.rotateVector(SpaceCruiserEntity.PASSENGER_SEAT, ship.m_146908_(), ship.m_146909_(), ship.getRoll()));
        assertTrue(second.m_20182_().m_82554_(seat) < 0.05, second.m_20182_() + " vs " + seat);
        // the client sees its player in the pilot seat
        assertSame(host.mc.f_91073_.m_6815_(ship.m_19879_()), host.mc.f_91074_.m_20202_());
        assertSame(host.mc.f_91074_, host.mc.f_91074_.m_20202_().m_6688_());
        // a third is refused
        assertEquals(InteractionResult.CONSUME, ship.m_6096_(third, InteractionHand.MAIN_HAND));
        assertNull(third.m_20202_());
        // Extra players are removed so later tests only see host.player.
        leave(second, third);
    }

    // J30: riders keep no fall distance and full air, and take no fall damage; other damage still hurts
    @Test
    void ridersAreKeptSafe() {
        SpaceCruiserEntity ship = place(3100, 0);
        host.interact(ship, InteractionHand.MAIN_HAND);
        // A fall distance of 12 and air of 10 must be reset to 0 and 300 by a single tick of
        // riding.
        host.player.f_19789_ = 12.0F;
        host.player.m_20301_(10);
        host.tick(1);
        assertEquals(0.0F, host.player.f_19789_);
        assertEquals(300, host.player.m_20146_());
        // The ship's check answers false, and the direct hit of 6 below leaves health at 20.
        assertFalse(host.player.m_142535_(20.0F, 1.0F, level.m_269111_().m_268989_()));
        host.player.m_6469_(level.m_269111_().m_268989_(), 6.0F);
        assertEquals(20.0F, host.player.m_21223_());
        // Eleven ticks pass between the two hits.
        host.tick(11);
        host.player.m_6469_(level.m_269111_().m_269264_(), 6.0F);
        // The second source does hurt: 20 - 6 = 14.
        assertEquals(14.0F, host.player.m_21223_());
    }

    // J31: sneak + iron ingot +20, iron block +100 (capped), sneak + redstone +25 energy; each uses one item
    @Test
    void sneakingWithIronAndRedstoneServicesTheShip() {
        SpaceCruiserEntity ship = place(4000, 0);
        // 50 damage takes the ship from 100 to 50 health.
        ship.m_6469_(level.m_269111_().m_269264_(), 50.0F);
        host.sneak(true);
        give(0, new ItemStack(Items.f_42416_, 2));
        assertEquals(InteractionResult.CONSUME, host.interact(ship, InteractionHand.MAIN_HAND));
        // One item of a 2-stack repairs 20: 50 + 20 = 70, leaving 1 in the slot.
        assertEquals(70.0F, ship.getHealth());
        assertEquals(1, host.player.m_150109_().m_8020_(0).m_41613_());
        assertTrue(level.sounds.contains(SoundEvents.f_11671_));
        give(0, new ItemStack(Items.f_41913_, 1));
        host.interact(ship, InteractionHand.MAIN_HAND);
        // The larger repair of 100 is capped: 70 + 100 gives 100, and the single item is gone.
        assertEquals(100.0F, ship.getHealth());
        assertTrue(host.player.m_150109_().m_8020_(0).m_41619_());
        give(0, new ItemStack(Items.f_42451_, 3));
        ship.setEnergy(40.0F);
        host.interact(ship, InteractionHand.MAIN_HAND);
        // Energy is set to 40 first, so 40 + 25 = 65, and the stack drops from 3 to 2.
        assertEquals(65.0F, ship.getEnergy());
        assertEquals(2, host.player.m_150109_().m_8020_(0).m_41613_());
        // Servicing while sneaking never boards the ship.
        assertNull(host.player.m_20202_());
    }

    // J31: at full health and energy nothing is used; a broken ship works again once repaired to 20
    @Test
    void serviceRules() {
        SpaceCruiserEntity ship = place(4100, 0);
        host.sneak(true);
        give(0, new ItemStack(Items.f_42416_, 1));
        // At full health nothing is repaired, so the answer is PASS and no item is used.
        assertEquals(InteractionResult.PASS, host.interact(ship, InteractionHand.MAIN_HAND));
        give(0, new ItemStack(Items.f_42451_, 1));
        assertEquals(InteractionResult.PASS, host.interact(ship, InteractionHand.MAIN_HAND));
        // At full energy the redstone is refused too and the stack of 1 stays.
        assertEquals(1, host.player.m_150109_().m_8020_(0).m_41613_());

        // Two hits of 50 take 100 health to 0, which breaks the ship.
        ship.m_6469_(level.m_269111_().m_269264_(), 50.0F);
        ship.m_6469_(level.m_269111_().m_269264_(), 50.0F);
        assertTrue(ship.isBroken());
        give(0, new ItemStack(Items.f_42416_, 1));
        host.interact(ship, InteractionHand.MAIN_HAND);
        // One ingot brings a broken ship from 0 to 20, which clears the broken state and plays the
        // startup sound.
        assertEquals(20.0F, ship.getHealth());
        assertFalse(ship.isBroken());
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_STARTUP.get()));
    }

    // J32: the pilot's keys reach the server through C2SShipControlPacket: engine, lights, hover lock, throttle, boost
    @Test
    void pilotKeysFlyTheShip() {
        SpaceCruiserEntity ship = place(5000, 0);
        board(ship);
        // HANDLED only grows, so the count is taken before the key press and compared after it.
        int packets = shipPackets();
        press(ENGINE);
        assertTrue(ship.isEngineOn());
        assertTrue(shipPackets() > packets);
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_STARTUP.get()));
        press(H);
        assertTrue(ship.isHeadlightsOn());
        press(K);
        assertTrue(ship.isHoverLock());
        press(K);
        assertFalse(ship.isHoverLock());

        // Held for 20 ticks at yaw 0, W and SPRINT push the throttle to 1.0 with boost. The ship
        // travels along +z past z 8, while x stays at 5000.5.
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        host.tick(20);
        assertEquals(1.0F, ship.getThrottle());
        assertTrue(ship.isBoosting());
        assertTrue(ship.m_20189_() > 8.0, "moved forward: " + ship);
        assertEquals(5000.5, ship.m_20185_(), 1.0E-3);
        // While boosting, each tick costs 0.15 energy.
        float energy = ship.getEnergy();
        host.tick(1);
        assertEquals(energy - 0.15F, ship.getEnergy(), 1.0E-4);
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
        // One tick after release lets throttle and boost settle; after that each idle tick with
        // the engine on restores 0.4 energy.
        host.tick(1);
        energy = ship.getEnergy();
        host.tick(1);
        assertEquals(energy + 0.4F, ship.getEnergy(), 1.0E-4);
        // A second tap turns the engine off and plays the shutdown sound.
        press(ENGINE);
        assertFalse(ship.isEngineOn());
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_SHUTDOWN.get()));
    }

    // J32: with the engine off the throttle moves nothing; a broken ship's engine will not start
    @Test
    void noThrustWithoutAWorkingEngine() {
        SpaceCruiserEntity ship = place(5100, 0);
        board(ship);
        // The engine is never started here, so ten ticks of W must leave z within 1e-3 of where it
        // was.
        host.tick(10);
        double z = ship.m_20189_();
        host.mc.hostKeyPress(W);
        host.tick(10);
        host.mc.hostKeyRelease(W);
        assertEquals(z, ship.m_20189_(), 1.0E-3);

        host.player.m_8127_();
        host.tick(1);
        // Two hits of 50 break the ship before it is boarded again.
        ship.m_6469_(level.m_269111_().m_269264_(), 50.0F);
        ship.m_6469_(level.m_269111_().m_269264_(), 50.0F);
        board(ship);
        // Clearing first means only sounds from this failed start are seen: the low-energy sound
        // and no startup.
        level.sounds.clear();
        press(ENGINE);
        assertFalse(ship.isEngineOn());
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_LOW_ENERGY.get()));
        assertFalse(level.sounds.contains(ModSounds.SPACE_CRUISER_STARTUP.get()));
    }

    // J32: an engine overloaded by a crash into a wall stalls the pilot's flames on the client too
    @Test
    void anOverloadedEngineStallsTheClientsFlames() {
        SpaceCruiserEntity ship = place(5200, 0);
        // A wall at z 14 across x - 6 to x + 6 and y 64 to 70 stands straight ahead of a ship
        // flying along +z.
        for (int dx = -6; dx <= 6; dx++) for (int y = 64; y <= 70; y++) level.m_7731_(new BlockPos(5200 + dx, y, 14), Blocks.f_50080_.m_49966_(), 3);
        board(ship);
        press(ENGINE);
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        // At most 40 ticks of boosting are allowed for the crash to overload the engine.
        for (int i = 0; i < 40 && !ship.isEngineOverloaded(); i++) host.tick(1);
        assertTrue(ship.isEngineOverloaded());
        // One tick lets the client copy receive the overload before its flame intensity is sampled
        // at partial tick 1.0. The intensity must then fall after one more tick.
        host.tick(1);
        SpaceCruiserEntity seen = (SpaceCruiserEntity) host.mc.f_91074_.m_20202_();
        float flame = seen.getInterpolatedFlameIntensity(1.0F);
        host.tick(1);
        assertTrue(seen.getInterpolatedFlameIntensity(1.0F) < flame, "the flames die down");
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
    }

    // J32: left on the water with way on it, an empty ship slows down instead of drifting on
    @Test
    void anEmptyShipOnWaterSlowsDown() {
        SpaceCruiserEntity ship = place(5300, 0);
        // A 20 by 21 layer at y 64 around the ship, on top of the floor at y 63.
        for (int dx = -10; dx < 10; dx++) for (int dz = -10; dz <= 10; dz++) level.m_7731_(new BlockPos(5300 + dx, 64, dz), Blocks.f_49990_.m_49966_(), 3);
        board(ship);
        press(ENGINE);
        host.mc.hostKeyPress(W);
        // Eight ticks of W get the ship under way before it is left empty.
        host.tick(8);
        host.mc.hostKeyRelease(W);
        host.player.m_8127_();
        host.tick(1);
        // Horizontal speed must be over 0.05 here and below a tenth of that 20 ticks later.
        double speed = ship.m_20184_().m_165924_();
        assertTrue(speed > 0.05, "under way: " + speed);
        host.tick(20);
        assertTrue(ship.m_20184_().m_165924_() < speed * 0.1, "slowed down: " + ship.m_20184_());
    }

    // J33: driving fast into a mob hurts it by speed x 12 x ramDamageMultiplier; riders are spared
    @Test
    void rammingHurtsWhatIsInTheWay() {
        // With multiplier 2 a hit at speed 0.9 must deal 0.9 × 12 × 2 = 21.6.
        Config.spaceCruiserRamDamageMultiplier = 2.0D;
        SpaceCruiserEntity ship = place(6000, 0);
        board(ship);
        ServerPlayer rider = join("Rider", 6002, 0);
        ship.m_6096_(rider, InteractionHand.MAIN_HAND);
        // The bystander stands at z 14.5 on the ship's line x 6000.5, straight ahead.
        ServerPlayer bystander = join("Bystander", 6000.5, 14.5);
        List<float[]> hits = new ArrayList<>();
        List<Entity> hurt = new ArrayList<>();
        // Records every hurt event caused by host.player together with the ship's speed at that
        // moment, so the expected damage can be rebuilt from the recorded speed.
        MinecraftForge.EVENT_BUS.addListener(LivingHurtEvent.class, e -> {
            if (e.getSource().m_7639_() == host.player) {
                hurt.add(e.getEntity());
                hits.add(new float[] {e.getAmount(), (float) ship.m_20184_().m_82553_()});
            }
        });
        press(ENGINE);
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        // At most 40 ticks are allowed until the first recorded hit.
        for (int i = 0; i < 40 && hits.isEmpty(); i++) host.tick(1);
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
        // Only the bystander is hurt; the rider on the passenger seat is not.
        assertEquals(List.of(bystander), hurt);
        assertEquals(hits.get(0)[1] * 12.0F * 2.0F, hits.get(0)[0], 1.0E-3);
        assertTrue(bystander.m_21223_() < 20.0F);
        assertEquals(20.0F, rider.m_21223_());
        leave(rider, bystander);
    }

    // J33: fragile blocks in the way break; solid ones only with breakSolidBlocks and up to maxBlockHardness
    @Test
    void crushingBreaksFragileAndConfiguredSolidBlocks() {
        // With a hardness cap of 1.0 the iron, at hardness 5, must survive while the glass, at
        // 0.3, may break.
        Config.spaceCruiserBreakSolidBlocks = true;
        Config.spaceCruiserMaxBlockHardness = 1.0D;
        // iron (hardness 5) on the left comes first in the sweep; only the glass (0.3) on the right may go
        fly(7000, wallOf(7000, Blocks.f_50075_, Blocks.f_50058_));
        // All seven tall-grass blocks at z 8 are gone.
        assertEquals(0, count(7000, 8, Blocks.f_50359_), "tall grass crushed");
        // Iron fills columns x - 6 to x - 1: 6 columns × 17 rows = 102 blocks, all kept.
        assertEquals(6 * 17, count(7000, 60, Blocks.f_50075_), "iron kept");
        // Glass fills 7 columns × 17 rows = 119 blocks, and at least one must be gone.
        assertTrue(count(7000, 60, Blocks.f_50058_) < 7 * 17, "glass broken");

        Config.spaceCruiserBreakSolidBlocks = false;
        fly(7200, wallOf(7200, Blocks.f_50058_, Blocks.f_50058_));
        assertEquals(0, count(7200, 8, Blocks.f_50359_));
        // Without breakSolidBlocks the full 13 × 17 = 221 glass wall survives.
        assertEquals(13 * 17, count(7200, 60, Blocks.f_50058_), "glass kept without breakSolidBlocks");
    }

    // J34: damage breaks a parked ship and sends a flying one down crashing; a broken ship stays until repaired
    @Test
    void damageBreaksOrCrashesTheShip() {
        SpaceCruiserEntity parked = place(8000, 0);
        // The first hit of 60 leaves 40 health and plays the hurt sound; the second breaks the
        // ship.
        parked.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        assertTrue(level.sounds.contains(ModSounds.SPACE_CRUISER_HURT.get()));
        parked.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        assertTrue(parked.isBroken());
        assertTrue(parked.isLanded());
        assertFalse(parked.isCrashing());
        // Five ticks later it is still broken, so a wreck does not recover without a repair.
        host.tick(5);
        assertTrue(parked.isBroken());

        SpaceCruiserEntity flying = place(8100, 0);
        board(flying);
        press(ENGINE);
        // Six ticks of SPACE lift the ship above y 65, so it is no longer landed.
        host.mc.hostKeyPress(SPACE);
        host.tick(6);
        host.mc.hostKeyRelease(SPACE);
        assertTrue(flying.m_20186_() > 65.0, "airborne: " + flying);
        assertFalse(flying.isLanded());
        // Breaking the ship in the air makes it crash with the engine off. m_213877_ stays false,
        // while an explosion later turns it true.
        flying.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        flying.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        assertTrue(flying.isCrashing());
        assertFalse(flying.isEngineOn());
        assertFalse(flying.m_213877_());
        host.player.m_8127_();

        // without explosionOnDeath even a big hit only breaks it; a creative pilot's ship takes no damage
        Config.spaceCruiserExplosionOnDeath = false;
        SpaceCruiserEntity sturdy = place(8200, 0);
        // 100 at once from full health explodes a ship in the next test, but with explosionOnDeath
        // off it only breaks.
        sturdy.m_6469_(level.m_269111_().m_269264_(), 100.0F);
        assertTrue(sturdy.isBroken());
        assertFalse(sturdy.m_213877_());
        SpaceCruiserEntity guarded = place(8300, 0);
        host.player.m_8127_();
        host.player.hostSetCreative(true);
        board(guarded);
        // With a creative pilot the damage call answers false and health stays at 100.
        assertFalse(guarded.m_6469_(level.m_269111_().m_269264_(), 100.0F));
        assertEquals(100.0F, guarded.getHealth());
    }

    // J34: a big hit explodes it: riders thrown out and hurt, salvage and its cargo dropped, the ship gone
    @Test
    void aBigHitExplodesTheShipAndDropsSalvage() {
        SpaceCruiserEntity ship = place(9000, 0);
        // A 27-slot handler with 5 items in slot 4 is written under "Inventory" into the ship's
        // saved tag and loaded back, giving it cargo without a menu.
        ItemStackHandler cargo = new ItemStackHandler(27);
        cargo.setStackInSlot(4, new ItemStack(Items.f_42436_, 5));
        CompoundTag saved = ship.m_20240_(new CompoundTag());
        saved.m_128365_("Inventory", cargo.serializeNBT());
        ship.m_20258_(saved);
        ServerPlayer pilot = join("Pilot", 9002, 0);
        ServerPlayer passenger = join("Passenger", 9004, 0);
        ship.m_6096_(pilot, InteractionHand.MAIN_HAND);
        ship.m_6096_(passenger, InteractionHand.MAIN_HAND);

        // A single hit of 100 from full health explodes the ship because explosionOnDeath is on
        // after reset.
        assertTrue(ship.m_6469_(level.m_269111_().m_269264_(), 100.0F));
        assertTrue(ship.m_213877_());
        for (ServerPlayer p : List.of(pilot, passenger)) {
            assertNull(p.m_20202_());
            // Each rider starts at 20 health and must be left at 5 or below, with both effects and
            // upward motion.
            assertTrue(p.m_21223_() <= 5.0F, "hurt: " + p.m_21223_());
            assertTrue(p.m_21023_(MobEffects.f_19597_) && p.m_21023_(MobEffects.f_19604_));
            assertTrue(p.m_20184_().f_82480_ > 0.0);
        }
        // Drops are searched within 3 blocks around the box of block (9000, 64, 0).
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(new BlockPos(9000, 64, 0)).m_82400_(3.0));
        // Salvage counts are ranges, 3 to 6 and 2 to 5, while the battery and the 5 cargo items
        // must match exactly.
        assertTrue(dropped(drops, Items.f_42416_) >= 3 && dropped(drops, Items.f_42416_) <= 6);
        assertTrue(dropped(drops, Items.f_42451_) >= 2 && dropped(drops, Items.f_42451_) <= 5);
        assertEquals(1, dropped(drops, ModItems.MICROVERSE_BATTERY.get()));
        assertEquals(5, dropped(drops, Items.f_42436_));
        assertTrue(level.sounds.contains(SoundEvents.f_11913_));
        leave(pilot, passenger);
    }

    // J35: the HUD draws the role, the flight mode, the engine, lights and boost, and the warnings of each state
    @Test
    void hudDrawsEachState() {
        SpaceCruiserEntity ship = place(10000, 0);
        // Before boarding, no HUD line mentions the cruiser.
        assertFalse(cruiserHud());
        board(ship);
        host.tick(1);
        // Strings keep their § formatting codes, so colours are checked as part of the text.
        assertTrue(hud().containsAll(List.of("§8[§2CRUISER MK-III§8] §aPILOT", "§6LND", "§8OFF", "§8LGT", "§8BST", "§3CHARGE")), hud().toString());
        press(ENGINE);
        press(H);
        host.mc.hostKeyPress(SPACE);
        host.mc.hostKeyPress(SPRINT);
        // Four ticks of SPACE and SPRINT with the engine on switch the mode to flight and light
        // the boost markers.
        host.tick(4);
        assertTrue(hud().containsAll(List.of("§aENG", "§bFLT", "§eLGT", "§fBST", "§d[BOOST]")), hud().toString());
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(SPACE);
        press(K);
        host.tick(1);
        assertTrue(hud().contains("§9HVR"), hud().toString());
        // Two hits of 60 while airborne put the ship into the crashing state, which has its own
        // warning line.
        ship.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        ship.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        host.tick(1);
        assertTrue(hud().containsAll(List.of("§c§l[ ! ] CRITICAL FAILURE: ENGINE ENGULFED [ ! ]", "§cDVE")), hud().toString());

        host.player.m_8127_();
        SpaceCruiserEntity wreck = place(10100, 0);
        ServerPlayer pilot = join("Driver", 10102, 0);
        // Driver boards first, so host.player becomes the passenger and the HUD shows that role.
        wreck.m_6096_(pilot, InteractionHand.MAIN_HAND);
        board(wreck);
        wreck.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        wreck.m_6469_(level.m_269111_().m_269264_(), 60.0F);
        host.tick(1);
        // A broken landed ship shows the repair warning instead of the crash warning.
        assertTrue(hud().containsAll(List.of("§8[§2CRUISER MK-III§8] §7PASSENGER", "§c§l[ ! ] SYSTEM DISABLED: REPAIRS REQUIRED [ ! ]")), hud().toString());
        // While host.mc.f_91066_.f_92062_ is set, no cruiser HUD is drawn.
        host.mc.f_91066_.f_92062_ = true;
        assertFalse(cruiserHud());
        host.mc.f_91066_.f_92062_ = false;
        leave(pilot);
    }

    // J35: the camera takes the ship's angles and shakes after a crash; CameraMixin puts the eye on the seat
    @Test
    void cameraFollowsTheShip() throws Exception {
        SpaceCruiserEntity ship = place(11000, 0);
        // The same wall at z 14 is used later for the crash that shakes the camera.
        for (int dx = -6; dx <= 6; dx++) for (int y = 64; y <= 70; y++) level.m_7731_(new BlockPos(11000 + dx, y, 14), Blocks.f_50080_.m_49966_(), 3);
        board(ship);
        host.player.m_146922_(20.0F);
        press(ENGINE);
        host.tick(10);
        Entity seen = host.mc.f_91074_.m_20202_();
        // Expected first-person angles: yaw and pitch interpolated at 0.5 between the previous and
        // current values, and roll from getInterpolatedRoll(0.5). The event's own yaw 3 and pitch
        // 5 are replaced by these.
        float yaw = Mth.m_14189_(0.5F, seen.f_19859_, seen.m_146908_()), pitch = Mth.m_14189_(0.5F, seen.f_19860_, seen.m_146909_());
        ViewportEvent.ComputeCameraAngles angles = angles();
        assertEquals(yaw, angles.getYaw(), 1.0E-3);
        assertEquals(pitch, angles.getPitch(), 1.0E-3);
        assertEquals(((SpaceCruiserEntity) seen).getInterpolatedRoll(0.5F), angles.getRoll(), 1.0E-3);

        // Yaw back to 0 aims the ship at the wall; the loop runs at most 40 ticks until the
        // handler records an impact shake.
        host.player.m_146922_(0.0F);
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        for (int i = 0; i < 40 && SpaceCruiserClientHandler.impactCameraShake == 0.0F; i++) host.tick(1);
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
        assertTrue(SpaceCruiserClientHandler.impactCameraShake > 0.0F);
        yaw = Mth.m_14189_(0.5F, seen.f_19859_, seen.m_146908_());
        pitch = Mth.m_14189_(0.5F, seen.f_19860_, seen.m_146909_());
        angles = angles();
        // Any shake offset makes the summed difference from the plain ship angles exceed 1e-3.
        assertTrue(Math.abs(angles.getYaw() - yaw) + Math.abs(angles.getPitch() - pitch)
                + Math.abs(angles.getRoll() - ((SpaceCruiserEntity) seen).getInterpolatedRoll(0.5F)) > 1.0E-3, "shaken");
        // After 20 ticks the shake has decayed to exactly zero.
        host.tick(20);
        assertEquals(0.0F, SpaceCruiserClientHandler.impactCameraShake);
        host.mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        // In third-person back the ship roll is added to the event's roll of 7, so a level ship
        // gives 7.
        assertEquals(7.0F + ((SpaceCruiserEntity) seen).getInterpolatedRoll(0.5F), angles().getRoll(), 1.0E-3);

        // CameraMixin, as Camera.setup would call it: 9 blocks back and the eye on the pilot seat
        Vec3[] eye = new Vec3[1];
        // Overriding the position setter captures where the mixin puts the eye, without a real
        // Camera.
        CameraMixin mixin = new CameraMixin() {
            @Override protected void m_90584_(double x, double y, double z) { eye[0] = new Vec3(x, y, z); }
        };
        // Both injector methods are private, so reflection with setAccessible calls them.
        Method distance = CameraMixin.class.getDeclaredMethod("ricks_stuff$modifyCameraDistance", double.class);
        Method setup = CameraMixin.class.getDeclaredMethod("ricks_stuff$onSetupCamera", net.minecraft.world.level.BlockGetter.class,
                Entity.class, boolean.class, boolean.class, float.class, CallbackInfo.class);
        distance.setAccessible(true);
        setup.setAccessible(true);
        // While the player rides the ship, a requested distance of 4 becomes 9.
        assertEquals(9.0, distance.invoke(mixin, 4.0));
        // With the first boolean true the mixin sets no position.
        setup.invoke(mixin, host.mc.f_91073_, host.mc.f_91074_, true, false, 1.0F, new CallbackInfo("setup", false));
        assertNull(eye[0]);
        setup.invoke(mixin, host.mc.f_91073_, host.mc.f_91074_, false, false, 1.0F, new CallbackInfo("setup", false));
        // Expected eye: PILOT_SEAT raised by 1.48 and moved 0.08 forward, rotated by the ship's
        // yaw, pitch and roll at partial tick 1.0, and added to the ship position.
        Vec3 seat = seen.m_20182_().m_82549_(SpaceCruiserEntity.rotateVector(SpaceCruiserEntity.PILOT_SEAT.m_82520_(0.0, 1.48, 0.08),
                seen.m_146908_(), seen.m_146909_(), ((SpaceCruiserEntity) seen).getInterpolatedRoll(1.0F)));
        assertTrue(eye[0].m_82554_(seat) < 1.0E-6, eye[0] + " vs " + seat);
        host.player.m_8127_();
        host.tick(1);
        // Off the ship, the distance 4 passes through unchanged.
        assertEquals(4.0, distance.invoke(mixin, 4.0));
    }

    // J35: one engine loop per ship, louder and higher with speed, silent with the engine off; none doubled on return
    @Test
    void engineSoundFollowsTheShip() {
        SpaceCruiserEntity ship = place(12000, 0);
        // A loop exists as soon as the ship is placed, before anyone boards.
        SpaceCruiserEngineSoundInstance loop = engineLoops(ship).get(0);
        host.tick(20);
        // With the engine off the volume stays below 0.01.
        assertTrue(loop.m_7769_() < 0.01F, "silent with the engine off: " + loop.m_7769_());
        board(ship);
        press(ENGINE);
        host.tick(20);
        // The idle pitch is taken after 20 ticks with the engine on, to compare against the pitch
        // at full boost.
        float idlePitch = loop.m_7783_();
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        host.tick(20);
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
        assertTrue(loop.m_7783_() > idlePitch, loop.m_7783_() + " > " + idlePitch);
        assertTrue(loop.m_7769_() > 0.3F);

        host.player.m_8127_();
        // Moving 200 blocks away and back, with two ticks each, tests that returning does not
        // start a second loop.
        host.player.m_6034_(12200, 64, 0);
        host.tick(2);
        host.player.m_6034_(ship.m_20185_(), 64, ship.m_20189_() - 4);
        host.tick(2);
        // The same single instance must still be playing.
        assertEquals(List.of(loop), engineLoops(ship));
        // Two ticks after m_146870_ no loop remains near the ship.
        ship.m_146870_();
        host.tick(2);
        assertTrue(engineLoops(ship).isEmpty());
    }

    // ---- helpers ----

    private static List<SpaceCruiserEntity> ships() {
        // Keeps hostEntities order, which place and the creative test rely on to find the newest
        // ship at index before.
        return level.hostEntities().stream().filter(e -> e instanceof SpaceCruiserEntity).map(e -> (SpaceCruiserEntity) e).toList();
    }

    private static void floor(int x, int z) {
        // A 20 by 21 platform at y 63, from x - 10 to x + 9 and z - 10 to z + 10.
        for (int dx = -10; dx < 10; dx++) for (int dz = -10; dz <= 10; dz++) {
            level.m_7731_(new BlockPos(x + dx, 63, z + dz), Blocks.f_50080_.m_49966_(), 3);
        }
    }

    private static void give(int slot, ItemStack stack) {
        // The stack is put in the slot and that slot is selected, then a tick syncs both.
        host.player.m_150109_().m_6836_(slot, stack);
        host.player.m_150109_().f_35977_ = slot;
        host.tick(1);
    }

    // A floor, the player beside it with the item, and the item used on the top face at (x, 63, z)
    private static SpaceCruiserEntity place(int x, int z) {
        floor(x, z);
        // The player stands 4.5 blocks toward -z from the target block, on the floor, so the block
        // is in reach.
        host.player.m_6034_(x + 0.5, 64.0, z - 4.5);
        give(0, new ItemStack(ModItems.SPACE_CRUISER.get()));
        int before = ships().size();
        // Placement must answer CONSUME, or the helper fails before returning a ship.
        assertEquals(InteractionResult.CONSUME, host.useItemOn(new BlockPos(x, 63, z), Direction.UP, InteractionHand.MAIN_HAND));
        host.tick(1);
        // Index before is the ship just placed.
        return ships().get(before);
    }

    private static void board(SpaceCruiserEntity ship) {
        host.interact(ship, InteractionHand.MAIN_HAND);
        host.tick(1);
        // Fails at once if the interaction did not seat host.player on this ship.
        assertSame(ship, host.player.m_20202_());
    }

    private static void press(int key) {
        // Press and release happen before a single tick, so each call is one tap and each toggle
        // flips exactly once.
        host.mc.hostKeyPress(key);
        host.mc.hostKeyRelease(key);
        host.tick(1);
    }

    private static ServerPlayer join(String name, double x, double z) {
        // A random UUID per player lets names repeat between tests without clashing.
        ServerPlayer p = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        p.m_6034_(x, 64.0, z);
        host.server.m_6846_().hostPlaceNewPlayer(p);
        return p;
    }

    private static void leave(ServerPlayer... players) {
        for (ServerPlayer p : players) {
            p.m_8127_();
            // Removing extra players keeps them out of later tests that share the server.
            host.server.m_6846_().hostRemove(p);
        }
    }

    private static int shipPackets() {
        // Counts every control packet handled so far, not per test, so callers compare counts from
        // before and after an action.
        return (int) SimpleChannel.HANDLED.stream().filter(m -> m instanceof C2SShipControlPacket).count();
    }

    private static List<String> hud() {
        // Renders one frame at partial tick 0.5 and returns the strings the HUD drew.
        return host.mc.hostRender(0, 0, 0.5F).hostStrings;
    }

    private static boolean cruiserHud() {
        return hud().stream().anyMatch(t -> t.contains("CRUISER MK-III"));
    }

    private static ViewportEvent.ComputeCameraAngles angles() {
        // Partial tick 0.5 and angles of 3, 5 and 7. In first person the handler overwrites them,
        // and in third-person back it adds to the roll of 7.
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(0.5, 3.0F, 5.0F, 7.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    private static List<SpaceCruiserEngineSoundInstance> engineLoops(SpaceCruiserEntity ship) {
        List<SpaceCruiserEngineSoundInstance> loops = new ArrayList<>();
        for (AbstractTickableSoundInstance s : host.mc.m_91106_().hostPlaying()) {
            // The z window of 40 is much wider than the x window of 8 because ships fly along +z
            // and the loop follows them.
            if (s instanceof SpaceCruiserEngineSoundInstance e && Math.abs(e.m_7772_() - ship.m_20185_()) < 8 && Math.abs(e.m_7778_() - ship.m_20189_()) < 40) {
                loops.add(e);
            }
        }
        return loops;
    }

    // A wall at z = 60 across the path (x-6..x+6, y 56..72): one block left of x, another from x on
    private static Runnable wallOf(int x, Block left, Block right) {
        return () -> {
            // 13 columns × 17 rows at z 60: columns with dx < 0 take the left block, and dx 0 to 6
            // the right.
            for (int dx = -6; dx <= 6; dx++) for (int y = 56; y <= 72; y++) {
                level.m_7731_(new BlockPos(x + dx, y, 60), (dx < 0 ? left : right).m_49966_(), 3);
            }
        };
    }

    // Tall grass on the path at z = 8, the wall, then take off and boost straight ahead into the wall
    private static void fly(int x, Runnable wall) {
        SpaceCruiserEntity ship = place(x, 0);
        // Seven tall-grass blocks at y 64 across z 8, in the path before the wall.
        for (int dx = -3; dx <= 3; dx++) level.m_7731_(new BlockPos(x + dx, 64, 8), Blocks.f_50359_.m_49966_(), 3);
        wall.run();
        board(ship);
        press(ENGINE);
        // Three ticks of SPACE lift the ship before the forward boost.
        host.mc.hostKeyPress(SPACE);
        host.tick(3);
        host.mc.hostKeyRelease(SPACE);
        host.mc.hostKeyPress(W);
        host.mc.hostKeyPress(SPRINT);
        // Boosts for at most 80 ticks until the ship is within 5 blocks of the wall at z 60, or
        // m_213877_ turns true.
        for (int i = 0; i < 80 && ship.m_20189_() < 55.0 && !ship.m_213877_(); i++) host.tick(1);
        // Three more ticks carry the ship into the wall.
        host.tick(3);
        host.mc.hostKeyRelease(SPRINT);
        host.mc.hostKeyRelease(W);
        host.player.m_8127_();
        host.tick(1);
    }

    private static int count(int x, int z, Block block) {
        // Only blocks at the given z and within 10 of x are counted, which covers the whole
        // 13-wide wall or grass row.
        return (int) level.hostBlocks().entrySet().stream()
                .filter(e -> e.getKey().m_123343_() == z && Math.abs(e.getKey().m_123341_() - x) <= 10 && e.getValue().m_60713_(block)).count();
    }

    private static int dropped(List<ItemEntity> drops, Item item) {
        // Sums the stack counts of all matching item entities, since one item may drop as several
        // entities.
        return drops.stream().filter(d -> d.m_32055_().m_150930_(item)).mapToInt(d -> d.m_32055_().m_41613_()).sum();
    }
}
