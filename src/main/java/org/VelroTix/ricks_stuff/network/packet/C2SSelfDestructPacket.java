/*
 * Handles a client request with no payload that makes the held portal gun self-destruct on the
 * server. The handler queues its work through enqueueWork and checks for a sender and the config
 * switch. It then looks for a PortalGunItem in the hand leading to MAIN_HAND, or else the other
 * hand, and copies that stack. Next it asks PortalManager to remove the portals for the gun's id,
 * clears the copy's active portal list and empties the hand. Finally it spawns a
 * SelfDestructGunEntity carrying the copy, thrown along the look vector, and plays a malfunction
 * sound.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.Collections;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.SelfDestructGunEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.portal.PortalManager;

public class C2SSelfDestructPacket {

    public C2SSelfDestructPacket() {}

    /**
     * Reads nothing, which matches toBytes writing nothing.
     */
    public C2SSelfDestructPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Returns without any effect when there is no sender or when m_213877_ holds for it.
            if (player == null || player.m_213877_()) return;

            if (!Config.selfDestructGunEnabled) {
                player.m_5661_(Component.m_237115_("message.ricks_stuff.self_destruct_disabled")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }

            InteractionHand hand = null;
            ItemStack gunStack = ItemStack.f_41583_;

            // The first check wins, so if both hands hold a portal gun only the MAIN_HAND one is
            // thrown. The entity receives a copy, taken before the hand is emptied below.
            if (player.m_21205_().m_41720_() instanceof PortalGunItem) {
                hand = InteractionHand.MAIN_HAND;
                gunStack = player.m_21205_().m_41777_();
            } else if (player.m_21206_().m_41720_() instanceof PortalGunItem) {
                hand = InteractionHand.OFF_HAND;
                gunStack = player.m_21206_().m_41777_();
            }
            if (hand == null || gunStack.m_41619_()) return;

            Level level = player.m_9236_();
            // Portal removal runs only on a ServerLevel, and the copy's active list is set empty
            // so the thrown gun carries no portal entries.
            if (level instanceof ServerLevel serverLevel) {
                int gunId = PortalGunItem.getGunId(gunStack);
                PortalManager.removeAllPortalsForGun(serverLevel, gunId);
                PortalGunItem.setActivePortals(gunStack, Collections.emptyList());
            }

            player.m_21008_(hand, ItemStack.f_41583_);

            // Throw the gun forward from just below eye level
            Vec3 look = player.m_20154_();
            // The spawn point is feet position plus eye height minus 0.2, then 0.6 along the look
            // vector. With an eye height of 1.62, looking level along +X, the offset from the feet
            // is (0.6, 1.42, 0).
            Vec3 spawnPos = player.m_20182_()
                    .m_82520_(0, player.m_20192_() - 0.2, 0)
                    .m_82549_(look.m_82490_(0.6));

            SelfDestructGunEntity gunEntity = new SelfDestructGunEntity(player.m_9236_(),
                    spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, gunStack);
            // Velocity is the look vector scaled by 0.65 plus 0.25 upward. A level look along +X
            // gives (0.65, 0.25, 0), which makes an upward arc rather than a flat throw.
            gunEntity.m_20256_(look.m_82490_(0.65d).m_82520_(0, 0.25d, 0));
            player.m_9236_().m_7967_(gunEntity);

            player.m_9236_().m_6263_(null,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.GUN_MALFUNCTION.get(), SoundSource.PLAYERS, 1.5f, 1.8f
            );
        });
        // This value is returned before the queued work runs, so it says nothing about whether the
        // self-destruct happened.
        return true;
    }
}
