/*
 * Drives the portal gun through a shared host. Each test takes a freshly initialised gun, places
 * stone targets and fires through host.useItem, then ticks the world. It reads the projectiles and
 * portals owned by that gun's id and the gun's NBT state. holdGun first waits out any shot still
 * flying from an earlier test, so that projectile() finds exactly one shot in flight. Expected
 * positions follow from stand putting the player at block centre (x+0.5, 64, z+0.5) with a given
 * yaw and pitch.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import host.HostExample;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J2-J5, J26: firing the portal gun, portals on impact and in mid-air, linking by mode, the creative gun
class PortalGunFireTest {
    /**
     * Static and started once, so world state, placed blocks and portals from earlier tests
     * persist; each test works at its own x range to stay clear of them.
     */
    static HostExample host;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-gunfire"));
        level = host.player.m_284548_();
    }

    // J2: the shot flies along the look vector from the muzzle and costs 2 Charge
    @Test
    void fireSpawnsProjectileAlongLook() {
        ItemStack gun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1000, 0, -90.0F, 0.0F);
        // Cleared so that the sound check below sees only sounds from this shot.
        level.sounds.clear();

        assertEquals(InteractionResult.CONSUME, host.useItem(InteractionHand.MAIN_HAND));

        PortalProjectileEntity shot = projectile();
        assertEquals(host.player, shot.m_19749_());
        assertEquals(PortalGunItem.getGunId(gun), shot.getGunId());
        // Player x 1000.5 with yaw -90 looks along +x; the shot starts 0.75 ahead of that.
        assertEquals(1000.5D + 0.75D, shot.m_20185_(), 1.0E-6);
        // Feet at 64 plus eye height 1.62, less 0.15 for the muzzle.
        assertEquals(64.0D + 1.62D - 0.15D, shot.m_20186_(), 1.0E-6);
        assertEquals(3.2D, shot.m_20184_().f_82479_, 1.0E-6);
        assertEquals(0.0D, shot.m_20184_().f_82481_, 1.0E-6);
        // A fresh gun holds 100, and a shot costs 2.
        assertEquals(98, PortalGunItem.getCharge(gun));
        assertTrue(level.sounds.contains(ModSounds.GUN_FIRE.get()));
        host.tick(1);
        // 1001.25 + 3.2 after one tick gives 1004.45, so the shot has moved at full speed.
        assertTrue(projectile().m_20185_() > 1004.0D, "the shot flies on");
    }

    // J2 rules: the flux optimizer halves the cost, an empty gun clicks, the cooldown holds the next shot
    @Test
    void chargeAndCooldownRules() {
        ItemStack gun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1100, 0, 0.0F, 0.0F);
        wall(1100, 65, 3);
        // Halves the cost from 2 to 1, so the charge goes 100 to 99.
        PortalGunItem.installUpgrade(gun, UpgradeType.FLUX_OPTIMIZER);
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(99, PortalGunItem.getCharge(gun));
        host.tick(1);
        assertEquals(1, portals(gun).size(), "the first shot hit the wall");

        // Fired right after the first shot, still inside the cooldown: PASS, no charge spent and
        // no projectile.
        assertEquals(InteractionResult.PASS, host.useItem(InteractionHand.MAIN_HAND));
        assertEquals(99, PortalGunItem.getCharge(gun));
        assertTrue(projectiles().isEmpty(), "the cooldown holds the second shot");

        // Lets the cooldown run out so the next use reaches the charge check.
        host.tick(3);
        PortalGunItem.setCharge(gun, 0);
        level.sounds.clear();
        assertEquals(InteractionResult.FAIL, host.useItem(InteractionHand.MAIN_HAND));
        assertEquals(0, PortalGunItem.getCharge(gun));
        assertTrue(projectiles().isEmpty());
        assertTrue(level.sounds.contains(ModSounds.GUN_EMPTY.get()));
        assertFalse(level.sounds.contains(ModSounds.GUN_FIRE.get()));
    }

    // J3: floor, ceiling and wall hits open portals of orientation 2, 1 and 0; foliage around is cleared
    @Test
    void impactOpensPortalByFace() {
        ItemStack floorGun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1200, 0, 0.0F, 90.0F);
        // Block at y 58, so its top face is at 59; the portal sits 0.035 above it, at 59.035.
        wall(1200, 58, 0);
        level.m_7731_(new BlockPos(1201, 59, 0), Blocks.f_50034_.m_49966_(), 3);
        PortalEntity floor = fireAndLand(floorGun);
        assertEquals(2, floor.getOrientation());
        assertEquals(new Vec3(1200.5D, 59.035D, 0.5D), floor.m_20182_());
        assertTrue(level.m_8055_(new BlockPos(1201, 59, 0)).m_60795_(), "grass beside the portal is broken");

        ItemStack ceilingGun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1210, 0, 0.0F, -90.0F);
        wall(1210, 72, 0);
        PortalEntity ceiling = fireAndLand(ceilingGun);
        assertEquals(1, ceiling.getOrientation());
        // Ceiling block at 72; the portal sits 0.035 below its bottom face, at 71.965.
        assertEquals(new Vec3(1210.5D, 71.965D, 0.5D), ceiling.m_20182_());

        ItemStack wallGun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1220, 0, 0.0F, 0.0F);
        wall(1220, 65, 8);
        PortalEntity side = fireAndLand(wallGun);
        assertEquals(0, side.getOrientation());
        assertEquals(2, side.getRotation());
        // Wall at z 8, so its near face is at z 8.0; 8.5 - 0.535 puts the portal 0.035 in front of
        // it.
        assertEquals(new Vec3(1220.5D, 65.5D, 8.5D - 0.535D), side.m_20182_());
    }

    // J3 mistake: a wall past portals.maxDistance (128) is never reached
    @Test
    void shotPastMaxDistanceIsDiscarded() {
        ItemStack gun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1300, 0, 0.0F, 0.0F);
        // From z 0.5 the wall is about 140 blocks out, past the 128 limit.
        wall(1300, 65, 140);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(80);
        assertTrue(projectiles().isEmpty());
        assertTrue(portals(gun).isEmpty());
        // The 2 Charge spent on the lost shot is not returned.
        assertEquals(98, PortalGunItem.getCharge(gun));
    }

    // J4: AutoAirDetonate opens the portal at AirDistance; a second click opens it where the shot is
    @Test
    void airDeployOpensPortalMidAir() {
        ItemStack auto = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1400, 0, 0.0F, 0.0F);
        PortalGunItem.setAutoAirDetonate(auto, true);
        PortalGunItem.setAirDistance(auto, 10);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(6);
        assertTrue(projectiles().isEmpty());
        PortalEntity at = portals(auto).get(0);
        assertEquals(0, at.getOrientation());
        // From z 0.5 an AirDistance of 10 puts the opening between 10 and 18 blocks out.
        assertTrue(at.m_20189_() > 10.5D && at.m_20189_() < 18.5D, "opened at " + at.m_20182_());

        ItemStack manual = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1410, 0, 0.0F, 0.0F);
        host.useItem(InteractionHand.MAIN_HAND);
        // Three ticks in flight, then a second use detonates the shot where it is.
        host.tick(3);
        Vec3 flying = projectile().m_20182_();
        assertEquals(InteractionResult.CONSUME, host.useItem(InteractionHand.MAIN_HAND));
        assertTrue(projectiles().isEmpty());
        PortalEntity air = portals(manual).get(0);
        // The portal opens at the shot's exact position when clicked, not at a fixed distance.
        assertEquals(flying.f_82481_, air.m_20189_(), 1.0E-6);
        assertEquals(98, PortalGunItem.getCharge(manual), "the second click costs nothing");
    }

    // J4 branches: looking up opens a ceiling portal, looking down a floor portal
    @Test
    void airDeployOrientationFollowsPitch() {
        ItemStack up = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1500, 0, 0.0F, -60.0F);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(3);
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, portals(up).get(0).getOrientation());
        // Lets the up-aimed portal settle before the next gun is taken.
        host.tick(6);

        ItemStack down = holdGun(ModItems.RICK_PORTAL_GUN.get(), 1510, 0, 0.0F, 60.0F);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(3);
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(2, portals(down).get(0).getOrientation());
    }

    // J5: FIFO keeps the newest two linked, LIFO keeps the first and the newest; ActivePortals follows
    @Test
    void fifoAndLifoLinking() {
        List<PortalEntity> fifo = fireRow(PortalMode.FIFO, 1600, 3);
        assertTrue(fifo.get(0).isClosing());
        assertLinked(fifo.get(1), fifo.get(2));
        // After three shots FIFO holds the second and third portals, in that order.
        assertEquals(List.of(fifo.get(1).m_20148_(), fifo.get(2).m_20148_()), PortalGunItem.getActivePortals(host.player.m_21205_()));

        List<PortalEntity> lifo = fireRow(PortalMode.LIFO, 1700, 3);
        assertTrue(lifo.get(1).isClosing());
        assertLinked(lifo.get(0), lifo.get(2));
        // After three shots LIFO holds the first and third portals, in that order.
        assertEquals(List.of(lifo.get(0).m_20148_(), lifo.get(2).m_20148_()), PortalGunItem.getActivePortals(host.player.m_21205_()));
    }

    // J5: Multi-Pair links each pair; the 11th shot closes the other ten and stays open, and pairs with the 12th
    @Test
    void multiPairLinksPairsAndResetsAfterTen() {
        List<PortalEntity> row = fireRow(PortalMode.MULTI_PAIR, 1800, 11);
        assertLinked(row.get(0), row.get(1));
        assertLinked(row.get(8), row.get(9));
        assertTrue(row.subList(0, 10).stream().allMatch(PortalEntity::isClosing));
        PortalEntity eleventh = row.get(10);
        assertFalse(eleventh.isClosing(), "the 11th portal stays open");
        assertEquals(List.of(eleventh.m_20148_()), PortalGunItem.getActivePortals(host.player.m_21205_()));

        // 1800 + 33 is the next 3-block step after the eleventh shot at 1830, so the twelfth wall
        // lands clear of the others.
        stand(1800 + 33, 0, 0.0F, 0.0F);
        wall(1800 + 33, 65, 8);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(4);
        // The eleventh portal is excluded by identity, so the only open one left is the new shot.
        PortalEntity twelfth = portals(host.player.m_21205_()).stream().filter(p -> !p.isClosing() && p != eleventh).findFirst().orElseThrow();
        assertFalse(eleventh.m_213877_());
        assertLinked(eleventh, twelfth);
        assertEquals(List.of(eleventh.m_20148_(), twelfth.m_20148_()), PortalGunItem.getActivePortals(host.player.m_21205_()));
    }

    // J5: Base Hub links each new portal with the first (the root); the 11th becomes the new root
    @Test
    void rootLinksToHubAndResetsAfterTen() {
        List<PortalEntity> row = fireRow(PortalMode.ROOT, 2000, 11);
        assertTrue(row.get(0).isRoot());
        // The sixth portal's duality id points at the first one, the root, not at a neighbour.
        assertEquals(row.get(0).m_20148_(), row.get(5).getDualityPortalId().orElseThrow());
        assertTrue(row.get(0).isClosing() && row.get(9).isClosing());
        PortalEntity eleventh = row.get(10);
        assertFalse(eleventh.isClosing(), "the 11th portal stays open");
        assertTrue(eleventh.isRoot());
        assertEquals(List.of(eleventh.m_20148_()), PortalGunItem.getActivePortals(host.player.m_21205_()));
    }

    // J5: CUSTOM opens a partner at the GPS target and links the pair; a target too close malfunctions
    @Test
    void customLinksToTargetAndRejectsTooClose() {
        ItemStack gun = holdGun(ModItems.RICK_PORTAL_GUN.get(), 2200, 0, 0.0F, 0.0F);
        PortalGunItem.setMode(gun, PortalMode.CUSTOM);
        // The location tag has SafePlacement off, so the partner opens exactly at the target.
        PortalGunItem.setCustomLocation(gun, location(2250.5D, 70.0D, 40.5D));
        wall(2200, 65, 8);
        PortalEntity source = fireAndLand(gun);
        List<PortalEntity> pair = portals(gun);
        PortalEntity target = pair.stream().filter(p -> p != source).findFirst().orElseThrow();
        assertEquals(new Vec3(2250.5D, 70.0D, 40.5D), target.m_20182_());
        assertLinked(source, target);
        assertEquals(List.of(source.m_20148_(), target.m_20148_()), PortalGunItem.getActivePortals(gun));

        // About one block from where the next shot hits the wall at x 2210, which is too close.
        PortalGunItem.setCustomLocation(gun, location(2211.5D, 65.0D, 8.0D));
        stand(2210, 0, 0.0F, 0.0F);
        wall(2210, 65, 8);
        level.sounds.clear();
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(4);
        assertTrue(level.sounds.contains(ModSounds.GUN_MALFUNCTION.get()));
        // The list is unchanged: no portal is added and none is removed.
        assertEquals(pair, portals(gun), "no portal opens, the pair stays");
        assertFalse(source.isClosing() || target.isClosing());
    }

    // J26: the creative gun carries a memory card and every card, refills its charge and fires
    @Test
    void creativeGunIsFullAndFires() {
        host.player.m_150109_().f_35977_ = 0;
        host.player.m_150109_().m_6836_(0, new ItemStack(ModItems.RICK_PORTAL_GUN_CREATIVE.get()));
        stand(2400, 0, 0.0F, 0.0F);
        host.tick(1);
        ItemStack gun = host.player.m_21205_();
        assertEquals(100, PortalGunItem.getCharge(gun));
        assertTrue(PortalGunItem.hasMemoryCard(gun));
        // Holds every UpgradeType value, in declaration order.
        assertEquals(List.of(UpgradeType.values()), PortalGunItem.getUpgrades(gun));

        PortalGunItem.setCharge(gun, 0);
        assertEquals(InteractionResult.CONSUME, host.useItem(InteractionHand.MAIN_HAND));
        assertEquals(PortalGunItem.getGunId(gun), projectile().getGunId());
        // Set to 0, refilled to 100 on use, then 1 spent because the flux optimizer is installed.
        assertEquals(99, PortalGunItem.getCharge(gun), "refilled before the shot, then one (flux optimizer) spent");
    }

    // ---- helpers ----

    // A fresh gun with its own NBT in the selected slot, the player standing at (x, 64, z) looking that way
    private static ItemStack holdGun(Item item, int x, int z, float yaw, float pitch) {
        // Lets any shot still flying from an earlier test land or expire, capped at 300 ticks, so
        // that projectile() finds only this test's shot.
        for (int i = 0; i < 300 && !projectiles().isEmpty(); i++) host.tick(1);
        // Extra ticks after the last shot so that its cooldown has run out.
        host.tick(8);
        ItemStack stack = new ItemStack(item);
        PortalGunItem.initializeGunNBT(stack);
        // The selected index is set to 0 to match the slot the gun is written into.
        host.player.m_150109_().f_35977_ = 0;
        host.player.m_150109_().m_6836_(0, stack);
        stand(x, z, yaw, pitch);
        host.tick(1);
        // Returns the stack m_21205_ gives after the tick; the tests read and write gun state
        // through this stack.
        return host.player.m_21205_();
    }

    private static void stand(int x, int z, float yaw, float pitch) {
        // Centre of the block column; the expected coordinates in the tests (such as 1000.5) come
        // from this offset.
        host.player.m_6021_(x + 0.5D, 64.0D, z + 0.5D);
        host.player.m_146922_(yaw);
        host.player.m_146926_(pitch);
    }

    private static void wall(int x, int y, int z) {
        // Stone, with block-update flag 3.
        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50075_.m_49966_(), 3);
    }

    // Fires and ticks until the shot has hit; returns the portal it opened
    private static PortalEntity fireAndLand(ItemStack gun) {
        host.useItem(InteractionHand.MAIN_HAND);
        // At 3.2 blocks per tick, 4 ticks cover the walls the tests place within 8 blocks.
        host.tick(4);
        assertTrue(projectiles().isEmpty(), "the shot landed");
        // Skips portals already closing, so that closed portals of the same gun are not returned.
        return portals(gun).stream().filter(p -> !p.isClosing()).findFirst().orElseThrow();
    }

    // A gun in the given mode fires at n wall blocks in a row, stepping 3 blocks sideways between shots
    private static List<PortalEntity> fireRow(PortalMode mode, int x, int n) {
        ItemStack gun = holdGun(ModItems.RICK_PORTAL_GUN.get(), x, 0, 0.0F, 0.0F);
        PortalGunItem.setMode(gun, mode);
        List<PortalEntity> opened = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each shot moves 3 blocks along x and fires at a wall 8 blocks ahead in +z.
            stand(x + 3 * i, 0, 0.0F, 0.0F);
            wall(x + 3 * i, 65, 8);
            host.useItem(InteractionHand.MAIN_HAND);
            host.tick(4);
            // Picks the first portal owned by this gun that is not already listed; orElseThrow
            // fails the test if a shot opened nothing.
            PortalEntity p = level.hostEntities().stream().filter(e -> e instanceof PortalEntity).map(e -> (PortalEntity) e)
                    .filter(e -> e.getOwnerGunId() == PortalGunItem.getGunId(gun) && !opened.contains(e))
                    .findFirst().orElseThrow();
            opened.add(p);
        }
        return opened;
    }

    private static CompoundTag location(double x, double y, double z) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", "Target");
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128359_("Dimension", "minecraft:overworld");
        // Off, so the exit is placed exactly at X, Y and Z.
        tag.m_128379_("SafePlacement", false);
        return tag;
    }

    private static void assertLinked(PortalEntity a, PortalEntity b) {
        assertTrue(a.isLinked() && b.isLinked());
        // Each portal's duality id must be the other's m_20148_ value, checked both ways.
        assertEquals(b.m_20148_(), a.getDualityPortalId().orElseThrow());
        assertEquals(a.m_20148_(), b.getDualityPortalId().orElseThrow());
    }

    private static List<PortalProjectileEntity> projectiles() {
        // Drops entities whose m_213877_ is true, so shots that have landed are not counted.
        return level.hostEntities().stream().filter(e -> e instanceof PortalProjectileEntity && !e.m_213877_())
                .map(e -> (PortalProjectileEntity) e).toList();
    }

    private static PortalProjectileEntity projectile() {
        List<PortalProjectileEntity> all = projectiles();
        // Fails if a leftover shot from another test is still flying.
        assertEquals(1, all.size(), "one shot in flight");
        return all.get(0);
    }

    private static List<PortalEntity> portals(ItemStack gun) {
        int id = PortalGunItem.getGunId(gun);
        // Matches on the gun id stored in the portal, so portals of every earlier gun are left
        // out; closing portals are kept.
        return level.hostEntities().stream().filter(e -> e instanceof PortalEntity p && p.getOwnerGunId() == id && !e.m_213877_())
                .map(e -> (PortalEntity) e).toList();
    }
}
