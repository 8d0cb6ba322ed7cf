package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.HostExample;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import org.VelroTix.ricks_stuff.client.audio.BlenderGrindSoundInstance;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J10-J12: what portals do to what comes near them: the blender, fluids, projectiles, falls, block breaking
class PortalEffectsTest {
    static HostExample host;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-portalfx"));
        // Every test here shares this one level, so each test works in its own x range (100, 110
        // to 120, 140 to 150, 170 to 180, 200 to 220, 240) to keep its portals away from the
        // others.
        level = host.player.m_284548_();
    }

    // J10: a portal aimed at the Blender dimension destroys a dropped stack and grinds a mob to death
    @Test
    void blenderPortalShredsItemsAndGrindsMobs() {
        giveGun();
        // Sent before firing so the new portal takes the Blender target; the tick lets the server
        // apply it.
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(0, 64, 0, "Blender"));
        host.tick(1);
        PortalEntity portal = shootFloor(new BlockPos(100, 63, 100));
        // A Blender portal has no partner.
        assertNull(portal.getDualityPortalId().orElse(null));

        // Five chips dropped 1.2 above the floor block's top (63 + 1 = 64) at the portal's centre,
        // so they fall into it within two ticks.
        ItemEntity item = new ItemEntity(level, 100.5, 64.2, 100.5, new ItemStack(ModItems.QUANTUM_CHIP.get(), 5));
        level.m_7967_(item);
        host.tick(2);
        assertTrue(item.m_213877_());
        assertTrue(portal.isBlenderGrinding());
        // The stack must be destroyed, not pushed aside: no live item entity may remain within 5
        // blocks of the portal.
        assertTrue(level.hostEntities().stream().noneMatch(e -> e instanceof ItemEntity && !e.m_213877_()
                && e.m_20182_().m_82554_(portal.m_20182_()) < 5));

        // Half a block off the portal's centre along x, and still caught by it.
        Mob mob = spawnMob(101.0, 64.2, 100.5);
        host.tick(2);
        // Health must reach exactly 0 within two ticks.
        assertEquals(0.0F, mob.m_21223_());
        assertTrue(mob.diedFrom.m_276093_(BlenderDimensionHelper.BLENDER_DAMAGE_TYPE));

        // Grinding must stop on its own within 40 ticks once nothing is left to grind.
        host.tick(40);
        assertFalse(portal.isBlenderGrinding());
    }

    // J10, client: the grind loop plays while the portal grinds, even with another portal ticking nearby, and ends with it
    @Test
    void grindLoopFollowsItsPortalOnly() {
        giveGun();
        // A portal from another gun, 10 blocks away, that ticks all through this test; it must
        // neither start nor stop the loop.
        shootFloor(new BlockPos(120, 63, 100));
        giveGun();
        // Another spelling of the Blender target; it must lead to the same grinding portal.
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(0, 64, 0, "blenders_dimension"));
        host.tick(1);
        PortalEntity portal = shootFloor(new BlockPos(110, 63, 100));
        // Sounds already played are counted here, so only those started by the drop below are
        // checked.
        int played = host.mc.m_91106_().hostPlayed.size();

        level.m_7967_(new ItemEntity(level, 110.5, 64.2, 100.5, new ItemStack(ModItems.QUANTUM_CHIP.get(), 2)));
        host.tick(5);
        List<SoundInstance> started = host.mc.m_91106_().hostPlayed.subList(played, host.mc.m_91106_().hostPlayed.size());
        // Exactly one grind loop starts, although two portals tick.
        assertEquals(1, started.stream().filter(s -> s instanceof BlenderGrindSoundInstance).count());
        assertTrue(host.mc.m_91106_().hostPlaying().stream().anyMatch(s -> s instanceof BlenderGrindSoundInstance));

        host.tick(20);
        assertFalse(portal.isBlenderGrinding());
        assertTrue(host.mc.m_91106_().hostPlaying().stream().noneMatch(s -> s instanceof BlenderGrindSoundInstance));
    }

    // J11: water standing in one portal of a linked pair comes out of the other
    @Test
    void waterFlowsThroughLinkedPortals() {
        PortalEntity[] pair = shootPair(new BlockPos(140, 63, 100), new BlockPos(150, 63, 100));
        // Water goes in the cell above the floor block at y 63, inside the source portal.
        level.m_7731_(new BlockPos(140, 64, 100), Blocks.f_49990_.m_49966_(), 3);
        host.tick(6);
        // It appears at y 65 over the partner, one block higher than the source water at y 64.
        assertSame(Blocks.f_49990_, level.m_8055_(new BlockPos(150, 65, 100)).m_60734_());
        assertTrue(pair[1].isLinked());
    }

    // J11 rules: lava and the mod's own fluids go through as themselves; an occupied exit takes nothing
    @Test
    void otherFluidsAndBlockedExits() {
        shootPair(new BlockPos(140, 63, 120), new BlockPos(150, 63, 120));
        level.m_7731_(new BlockPos(140, 64, 120), Blocks.f_49991_.m_49966_(), 3);
        host.tick(6);
        assertSame(Blocks.f_49991_, level.m_8055_(new BlockPos(150, 65, 120)).m_60734_());

        shootPair(new BlockPos(140, 63, 140), new BlockPos(150, 63, 140));
        level.m_7731_(new BlockPos(140, 64, 140), ModBlocks.REAL_ACID_BLOCK.get().m_49966_(), 3);
        host.tick(6);
        assertSame(ModBlocks.REAL_ACID_BLOCK.get(), level.m_8055_(new BlockPos(150, 65, 140)).m_60734_());

        shootPair(new BlockPos(140, 63, 160), new BlockPos(150, 63, 160));
        // The exit cell is filled before the water goes in; it must still hold that block
        // afterwards.
        level.m_7731_(new BlockPos(150, 65, 160), Blocks.f_50080_.m_49966_(), 3);
        level.m_7731_(new BlockPos(140, 64, 160), Blocks.f_49990_.m_49966_(), 3);
        host.tick(6);
        // A blocked exit leaves the block there in place.
        assertSame(Blocks.f_50080_, level.m_8055_(new BlockPos(150, 65, 160)).m_60734_());
    }

    // J12: an arrow shot down into one portal flies up out of its partner
    @Test
    void arrowPassesThroughToThePartner() {
        PortalEntity[] pair = shootPair(new BlockPos(170, 63, 100), new BlockPos(180, 63, 100));
        // Starts 3 blocks above the floor block's top (67 against 64).
        Arrow arrow = new Arrow(170.5, 67.0, 100.5);
        // Straight down at 1.5 a tick, so it reaches the portal within the 3 ticks below.
        arrow.m_20334_(0.0, -1.5, 0.0);
        level.m_7967_(arrow);
        host.tick(3);
        assertFalse(arrow.m_213877_());
        // Any hit removes the arrow, so a live arrow with no hits never touched the floor block
        // under the portal.
        assertTrue(arrow.hits.isEmpty());
        assertEquals(pair[1].m_20185_(), arrow.m_20185_(), 0.5);
        assertTrue(arrow.m_20186_() > pair[1].m_20186_());
        // Above the partner and still moving, now upward.
        assertTrue(arrow.m_20184_().f_82480_ > 0.0);
    }

    // J12: a mob landing beside a portal takes no fall damage; the same fall away from portals hurts
    @Test
    void noFallDamageNearPortals() {
        giveGun();
        shootFloor(new BlockPos(200, 63, 100));
        level.m_7731_(new BlockPos(202, 63, 100), Blocks.f_50075_.m_49966_(), 3);
        // Both mobs drop 10 blocks onto a landing block; only the first lands 2 blocks from a
        // portal.
        Mob nearPortal = spawnMob(202.5, 74.0, 100.5);
        level.m_7731_(new BlockPos(220, 63, 100), Blocks.f_50075_.m_49966_(), 3);
        Mob inTheOpen = spawnMob(220.5, 74.0, 100.5);
        host.tick(40);
        // Still at 20 means no damage at all from the fall next to the portal.
        assertEquals(20.0F, nearPortal.m_21223_());
        assertTrue(inTheOpen.m_21223_() < 20.0F);
    }

    // J12: a creative player holding a portal gun breaks no block; without the gun, or in survival, blocks break
    @Test
    void creativeGunHolderBreaksNoBlock() {
        BlockPos pos = new BlockPos(240, 63, 100);
        level.m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
        giveGun();
        host.player.hostSetCreative(true);
        try {
            // Breaking must be refused, and the block must stay.
            assertFalse(host.breakBlock(pos));
            assertSame(Blocks.f_50075_, level.m_8055_(pos).m_60734_());

            // The selected slot moves off the gun, which sits in slot 0.
            host.player.m_150109_().f_35977_ = 1;
            assertTrue(host.breakBlock(pos));
            assertTrue(level.m_8055_(pos).m_60795_());

            level.m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
            host.player.m_150109_().f_35977_ = 0;
            host.player.hostSetCreative(false);
            assertTrue(host.breakBlock(pos));
        } finally {
            // Reset even on failure; later tests in this shared host expect a survival player
            // holding slot 0.
            host.player.hostSetCreative(false);
            host.player.m_150109_().f_35977_ = 0;
        }
    }

    private ItemStack giveGun() {
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        host.player.m_150109_().f_35977_ = 0;
        // Slot 0 is selected above, so the gun ends up in hand; the tick lets the held gun settle
        // before the caller fires.
        host.player.m_150109_().m_6836_(0, gun);
        host.tick(1);
        return host.player.m_21205_();
    }

    // Two shots of a fresh gun: a linked pair of floor portals
    private PortalEntity[] shootPair(BlockPos first, BlockPos second) {
        giveGun();
        return new PortalEntity[] {shootFloor(first), shootFloor(second)};
    }

    // Stands above the block looking straight down and fires; returns the portal that opened on it
    private PortalEntity shootFloor(BlockPos block) {
        // The target block is placed first so the shot has something to hit; the player stands 7
        // above it.
        level.m_7731_(block, Blocks.f_50075_.m_49966_(), 3);
        host.moveTo(block.m_123341_() + 0.5, block.m_123342_() + 7, block.m_123343_() + 0.5);
        host.player.m_146926_(90.0F);
        // Other tests leave portals in this level, so the new portal is found as the one missing
        // from this snapshot.
        List<Entity> before = new ArrayList<>(level.hostEntities());
        // Gives the cooldown of an earlier shot time to run out before firing.
        host.tick(4);
        host.useItem(InteractionHand.MAIN_HAND);
        // At 3.2 blocks a tick the 7-block drop takes under 3 ticks, portal included.
        host.tick(3);
        return (PortalEntity) level.hostEntities().stream()
                .filter(e -> e instanceof PortalEntity && !before.contains(e)).findFirst().orElseThrow();
    }

    private Mob spawnMob(double x, double y, double z) {
        Mob mob = new Mob();
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    // A plain mob (the stand-in host has no vanilla mobs); remembers what killed it
    static class Mob extends LivingEntity {
        /**
         * A 0.6 by 1.8 body.
         */
        static final EntityType<Mob> TYPE = new EntityType<>(0.6F, 1.8F);
        DamageSource diedFrom;

        Mob() { super(TYPE, level); }

        @Override
        public void m_6667_(DamageSource source) {
            // The killing source is kept before the normal death handling runs.
            diedFrom = source;
            super.m_6667_(source);
        }
    }

    // An arrow (the stand-in host has no bow); remembers what it hit
    static class Arrow extends ThrowableProjectile {
        static final EntityType<Arrow> TYPE = new EntityType<>(0.5F, 0.5F);
        final List<HitResult> hits = new ArrayList<>();

        Arrow(double x, double y, double z) { super(TYPE, x, y, z, level); }

        @Override
        protected void m_6532_(HitResult result) {
            hits.add(result);
            // Any hit also removes the arrow.
            m_146870_();
        }
    }
}
