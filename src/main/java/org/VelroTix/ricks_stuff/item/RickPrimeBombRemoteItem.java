/*
 * Acts as a remote that arms a bomb entity whose UUID is stored under "BoundBomb" in the stack's
 * tag. On the server, use looks the UUID up in the player's level and then in every loaded level.
 * A living bomb that is not yet armed gets armed with its fuse set to 0, a press sound plays and
 * the binding is cleared. A missing or dead bomb, or no binding at all, plays an empty click and
 * fails. The tooltip shows whether the remote is linked and a short form of the id.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;

public class RickPrimeBombRemoteItem extends Item {
    public RickPrimeBombRemoteItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * This removes the binding and its stored coordinates. If nothing else remains in the tag, the
     * tag is dropped so the stack goes back to having none.
     */
    public static void clearBinding(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_("BoundBomb");
            tag.m_128473_("BombX");
            tag.m_128473_("BombY");
            tag.m_128473_("BombZ");
            if (tag.m_128456_()) {
                stack.m_41751_(null);
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_("BoundBomb")) {
            tooltip.add(Component.m_237115_("tooltip.ricks_stuff.remote.linked").m_130940_(ChatFormatting.GREEN));
            UUID uuid = tag.m_128342_("BoundBomb");
            // The short id is the first eight characters of the UUID, in capitals, so
            // "1a2b3c4d-..." shows as "1A2B3C4D".
            String shortId = uuid.toString().substring(0, 8).toUpperCase();
            // The section-sign codes colour this line directly: dark gray brackets around gray
            // text.
            tooltip.add(Component.m_237113_("§8[§7ID: #" + shortId + "§8]"));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ricks_stuff.remote.unlinked").m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("tooltip.ricks_stuff.remote.hint").m_130940_(ChatFormatting.YELLOW));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The client only reports success; the server does the lookup and arming.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_("BoundBomb")) {
            UUID boundUUID = tag.m_128342_("BoundBomb");

            Entity foundEntity = null;
            // The lookup checks the player's own level first and searches all loaded levels only
            // when that finds nothing.
            if (level instanceof ServerLevel serverLevel) {
                foundEntity = serverLevel.m_8791_(boundUUID);

                // The bomb may be in another dimension, so search every loaded level
                if (foundEntity == null && serverLevel.m_7654_() != null) {
                    for (ServerLevel sl : serverLevel.m_7654_().m_129785_()) {
                        foundEntity = sl.m_8791_(boundUUID);
                        if (foundEntity != null) {
                            break;
                        }
                    }
                }
            }

            // Anything that is not a RickPrimeBombEntity, or that fails m_6084_, counts as missing
            // and falls to the empty click.
            if (foundEntity instanceof RickPrimeBombEntity bomb && bomb.m_6084_()) {
                if (!bomb.isArmed()) {
                    bomb.setArmed(true);
                    bomb.setFuse(0);

                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.UI_PRESS.get(), SoundSource.PLAYERS, 1.0f, 1.4f);

                    // The binding is cleared only after a successful arm, so each link arms its
                    // bomb once.
                    clearBinding(stack);

                    return InteractionResultHolder.m_19092_(stack, false);
                } else {
                    // If the bomb is already armed, the press is consumed silently and the binding
                    // is kept.
                    return InteractionResultHolder.m_19092_(stack, false);
                }
            } else {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.GUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        // An unbound remote gives the same empty click and failure as a bomb that cannot be found.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.GUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        return InteractionResultHolder.m_19100_(stack);
    }
}
