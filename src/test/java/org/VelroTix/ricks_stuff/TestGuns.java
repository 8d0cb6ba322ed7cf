package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import host.HostExample;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.PortalGunItem;

// Guns for the tests, given as the game gives them, and what a player does with them and with screens
class TestGuns {
    // A fresh gun in the selected slot; each card is put in the off hand and inserted with a right-click
    static ItemStack holdGun(HostExample host, ItemStack... cards) {
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, gun);
        for (ItemStack card : cards) {
            // Each card overwrites whatever the off hand held, including an earlier card.
            host.player.m_150109_().f_35976_.set(0, card);
            host.tick(1);
            host.useItem(InteractionHand.MAIN_HAND);
            host.tick(11);
        }
        host.tick(1);
        // Reads the selected slot again instead of returning gun, so the caller gets what the slot
        // holds after the ticks.
        return host.player.m_21205_();
    }

    // The stack in hotbar slot 0, selected
    static ItemStack hold(HostExample host, ItemStack stack) {
        host.player.m_150109_().f_35977_ = 0;
        host.player.m_150109_().m_6836_(0, stack);
        host.tick(1);
        return stack;
    }

    // Clicks the first widget of the open screen whose label (colours aside) is the text, or starts with "text:"
    static void click(HostExample host, String label) {
        for (AbstractWidget w : host.mc.f_91080_.hostWidgets()) {
            // § followed by any one character is a formatting code, so "§aFire" compares as
            // "Fire".
            String text = w.m_6035_().getString().replaceAll("§.", "");
            // A label "Mode" also matches "Mode: On", but not "Modes".
            if (text.equals(label) || text.startsWith(label + ":")) {
                clickAt(host, w);
                return;
            }
        }
        // With no match the test fails and names the open screen.
        throw new AssertionError("No widget " + label + " on " + host.mc.f_91080_);
    }

    // Presses and releases the mouse on the middle of the widget
    static void clickAt(HostExample host, AbstractWidget w) {
        // Button 0 is the left button, pressed at x plus half the width and y plus half the
        // height.
        host.mc.hostMousePress(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
        host.mc.hostMouseRelease(0);
    }

    // Turns the player to look at the place, on the server and, for the host's player, on the client
    static void aim(HostExample host, ServerPlayer who, Vec3 target) {
        Vec3 d = target.m_82546_(who.m_146892_());
        // Yaw 0 looks toward +Z; a target due +X gives d = (1, 0, 0) and atan2(-1, 0) = -90
        // degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        // Pitch is positive when looking down: d = (0, -1, 1) gives -atan2(-1, 1) = 45 degrees.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        who.m_146922_(yaw);
        who.m_146926_(pitch);
        if (who == host.player) {
            host.mc.f_91074_.m_146922_(yaw);
            host.mc.f_91074_.m_146926_(pitch);
        }
    }

    // Aims at the middle of the block's face, fires and waits for the projectile to land; returns the portal it opened
    static PortalEntity fire(HostExample host, BlockPos pos, Direction face) {
        // For pos (0, 64, 0) and UP the target is (0.5, 65.0, 0.5), the middle of the block's top
        // face.
        Vec3 target = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        aim(host, host.player, target);
        host.useItem(InteractionHand.MAIN_HAND);
        ServerLevel level = host.player.m_284548_();
        // Waits at most 40 ticks and stops as soon as no projectile is left within 200 blocks of
        // the target.
        for (int i = 0; i < 40 && !level.m_45976_(PortalProjectileEntity.class, new AABB(target, target).m_82400_(200)).isEmpty(); i++) {
            host.tick(1);
        }
        host.tick(3);
        // Closing portals are not counted, and the test fails unless exactly one open portal lies
        // within 1.5 blocks.
        List<PortalEntity> portals = portalsNear(level, target, 1.5);
        assertEquals(1, portals.size(), "portals at " + target + ": " + portals);
        return portals.get(0);
    }

    // The open portals (not closing) within reach of the place
    static List<PortalEntity> portalsNear(ServerLevel level, Vec3 at, double reach) {
        return level.m_6443_(PortalEntity.class, new AABB(at, at).m_82400_(reach), p -> !p.isClosing());
    }

    /**
     * Spawns the mob at the spot facing yaw, with pitch 0.
     */
    static TestMob spawnMob(ServerLevel level, double x, double y, double z, float yaw) {
        TestMob mob = TestMob.TYPE.m_20615_(level);
        mob.m_7678_(x, y, z, yaw, 0);
        level.m_7967_(mob);
        return mob;
    }
}
