/*
 * Drives the Rick Prime bomb through a host started once for the class. The tests place it from
 * the item onto a floor block, throw it, drop it, take it back with a sneaking attack and kick it.
 * They also link and arm it with the remote, let the fuse run out, and set it off with items,
 * damage, primed TNT and the holder's death. All tests share one host, one level and the static
 * Config fields, so each puts its bombs at its own x, ten blocks apart, and the position filters
 * only find the bomb that test placed. emptyHands runs before each test to undo player state that
 * earlier tests leave behind.
 */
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J36-J38: the Rick Prime bomb placed, thrown, dropped, picked up, kicked, linked, armed and set off
class BombTest {
    static HostExample host;
    static ServerLevel level;


    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-bomb"));
        level = host.server.m_129783_();
        // Set once for the whole class and never restored. The detonation test puts its glass, mob
        // and second player within about two blocks of its bomb's floor block, inside this radius,
        // while bombs ten blocks apart lie outside it.
        Config.rickPrimeBombRadius = 4;
    }

    /**
     * The tests share one player and their order is not set, so this restores m_21153_ to 20,
     * turns sneaking off, sets f_35977_ to 0 and puts ItemStack.f_41583_ into slots 0 and 1.
     */
    @BeforeEach
    void emptyHands() {
        host.player.m_21153_(20.0F);
        host.sneak(false);
        host.player.m_150109_().f_35977_ = 0;
        host.player.m_150109_().m_6836_(0, ItemStack.f_41583_);
        host.player.m_150109_().m_6836_(1, ItemStack.f_41583_);
    }

    // A bomb placed on an iron floor at x, away from the other tests' places
    private RickPrimeBombEntity placeBomb(int x) {
        // The floor block is set before the use so the item has an upward face at y 63 to be used
        // on.
        BlockPos floor = new BlockPos(x, 63, 20);
        level.m_7731_(floor, Blocks.f_50075_.m_49966_(), 3);
        host.moveTo(x + 0.5, 64, 8.5);
        // A stack of two leaves one in hand after placing, which the first test checks.
        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB.get(), 2));
        host.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND);
        host.tick(1);
        // The match allows 0.6 either side of the block centre x + 0.5; orElseThrow fails the test
        // when no bomb landed there.
        return bombs().stream().filter(b -> b.m_20185_() == x + 0.5 || Math.abs(b.m_20185_() - (x + 0.5)) < 0.6).findFirst().orElseThrow();
    }

    /**
     * Only bomb entities whose m_213877_() is false are kept, so tests count new bombs by
     * comparing sizes before and after an action.
     */
    private List<RickPrimeBombEntity> bombs() {
        return level.hostEntities().stream().filter(e -> e instanceof RickPrimeBombEntity && !e.m_213877_())
                .map(e -> (RickPrimeBombEntity) e).toList();
    }

    @Test
    void placeThrowPickUpAndPlaceAgainKeepsItsId() {
        RickPrimeBombEntity bomb = placeBomb(100);
        // Placing used one of the two bombs.
        assertEquals(1, host.player.m_21205_().m_41613_());
        UUID id = bomb.m_20148_();

        // A sneaking attack takes the bomb back: the entity goes, and an item whose tag holds its
        // UUID under "BombId" turns up somewhere in f_35974_.
        host.sneak(true);
        host.attack(bomb);
        assertTrue(bomb.m_213877_());
        ItemStack picked = host.player.m_150109_().f_35974_.stream()
                .filter(s -> s.m_41782_() && s.m_41783_().m_128403_("BombId")).findFirst().orElseThrow();
        assertEquals(id, picked.m_41783_().m_128342_("BombId"));

        host.sneak(false);
        TestGuns.hold(host, picked.m_41777_());
        // Placed again on the same floor block, the bomb keeps the stored UUID instead of getting
        // a new one.
        host.useItemOn(new BlockPos(100, 63, 20), Direction.UP, InteractionHand.MAIN_HAND);
        assertTrue(bombs().stream().anyMatch(b -> b.m_20148_().equals(id)));

        int before = bombs().size();
        // Using a single bomb with no target block throws it: there is one more bomb entity and
        // the hand reports m_41619_().
        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB.get()));
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(before + 1, bombs().size());
        assertTrue(host.player.m_21205_().m_41619_());
    }

    @Test
    void kickPushesAndQDropLeavesTheInventory() {
        RickPrimeBombEntity bomb = placeBomb(110);
        // Sneaking is off after emptyHands, so this attack kicks: the bomb stays in the level and
        // moves faster than 0.5.
        host.attack(bomb);
        assertTrue(bomb.m_20184_().m_82553_() > 0.5D);
        assertFalse(bomb.m_213877_());

        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB.get(), 3));
        int before = bombs().size();
        // Dropping one from a stack of three adds an entry to bombs(), which counts only bomb
        // entities, and leaves two in the hand.
        host.player.m_182294_(false);
        assertEquals(before + 1, bombs().size());
        assertEquals(2, host.player.m_21205_().m_41613_());
    }

    @Test
    void remoteLinksArmsAndDetonationBreaksSoftBlocksAndDisintegrates() {
        RickPrimeBombEntity bomb = placeBomb(120);
        BlockPos glass = new BlockPos(122, 64, 20);
        level.m_7731_(glass, Blocks.f_50058_.m_49966_(), 3);
        // This block gives the mob a floor under it at 121.5, 64, 21.5.
        level.m_7731_(new BlockPos(121, 63, 21), Blocks.f_50075_.m_49966_(), 3);
        TestMob mob = new TestMob(TestMob.TYPE, level);
        mob.m_6034_(121.5, 64, 21.5);
        level.m_7967_(mob);
        ServerPlayer near = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Near"));
        near.m_6034_(119.5, 64, 21.5);
        // The second player joins through the player list and is removed again after the asserts,
        // so later tests do not meet it.
        host.server.m_6846_().hostPlaceNewPlayer(near);

        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB_REMOTE.get()));
        // Using the remote on the bomb stores the bomb's UUID under "BoundBomb"; using the remote
        // again arms the bound bomb.
        host.interact(bomb, InteractionHand.MAIN_HAND);
        assertEquals(bomb.m_20148_(), host.player.m_21205_().m_41783_().m_128342_("BoundBomb"));
        host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(bomb.isArmed());

        TestGuns.hold(host, ItemStack.f_41583_);
        // An empty hand on an armed bomb must not take it back.
        host.interact(bomb, InteractionHand.MAIN_HAND);
        assertFalse(bomb.m_213877_(), "an armed bomb can't be picked up");

        // The two tick counts pin the fuse: the armed bomb survives 68 ticks and is gone within
        // two more, so changing the fuse length changes these numbers.
        host.tick(68);
        assertFalse(bomb.m_213877_());
        host.tick(2);
        assertTrue(bomb.m_213877_());
        // The glass beside the bomb is broken, while the floor block right under it stays.
        assertTrue(level.m_8055_(glass).m_60795_());
        assertEquals(Blocks.f_50075_, level.m_8055_(new BlockPos(120, 63, 20)).m_60734_());
        // rickPrimeBombDisintegrateEntities is on here, so the mob is removed; the survival player
        // is killed but stays in the level.
        assertTrue(mob.m_213877_());
        assertFalse(near.m_6084_(), "a survival player in the blast dies");
        assertFalse(near.m_213877_(), "killed, not taken out of the world");
        host.server.m_6846_().hostRemove(near);
    }

    @Test
    void remoteWithoutBombOrLinkDoesNothing() {
        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB_REMOTE.get()));
        // Sounds are cleared first so only this use counts; with nothing linked, the remote plays
        // GUN_EMPTY.
        level.sounds.clear();
        host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(level.sounds.contains(ModSounds.GUN_EMPTY.get()));

        RickPrimeBombEntity bomb = placeBomb(130);
        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB_REMOTE.get()));
        host.interact(bomb, InteractionHand.MAIN_HAND);
        // After the bound bomb is removed, using the remote plays the empty sound again and the
        // stack still keeps its BoundBomb tag.
        bomb.m_146870_();
        host.tick(1);
        level.sounds.clear();
        host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(level.sounds.contains(ModSounds.GUN_EMPTY.get()));
        assertTrue(host.player.m_21205_().m_41783_().m_128403_("BoundBomb"));
    }

    @Test
    void fireExplosionsAndTntSetItOff() {
        // Disintegration is off for this test and back on in finally, because Config is shared by
        // every test in the run.
        Config.rickPrimeBombDisintegrateEntities = false;
        try {
            RickPrimeBombEntity lit = placeBomb(140);
            // Each lighting item removes its bomb at once: the first item's m_41773_ goes to 1,
            // and the second stack drops from two to one.
            TestGuns.hold(host, new ItemStack(Items.f_42409_));
            host.interact(lit, InteractionHand.MAIN_HAND);
            assertTrue(lit.m_213877_());
            assertEquals(1, host.player.m_21205_().m_41773_());

            RickPrimeBombEntity charged = placeBomb(150);
            TestGuns.hold(host, new ItemStack(Items.f_42613_, 2));
            host.interact(charged, InteractionHand.MAIN_HAND);
            assertTrue(charged.m_213877_());
            assertEquals(1, host.player.m_21205_().m_41613_());

            RickPrimeBombEntity blasted = placeBomb(160);
            // Damage from this source sets the bomb off within the same call, with no tick.
            blasted.m_6469_(level.m_269111_().m_269036_(null, null), 1.0F);
            assertTrue(blasted.m_213877_());

            RickPrimeBombEntity nearTnt = placeBomb(170);
            // The primed TNT sits one block from the bomb along x; one tick later the bomb is
            // gone.
            PrimedTnt tnt = new PrimedTnt(level, nearTnt.m_20185_() + 1, 64, nearTnt.m_20189_(), null);
            level.m_7967_(tnt);
            host.tick(1);
            assertTrue(nearTnt.m_213877_());
        } finally {
            Config.rickPrimeBombDisintegrateEntities = true;
        }
    }

    @Test
    void dyingWithABombLeavesAnArmedOne() {
        host.moveTo(180.5, 64, 20.5);
        TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB.get(), 2));
        // Damage of 1000 kills the player holding two bombs: one comes out as an armed bomb entity
        // near x 180.5, and the other stays in slot 0.
        host.player.m_6469_(level.m_269111_().m_287172_(), 1000.0F);
        RickPrimeBombEntity dropped = bombs().stream().filter(b -> Math.abs(b.m_20185_() - 180.5) < 1).findFirst().orElse(null);
        assertNotNull(dropped);
        assertTrue(dropped.isArmed());
        assertEquals(1, host.player.m_150109_().m_8020_(0).m_41613_());
    }
}
