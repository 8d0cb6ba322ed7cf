/*
 * A two-block-tall block backed by a PhoenixCapsuleBlockEntity, which owns the meat slot and the
 * broken, printing and ready flags. On the server, a click moves raw meat from the hand into the
 * slot up to REQUIRED_MEAT and starts printing once the slot reaches that count. Every other click
 * by a ServerPlayer opens the capsule screen. The BROKEN state property picks a short or
 * full-height shape, while the entity's flags drive the comparator output. Removing the block
 * makes the entity drop its contents and unregister before the parent cleanup runs.
 */
package org.VelroTix.ricks_stuff.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.jetbrains.annotations.Nullable;

public class PhoenixCapsuleBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * This is a block-state flag, separate from the entity's isBroken(): the shape methods read
     * only this, while clicks and the comparator read only the entity.
     */
    public static final BooleanProperty BROKEN = BooleanProperty.m_61465_("broken");

    // Высота 2 блоков = 32 пикселя
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 32, 16);
    // Сломанное состояние - 6 пикселей
    private static final VoxelShape SHAPE_BROKEN = Block.m_49796_(0, 0, 0, 16, 6, 16);

    public PhoenixCapsuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is NORTH and not broken; both properties must also be listed in
        // m_7926_, which builds the state definition these values come from.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(BROKEN, false));
    }
    
    /**
     * Both shape methods return the same two cached shapes chosen only by BROKEN, so their results
     * always agree.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Используем кэшированные фигуры
        if (state.m_61143_(BROKEN)) {
            return SHAPE_BROKEN;
        }
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Используем кэшированные фигуры
        if (state.m_61143_(BROKEN)) {
            return SHAPE_BROKEN;
        }
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING takes m_122424_ of the context's m_8125_ direction; a freshly placed capsule is
        // never broken.
        return this.m_49966_()
            .m_61124_(FACING, context.m_8125_().m_122424_())
            .m_61124_(BROKEN, false);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, BROKEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // All work happens only when f_46443_ is false, and the result at the end is derived from
        // the same flag for both sides.
        if (!level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            // With any other block entity or player type, nothing is moved and no screen opens.
            if (blockEntity instanceof PhoenixCapsuleBlockEntity capsule && player instanceof ServerPlayer serverPlayer) {
                ItemStack heldItem = player.m_21120_(hand);
                
                // Проверяем, можно ли добавить мясо в слот (капсула не сломана и не занята)
                if (!capsule.isBroken() && !capsule.isPrinting() && !capsule.isReady() && PhoenixCapsuleBlockEntity.isRawMeat(heldItem)) {
                    ItemStack currentFuel = capsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_MEAT);
                    int currentCount = currentFuel.m_41613_();
                    // REQUIRED_MEAT is used as the slot cap here, not the item's own stack limit.
                    int maxStack = PhoenixCapsuleBlockEntity.REQUIRED_MEAT; // Стак 32
                    // spaceLeft is zero or negative when the slot already holds the cap or more;
                    // then nothing moves.
                    int spaceLeft = maxStack - currentCount;
                    
                    if (spaceLeft > 0 && !heldItem.m_41619_()) {
                        // Заполняем стак всеми возможными мясом
                        int amountToAdd = Math.min(spaceLeft, heldItem.m_41613_());
                        boolean added = false;
                        
                        if (currentFuel.m_41619_()) {
                            // Создаем новый стак
                            ItemStack newStack = heldItem.m_41777_();
                            newStack.m_41764_(amountToAdd);
                            capsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_MEAT, newStack);
                            added = true;
                        } else if (ItemStack.m_150942_(currentFuel, heldItem)) {
                            // Добавляем к существующему стаку
                            currentFuel.m_41769_(amountToAdd);
                            added = true;
                        }
                        
                        // Убираем использованное мясо у игрока
                        if (added && !player.m_7500_()) { // Если не креативный режим
                            heldItem.m_41774_(amountToAdd);
                        }
                    }
                    
                    // Проверяем, достигли ли стак 32
                    ItemStack finalStack = capsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_MEAT);
                    if (finalStack.m_41613_() >= PhoenixCapsuleBlockEntity.REQUIRED_MEAT) {
                        // Стак 32 - запускаем процесс
                        capsule.startPrinting(serverPlayer);
                        return InteractionResult.CONSUME;
                    }
                    
                    // Продолжаем показывать GUI для управления слотом
                }
                
                // Всегда открываем GUI капсулы для управления слотом
                NetworkHooks.openScreen(serverPlayer, capsule, pos);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This is skipped when newState is still this block, so changing only BROKEN or FACING
        // drops nothing.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof PhoenixCapsuleBlockEntity capsule) {
                // Drops and unregistering happen before the parent call, while the entity is still
                // reachable here.
                capsule.drops();
                // Убираем из списка активных капсул
                capsule.unregisterFromPhoenixManager();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new PhoenixCapsuleBlockEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is tied to the PHOENIX_CAPSULE_BE type and forwards each tick to the entity's
        // own tick method.
        return m_152132_(type, ModBlockEntities.PHOENIX_CAPSULE_BE.get(),
            (lvl, pos, st, blockEntity) -> blockEntity.tick(lvl, pos, st));
    }
    
    @Override
    public boolean m_7278_(BlockState state) {
        return true; // Включаем поддержку компараторов
    }
    
    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof PhoenixCapsuleBlockEntity capsule) {
            if (capsule.isBroken()) {
                return 0; // Сломанная капсула не дает сигнал
            }
            // Ready is tested first, so a capsule with both flags set outputs 15.
            if (capsule.isPrinting() || capsule.isReady()) {
                if (capsule.isReady()) {
                    return 15; // Готов к производству
                }
                if (capsule.isPrinting()) {
                    // Линейное увеличение сигнала от 1 до 14
                    int totalTicks = capsule.getTotalPrintTicks();
                    if (totalTicks <= 0) {
                        return 1; // Если totalTicks не установлен, возвращаем минимальное значение
                    }
                    
                    float progress = (float) capsule.getPrintProgress() / (float) totalTicks;
                    // For totalTicks 200 and progress 100: 0.5 × 13.99 + 1 = 7.995, cast to 7. At
                    // progress 200 the value is 14.99, cast to 14, so 15 stays unique to ready.
                    int signal = (int) (1.0f + progress * 13.99f); // 1 + (0-13) = 1-14
                    // The clamp covers progress outside 0..totalTicks; for example, a negative
                    // progress that yields 0 or less is raised to 1.
                    return Math.min(14, Math.max(1, signal)); // Ограничиваем диапазон 1-14
                }
            }
        }
        return 0; // Не запущен - нет сигнала
    }
}
