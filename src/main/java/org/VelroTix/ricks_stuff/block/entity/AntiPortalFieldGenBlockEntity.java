/*
 * Block entity for a field generator that removes portal entities inside a sphere around itself,
 * with a settings menu for radius, redstone mode and on/off. Each server tick recomputes `active`
 * from `enabled`, the redstone mode and neighbour power. When `active` flips, it registers or
 * unregisters with AntiPortalFieldManager, plays a sound, syncs the block's ACTIVE property and
 * pushes an update to clients. Clients only animate expansion and radius and spawn particles from
 * the synced fields. The menu reads and writes the settings through `dataAccess`, whose setters
 * clamp their input.
 */
package org.VelroTix.ricks_stuff.block.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.block.AntiPortalFieldGenBlock;
import org.VelroTix.ricks_stuff.client.gui.AntiPortalMenu;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager;
import org.jetbrains.annotations.Nullable;

public class AntiPortalFieldGenBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Bounds applied by setRadius, e.g. setRadius(100) stores 64 and setRadius(3) stores 8.
     */
    public static final int MIN_RADIUS = 8;
    public static final int MAX_RADIUS = 64;
    public static final int DEFAULT_RADIUS = 24;

    /**
     * Values of `redstoneMode`, checked in updateActiveState; setRedstoneMode turns anything
     * outside 0..2 into REDSTONE_IGNORE.
     */
    public static final int REDSTONE_IGNORE = 0;
    public static final int REDSTONE_REQUIRED = 1;
    public static final int REDSTONE_INVERTED = 2;

    private int radius = DEFAULT_RADIUS;
    private int redstoneMode = REDSTONE_IGNORE;
    /**
     * `enabled` is the player's switch, while `active` is derived from it together with the
     * redstone mode and neighbour power.
     */
    private boolean enabled = true;
    private boolean active = false;
    /**
     * Filled by setOwner; both stay null until an owner is set and are then written to and read
     * from the tag only when present.
     */
    private UUID ownerUUID;
    private String ownerName;

    // Client-only animation state for expand/collapse.
    public float clientExpansion = 0.0f;
    public float prevClientExpansion = 0.0f;
    public float clientAnimatedRadius = DEFAULT_RADIUS;
    public float prevClientAnimatedRadius = DEFAULT_RADIUS;
    public int clientTickCount = 0;

    /**
     * Exposes four ints to the menu by index: 0 radius, 1 redstone mode, 2 enabled as 1/0, 3
     * active as 1/0. Unknown indices read as 0 and writes to them are ignored.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> radius;
                case 1 -> redstoneMode;
                case 2 -> enabled ? 1 : 0;
                case 3 -> active ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                // Writes go through the setters, so menu input gets the same clamping and update
                // calls as direct calls.
                case 0 -> setRadius(value);
                case 1 -> setRedstoneMode(value);
                case 2 -> setEnabled(value == 1);
                // Active is assigned directly here, and the next server tick recomputes it from
                // the other settings.
                case 3 -> active = value == 1;
                default -> {}
            }
        }

        @Override
        public int m_6499_() {
            // Must match the number of cases above.
            return 4;
        }
    };

    public AntiPortalFieldGenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANTI_PORTAL_FIELD_GEN_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Skips registration when no level is attached, since updateActiveState needs the level to
        // read power.
        if (this.f_58857_ != null) {
            updateActiveState();
            if (this.active) {
                AntiPortalFieldManager.register(this);
            }
        }
    }

    @Override
    public void m_7651_() {
        // Unregisters on removal and on chunk unload, so the manager does not keep a generator
        // that is gone or not loaded.
        AntiPortalFieldManager.unregister(this);
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        AntiPortalFieldManager.unregister(this);
        super.onChunkUnloaded();
    }

    /**
     * Shared ticker entry that splits work by side. The cast is reached only when the level is not
     * client-side.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AntiPortalFieldGenBlockEntity be) {
        if (level.f_46443_) {
            be.clientTick(level, pos);
            return;
        }

        be.serverTick((ServerLevel) level, pos, state);
    }

    private void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        boolean wasActive = this.active;
        updateActiveState();

        // Side effects run only on a change of state. This keeps register, unregister and sounds
        // from repeating every tick.
        if (this.active != wasActive) {
            if (this.active) {
                AntiPortalFieldManager.register(this);
                level.m_5594_(null, pos, ModSounds.ANTI_PORTAL_ACTIVATE.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
            } else {
                AntiPortalFieldManager.unregister(this);
                level.m_5594_(null, pos, ModSounds.ANTI_PORTAL_DEACTIVATE.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
            }

            // Updates the block state only if it has the ACTIVE property and the value differs, so
            // the model follows the field without redundant block writes.
            if (state.m_61138_(AntiPortalFieldGenBlock.ACTIVE)
                    && state.m_61143_(AntiPortalFieldGenBlock.ACTIVE) != this.active) {
                level.m_7731_(pos, state.m_61124_(AntiPortalFieldGenBlock.ACTIVE, this.active), 3);
            }

            m_6596_();
            // Sends the new data to clients, whose clientTick animation depends on the synced
            // `active` value.
            level.m_7260_(pos, state, state, 3);
        }

        // Scans once every 10 game ticks rather than every tick.
        if (this.active && level.m_46467_() % 10L == 0L) {
            Vec3 center = Vec3.m_82512_(pos);
            double r = this.radius;
            // A cube of half-size r narrows the entity query. The predicate then keeps only
            // entities inside the sphere: with radius 24, distance squared must be at most 576.
            AABB searchBox = new AABB(
                    center.f_82479_ - r, center.f_82480_ - r, center.f_82481_ - r,
                    center.f_82479_ + r, center.f_82480_ + r, center.f_82481_ + r
            );

            List<PortalEntity> portals = level.m_6443_(
                    PortalEntity.class,
                    searchBox,
                    p -> p.m_6084_() && center.m_82557_(p.m_20182_()) <= r * r
            );

            for (PortalEntity portal : portals) {
                // Each portal found is removed and a deflect sound plays at its position.
                portal.m_146870_();
                level.m_6263_(
                        null,
                        portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                        ModSounds.ANTI_PORTAL_DEFLECT.get(),
                        SoundSource.BLOCKS,
                        1.0f, 1.0f
                );
            }
        }
    }

    /**
     * Advances the interpolation pairs so a renderer can blend the prev and current values.
     */
    private void clientTick(Level level, BlockPos pos) {
        this.clientTickCount++;
        this.prevClientExpansion = this.clientExpansion;
        this.prevClientAnimatedRadius = this.clientAnimatedRadius;

        // Expand slowly, collapse twice as fast.
        float targetExpansion = this.active ? 1.0f : 0.0f;
        float expansionSpeed = this.active ? 0.04f : 0.08f;
        // Moves a fixed fraction of the remaining gap each tick. From 0 while active it reaches
        // 0.04, then 0.0784, slowing as it nears 1.
        this.clientExpansion += (targetExpansion - this.clientExpansion) * expansionSpeed;
        // Snaps to the target once within 0.005; otherwise the proportional step would only
        // approach it.
        if (Math.abs(targetExpansion - this.clientExpansion) < 0.005f) {
            this.clientExpansion = targetExpansion;
        }

        // Eases 10% of the gap per tick. Going from 24 to 64 gives 28 after the first tick.
        this.clientAnimatedRadius += (this.radius - this.clientAnimatedRadius) * 0.1f;

        // Particles only start once the expansion passes 0.05, so a collapsing field stops
        // emitting at once because `active` is false.
        if (this.active && this.clientExpansion > 0.05f) {
            double emitterX = pos.m_123341_() + 0.5;
            double emitterY = pos.m_123342_() + 1.85;
            double emitterZ = pos.m_123343_() + 0.5;

            // 35% chance per tick of a spark near a point 1.85 above the block base, offset up to
            // 0.1 per axis, with velocity up to 0.04 per axis.
            if (level.f_46441_.m_188501_() < 0.35f) {
                double vx = (level.f_46441_.m_188500_() - 0.5) * 0.08;
                double vy = (level.f_46441_.m_188500_() - 0.5) * 0.08;
                double vz = (level.f_46441_.m_188500_() - 0.5) * 0.08;
                level.m_7106_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(),
                        emitterX + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        emitterY + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        emitterZ + (level.f_46441_.m_188500_() - 0.5) * 0.2,
                        vx, vy, vz);
            }
        }
    }

    public void updateActiveState() {
        if (this.f_58857_ == null) {
            return;
        }
        boolean powered = this.f_58857_.m_276867_(this.f_58858_);
        // With `enabled` false, the switch is not evaluated and `active` is false. Mode 0 and any
        // other value fall to the default branch and ignore power.
        this.active = this.enabled && switch (this.redstoneMode) {
            case REDSTONE_REQUIRED -> powered;
            case REDSTONE_INVERTED -> !powered;
            default -> true;
        };
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        // Clamps into MIN_RADIUS..MAX_RADIUS before storing. The block update after it is sent
        // only on the server side.
        this.radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public int getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(int redstoneMode) {
        // Recomputes `active` immediately, so a mode change takes effect without waiting for the
        // next tick.
        this.redstoneMode = redstoneMode >= 0 && redstoneMode <= REDSTONE_INVERTED ? redstoneMode : REDSTONE_IGNORE;
        updateActiveState();
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Does not recompute `active`; the next server tick picks up the change.
        this.enabled = enabled;
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A null player leaves any existing owner unchanged.
     */
    public void setOwner(Player player) {
        if (player != null) {
            this.ownerUUID = player.m_20148_();
            this.ownerName = player.m_6302_();
            m_6596_();
        }
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public String getOwnerName() {
        // Falls back to "Unknown" when no owner name was ever set.
        return this.ownerName != null ? this.ownerName : "Unknown";
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Radius", this.radius);
        tag.m_128405_("RedstoneMode", this.redstoneMode);
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128379_("Active", this.active);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
        if (this.ownerName != null) {
            tag.m_128359_("OwnerName", this.ownerName);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each key is read only if present, so fields missing from the tag keep their current
        // values.
        if (tag.m_128441_("Radius")) {
            this.radius = tag.m_128451_("Radius");
        }
        if (tag.m_128441_("RedstoneMode")) {
            this.redstoneMode = tag.m_128451_("RedstoneMode");
        }
        if (tag.m_128441_("Enabled")) {
            this.enabled = tag.m_128471_("Enabled");
        }
        if (tag.m_128441_("Active")) {
            this.active = tag.m_128471_("Active");
        }
        // The UUID has its own presence check because it is stored as a UUID tag rather than a
        // plain key.
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
        }
        if (tag.m_128441_("OwnerName")) {
            this.ownerName = tag.m_128461_("OwnerName");
        }
    }

    /**
     * Inflated by 70 on each side, which covers the largest radius of 64, so the field still
     * renders when the block itself is off screen.
     */
    public AABB getRenderBoundingBox() {
        return new AABB(this.f_58858_).m_82400_(70.0);
    }

    @Override
    public CompoundTag m_5995_() {
        // Sends the same fields that are saved, which gives clients the radius, mode and active
        // state for their animation.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        // Builds the packet from the update tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.ricks_stuff.anti_portal_field_gen");
    }

    @Override
    @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // Passes the live `dataAccess`, so the menu reads and writes this entity's settings by
        // index.
        return new AntiPortalMenu(containerId, playerInventory, this, this.dataAccess);
    }
}
