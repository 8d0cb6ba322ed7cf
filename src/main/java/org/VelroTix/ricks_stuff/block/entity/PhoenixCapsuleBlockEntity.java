/*
 * Runs a capsule block that takes REQUIRED_MEAT meat items plus an optional catalyst, counts ticks
 * on the server until the print time is reached, and then registers the owner's position with
 * PhoenixManager. The capsule moves through a small state cycle: startPrinting sets isPrinting,
 * tick sets isReady, triggerResurrection sets isBroken, and repairCapsule clears it again. The
 * server tick advances printProgress and pushes block updates. The client tick eases a float
 * progress toward that value and spawns particles. One ItemStackHandler backs three capability
 * views, and the same saved tag both persists the state and syncs it to clients; dataAccess
 * exposes seven ints to PhoenixCapsuleMenu.
 */
package org.VelroTix.ricks_stuff.block.entity;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.block.PhoenixCapsuleBlock;
import org.VelroTix.ricks_stuff.client.gui.PhoenixCapsuleMenu;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.phoenix.PhoenixManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity for Phoenix Capsule - stores player resurrection data.
 * Inventory:
 *   Slot 0: Raw Meat Input (32 needed; rotten flesh gives a corrupted print)
 *   Slot 1: Glass (2 needed for repair)
 *   Slot 2: Water Bucket (repairs capsule)
 *   Slot 3: Catalyst (Quantum Isotope for speed)
 *   Slots 4-7: Equipment ghost slots (Armor)
 *   Slots 8-9: Equipment ghost slots (Weapons)
 */
public class PhoenixCapsuleBlockEntity extends BlockEntity implements MenuProvider {

    // Slot indices
    public static final int REQUIRED_MEAT = 32;
    public static final int SLOT_MEAT = 0;
    public static final int SLOT_GLASS = 1;
    public static final int SLOT_WATER = 2;
    public static final int SLOT_CATALYST = 3;
    public static final int SLOT_HELMET = 4;
    public static final int SLOT_CHEST = 5;
    public static final int SLOT_LEGS = 6;
    public static final int SLOT_FEET = 7;
    public static final int SLOT_MAINHAND = 8;
    public static final int SLOT_OFFHAND = 9;
    /**
     * Bounds itemHandler, pins its setSize override and filters Slot indices in m_142466_, so
     * adding a slot means raising this value.
     */
    public static final int CONTAINER_SIZE = 10;

    // Catalyst types
    public static final int CATALYST_NONE = 0;
    /**
     * These values are saved under "catalystType" and sent as dataAccess index 5, so renumbering
     * them changes the meaning of stored capsules. Only CATALYST_QUANTUM changes
     * getTotalPrintTicks; the other types are only recorded.
     */
    public static final int CATALYST_QUANTUM = 1;       // Quantum Isotope = 3x faster
    public static final int CATALYST_GOLDEN_APPLE = 2;
    public static final int CATALYST_ENCHANTED_APPLE = 3;
    public static final int CATALYST_DARK_MATTER = 4;

    // Catalyst effects
    private int catalystType = CATALYST_NONE;
    /**
     * Set by startPrinting from the meat slot's item. It also stretches the print time by half in
     * getTotalPrintTicks.
     */
    private boolean isCorrupted = false; // Rotten flesh = corrupted resurrection

    /**
     * Get total print time in ticks based on catalyst.
     * Quantum Isotope: 3x faster.
     */
    public int getTotalPrintTicks() {
        // The configured seconds become ticks with a floor of 20. For example, 60 s gives 1200
        // ticks, Quantum cuts that to 400, and corruption multiplies by 1.5 and truncates. So
        // corrupted plus Quantum gives 600, and a 0 s config gives 20 (30 if corrupted). The
        // Quantum division is floored again at 20, but the corruption factor comes after both
        // floors.
        int base = Math.max(20, Config.phoenixPrintTimeSeconds * 20);
        if (catalystType == CATALYST_QUANTUM) {
            base = Math.max(20, base / 3); // 3x faster
        }
        if (isCorrupted) {
            base = (int)(base * 1.5f); // 50% slower for corrupted resurrection
        }
        return base;
    }

    /**
     * Get base (unmodified) total print time in ticks.
     */
    public static int getBaseTotalPrintTicks() {
        // The same floor and conversion as getTotalPrintTicks, but static and without catalyst or
        // corruption, so it can be used without an instance.
        return Math.max(20, Config.phoenixPrintTimeSeconds * 20);
    }

