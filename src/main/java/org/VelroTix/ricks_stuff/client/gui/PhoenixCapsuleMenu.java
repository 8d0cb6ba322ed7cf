/*
 * Container menu for the Phoenix capsule block. It exposes the block entity's ten item slots and
 * the player's 36 inventory slots, and syncs seven status integers through a ContainerData. The
 * slot activity checks and the progress bar read that synced data, so the input slots a player can
 * use switch when the broken flag changes. The first three constructors resolve a block entity and
 * a position, then delegate to the five-argument one. m_7648_ routes shift-clicked items to
 * machine slots by item type and current state.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModMenuTypes;

public class PhoenixCapsuleMenu extends AbstractContainerMenu {
    private final PhoenixCapsuleBlockEntity blockEntity;
    private final BlockPos blockPos;
    private final ContainerData data;
    private final ContainerLevelAccess levelAccess;

    public PhoenixCapsuleMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        // Client-side path: the position comes from the buffer, and a fresh seven-entry data array
        // is filled later by server sync.
        this(containerId, inv, extraData.m_130135_(), new SimpleContainerData(7));
    }

    public PhoenixCapsuleMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        // A non-capsule entity yields a null block entity, and a null entity falls back to the
        // constant default position.
        this(containerId, inv,
                entity instanceof PhoenixCapsuleBlockEntity be ? be : null,
                entity != null ? entity.m_58899_() : BlockPos.f_121853_,
                data);
    }

    public PhoenixCapsuleMenu(int containerId, Inventory inv, BlockPos pos, ContainerData data) {
        // Looks up whatever block entity sits at the given position in the player's level.
        this(containerId, inv,
                inv.f_35978_.m_9236_().m_7702_(pos) instanceof PhoenixCapsuleBlockEntity be ? be : null,
                pos,
                data);
    }

    public PhoenixCapsuleMenu(int containerId, Inventory inv, PhoenixCapsuleBlockEntity entity,
                             BlockPos pos, ContainerData data) {
        super(ModMenuTypes.PHOENIX_CAPSULE_MENU.get(), containerId);
        this.blockEntity = entity;
        // An explicit position wins, then the entity's own position, then the constant default.
        this.blockPos = pos != null ? pos : (entity != null ? entity.m_58899_() : BlockPos.f_121853_);
        this.data = data;

        // Prefers the entity's level, then the player's level, and only then the level-less
        // access, which m_6875_ relies on for its reach check.
        this.levelAccess = (entity != null && entity.m_58904_() != null)
                ? ContainerLevelAccess.m_39289_(entity.m_58904_(), this.blockPos)
                : (inv.f_35978_ != null && inv.f_35978_.m_9236_() != null)
                        ? ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), this.blockPos)
                        : ContainerLevelAccess.f_39287_;

        // Seeds the data from the block entity so state is correct before any sync. The mapping is
        // 0 progress, 1 printing, 2 ready, 3 broken, 4 total ticks, 5 catalyst type, 6 corrupted;
        // flags are stored as 1 or 0.
        if (this.blockEntity != null) {
            this.data.m_8050_(0, this.blockEntity.getPrintProgress());
            this.data.m_8050_(1, this.blockEntity.isPrinting() ? 1 : 0);
            this.data.m_8050_(2, this.blockEntity.isReady() ? 1 : 0);
            this.data.m_8050_(3, this.blockEntity.isBroken() ? 1 : 0);
            this.data.m_8050_(4, this.blockEntity.getTotalPrintTicks());
            this.data.m_8050_(5, this.blockEntity.getCatalystType());
            this.data.m_8050_(6, this.blockEntity.isCorrupted() ? 1 : 0);
        }

        // Without a block entity, a throwaway handler of CONTAINER_SIZE keeps slot indices 0 to 9
        // valid.
        ItemStackHandler handler = (blockEntity != null) ? blockEntity.getItemHandler() : new ItemStackHandler(PhoenixCapsuleBlockEntity.CONTAINER_SIZE);

        // Slots 0/1 and 2/3 share screen positions; which one is active depends on the broken state.
        m_38897_(new SlotItemHandler(handler, 0, 18, 102) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return PhoenixCapsuleBlockEntity.isRawMeat(stack);
            }

            @Override
            public boolean m_6659_() {
                // Raw meat can only be inserted while the capsule is idle and not broken.
                return !PhoenixCapsuleMenu.this.isBroken() && !PhoenixCapsuleMenu.this.isPrinting()
                        && !PhoenixCapsuleMenu.this.isReady();
            }
        });

        m_38897_(new SlotItemHandler(handler, 1, 18, 102) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(Items.f_41904_);
            }

            @Override
            public boolean m_6659_() {
                // The repair inputs, slots 1 and 2, are active only while the broken flag is set.
                return PhoenixCapsuleMenu.this.isBroken();
            }
        });

        m_38897_(new SlotItemHandler(handler, 2, 44, 102) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(Items.f_42447_);
            }

            @Override
            public boolean m_6659_() {
                return PhoenixCapsuleMenu.this.isBroken();
            }
        });

        m_38897_(new SlotItemHandler(handler, 3, 44, 102) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return PhoenixCapsuleBlockEntity.isCatalyst(stack);
            }

            @Override
            public boolean m_6659_() {
                return !PhoenixCapsuleMenu.this.isBroken() && !PhoenixCapsuleMenu.this.isPrinting()
                        && !PhoenixCapsuleMenu.this.isReady();
            }
        });

        m_38897_(new SlotItemHandler(handler, 4, 128, 22) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Each of slots 4 to 7 accepts only stacks whose equipment slot matches its armor
                // position.
                return LivingEntity.m_147233_(stack) == EquipmentSlot.HEAD;
            }
        });

        m_38897_(new SlotItemHandler(handler, 5, 128, 40) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.CHEST;
            }
        });

        m_38897_(new SlotItemHandler(handler, 6, 128, 58) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.LEGS;
            }
        });

        m_38897_(new SlotItemHandler(handler, 7, 128, 76) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.FEET;
            }
        });

        // Slots 8 and 9 have no placement filter.
        m_38897_(new SlotItemHandler(handler, 8, 156, 31));
        m_38897_(new SlotItemHandler(handler, 9, 156, 58));

        // Player inventory becomes menu indices 10 to 36 and the hotbar 37 to 45; m_7648_ depends
        // on this range of 10 to 46.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // Registers the seven values so the server pushes changes to the client.
        m_38884_(data);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public PhoenixCapsuleBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public boolean isPrinting() {
        return data.m_6413_(1) == 1;
    }

    public boolean isReady() {
        return data.m_6413_(2) == 1;
    }

    public boolean isBroken() {
        return data.m_6413_(3) == 1;
    }

    public int getPrintProgress() {
        return data.m_6413_(0);
    }

    public int getTotalPrintTicks() {
        // Falls back to the base tick count when the array is too short or index 4 is still 0, so
        // the progress bar never divides by an unsynced zero.
        return data.m_6499_() > 4 && data.m_6413_(4) > 0
                ? data.m_6413_(4) : PhoenixCapsuleBlockEntity.getBaseTotalPrintTicks();
    }

    public int getCatalystType() {
        // Returns 0 when the data array has no index 5.
        return data.m_6499_() > 5 ? data.m_6413_(5) : 0;
    }

    public boolean isCorrupted() {
        return data.m_6499_() > 6 && data.m_6413_(6) == 1;
    }

    /**
     * Integer scaling that truncates: progress 50 of 200 ticks over 24 pixels gives 50*24/200 = 6.
     */
    public int getScaledProgress(int pixels) {
        int progress = data.m_6413_(0);
        int maxProgress = getTotalPrintTicks();
        if (maxProgress == 0 || progress == 0) return 0;
        return progress * pixels / maxProgress;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        Slot sourceSlot = this.f_38839_.get(index);
        // An empty or absent slot moves nothing.
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        // The pre-move copy is returned so the caller can see what was moved.
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        // Machine slots move into player slots 10 to 45, with the reverse flag filling from the
        // hotbar end first.
        if (index < 10) {
            if (!this.m_38903_(sourceStack, 10, 46, true)) return ItemStack.f_41583_;
        } else if (isBroken()) {
            if (sourceStack.m_150930_(Items.f_41904_)) {
                if (!this.m_38903_(sourceStack, 1, 2, false)) return ItemStack.f_41583_;
            } else if (sourceStack.m_150930_(Items.f_42447_)) {
                if (!this.m_38903_(sourceStack, 2, 3, false)) return ItemStack.f_41583_;
            } else {
                return ItemStack.f_41583_;
            }
        } else if (LivingEntity.m_147233_(sourceStack) == EquipmentSlot.HEAD) {
            if (!this.m_38903_(sourceStack, 4, 5, false)) return ItemStack.f_41583_;
        } else if (LivingEntity.m_147233_(sourceStack) == EquipmentSlot.CHEST) {
            if (!this.m_38903_(sourceStack, 5, 6, false)) return ItemStack.f_41583_;
        } else if (LivingEntity.m_147233_(sourceStack) == EquipmentSlot.LEGS) {
            if (!this.m_38903_(sourceStack, 6, 7, false)) return ItemStack.f_41583_;
        } else if (LivingEntity.m_147233_(sourceStack) == EquipmentSlot.FEET) {
            if (!this.m_38903_(sourceStack, 7, 8, false)) return ItemStack.f_41583_;
        } else if (PhoenixCapsuleBlockEntity.isRawMeat(sourceStack)) {
            // Slot activity is checked explicitly so meat is never pushed into slot 0 while
            // printing, ready or broken; catalysts get the same check for slot 3.
            if (!this.m_38853_(0).m_6659_() || !this.m_38903_(sourceStack, 0, 1, false)) return ItemStack.f_41583_;
        } else if (PhoenixCapsuleBlockEntity.isCatalyst(sourceStack)) {
            if (!this.m_38853_(3).m_6659_() || !this.m_38903_(sourceStack, 3, 4, false)) return ItemStack.f_41583_;
        } else {
            // Items matching no filter fall through to the two unrestricted slots 8 and 9.
            if (!this.m_38903_(sourceStack, 8, 10, false)) return ItemStack.f_41583_;
        }

        // A fully moved stack clears the slot; a partial move only marks the slot changed.
        if (sourceStack.m_41613_() == 0) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }

        // Fires the slot's take callback for the moved stack.
        sourceSlot.m_142406_(playerIn, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid only while the block at the stored position is still the capsule and the player is
        // within reach.
        return m_38889_(levelAccess, player, ModBlocks.PHOENIX_CAPSULE.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 9; l++) {
                // Inventory indices skip the hotbar's 0 to 8: row 1, column 2 maps to index 20,
                // drawn at x 54, y 156.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 18 + l * 18, 138 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; i++) {
            // Hotbar indices 0 to 8 sit in one row at y 196, below the three inventory rows.
            this.m_38897_(new Slot(playerInventory, i, 18 + i * 18, 196));
        }
    }
}
