/*
 * A block with an entity: each placed generator stores a facing and an active flag in its state,
 * owns an AntiPortalFieldGenBlockEntity, and leaves its look to an entity renderer. When a player
 * places it, the server side records that player as the entity's owner. Using the block on the
 * server opens the entity's menu and writes the position into the open request, so
 * AntiPortalMenu's buffer constructor can read it back. The entity's static tick is hooked in
 * through m_142354_, so the level drives the generator.
 */
package org.VelroTix.ricks_stuff.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.jetbrains.annotations.Nullable;

public class AntiPortalFieldGenBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * The string "active" is the key this flag goes by in block state data.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public AntiPortalFieldGenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This is the default state before placement, NORTH and inactive; placement overrides both
        // values.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(ACTIVE, false));
    }

    /**
     * Facing comes from the context's direction taken through m_122424_, so it depends on how the
     * player was placing.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The generator is enabled when placed, so it starts active
        return this.m_49966_()
            .m_61124_(FACING, context.m_8125_().m_122424_())
            .m_61124_(ACTIVE, true);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, because setting a property the state definition
        // lacks throws at runtime.
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The model is drawn by AntiPortalFieldGenRenderer
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent runs first; the owner is set only afterwards, once the entity exists at pos.
        super.m_6402_(level, pos, state, placer, stack);
        // Three checks gate the owner: level.f_46443_ must be false, the placer must be a Player
        // (a null or non-player placer leaves no owner), and the entity at pos must be the
        // generator.
        if (!level.f_46443_ && placer instanceof Player player
                && level.m_7702_(pos) instanceof AntiPortalFieldGenBlockEntity generator) {
            generator.setOwner(player);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            // Both the entity type and a ServerPlayer are required; otherwise the use is still
            // answered but no screen opens. Passing pos writes it into the extra buffer that
            // AntiPortalMenu's FriendlyByteBuf constructor reads.
            if (blockEntity instanceof AntiPortalFieldGenBlockEntity generator && player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer, generator, pos);
            }
        }
        // The result depends only on level.f_46443_, not on whether a screen was opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each block position gets its own new entity.
        return new AntiPortalFieldGenBlockEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is built from the requested type, the registered generator type and the
        // static tick. No side check is made here, so the same method is handed out for either
        // level.
        return m_152132_(type, ModBlockEntities.ANTI_PORTAL_FIELD_GEN_BE.get(), AntiPortalFieldGenBlockEntity::tick);
    }
}
