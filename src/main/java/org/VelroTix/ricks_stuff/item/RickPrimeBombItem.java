/*
 * Turns the held bomb item into a RickPrimeBombEntity in the level in three ways: dropping it,
 * using it on a block face, and using it in the air. Each path works out a spawn point and a
 * starting motion, then copies the stack's saved "BombId" onto the new entity through
 * applySavedUUID. It then spawns the entity, plays a sound and shrinks the stack. Only the server
 * side does any of this; the client side just returns a result, and the item is drawn by a shared
 * renderer instance.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.VelroTix.ricks_stuff.client.renderer.RickPrimeBombItemRenderer;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;

public class RickPrimeBombItem extends Item {
    public RickPrimeBombItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * All three callers call this only inside the branch where m_5776_() is false, which is why
     * the bomb's level can be cast to ServerLevel. A stack with no tag, or a tag without "BombId",
     * leaves the entity with its own freshly made id.
     */
    private static void applySavedUUID(ItemStack stack, RickPrimeBombEntity bomb) {
        CompoundTag tag = stack.m_41783_();
        // A bomb of that id already in the level (a creative stack used again) keeps the new one's own id
        if (tag != null && tag.m_128403_("BombId")
                && ((ServerLevel) bomb.m_9236_()).m_8791_(tag.m_128342_("BombId")) == null) {
            bomb.m_20084_(tag.m_128342_("BombId"));
        }
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        Level level = player.m_9236_();
        // Spawning happens only on the server, so the client never creates a second bomb.
        if (!level.m_5776_()) {
            Vec3 eyePos = player.m_146892_();
            Vec3 look = player.m_20154_();
            double spawnX = player.m_20185_();
            // The bomb starts at the player's X and Z, a quarter block below eye height.
            double spawnY = eyePos.f_82480_ - 0.25;
            double spawnZ = player.m_20189_();
            RickPrimeBombEntity bomb = new RickPrimeBombEntity(level, spawnX, spawnY, spawnZ);
            applySavedUUID(item, bomb);
            // The throw is the look vector scaled by 0.45, plus 40% of the player's own velocity,
            // plus 0.12 upward; a still player looking along +X gives (0.45, 0.12, 0).
            Vec3 motion = look.m_82490_(0.45)
                    .m_82549_(player.m_20184_().m_82490_(0.4))
                    .m_82520_(0.0, 0.12, 0.0);
            bomb.m_20256_(motion);
            level.m_7967_(bomb);
            level.m_6263_(null, spawnX, spawnY, spawnZ, SoundEvents.f_12065_, SoundSource.PLAYERS, 0.9f, 1.1f);
            item.m_41774_(1); // the dropped bomb leaves the inventory
        }
        // False stops the usual dropped-item entity from appearing, so the bomb entity is the only
        // thing left in the world.
        return false;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();
        Direction clickedFace = context.m_43719_();
        // The spawn block is the neighbour on the clicked face; below, it is centred on X and Z
        // and rests on that block's floor.
        BlockPos spawnPos = clickedPos.m_121945_(clickedFace);
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        if (!level.m_5776_()) {
            double spawnX = spawnPos.m_123341_() + 0.5;
            double spawnY = spawnPos.m_123342_();
            double spawnZ = spawnPos.m_123343_() + 0.5;
            RickPrimeBombEntity bomb = new RickPrimeBombEntity(level, spawnX, spawnY, spawnZ);
            applySavedUUID(stack, bomb);
            if (player != null) {
                Vec3 look = player.m_20154_();
                // This gives only a small horizontal push, 15% of the look direction, and no
                // vertical motion, so the bomb slides off the face rather than being thrown.
                bomb.m_20256_(new Vec3(look.f_82479_ * 0.15, 0.0, look.f_82481_ * 0.15));
            }
            level.m_7967_(bomb);
            level.m_6263_(null, spawnX, spawnY, spawnZ, SoundEvents.f_12065_, SoundSource.BLOCKS, 1.0f, 0.8f);
            // When the abilities flag f_35937_ is set, the stack is not used up.
            if (player != null && !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            Vec3 eyePos = player.m_146892_();
            Vec3 look = player.m_20154_();
            // The spawn point sits 0.8 blocks ahead of the eyes along the look vector, so looking
            // straight down puts it 0.8 below eye height.
            double spawnX = eyePos.f_82479_ + (look.f_82479_ * 0.8);
            double spawnY = eyePos.f_82480_ + (look.f_82480_ * 0.8);
            double spawnZ = eyePos.f_82481_ + (look.f_82481_ * 0.8);
            RickPrimeBombEntity bomb = new RickPrimeBombEntity(level, spawnX, spawnY, spawnZ);
            applySavedUUID(itemstack, bomb);
            // The throw speed is 0.85 times the look vector, with an extra 0.18 lift for an arc.
            bomb.m_20256_(look.m_82490_(0.85).m_82520_(0.0, 0.18, 0.0));
            level.m_7967_(bomb);
            // Unlike the bomb's spawn point, this sound plays at the player's feet.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12065_, SoundSource.PLAYERS, 1.0f, 0.8f);
            if (!player.m_150110_().f_35937_) {
                itemstack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every render of this item shares the renderer's single instance.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return RickPrimeBombItemRenderer.getInstance();
            }
        });
    }
}