    /**
     * Check if an item is a valid catalyst for Phoenix Capsule.
     */
    public static boolean isCatalyst(ItemStack stack) {
        // Accepts the same four item kinds that getCatalystTypeFromStack maps to non-NONE types,
        // so the two methods must be extended together.
        if (stack.m_41619_()) return false;
        return stack.m_150930_(ModItems.QUANTUM_ISOTOPE.get()) ||
               stack.m_150930_(Items.f_42436_) ||
               stack.m_150930_(Items.f_42437_) ||
               stack.m_150930_(ModItems.DARK_MATTER_DUST.get());
    }

    /**
     * Get catalyst type from ItemStack.
     */
    public static int getCatalystTypeFromStack(ItemStack stack) {
        // Checks run in order and the first match wins; an empty (m_41619_) or unknown stack
        // yields CATALYST_NONE.
        if (stack.m_41619_()) return CATALYST_NONE;
        if (stack.m_150930_(ModItems.QUANTUM_ISOTOPE.get())) return CATALYST_QUANTUM;
        if (stack.m_150930_(Items.f_42436_)) return CATALYST_GOLDEN_APPLE;
        if (stack.m_150930_(Items.f_42437_)) return CATALYST_ENCHANTED_APPLE;
        if (stack.m_150930_(ModItems.DARK_MATTER_DUST.get())) return CATALYST_DARK_MATTER;
        return CATALYST_NONE;
    }

