/*
 * Places a SpaceCruiserEntity on the clicked block face, facing the way the player faces and
 * marked as landed. The server spawns it, plays the landing sound and shrinks the stack unless the
 * abilities flag f_35937_ is set, then returns CONSUME. The client side returns SUCCESS at once
 * without spawning anything.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.VelroTix.ricks_stuff.client.renderer.SpaceCruiserItemRenderer;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;

public class SpaceCruiserItem extends Item {

    public SpaceCruiserItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();

        // The client stops here, so only the server creates the ship.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clickedPos = context.m_8083_();
        Direction clickedFace = context.m_43719_();
        // The ship goes in the neighbouring block on the clicked face, centred on X and Z at that
        // block's floor.
        BlockPos spawnPos = clickedPos.m_121945_(clickedFace);

        Player player = context.m_43723_();
        // A use with no player gives the ship a yaw of 0.
        float yaw = player != null ? player.m_146908_() : 0.0f;

        SpaceCruiserEntity ship = new SpaceCruiserEntity(
                level,
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5
        );
        ship.m_146922_(yaw);
        // The previous-tick rotation fields are set to the same values, so the first frame does
        // not show the ship turning from a default angle.
        ship.f_19859_ = yaw;
        ship.m_146926_(0.0f);
        ship.f_19860_ = 0.0f;
        // The ship is marked as landed before it is added to the level.
        ship.setLanded(true);

        level.m_7967_(ship);

        level.m_6263_(
                null,
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5,
                ModSounds.SPACE_CRUISER_LAND.get(),
                SoundSource.BLOCKS,
                1.0f,
                1.0f
        );

        ItemStack stack = context.m_43722_();
        if (player != null && !player.m_150110_().f_35937_) {
            // Only a player without the f_35937_ flag loses one item; a use with no player keeps
            // the stack.
            stack.m_41774_(1);
        }

        return InteractionResult.CONSUME;
    }
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every render of this item shares the renderer's single instance.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return SpaceCruiserItemRenderer.getInstance();
            }
        });
    }
}
