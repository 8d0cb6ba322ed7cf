package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import host.HostExample;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SCloseAllPortalsPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.network.packet.C2STargetPlayerPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateGunSettingsPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CTeleportOverlayPacket;
import org.VelroTix.ricks_stuff.portal.PortalManager;
import org.VelroTix.ricks_stuff.portal.PortalSavedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// J6-J9: mobs and players pass linked and CUSTOM portals; portals close; the projectile hits a mob
class PortalTeleportTest {
    static HostExample host;
    static ServerLevel overworld;


    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-teleport"));
        overworld = host.server.m_129783_();
    }

    // Back in the overworld, away from every portal, with no teleport cooldown left and empty hands
    @BeforeEach
    void standAside() {
        // A test may end with the player in another dimension.
        if (host.player.m_284548_() != overworld) host.player.m_8999_(overworld, 0.5, 64, -50.5, 0, 0);
        host.moveTo(0.5, 64, -50.5);
        host.sneak(false);
        host.player.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        // 31 ticks outlast the 30-tick teleport cooldown.
        host.tick(31);
    }

    // J6: a mob walking west into a wall portal comes out of its partner's south face, turned and pushed out of it
    @Test
    void mobWalksThroughLinkedWallPortals() {
        TestGuns.holdGun(host);
        block(overworld, 100, 64, 0);
        // Floor for the mob's walk from x 103.5 to A's wall at x 100.
        fill(overworld, 101, 63, 0, 104, 63, 0);
        block(overworld, 110, 64, 0);
        // Ground in front of B's south face for the mob to come out onto.
        block(overworld, 110, 63, 1);
        host.moveTo(105.5, 64, 4.5);
        PortalEntity a = TestGuns.fire(host, new BlockPos(100, 64, 0), Direction.EAST);
        PortalEntity b = TestGuns.fire(host, new BlockPos(110, 64, 0), Direction.SOUTH);
        assertEquals(b.m_20148_(), a.getDualityPortalId().orElseThrow());

        // Yaw 90 faces west, toward A.
        TestMob mob = TestGuns.spawnMob(overworld, 103.5, 64, 0.5, 90);
        walkTo(mob, 100.5, 0.5, 20);

        // Exit = B's centre + its normal (0,0,1) * (half width + 0.05); yaw 90 + (0 - 270 + 180); out at 0.45 along +z
        // (the mob's own tick that follows moves it once by that and slows it by ground friction)
        assertEquals(b.m_20185_(), mob.m_20185_(), 1e-6);
        assertEquals(b.m_20186_() + 0.05, mob.m_20186_(), 1e-6);
        assertEquals(b.m_20189_() + 0.35 + 0.45, mob.m_20189_(), 1e-6);
        assertEquals(0.0F, mob.m_146908_());
        // 0.45 * 0.91 = 0.4095.
        assertEquals(0.45 * 0.91, mob.m_20184_().f_82481_, 1e-6);
        assertEquals(0.0, mob.m_20184_().f_82479_, 1e-6);
    }

    // J6: a player stepping on a floor portal comes out of its partner, sees the flash, and the gun with a memory
    // card logs the trip; standing on the exit, the 30-tick cooldown keeps them there until it runs out
    @Test
    void playerPassesFloorPortalsWithOverlayHistoryAndCooldown() {
        ItemStack gun = TestGuns.holdGun(host, new ItemStack(ModItems.MEMORY_CARD.get()));
        assertTrue(PortalGunItem.hasMemoryCard(gun));
        block(overworld, 150, 63, 0);
        block(overworld, 156, 63, 0);
        host.moveTo(153.5, 64, 3.5);
        PortalEntity c = TestGuns.fire(host, new BlockPos(150, 63, 0), Direction.UP);
        PortalEntity d = TestGuns.fire(host, new BlockPos(156, 63, 0), Direction.UP);
        // Counted after firing, so only the trip's flash adds to it.
        int flashes = overlaysHandled();

        host.moveTo(150.5, 64, 0.5);
        host.tick(1);

        // Arrives 0.05 above D's centre.
        assertEquals(new Vec3(d.m_20185_(), d.m_20186_() + 0.05, d.m_20189_()), host.player.m_20182_());
        assertEquals(flashes + 1, overlaysHandled());
        ListTag history = PortalGunItem.getHistoryLocations(gun);
        assertEquals(1, history.size());
        CompoundTag entry = history.m_128728_(0);
        assertEquals("Overworld [157, 64, 1]", entry.m_128461_("Name"));
        assertEquals(64.1, entry.m_128459_("Y"));
        assertEquals("minecraft:overworld", entry.m_128461_("Dimension"));

        // 1 + 28 = 29 ticks on D, under the 30-tick cooldown.
        host.tick(28);
        assertEquals(d.m_20185_(), host.player.m_20185_(), "cooldown still running");
        // After 32 ticks the player, still standing on D, is sent back to C.
        host.tick(3);
        assertEquals(c.m_20185_(), host.player.m_20185_(), "cooldown ran out: back through D to C");
    }

    // J6 rules: the hazard shield card gives its effects once per its cooldown; AutoClose closes both portals after a pass
    @Test
    void hazardShieldOncePerCooldownAndAutoClose() {
        TestGuns.holdGun(host, new ItemStack(ModItems.HAZARD_SHIELD_CARD.get()));
        PortalEntity[] ef = floorPortals(200, 0);
        TestMob mob = TestGuns.spawnMob(overworld, 203.5, 64, 0.5, 90);
        walkTo(mob, ef[0].m_20185_(), ef[0].m_20189_(), 20);
        assertEquals(ef[1].m_20185_(), mob.m_20185_(), 1e-6);
        assertTrue(mob.m_21023_(MobEffects.f_19607_) && mob.m_21023_(MobEffects.f_19606_) && mob.m_21023_(MobEffects.f_19591_));
        // Effects are cleared so the second pass shows whether the shield fires again.
        mob.m_21219_();
        // 40 ticks let the mob stand on F until the cooldown runs out and it goes back.
        walkTo(mob, ef[1].m_20185_(), ef[1].m_20189_(), 40);
        assertEquals(ef[0].m_20185_(), mob.m_20185_(), 1e-6, "back through F to E once the cooldown ran out");
        assertFalse(mob.m_21023_(MobEffects.f_19607_), "shield on cooldown");

        ItemStack gun = TestGuns.holdGun(host);
        ModMessages.sendToServer(new C2SUpdateGunSettingsPacket(3, true, true, true, false, 15));
        assertTrue(PortalGunItem.isAutoClose(gun));
        PortalEntity[] gh = floorPortals(200, 10);
        PortalEntity g = gh[0], h = gh[1];
        TestMob other = TestGuns.spawnMob(overworld, 203.5, 64, 10.5, 90);
        walkTo(other, g.m_20185_(), g.m_20189_(), 20);
        assertEquals(h.m_20185_(), other.m_20185_(), 1e-6);
        assertTrue(g.isClosing() && h.isClosing());
        // Ten ticks take a closing portal out of the level.
        host.tick(10);
        assertTrue(g.m_213877_() && h.m_213877_());
        assertTrue(PortalGunItem.getActivePortals(gun).isEmpty());
    }

    // J6: portals in the overworld and the nether: a mob and then a player go from one to the other
    @Test
    void mobAndPlayerCrossFromOverworldToNether() {
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        TestGuns.holdGun(host);
        fill(overworld, 250, 63, 0, 253, 63, 0);
        block(nether, 250, 63, 0);
        host.moveTo(252.5, 64, 3.5);
        PortalEntity here = TestGuns.fire(host, new BlockPos(250, 63, 0), Direction.UP);
        // The second portal is fired in the nether with the same gun, so the pair spans two
        // dimensions.
        host.player.m_8999_(nether, 252.5, 64, 3.5, 0, 0);
        host.tick(1);
        PortalEntity there = TestGuns.fire(host, new BlockPos(250, 63, 0), Direction.UP);
        assertEquals(there.m_20148_(), here.getDualityPortalId().orElseThrow());
        // Out of the portal's reach, so the player does not pass it before the mob does.
        host.player.m_8999_(overworld, 260.5, 64, 3.5, 0, 0);
        host.tick(1);

        TestMob mob = TestGuns.spawnMob(overworld, 253.5, 64, 0.5, 90);
        walkTo(mob, here.m_20185_(), here.m_20189_(), 20);
        assertTrue(mob.m_213877_());
        // The mob leaves the overworld and the same UUID arrives within 2 blocks of the nether
        // portal.
        List<TestMob> arrived = nether.m_45976_(TestMob.class, new AABB(there.m_20183_()).m_82400_(2));
        assertEquals(1, arrived.size());
        assertEquals(mob.m_20148_(), arrived.get(0).m_20148_());

        host.moveTo(250.5, 64, 0.5);
        host.tick(1);
        assertEquals(nether, host.player.m_284548_());
        assertEquals(new Vec3(there.m_20185_(), there.m_20186_() + 0.05, there.m_20189_()), host.player.m_20182_());
        assertEquals(nether.m_46472_(), host.mc.f_91073_.m_46472_());
    }

    // J6 setting: with allowEntityTeleportation off a mob stays out and a player still passes
    @Test
    void entityTeleportationOffKeepsMobOutLetsPlayerIn() {
        TestGuns.holdGun(host);
        PortalEntity[] ab = floorPortals(300, 0);
        PortalEntity a = ab[0], b = ab[1];
        // Config is static and shared by every test in this host, so the finally block restores
        // it.
        Config.allowEntityTeleportation = false;
        try {
            TestMob mob = TestGuns.spawnMob(overworld, 303.5, 64, 0.5, 90);
            walkTo(mob, a.m_20185_(), a.m_20189_(), 20);
            // Five more ticks on the entrance, and the mob still does not pass.
            host.tick(5);
            assertEquals(a.m_20185_(), mob.m_20185_(), 1e-6, "the mob stands on the entrance");
            host.moveTo(a.m_20185_(), 64, a.m_20189_());
            host.tick(1);
            assertEquals(b.m_20185_(), host.player.m_20185_());
        } finally {
            Config.allowEntityTeleportation = true;
        }
    }

    // J7: a CUSTOM portal opens its partner at the gun's coordinates, and a player stepping in arrives there
    @Test
    void customPortalSendsPlayerToCoordinates() {
        TestGuns.holdGun(host);
        block(overworld, 350, 63, 0);
        // A 3 by 3 pad under the target so the player has ground to arrive on.
        fill(overworld, 349, 63, 29, 351, 63, 31);
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(350.5, 64, 30.5, "minecraft:overworld"));
        host.moveTo(350.5, 64, 3.5);
        PortalEntity source = TestGuns.fire(host, new BlockPos(350, 63, 0), Direction.UP);
        assertEquals("CUSTOM", source.getGunMode());
        host.moveTo(350.5, 64, 0.5);
        host.tick(1);
        assertArrivedNear(new Vec3(350.5, 64, 30.5));
    }

    // J7 targets: the world spawn (IsWorldSpawn) and a live player, followed to where they are when the gun fires
    @Test
    void customPortalTargetsWorldSpawnAndLivePlayer() {
        overworld.hostSetSharedSpawn(new BlockPos(400, 70, 40));
        fill(overworld, 399, 69, 39, 401, 69, 41);
        try {
            TestGuns.holdGun(host);
            block(overworld, 400, 63, 0);
            // The fifth argument sets IsWorldSpawn; the 0, 0, 0 coordinates are not used.
            ModMessages.sendToServer(new C2SSetCoordinatesPacket(0, 0, 0, "minecraft:overworld", true));
            host.moveTo(400.5, 64, 3.5);
            TestGuns.fire(host, new BlockPos(400, 63, 0), Direction.UP);
            host.moveTo(400.5, 64, 0.5);
            host.tick(1);
            assertArrivedNear(new Vec3(400.5, 70, 40.5));
        } finally {
            // Restores the spawn other tests assume.
            overworld.hostSetSharedSpawn(new BlockPos(0, 64, 0));
        }

        ServerPlayer morty = joinPlayer("Morty", 450.5, 64, 30.5);
        fill(overworld, 449, 63, 29, 451, 63, 31);
        fill(overworld, 469, 63, 27, 471, 63, 31);
        try {
            // Resets the player between the two halves.
            standAside();
            TestGuns.holdGun(host, new ItemStack(ModItems.PLAYER_LOCATOR_CARD.get()));
            ModMessages.sendToServer(new C2STargetPlayerPacket(morty.m_20148_(), "Morty", true));
            morty.m_6034_(470.5, 64, 30.5); // Morty walks on
            block(overworld, 450, 63, 0);
            host.moveTo(450.5, 64, 3.5);
            TestGuns.fire(host, new BlockPos(450, 63, 0), Direction.UP);
            host.moveTo(450.5, 64, 0.5);
            host.tick(1);
            // the block 1.5 behind Morty (against his look) where he is now, not where he was targeted
            assertArrivedNear(new Vec3(470.5, 64, 29.5));
        } finally {
            // joinPlayer derives the UUID from the name, so every "Morty" shares one UUID and must
            // leave before the next joins.
            host.server.m_6846_().hostRemove(morty);
        }
    }

    // J7 rule: a live player standing in a blacklisted dimension is not followed there
    @Test
    void customPortalDoesNotFollowPlayerIntoBlacklistedDimension() {
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        ServerPlayer morty = joinPlayer("Morty", 480.5, 64, 30.5);
        List<String> blacklist = Config.dimensionBlacklist;
        try {
            // The locator card lets the gun follow a player, the dimensional card lets it reach
            // another dimension.
            int gunId = PortalGunItem.getGunId(TestGuns.holdGun(host, new ItemStack(ModItems.PLAYER_LOCATOR_CARD.get()), new ItemStack(ModItems.DIMENSIONAL_CARD.get())));
            ModMessages.sendToServer(new C2STargetPlayerPacket(morty.m_20148_(), "Morty", true));
            morty.m_8999_(nether, 480.5, 64, 30.5, 0, 0); // Morty goes to the nether, which is then blacklisted
            fill(nether, 479, 63, 27, 481, 63, 31);
            Config.dimensionBlacklist = List.of("minecraft:the_nether");
            block(overworld, 480, 63, 0);
            host.moveTo(480.5, 64, 3.5);
            // Aims at the top of the floor block at (480, 63, 0).
            TestGuns.aim(host, host.player, new Vec3(480.5, 64, 0.5));
            host.useItem(InteractionHand.MAIN_HAND);
            host.tick(10);
            // No portal of this gun may open anywhere within 40 blocks of Morty in the nether.
            assertTrue(nether.m_6443_(PortalEntity.class, new AABB(morty.m_20183_()).m_82400_(40), p -> p.getOwnerGunId() == gunId).isEmpty());
        } finally {
            Config.dimensionBlacklist = blacklist;
            host.server.m_6846_().hostRemove(morty);
        }
    }

    // J7 rule: SafePlacement lifts a target inside a solid block onto a safe spot; without it the exit sits at the target
    @Test
    void safePlacementMovesTargetOutOfSolidBlock() {
        ItemStack gun = TestGuns.holdGun(host);
        // A solid column from y 64 to 66, so the y 65 target sits inside it.
        fill(overworld, 500, 64, 30, 500, 66, 30);
        fill(overworld, 499, 63, 29, 501, 63, 31);
        block(overworld, 500, 63, 0);
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(500.5, 65, 30.5, "minecraft:overworld"));
        host.moveTo(500.5, 64, 3.5);
        PortalEntity source = TestGuns.fire(host, new BlockPos(500, 63, 0), Direction.UP);
        PortalEntity exit = partner(source);
        // 67 is the first free cell above the column.
        assertTrue(exit.m_20186_() >= 67.0, "exit above the column: " + exit);
        host.moveTo(500.5, 64, 0.5);
        host.tick(1);
        assertTrue(host.player.m_20186_() >= 67.0 && overworld.m_8055_(host.player.m_20183_()).m_60795_(), "on top of the column: " + host.player);

        host.moveTo(500.5, 64, 3.5);
        // These settings turn SafePlacement off, and the coordinates are sent again so the stored
        // location takes it.
        ModMessages.sendToServer(new C2SUpdateGunSettingsPacket(3, false, false, true, false, 15));
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(500.5, 65, 30.5, "minecraft:overworld"));
        // SafePlacement is stored with the location itself.
        assertFalse(PortalGunItem.getCustomLocation(gun).m_128471_("SafePlacement"));
        host.tick(31);
        PortalEntity raw = partner(TestGuns.fire(host, new BlockPos(500, 63, 0), Direction.UP));
        assertEquals(new Vec3(500.5, 65, 30.5), raw.m_20182_());
    }

    // J7 rule: SafePlacement above open water puts the exit on dry ground nearby, not on the sea floor
    @Test
    void safePlacementKeepsExitOutOfWater() {
        TestGuns.holdGun(host);
        block(overworld, 850, 40, 30);
        // Water from y 41 to 62 over a floor at 40; the only dry ground nearby is the block at x
        // 852, two blocks off.
        for (int y = 41; y <= 62; y++) overworld.m_7731_(new BlockPos(850, y, 30), Blocks.f_49990_.m_49966_(), 3);
        block(overworld, 852, 63, 30);
        block(overworld, 850, 63, 0);
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(850.5, 64, 30.5, "minecraft:overworld"));
        host.moveTo(850.5, 64, 3.5);
        PortalEntity exit = partner(TestGuns.fire(host, new BlockPos(850, 63, 0), Direction.UP));
        assertTrue(exit.m_20186_() >= 64.0, "exit above the water: " + exit);
    }

    // J8: punching a portal with the gun closes it (sneaking: with its partner); an empty hand does nothing
    @Test
    void punchingPortalWithGunClosesIt() {
        ItemStack gun = TestGuns.holdGun(host);
        block(overworld, 550, 63, 0);
        block(overworld, 556, 63, 0);
        host.moveTo(553.5, 64, 3.5);
        PortalEntity a = TestGuns.fire(host, new BlockPos(550, 63, 0), Direction.UP);
        PortalEntity b = TestGuns.fire(host, new BlockPos(556, 63, 0), Direction.UP);

        // With an empty hand the punch must not close the portal.
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, ItemStack.f_41583_);
        host.attack(a);
        assertFalse(a.isClosing());
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, gun);
        host.attack(a);
        assertTrue(a.isClosing());
        assertFalse(b.isClosing());
        host.tick(10);
        assertTrue(a.m_213877_());
        // Only B is left in ActivePortals.
        assertEquals(List.of(b.m_20148_()), PortalGunItem.getActivePortals(gun));

        // With only B left, the new portal C pairs with it; the sneaking punch then closes both.
        PortalEntity c = TestGuns.fire(host, new BlockPos(550, 63, 0), Direction.UP);
        host.sneak(true);
        host.attack(c);
        assertTrue(c.isClosing() && b.isClosing());
    }

    // J8: key R sends C2SCloseAllPortalsPacket, which closes every portal of the held gun
    @Test
    void closeKeyClosesAllPortalsOfTheGun() {
        ItemStack gun = TestGuns.holdGun(host);
        block(overworld, 600, 63, 0);
        block(overworld, 606, 63, 0);
        host.moveTo(603.5, 64, 3.5);
        PortalEntity a = TestGuns.fire(host, new BlockPos(600, 63, 0), Direction.UP);
        PortalEntity b = TestGuns.fire(host, new BlockPos(606, 63, 0), Direction.UP);
        int sent = count(C2SCloseAllPortalsPacket.class);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_R);
        host.mc.hostKeyRelease(GLFW.GLFW_KEY_R);
        assertEquals(sent + 1, count(C2SCloseAllPortalsPacket.class));
        assertTrue(a.isClosing() && b.isClosing());
        assertTrue(PortalGunItem.getActivePortals(gun).isEmpty());
        host.tick(10);
        assertTrue(a.m_213877_() && b.m_213877_());
    }

    // J8: a portal closes once it is maxLifetimeTicks old; -1 keeps it open
    @Test
    void portalsCloseAtMaxLifetime() {
        TestGuns.holdGun(host);
        block(overworld, 650, 63, 0);
        block(overworld, 656, 63, 0);
        host.moveTo(653.5, 64, 3.5);
        int before = Config.portalMaxLifetimeTicks;
        try {
            Config.portalMaxLifetimeTicks = 60;
            PortalEntity a = TestGuns.fire(host, new BlockPos(650, 63, 0), Direction.UP);
            // The next tick is the 60th: the portal must be open before it and closing after it.
            host.tick(59 - a.f_19797_);
            assertFalse(a.isClosing());
            host.tick(1);
            assertTrue(a.isClosing());
            host.tick(10);
            assertTrue(a.m_213877_());

            // -1 means no age limit; 80 ticks go well past the earlier 60.
            Config.portalMaxLifetimeTicks = -1;
            PortalEntity b = TestGuns.fire(host, new BlockPos(656, 63, 0), Direction.UP);
            host.tick(80);
            assertFalse(b.isClosing() || b.m_213877_());
        } finally {
            Config.portalMaxLifetimeTicks = before;
        }
    }

    // J8: the portals of a dropped gun that is then destroyed (falls out of the world) close, and so do those of the
    // guns of a player who logs out
    @Test
    void droppedGunAndLoggedOutPlayersPortalsClose() {
        int gunId = PortalGunItem.getGunId(TestGuns.holdGun(host));
        block(overworld, 700, 63, 0);
        host.moveTo(700.5, 64, 3.5);
        PortalEntity a = TestGuns.fire(host, new BlockPos(700, 63, 0), Direction.UP);
        host.player.m_182294_(true);
        assertTrue(host.player.m_21205_().m_41619_());
        // its chunk unloads and loads again: the gun still exists, so its portals stay
        ItemEntity dropped = overworld.m_6443_(ItemEntity.class, new AABB(690, 0, -10, 710, 80, 20),
                e -> PortalGunItem.getGunId(e.m_32055_()) == gunId).get(0);
        dropped.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        host.tick(1);
        assertFalse(a.isClosing());
        // Put back as a new entity, the gun falls out of the world within 400 ticks, and its
        // destruction closes the portal.
        overworld.m_7967_(new ItemEntity(overworld, dropped.m_20185_(), dropped.m_20186_(), dropped.m_20189_(), dropped.m_32055_()));
        for (int i = 0; i < 400 && !a.isClosing(); i++) host.tick(1);
        assertTrue(a.isClosing());

        ServerPlayer morty = joinPlayer("Morty", 720.5, 64, 3.5);
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        morty.m_150109_().m_6836_(morty.m_150109_().f_35977_, gun);
        block(overworld, 720, 63, 0);
        TestGuns.aim(host, morty, new Vec3(720.5, 64, 0.5));
        gun.m_41682_(overworld, morty, InteractionHand.MAIN_HAND);
        host.tick(5);
        PortalEntity b = TestGuns.portalsNear(overworld, new Vec3(720.5, 64, 0.5), 1.5).get(0);
        // Logging out closes Morty's portal at once, with no tick in between.
        host.server.m_6846_().hostRemove(morty);
        assertTrue(b.isClosing());
    }

    // J8: a closed portal's UUID is kept as a tombstone, so the portal is thrown away if it is loaded again
    @Test
    void closedPortalIsDiscardedWhenLoadedAgain() {
        TestGuns.holdGun(host);
        block(overworld, 750, 63, 0);
        host.moveTo(750.5, 64, 3.5);
        PortalEntity a = TestGuns.fire(host, new BlockPos(750, 63, 0), Direction.UP);
        // Saved while open, so a copy with the same UUID can be loaded after it closes.
        CompoundTag saved = a.m_20240_(new CompoundTag());
        host.attack(a);
        host.tick(10);
        PortalSavedData data = PortalSavedData.get(host.server);
        assertTrue(data.isTombstoned(a.m_20148_()));
        // The tombstone survives a save and load round trip of the saved data.
        assertTrue(PortalSavedData.load(data.m_7176_(new CompoundTag())).isTombstoned(a.m_20148_()), "kept in the saved file");

        PortalEntity loaded = new PortalEntity(ModEntities.PORTAL.get(), overworld);
        loaded.m_20258_(saved);
        overworld.m_7967_(loaded);
        host.tick(3);
        assertTrue(loaded.m_213877_());
        assertTrue(TestGuns.portalsNear(overworld, a.m_20182_(), 1.5).isEmpty());
        // The tombstone is used up once the stale copy is discarded.
        assertFalse(data.isTombstoned(a.m_20148_()));
    }

    // J9: the projectile hitting a mob withers and slows it; no portal opens on the wall behind it
    @Test
    void projectileHittingMobWithersAndSlowsIt() {
        TestGuns.holdGun(host);
        fill(overworld, 800, 63, 0, 800, 63, 6);
        // A wall behind the mob: a shot that went past it would open a portal there.
        fill(overworld, 799, 64, -1, 801, 67, -1);
        TestMob mob = TestGuns.spawnMob(overworld, 800.5, 64, 0.5, 0);
        host.moveTo(800.5, 64, 6.5);
        TestGuns.aim(host, host.player, new Vec3(800.5, 65, 0.5));
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(5);
        MobEffectInstance wither = mob.m_21124_(MobEffects.f_19615_);
        assertNotNull(wither);
        assertEquals(5, wither.m_19564_());
        assertNotNull(mob.m_21124_(MobEffects.f_19597_));
        assertTrue(overworld.m_45976_(PortalProjectileEntity.class, new AABB(mob.m_20183_()).m_82400_(20)).isEmpty());
        // No portal on the wall face behind the mob.
        assertTrue(TestGuns.portalsNear(overworld, new Vec3(800.5, 65, -0.5), 1.5).isEmpty());
    }

    // ---- helpers ----


    // Two linked floor portals on the ground at x and x + 8, with a walk of 3 blocks to the first and a 5x5 pad
    // around the second; fired from between them
    private static PortalEntity[] floorPortals(int x, int z) {
        fill(overworld, x, 63, z, x + 3, 63, z);
        fill(overworld, x + 6, 63, z - 2, x + 10, 63, z + 2);
        host.moveTo(x + 4.5, 64, z + 4.5);
        PortalEntity first = TestGuns.fire(host, new BlockPos(x, 63, z), Direction.UP);
        return new PortalEntity[] {first, TestGuns.fire(host, new BlockPos(x + 8, 63, z), Direction.UP)};
    }

    private static ServerPlayer joinPlayer(String name, double x, double y, double z) {
        // The same name always gives the same UUID.
        ServerPlayer p = new ServerPlayer(host.server, overworld, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        p.m_7678_(x, y, z, 0, 0);
        host.server.m_6846_().hostPlaceNewPlayer(p);
        return p;
    }

    private static void block(ServerLevel level, int x, int y, int z) {
        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50080_.m_49966_(), 3);
    }

    private static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) block(level, x, y, z);
    }

    // The mob walks to the place (its AI pushing it each tick); stops once it is moved away by more than a step or
    // leaves the level
    private static void walkTo(TestMob mob, double x, double z, int maxTicks) {
        for (int i = 0; i < maxTicks && !mob.m_213877_(); i++) {
            Vec3 before = mob.m_20182_();
            Vec3 way = new Vec3(x - before.f_82479_, 0, z - before.f_82481_);
            // 0.2 a tick, or the remaining distance when closer, so the mob stops on the target
            // without overshooting it.
            Vec3 step = way.m_82553_() < 0.2 ? way : way.m_82541_().m_82490_(0.2);
            mob.m_20334_(step.f_82479_, mob.m_20184_().f_82480_, step.f_82481_);
            host.tick(1);
            // Walking moves at most 0.2 a tick, so a jump above 1.5 is a teleport.
            if (mob.m_20182_().m_82554_(before) > 1.5) return;
        }
    }

    // The player came out of the CUSTOM exit at the target: within its half width sideways, and at most a block above
    private static void assertArrivedNear(Vec3 target) {
        Vec3 at = host.player.m_20182_();
        double side = Math.hypot(at.f_82479_ - target.f_82479_, at.f_82481_ - target.f_82481_);
        // Within 0.6 sideways and from the target's y up to 1.1 above it.
        assertTrue(side < 0.6 && at.f_82480_ >= target.f_82480_ && at.f_82480_ <= target.f_82480_ + 1.1, "arrived at " + at + ", target " + target);
    }

    private static int overlaysHandled() {
        return count(S2CTeleportOverlayPacket.class);
    }

    private static int count(Class<?> type) {
        // The count runs under HANDLED's lock so it sees the list in one consistent state.
        synchronized (SimpleChannel.HANDLED) {
            return (int) SimpleChannel.HANDLED.stream().filter(type::isInstance).count();
        }
    }

    private static PortalEntity partner(PortalEntity portal) {
        return PortalManager.findPortal(portal.m_9236_(), portal.getDualityPortalId().orElseThrow());
    }
}