    /**
     * The single backing inventory. The null-side capability exposes it fully, the two filtered
     * views wrap it, and drops() and the NBT methods read and write it directly.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(CONTAINER_SIZE) {
        @Override
        public void setSize(int size) {
            // Ignores the requested size, so any resize, such as one made while deserializing,
            // still leaves CONTAINER_SIZE slots for the fixed slot indices.
            super.setSize(CONTAINER_SIZE);
        }

        /**
         * Called when contents change. Used to limit meat stack to REQUIRED_MEAT
         * and drop excess items.
         */
        @Override
        protected void onContentsChanged(int slot) {
            // Runs only when f_58857_ is set and f_46443_ is false. For example, putting 40 meat
            // in slot 0 splits off a copy counted 8 to drop and sets the slot back to 32. That
            // setStackInSlot re-enters this method for slot 0, but the count is then 32, so the
            // split does not repeat.
            if (f_58857_ != null && !f_58857_.f_46443_) {
                // Meat slot: limit to REQUIRED_MEAT and drop excess
                if (slot == SLOT_MEAT) {
                    ItemStack meatStack = getStackInSlot(SLOT_MEAT);
                    if (meatStack.m_41613_() > REQUIRED_MEAT) {
                        int excessCount = meatStack.m_41613_() - REQUIRED_MEAT;

                        // Create excess stack
                        ItemStack excessStack = meatStack.m_41777_();
                        excessStack.m_41764_(excessCount);

                        // Set meat slot to REQUIRED_MEAT
                        meatStack.m_41764_(REQUIRED_MEAT);
                        setStackInSlot(SLOT_MEAT, meatStack);

                        // Drop excess items
                        double dropX = f_58858_.m_123341_() + 0.5;
                        double dropY = f_58858_.m_123342_() + 1.2;
                        double dropZ = f_58858_.m_123343_() + 0.5;
                        Containers.m_18992_(f_58857_, dropX, dropY, dropZ, excessStack);
                    }
                }

                // Force full block update so container close listeners
                // and client renderers see the latest inventory contents.
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
                f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
            }
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Each slot has its own rule: slots 0 to 3 check item type, and slots 4 to 7 need
            // LivingEntity.m_147233_ to report the matching EquipmentSlot. Slots 8 and 9 take
            // anything, and any index outside 0 to 9 is refused.
            if (slot == SLOT_MEAT) return isRawMeat(stack);
            if (slot == SLOT_GLASS) return stack.m_150930_(Items.f_41904_);
            if (slot == SLOT_WATER) return stack.m_150930_(Items.f_42447_);
            if (slot == SLOT_CATALYST) return isCatalyst(stack);

            // Equipment slots accept only matching wearables.
            if (slot == SLOT_HELMET) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.HEAD;
            }
            if (slot == SLOT_CHEST) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.CHEST;
            }
            if (slot == SLOT_LEGS) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.LEGS;
            }
            if (slot == SLOT_FEET) {
                return LivingEntity.m_147233_(stack) == EquipmentSlot.FEET;
            }
            // Weapon ghost slots accept any item.
            if (slot == SLOT_MAINHAND || slot == SLOT_OFFHAND) return true;
            return false;
        }
    };

    /**
     * View for every non-null side except DOWN. It inserts only what the capsule's current state
     * allows and never hands items out.
     */
    private final IItemHandler topSideHandler = new IItemHandler() {
        @Override
        public int getSlots() { return itemHandler.getSlots(); }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // If broken, only allow Glass or Water in top/side
            if (isBroken) {
                if (slot == SLOT_GLASS && stack.m_150930_(Items.f_41904_))
                    return itemHandler.insertItem(slot, stack, simulate);
                if (slot == SLOT_WATER && stack.m_150930_(Items.f_42447_))
                    return itemHandler.insertItem(slot, stack, simulate);
                return stack; // Reject all else while broken
            }

            // A running or finished print locks the inputs, so the meat and catalyst that
            // startPrinting read cannot change under it.
            if (isPrinting || isReady) return stack; // Reject all if printing/ready

            // In the normal state only slots 0 and 3 take input. Glass, water and the equipment
            // slots are refused here even though itemHandler would accept them.
            if (slot == SLOT_MEAT && isRawMeat(stack))
                return itemHandler.insertItem(slot, stack, simulate);
            if (slot == SLOT_CATALYST && isCatalyst(stack))
                return itemHandler.insertItem(slot, stack, simulate);

            // Equipment slots are UI-only in internal inventory terms.
            return stack;
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Always returns ItemStack.f_41583_, so nothing can be pulled out through the top or
            // sides.
            return ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Reports validity by slot only, so it can return true for a stack that insertItem
            // will still refuse because of isBroken, isPrinting or isReady.
            return itemHandler.isItemValid(slot, stack);
        }
    };

    // Bottom: Outputs only Bucket (slot 2 - Water replaced by Bucket)
    private final IItemHandler bottomHandler = new IItemHandler() {
        @Override
        public int getSlots() { return itemHandler.getSlots(); }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) { return itemHandler.getStackInSlot(slot); }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // The bottom never accepts input in any state.
            return stack; // No input from bottom
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only extract from Slot 2 (Water Slot) if it has an Empty Bucket
            if (slot == SLOT_WATER) {
                // Only slot 2 can be emptied from below, and only while it holds Items.f_42446_,
                // the item repairCapsule puts there after using the water.
                ItemStack inSlot = itemHandler.getStackInSlot(SLOT_WATER);
                if (inSlot.m_150930_(Items.f_42446_)) {
                    return itemHandler.extractItem(slot, amount, simulate);
                }
            }
            return ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) { return itemHandler.getSlotLimit(slot); }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) { return false; }
    };

    /**
     * Each view is wrapped once and reused for every capability query until invalidateCaps
     * invalidates all three.
     */
    private final LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.of(() -> itemHandler);
    private final LazyOptional<IItemHandler> lazyTopSideHandler = LazyOptional.of(() -> topSideHandler);
    private final LazyOptional<IItemHandler> lazyBottomHandler = LazyOptional.of(() -> bottomHandler);

    // Data slots for menu (progress tracking)
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Index 0 is the raw server tick count and index 4 its denominator, so the menu can
            // show progress as index 0 over index 4. The flags are encoded as 0 or 1.
            return switch (index) {
                case 0 -> printProgress;
                case 1 -> isPrinting ? 1 : 0;
                case 2 -> isReady ? 1 : 0;
                case 3 -> isBroken ? 1 : 0;
                case 4 -> getTotalPrintTicks(); // Max progress for GUI (3x faster with Quantum Isotope)
                case 5 -> catalystType; // Catalyst type for GUI display
                case 6 -> isCorrupted ? 1 : 0; // Corruption flag
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Index 4 has no case because it is always derived from getTotalPrintTicks; writing it
            // has no effect.
            switch (index) {
                case 0 -> printProgress = value;
                case 1 -> isPrinting = value != 0;
                case 2 -> isReady = value != 0;
                case 3 -> isBroken = value != 0;
                case 5 -> catalystType = value;
                case 6 -> isCorrupted = value != 0;
                default -> {}
            }
        }

        @Override
        public int m_6499_() { return 7; }
    };

    // Owner tracking
    private GameProfile ownerProfile = null;
    /**
     * Set together in startPrinting and restored by m_142466_. ownerUUID is the key that tick and
     * unregisterFromPhoenixManager use with PhoenixManager.
     */
    private UUID ownerUUID = null;
    private String ownerName = "";
    
    // Print progress (server-side authoritative)
    private int printProgress = 0;
    /**
     * Client-only values. tick steps them once per tick, and getSmoothPrintProgress blends between
     * the previous and current value within a frame.
     */
    private float clientPrintProgress = 0.0f; // Smooth interpolation on client
    private float prevClientPrintProgress = 0.0f; // Previous progress for interpolation
    private boolean isPrinting = false;
    private boolean isReady = false;
    private boolean isBroken = false;

    public PhoenixCapsuleBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.PHOENIX_CAPSULE_BE.get(), pos, blockState);
        // Restore broken state from blockstate
        this.isBroken = blockState.m_61143_(PhoenixCapsuleBlock.BROKEN);
    }

    @Override
    public Component m_5446_() {
        // Title shown by the menu, resolved from this translation key.
        return Component.m_237115_("container.ricks_stuff.phoenix_capsule");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // The menu receives this entity and the live dataAccess, so it reads the current fields
        // rather than a snapshot.
        return new PhoenixCapsuleMenu(id, inventory, this, dataAccess);
    }

    public static boolean isRawMeat(ItemStack stack) {
        // Accepts six item kinds. The last one, Items.f_42583_, is the one startPrinting treats as
        // corrupting.
        if (stack.m_41619_()) return false;
        return stack.m_150930_(Items.f_42579_) ||
               stack.m_150930_(Items.f_42485_) ||
               stack.m_150930_(Items.f_42581_) ||
               stack.m_150930_(Items.f_42658_) ||
               stack.m_150930_(Items.f_42697_) ||
               stack.m_150930_(Items.f_42583_);
    }

    // ================= Tick Logic =================

    public void tick(Level level, BlockPos pos, BlockState state) {
        // On the client, clientPrintProgress rises by one per tick up to totalTicks while
        // printing. If it drifts more than 15 ticks from the synced printProgress, it jumps to
        // that value. Since the server pushes progress every 10 ticks, drift normally stays under
        // that limit.
        if (level.f_46443_) {
            // Client: smooth interpolation toward server progress.
            int totalTicks = getTotalPrintTicks();
            prevClientPrintProgress = clientPrintProgress;
            if (isPrinting) {
                if (clientPrintProgress < totalTicks) {
                    clientPrintProgress += 1.0f;
                }
                // Snap to the server value when too far off
                if (Math.abs(clientPrintProgress - printProgress) > 15) {
                    clientPrintProgress = printProgress;
                }
            } else if (isReady) {
                // Ready pins both values to full and idle resets them to zero, so the next print
                // starts its bar from zero.
                clientPrintProgress = totalTicks;
                prevClientPrintProgress = totalTicks;
            } else {
                clientPrintProgress = 0;
                prevClientPrintProgress = 0;
            }

            // Client-side particle effects while printing
            if (isPrinting) {
                // With partialTick 0 this uses the previous tick's value. The scan line rises from
                // 0.32 to 1.62 blocks above the base; for example, progress 0.5 puts it at 0.97.
                float progress = getSmoothPrintProgress(0);
                float yScan = 0.32f + progress * 1.30f; // Scanner line Y position

                // Green dimensional sparks - chaotic sphere at and near scanner line
                if (level.f_46441_.m_188501_() < 0.65f) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double r = 0.06 + level.f_46441_.m_188500_() * 0.22;
                    double px = pos.m_123341_() + 0.5 + Math.cos(angle) * r;
                    double py = pos.m_123342_() + yScan + (level.f_46441_.m_188500_() - 0.5) * 0.02;
                    double pz = pos.m_123343_() + 0.5 + Math.sin(angle) * r;
                    level.m_7106_(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), px, py, pz,
                        Math.cos(angle) * 0.01, 0.005 + level.f_46441_.m_188500_() * 0.01, Math.sin(angle) * 0.01);
                }

                // Acid bubbles - inside glass, rise from bottom below the scanner line
                if (yScan > 0.45f && level.f_46441_.m_188501_() < 0.20f) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double r = level.f_46441_.m_188500_() * 0.24;
                    double px = pos.m_123341_() + 0.5 + Math.cos(angle) * r;
                    double maxSpawnY = Math.max(0.35f, yScan - 0.4f);
                    double py = pos.m_123342_() + 0.32 + level.f_46441_.m_188500_() * (maxSpawnY - 0.32);
                    double pz = pos.m_123343_() + 0.5 + Math.sin(angle) * r;
                    level.m_7106_(ModParticles.ACID_BUBBLE.get(), px, py, pz,
                        (level.f_46441_.m_188500_() - 0.5) * 0.003, 0.008 + level.f_46441_.m_188500_() * 0.01, (level.f_46441_.m_188500_() - 0.5) * 0.003);
                }
            } else if (isReady) {
                // Ready state - gentle particle effects
                if (level.f_46441_.m_188501_() < 0.3f) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double r = level.f_46441_.m_188500_() * 0.25;
                    double px = pos.m_123341_() + 0.5 + Math.cos(angle) * r;
                    double py = pos.m_123342_() + 0.32 + level.f_46441_.m_188500_() * 0.55;
                    double pz = pos.m_123343_() + 0.5 + Math.sin(angle) * r;
                    level.m_7106_(ModParticles.ACID_BUBBLE.get(), px, py, pz,
                        (level.f_46441_.m_188500_() - 0.5) * 0.003, 0.008 + level.f_46441_.m_188500_() * 0.01, (level.f_46441_.m_188500_() - 0.5) * 0.003);
                }

                // On about 12% of ticks, a spark rises slowly from a random height between 0.35
                // and 1.45.
                if (level.f_46441_.m_188501_() < 0.12f) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    double r = level.f_46441_.m_188500_() * 0.25;
                    double px = pos.m_123341_() + 0.5 + Math.cos(angle) * r;
                    double py = pos.m_123342_() + 0.35 + level.f_46441_.m_188500_() * 1.10;
                    double pz = pos.m_123343_() + 0.5 + Math.sin(angle) * r;
                    level.m_7106_(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), px, py, pz,
                        0.0, 0.008, 0.0);
                }
            }
            // Ends the client branch so the server logic below never runs on the client.
            return;
        }

        // Server-side: scanner printing process
        if (isPrinting) {
            // Progress advances only on the server and only while printing, one step per tick
            // call.
            printProgress++;

            // Play looping print sound every 25 ticks while printing
            if (printProgress % 25 == 0) {
                level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                    ModSounds.CLONE_PRINT_LOOP.get(), SoundSource.BLOCKS, 0.35f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
            }

            // Print finished?
            int totalTicks = getTotalPrintTicks();
            // Progress is clamped to totalTicks, so a finished print always reports exactly its
            // total even if the total dropped during the print.
            if (printProgress >= totalTicks) {
                isPrinting = false;
                isReady = true;
                printProgress = totalTicks;
                level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, ModSounds.CLONE_READY.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                
                // Register the ready capsule in PhoenixManager
                if (ownerUUID != null) {
                    PhoenixManager.registerCapsule(level.m_7654_(), ownerUUID, pos, level.m_46472_());
                }
                
                // Completion marks the entity changed and pushes one block update so clients
                // switch to the ready visuals immediately.
                m_6596_();
                level.m_7260_(pos, state, state, 3);
                level.m_46717_(pos, state.m_60734_());
            } else {
                // Update progress periodically for GUI sync
                if (printProgress % 10 == 0) {
                    m_6596_();
                    level.m_7260_(pos, state, state, 3);
                    level.m_46717_(pos, state.m_60734_());
                }
            }
        }
    }

    // ================= Logic Methods =================

    /**
     * Start printing with exactly REQUIRED_MEAT meat.
     */
    public boolean startPrinting(ServerPlayer player) {
        // A print starts only from the idle state: not broken, not printing and not ready.
        if (isBroken || isPrinting || isReady) return false;

        ItemStack meatStack = itemHandler.getStackInSlot(SLOT_MEAT);
        // Slot 0 must hold at least REQUIRED_MEAT of an accepted meat.
        if (!isRawMeat(meatStack) || meatStack.m_41613_() < REQUIRED_MEAT) return false;

        // Rotten flesh = corrupted resurrection
        isCorrupted = meatStack.m_150930_(Items.f_42583_);

        // Check catalyst effects
        ItemStack catalystStack = itemHandler.getStackInSlot(SLOT_CATALYST);
        // Also read before extraction. The type stays fixed for this print even if the catalyst
        // slot changes later.
        catalystType = getCatalystTypeFromStack(catalystStack);

        // Consume one catalyst
        if (!catalystStack.m_41619_()) {
            // One catalyst item is consumed for each print.
            itemHandler.extractItem(SLOT_CATALYST, 1, false);
        }
        
        // Handle excess meat - drop it
        if (meatStack.m_41613_() > REQUIRED_MEAT && f_58857_ != null) {
            int excess = meatStack.m_41613_() - REQUIRED_MEAT;
            ItemStack excessStack = meatStack.m_41777_();
            excessStack.m_41764_(excess);
            // Drop excess items, taken out of the slot
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.2, 
                f_58858_.m_123343_() + 0.5, excessStack);
            itemHandler.extractItem(SLOT_MEAT, excess, false);
        }
        
        // Consume exactly REQUIRED_MEAT
        itemHandler.extractItem(SLOT_MEAT, REQUIRED_MEAT, false);

        // Save owner for spawned clone / UUID-fusion
        this.ownerProfile = player.m_36316_();
        this.ownerUUID = player.m_20148_();
        this.ownerName = player.m_36316_().getName();

        // Progress restarts at zero, and the next server tick begins counting.
        isPrinting = true;
        isReady = false;
        printProgress = 0;

        // Start print sound
        if (f_58857_ != null) {
            // The loop sound plays once right away, and the update is pushed so clients see
            // isPrinting without waiting for the 10-tick sync.
            f_58857_.m_6263_(null, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5,
                ModSounds.CLONE_PRINT_LOOP.get(), SoundSource.BLOCKS, 0.35f, 1.0f);
            m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }

        return true;
    }

    public boolean repairCapsule(ServerPlayer player) {
        // Repair applies only to a broken capsule; otherwise nothing is consumed.
        if (!isBroken) return false;

        ItemStack glassStack = itemHandler.getStackInSlot(SLOT_GLASS);
        ItemStack waterStack = itemHandler.getStackInSlot(SLOT_WATER);

        // Check if we have enough materials (2 Glass + 1 Water Bucket)
        if (glassStack.m_41613_() < 2 || !glassStack.m_150930_(Items.f_41904_)) return false;
        if (waterStack.m_41613_() < 1 || !waterStack.m_150930_(Items.f_42447_)) return false;

        // Consume materials
        itemHandler.extractItem(SLOT_GLASS, 2, false);
        itemHandler.extractItem(SLOT_WATER, 1, false);

        // The Water Bucket becomes an Empty Bucket in place.
        ItemStack emptyBucket = new ItemStack(Items.f_42446_, 1);

        // Try to place in slot 2 first (replacement), or give to player
        if (itemHandler.getStackInSlot(SLOT_WATER).m_41619_()) {
            itemHandler.setStackInSlot(SLOT_WATER, emptyBucket);
        } else {
            // Fallback if slot not empty
            if (!player.m_150109_().m_36054_(emptyBucket)) {
                player.m_36176_(emptyBucket, false);
            }
        }

        // Repair state
        isBroken = false;
        isReady = false;
        isPrinting = false;
        printProgress = 0;

        if (f_58857_ != null) {
            // The block state is switched first, so the model follows the flag; the second update
            // after the sound pushes the entity data too.
            BlockState newState = m_58900_().m_61124_(PhoenixCapsuleBlock.BROKEN, false);
            // Update block state from broken to normal
            // We use flag 3 to update neighbors and client immediately
            f_58857_.m_7731_(f_58858_, newState, 3);

            f_58857_.m_6263_(null, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5,
                ModSounds.CAPSULE_REPAIR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);

            m_6596_();
            // Notify clients again to ensure model sync
            f_58857_.m_7260_(f_58858_, newState, newState, 3);
            f_58857_.m_46717_(f_58858_, newState.m_60734_());
        }

        return true;
    }

    public void triggerResurrection(ServerPlayer player) {
        // Works only in a ServerLevel. No state precondition is checked here, so the caller
        // decides when this fires.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (!(f_58857_ instanceof ServerLevel serverLevel)) return;

        // From here the capsule stays broken until repairCapsule succeeds, and the top view
        // accepts only repair materials.
        isReady = false;
        isBroken = true;
        isPrinting = false;
        printProgress = 0;

        // Update block state from normal to broken
        // Use flag 3 to send block update to clients so model/render updates immediately
        BlockState newState = m_58900_().m_61124_(PhoenixCapsuleBlock.BROKEN, true);
        f_58857_.m_7731_(f_58858_, newState, 3);

        // Break the glass with a loud shattering sound — pitch varies slightly
        serverLevel.m_6263_(null, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5,
            ModSounds.CAPSULE_SHATTER.get(), SoundSource.BLOCKS, 2.0f, 0.95f + serverLevel.f_46441_.m_188501_() * 0.1f);

        // Glass shatter particles — block particles from glass in all directions
        double cx = f_58858_.m_123341_() + 0.5;
        double cy = f_58858_.m_123342_() + 1.2;
        double cz = f_58858_.m_123343_() + 0.5;

        // Block-based shatter particles (glass blocks breaking)
        serverLevel.m_8767_(new BlockParticleOption(
            ParticleTypes.f_123794_,
            Blocks.f_50058_.m_49966_()),
            cx, cy, cz, 60, 0.4, 0.6, 0.4, 0.35);

        // Glow particles for spectral effect
        serverLevel.m_8767_(ParticleTypes.f_123769_,
            cx, cy, cz, 50, 0.4, 0.5, 0.4, 0.4);

        // Cloud burst for soul emergence
        serverLevel.m_8767_(ParticleTypes.f_123803_,
            cx, cy, cz, 30, 0.3, 0.4, 0.3, 0.1);

        // Marked changed and updated with flag 3 so clients load isBroken along with the new block
        // state.
        m_6596_();
        // Ensure clients know the state is now BROKEN
        f_58857_.m_7260_(f_58858_, newState, newState, 3);
        f_58857_.m_46717_(f_58858_, newState.m_60734_());
    }

    /**
     * Unregister this capsule from PhoenixManager when block is broken.
     */
    public void unregisterFromPhoenixManager() {
        // Runs only on the server, with an owner recorded and m_7654_ non-null; otherwise it does
        // nothing.
        if (f_58857_ != null && !f_58857_.f_46443_ && ownerUUID != null && f_58857_.m_7654_() != null) {
            PhoenixManager.unregisterCapsule(f_58857_.m_7654_(), ownerUUID, f_58858_, f_58857_.m_46472_());
        }
    }

    public void drops() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Every slot, equipment slots 4 to 9 included, is placed in a temporary
            // SimpleContainer that Containers.m_19002_ then spills at f_58858_.
            SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                inventory.m_6836_(i, itemHandler.getStackInSlot(i));
            }
            Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
        }
    }

    // ================= Getters =================

    public ItemStackHandler getItemHandler() { return itemHandler; }

    public UUID getOwnerUUID() { return ownerUUID; }

    public String getOwnerName() { return ownerName; }

    public GameProfile getOwnerProfile() { return ownerProfile; }

    public int getPrintProgress() { return printProgress; }

    public boolean isPrinting() { return isPrinting; }

    public boolean isReady() { return isReady; }

    public boolean isBroken() { return isBroken; }

    public int getCatalystType() { return catalystType; }

    /**
     * No range check. Any value other than CATALYST_QUANTUM leaves the print time at its base.
     */
    public void setCatalystType(int type) { this.catalystType = type; }

    public boolean isCorrupted() { return isCorrupted; }

    /**
     * Takes effect at once: getTotalPrintTicks and dataAccess index 4 change on the next call.
     */
    public void setCorrupted(boolean corrupted) { this.isCorrupted = corrupted; }

    /**
     * Get interpolated print progress for smooth animation (0.0 to 1.0).
     * Call this from renderer with partial tick time.
     */
    public float getSmoothPrintProgress(float partialTick) {
        // Idle gives 0 and ready gives 1. While printing, the value is the blended client progress
        // divided by the total; for example, previous 600, current 601, partialTick 0.5 and total
        // 1200 give about 0.5004. The result is clamped to 0 to 1.
        if (!isPrinting && !isReady) return 0;
        if (isReady) return 1.0f;
        int totalTicks = getTotalPrintTicks();
        // Interpolate between previous and current progress for smooth animation
        float lerped = Mth.m_14179_(partialTick, prevClientPrintProgress, clientPrintProgress);
        return totalTicks > 0 ? Mth.m_14036_(lerped / totalTicks, 0, 1) : 1.0f;
    }

    // ================= Capabilities =================

    @Override
    public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // A null side gets full access, DOWN gets the bucket-output view, and every other side
        // gets the top view. Other capabilities go to super.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            if (side == null) {
                // Null = Automation/Internal access. Give full access.
                return lazyItemHandler.cast();
            } else {
                if (side == Direction.DOWN) {
                    return lazyBottomHandler.cast();
                } else {
                    // Top and Sides
                    return lazyTopSideHandler.cast();
                }
            }
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // All three handlers are invalidated so any holder of the optionals stops using this
        // entity.
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyTopSideHandler.invalidate();
        lazyBottomHandler.invalidate();
    }

    // ================= NBT =================

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The whole state is written, including inventory, flags and owner, because m_5995_ reuses
        // this for client sync.
        super.m_183515_(tag);
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128405_("printProgress", printProgress);
        tag.m_128379_("isPrinting", isPrinting);
        tag.m_128379_("isReady", isReady);
        tag.m_128379_("isBroken", isBroken);
        tag.m_128405_("catalystType", catalystType);
        tag.m_128379_("isCorrupted", isCorrupted);

        // Save the full profile if present, otherwise just the UUID.
        if (ownerProfile != null) {
            CompoundTag profileTag = new CompoundTag();
            NbtUtils.m_129230_(profileTag, ownerProfile);
            tag.m_128365_("ownerProfile", profileTag);
        } else if (ownerUUID != null) {
            tag.m_128362_("ownerUUID", ownerUUID);
        }
        if (ownerName != null) {
            tag.m_128359_("ownerName", ownerName);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // All slots are cleared before the listed ones are filled, so a slot absent from the list
        // ends empty instead of keeping older contents. This matters when a sync reloads a live
        // entity. Slot values outside 0 to CONTAINER_SIZE - 1 are skipped.
        if (tag.m_128441_("inventory")) {
            CompoundTag invTag = tag.m_128469_("inventory");
            // Restore only by Slot indices and keep current fixed-size handler shape; slots not listed are empty.
            if (invTag.m_128425_("Items", 9)) {
                for (int i = 0; i < CONTAINER_SIZE; i++) {
                    itemHandler.setStackInSlot(i, ItemStack.f_41583_);
                }
                ListTag tagList = invTag.m_128437_("Items", 10);
                for (int i = 0; i < tagList.size(); i++) {
                    CompoundTag itemTags = tagList.m_128728_(i);
                    int slot = itemTags.m_128451_("Slot");
                    if (slot >= 0 && slot < CONTAINER_SIZE) {
                        itemHandler.setStackInSlot(slot, ItemStack.m_41712_(itemTags));
                    }
                }
            }
        }
        printProgress = tag.m_128451_("printProgress");
        isPrinting = tag.m_128471_("isPrinting");
        isReady = tag.m_128471_("isReady");
        isBroken = tag.m_128471_("isBroken");
        catalystType = tag.m_128451_("catalystType");
        isCorrupted = tag.m_128471_("isCorrupted");

        // Owner UUID and name are taken from the stored profile. If NbtUtils.m_129228_ gives null,
        // both keep their previous values.
        if (tag.m_128425_("ownerProfile", 10)) {
            ownerProfile = NbtUtils.m_129228_(tag.m_128469_("ownerProfile"));
            if (ownerProfile != null) {
                ownerUUID = ownerProfile.getId();
                ownerName = ownerProfile.getName();
            }
        } else {
            // Fallback: only ownerUUID + ownerName stored
            if (tag.m_128403_("ownerUUID")) {
                ownerUUID = tag.m_128342_("ownerUUID");
            } else {
                ownerUUID = null;
            }
            ownerName = tag.m_128461_("ownerName");
            
            // If we have ownerUUID, store it in a lightweight profile as well.
            if (ownerUUID != null) {
                ownerProfile = new GameProfile(ownerUUID, ownerName != null ? ownerName : "");
            } else {
                ownerProfile = null;
            }
        }
        
    }

    // ================= Sync Methods =================

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full save tag, so a client loading the chunk receives inventory,
        // state and owner.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity, carrying the data sent by the block updates issued
        // throughout this class.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Loads through m_142466_, so the client also gets the slot-clearing inventory restore.
        super.handleUpdateTag(tag);
        // Load through the slot-index inventory restore.
        this.m_142466_(tag);

        // If printing, restore progress immediately (avoid bar flicker)
        if (this.isPrinting) {
            if (clientPrintProgress == 0f && printProgress > 0) {
                clientPrintProgress = printProgress;
                prevClientPrintProgress = printProgress;
            }
        }
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // Mirrors handleUpdateTag for data packets; a packet without a tag changes nothing.
        super.onDataPacket(net, pkt);
        // pkt.getTag() on client side provides NBT. 
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
            if (this.isPrinting) {
                if (clientPrintProgress == 0f && printProgress > 0) {
                    clientPrintProgress = printProgress;
                    prevClientPrintProgress = printProgress;
                }
            }
        }
    }
}
