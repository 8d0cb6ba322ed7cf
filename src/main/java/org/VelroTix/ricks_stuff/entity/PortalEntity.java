/*
 * Portal entity that keeps its shape, colour, link and state flags in synced entity data, and
 * sends entities that cross its plane onward. Each server tick it checks for a tombstone, runs the
 * blender effects, counts down cooldowns, lifetime and closing, and pushes fluid every fifth tick.
 * It then collects entities in a search box, filters them through a plane-crossing test and passes
 * each to handleEntityTeleport. That method shreds the entity, sends it to the partner portal
 * found by UUID, or sends it to a stored custom location. The other tick branch counts down the
 * pass and collapse timers, spawns particles and drives the grind sound. startClosing, serverTick
 * and the save/load pair share the closing flag and timers.
 */
package org.VelroTix.ricks_stuff.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper;
import org.VelroTix.ricks_stuff.portal.PortalSavedData;
import org.VelroTix.ricks_stuff.portal.PortalTeleportEngine;

public class PortalEntity extends Entity {

    /**
     * Only WALL and FLOOR are tested by value, so any other orientation, CEILING included, gets
     * the ceiling box and the ceiling crossing test.
     */
    public static final int ORIENTATION_WALL = 0;
    public static final int ORIENTATION_CEILING = 1;
    public static final int ORIENTATION_FLOOR = 2;

    /**
     * Particle choice checks only BLUE and YELLOW, so any other colour value shows green
     * particles.
     */
    public static final int COLOR_GREEN = 0;
    public static final int COLOR_BLUE = 1;
    public static final int COLOR_YELLOW = 2;

    /**
     * Each accessor below is registered against this class and given its starting value in
     * m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_ORIENTATION = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ROTATION = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_LINKED = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_DUALITY_UUID = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> DATA_IS_ROOT = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_OWNER_GUN_ID = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_AUTO_CLOSE = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_GUN_MODE = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_CLOSING = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_PASS_TICKS = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BLENDER_GRINDING = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HAZARD_SHIELD = SynchedEntityData.m_135353_(PortalEntity.class, EntityDataSerializers.f_135035_);

    /**
     * A non-empty tag is the fallback teleport target when no live partner portal exists, and its
     * "Dimension" string decides blender behaviour. The setter replaces null with an empty tag.
     */
    private CompoundTag customLocationData = new CompoundTag();
    /**
     * A plain field outside the synced data, so only save and load carry it; it starts true.
     */
    private boolean safePlacement = true;
    /**
     * Remaining cooldown ticks per entity UUID. The ConcurrentHashMap lets serverTick remove
     * entries through computeIfPresent while it iterates keySet, which a HashMap iterator would
     * reject.
     */
    private final java.util.Map<UUID, Integer> teleportCooldowns = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * -1 means not closing. startClosing sets it to 9 and loading a closing portal sets it to 1;
     * serverTick removes the entity once a decrement brings it to 0 or below.
     */
    private int closingTimer = -1;
    /**
     * -1 means idle. It starts at 9 when closing begins and only counts down while positive, so it
     * rests at 0 and the collapse burst fires once.
     */
    private int clientClosingTimer = -1;
    private int clientPassTimer = 0;
    /**
     * Pass animation length in ticks, written both to the synced pass counter and to the local
     * timer.
     */
    public static final int PASS_ANIMATION_DURATION = 18;
    /**
     * Ticks of blood eruptions left; raised only through triggerBlenderEruption.
     */
    private int blenderEruptionTicks = 0;
    /**
     * Total grind ticks left for all queued items, capped at 240 by addItemGrind.
     */
    private int itemGrindTicks = 0;
    /**
     * Only the head entry drives the shred effect, and the whole queue is cleared when
     * itemGrindTicks reaches 0.
     */
    private final java.util.List<net.minecraft.world.item.ItemStack> itemGrindQueue = new java.util.ArrayList<>();

    public PortalEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    /**
     * Starting values: a green wall portal of scale 2.0 in "FIFO" mode, not linked, not root, with
     * no partner UUID, owner gun id 0 and all state flags false.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ORIENTATION, ORIENTATION_WALL);
        this.f_19804_.m_135372_(DATA_ROTATION, 0);
        this.f_19804_.m_135372_(DATA_SCALE, 2.0f);
        this.f_19804_.m_135372_(DATA_COLOR, COLOR_GREEN);
        this.f_19804_.m_135372_(DATA_IS_LINKED, false);
        this.f_19804_.m_135372_(DATA_DUALITY_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_IS_ROOT, false);
        this.f_19804_.m_135372_(DATA_OWNER_GUN_ID, 0);
        this.f_19804_.m_135372_(DATA_AUTO_CLOSE, false);
        this.f_19804_.m_135372_(DATA_GUN_MODE, "FIFO");
        this.f_19804_.m_135372_(DATA_CLOSING, false);
        this.f_19804_.m_135372_(DATA_PASS_TICKS, 0);
        this.f_19804_.m_135372_(DATA_BLENDER_GRINDING, false);
        this.f_19804_.m_135372_(DATA_HAZARD_SHIELD, false);
    }

    public int getOrientation() {
        return this.f_19804_.m_135370_(DATA_ORIENTATION);
    }

    /**
     * m_6210_ is called after every orientation or scale change because both feed m_142242_ and
     * m_6972_.
     */
    public void setOrientation(int orientation) {
        this.f_19804_.m_135381_(DATA_ORIENTATION, orientation);
        this.m_6210_();
    }

    public int getRotation() {
        return this.f_19804_.m_135370_(DATA_ROTATION);
    }

    public void setRotation(int rotation) {
        this.f_19804_.m_135381_(DATA_ROTATION, rotation);
    }

    public float getScale() {
        return this.f_19804_.m_135370_(DATA_SCALE);
    }

    /**
     * Scale is clamped to at least 0.1, so 0 or a negative value becomes 0.1. Scales of 0.5 or
     * less enable the small-entity filter in serverTick.
     */
    public void setScale(float scale) {
        this.f_19804_.m_135381_(DATA_SCALE, Math.max(0.1f, scale));
        this.m_6210_();
    }

    public int getColor() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(DATA_COLOR, color);
    }

    public boolean isLinked() {
        return this.f_19804_.m_135370_(DATA_IS_LINKED);
    }

    public void setLinked(boolean linked) {
        this.f_19804_.m_135381_(DATA_IS_LINKED, linked);
    }

    /**
     * Empty means no partner portal, and handleEntityTeleport then falls back to
     * customLocationData.
     */
    public Optional<UUID> getDualityPortalId() {
        return this.f_19804_.m_135370_(DATA_DUALITY_UUID);
    }

    /**
     * A null UUID is stored as an empty Optional. A bare null literal does not compile, because it
     * matches both overloads equally.
     */
    public void setDualityPortalId(UUID uuid) {
        this.f_19804_.m_135381_(DATA_DUALITY_UUID, Optional.ofNullable(uuid));
    }

    /**
     * A null Optional is stored as empty, so the synced value never holds null.
     */
    public void setDualityPortalId(Optional<UUID> uuid) {
        this.f_19804_.m_135381_(DATA_DUALITY_UUID, uuid != null ? uuid : Optional.empty());
    }

    public boolean isRoot() {
        return this.f_19804_.m_135370_(DATA_IS_ROOT);
    }

    public void setRoot(boolean root) {
        this.f_19804_.m_135381_(DATA_IS_ROOT, root);
    }

    public int getOwnerGunId() {
        return this.f_19804_.m_135370_(DATA_OWNER_GUN_ID);
    }

    public void setOwnerGunId(int ownerGunId) {
        this.f_19804_.m_135381_(DATA_OWNER_GUN_ID, ownerGunId);
    }

    public boolean isAutoClose() {
        return this.f_19804_.m_135370_(DATA_AUTO_CLOSE);
    }

    public void setAutoClose(boolean autoClose) {
        this.f_19804_.m_135381_(DATA_AUTO_CLOSE, autoClose);
    }

    /**
     * "CUSTOM", in any letter case, makes startClosing also close the partner portal.
     */
    public String getGunMode() {
        return this.f_19804_.m_135370_(DATA_GUN_MODE);
    }

    public void setGunMode(String gunMode) {
        this.f_19804_.m_135381_(DATA_GUN_MODE, gunMode);
    }

    /**
     * Returns the stored tag itself, so changes made by the caller affect this portal's fallback
     * target and what gets saved.
     */
    public CompoundTag getCustomLocationData() {
        return this.customLocationData;
    }

    public int getPassTicks() {
        return this.f_19804_.m_135370_(DATA_PASS_TICKS);
    }

    public int getClientPassTimer() {
        return this.clientPassTimer;
    }

    public int getClientClosingTimer() {
        return this.clientClosingTimer;
    }

    /**
     * The synced counter is lowered by one each server tick, and m_7350_ reloads the local timer
     * whenever a positive value arrives.
     */
    public void triggerPassAnimation() {
        this.f_19804_.m_135381_(DATA_PASS_TICKS, PASS_ANIMATION_DURATION);
        this.clientPassTimer = PASS_ANIMATION_DURATION;
    }

    /**
     * Null becomes a fresh empty tag; otherwise the result of m_6426_ on the given tag is stored.
     */
    public void setCustomLocationData(CompoundTag data) {
        this.customLocationData = data != null ? data.m_6426_() : new CompoundTag();
    }

    public boolean hasHazardShield() {
        return this.f_19804_.m_135370_(DATA_HAZARD_SHIELD);
    }

    public void setHazardShield(boolean hazardShield) {
        this.f_19804_.m_135381_(DATA_HAZARD_SHIELD, hazardShield);
    }

    public boolean isSafePlacement() {
        return safePlacement;
    }

    public void setSafePlacement(boolean safePlacement) {
        this.safePlacement = safePlacement;
    }

    /**
     * Overwrites any earlier value. Zero or a negative value counts as no cooldown and is removed
     * on the next server tick.
     */
    public void setTeleportCooldown(UUID entityUUID, int ticks) {
        this.teleportCooldowns.put(entityUUID, ticks);
    }

    public boolean hasTeleportCooldown(UUID entityUUID) {
        Integer cd = teleportCooldowns.get(entityUUID);
        return cd != null && cd > 0;
    }

    /**
     * Reacts to synced value changes. Scale or orientation runs m_6210_, a positive pass counter
     * restarts the local pass timer, and closing turning true starts the 9-tick collapse countdown
     * only from the idle -1.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_SCALE.equals(key) || DATA_ORIENTATION.equals(key)) {
            this.m_6210_();
        }
        if (DATA_PASS_TICKS.equals(key)) {
            int val = this.f_19804_.m_135370_(DATA_PASS_TICKS);
            if (val > 0) this.clientPassTimer = val;
        }
        if (DATA_CLOSING.equals(key) && this.f_19804_.m_135370_(DATA_CLOSING) && clientClosingTimer < 0) {
            clientClosingTimer = 9;
        }
    }

    @Override
    protected AABB m_142242_() {
        float scale = this.getScale();
        int orientation = this.getOrientation();
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        // Wall portal: box spans the portal plane plus a thin slab along its normal.
        if (orientation == ORIENTATION_WALL) {
            // With yaw 0 the normal is the z axis (nx 0, nz 1, tx 1, tz 0). At scale 2 this gives
            // hw 1.4, hh 2.1 and ht 0.7, so the box is x±1.4, y±2.1, z±0.7. At yaw 90 the x and z
            // spans swap. The abs calls keep the half-extents positive for every facing.
            float rad = (float) Math.toRadians(this.m_146908_());
            double nx = Math.abs(-Math.sin(rad));
            double nz = Math.abs(Math.cos(rad));
            double tx = Math.abs(Math.cos(rad));
            double tz = Math.abs(Math.sin(rad));
            double hw = 0.70 * scale;
            double hh = 1.05 * scale;
            double ht = 0.35 * scale; // physical collision thickness on both sides.
            double hx = tx * hw + nx * ht;
            double hz = tz * hw + nz * ht;
            return new AABB(x - hx, y - hh, z - hz, x + hx, y + hh, z + hz);
        }

        // A floor portal extends 0.1 below its centre and 0.3×scale above it, and the ceiling box
        // is mirrored. At scale 2, r is 1.3 and a floor box spans y-0.1 to y+0.6.
        double r = 0.65 * scale;
        double ht = 0.30 * scale;
        if (orientation == ORIENTATION_FLOOR) {
            return new AABB(x - r, y - 0.1, z - r, x + r, y + ht, z + r);
        }

        return new AABB(x - r, y - ht, z - r, x + r, y + 0.1, z + r);
    }

    /**
     * A wall is 1.9×scale by 2.1×scale and a flat portal 1.9×scale by 0.2×scale; at scale 2 a wall
     * is 3.8 by 4.2.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float scale = this.getScale();
        int orientation = this.getOrientation();
        if (orientation == ORIENTATION_WALL) {
            return EntityDimensions.m_20395_(1.90f * scale, 2.10f * scale);
        }
        return EntityDimensions.m_20395_(1.90f * scale, 0.20f * scale);
    }

    /**
     * True until m_213877_ returns true.
     */
    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    /**
     * Returns false for every damage source and amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // DistExecutor keeps the client audio class from being referenced outside the client dist.
        // The sound is keyed by this entity's UUID and stopped before super runs.
        if (this.m_9236_().m_5776_()) {
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> org.VelroTix.ricks_stuff.client.audio.ClientAudioHelper.stopPortalGrindSound(this.m_20148_()));
        }
        super.m_142687_(reason);
    }

    /**
     * Ambient effects run on both branches, after super and before the per-side work.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        PortalTeleportEngine.handleAmbientEffects(this);

        // The f_46443_ branch runs only local timers, particles and sound; synced state changes
        // only in the other branch.
        if (this.m_9236_().f_46443_) {
            if (clientPassTimer > 0) clientPassTimer--;
            if (clientClosingTimer > 0) {
                clientClosingTimer--;
                // Counting down from 9, the collapse burst fires on the eighth tick, when the
                // timer steps from 2 to 1.
                if (clientClosingTimer == 1) spawnCollapseParticles();
            }
            spawnClientParticles();
            net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                () -> () -> org.VelroTix.ricks_stuff.client.audio.ClientAudioHelper.handlePortalGrindSound(this));
        } else {
            // Decrements the synced pass counter toward 0, so a pass started at 18 runs out after
            // 18 ticks.
            int pass = this.f_19804_.m_135370_(DATA_PASS_TICKS);
            if (pass > 0) this.f_19804_.m_135381_(DATA_PASS_TICKS, pass - 1);
            this.serverTick();
        }
    }

    /**
     * False unless the custom tag holds a "Dimension" string that BlenderDimensionHelper accepts.
     */
    public boolean isBlenderDimensionPortal() {
        if (customLocationData == null || !customLocationData.m_128441_("Dimension")) return false;
        return BlenderDimensionHelper.isBlenderDimension(customLocationData.m_128461_("Dimension"));
    }

    /**
     * Taking the max means a shorter trigger never cuts a longer eruption short.
     */
    public void triggerBlenderEruption(int ticks) {
        blenderEruptionTicks = Math.max(blenderEruptionTicks, ticks);
    }

    public boolean isBlenderGrinding() {
        return this.f_19804_.m_135370_(DATA_BLENDER_GRINDING);
    }

    /**
     * Empty or null stacks are ignored. Each stack adds 16 + 2 per item, up to 200, so 10 items
     * add 36 and 64 items add 144. The total is capped at 240, so a second full stack only tops up
     * to 240.
     */
    public void addItemGrind(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        itemGrindQueue.add(stack.m_41777_());
        int count = stack.m_41613_();
        int duration = Math.min(200, 16 + count * 2);
        itemGrindTicks = Math.min(240, itemGrindTicks + duration);
        this.f_19804_.m_135381_(DATA_BLENDER_GRINDING, true);
    }

    /**
     * The beam is spawned only on the tick when f_19797_ equals 1. After that, two sparks per tick
     * land on an ellipse of radius 0.85×scale, or 0.95×scale vertically on a wall.
     */
    private void spawnClientParticles() {
        int color = this.getColor();
        float scale = this.getScale();
        int orientation = this.getOrientation();

        if (f_19797_ == 1) {
            SimpleParticleType rayParticle;
            switch (color) {
                case COLOR_BLUE: rayParticle = ModParticles.BLUE_VORTEX_BEAM.get(); break;
                case COLOR_YELLOW: rayParticle = ModParticles.YELLOW_VORTEX_BEAM.get(); break;
                default: rayParticle = ModParticles.GREEN_VORTEX_BEAM.get(); break;
            }
            this.m_9236_().m_7106_(rayParticle, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
        }

        SimpleParticleType dotParticle;
        switch (color) {
            case COLOR_BLUE: dotParticle = ModParticles.BLUE_DIMENSIONAL_SPARK.get(); break;
            case COLOR_YELLOW: dotParticle = ModParticles.YELLOW_DIMENSIONAL_SPARK.get(); break;
            default: dotParticle = ModParticles.GREEN_DIMENSIONAL_SPARK.get(); break;
        }

        // Each spark drifts with each velocity component within ±0.01.
        for (int i = 0; i < 2; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double rx = Math.cos(angle) * 0.85 * scale;
            double ry = Math.sin(angle) * (orientation == ORIENTATION_WALL ? 0.95 * scale : 0.85 * scale);

            double px = this.m_20185_();
            double py = this.m_20186_();
            double pz = this.m_20189_();

            // A wall spreads sparks along its in-plane tangent (cos, sin of yaw) and vertically.
            // Flat portals use the x-z plane, with ry moving along z.
            if (orientation == ORIENTATION_WALL) {
                float rad = (float) Math.toRadians(this.m_146908_());
                px += rx * Math.cos(rad);
                pz += rx * Math.sin(rad);
                py += ry;
            } else {
                px += rx;
                pz += ry;
            }
            
            this.m_9236_().m_7106_(dotParticle, px, py, pz,
                (this.f_19796_.m_188500_() - 0.5) * 0.02,
                (this.f_19796_.m_188500_() - 0.5) * 0.02,
                (this.f_19796_.m_188500_() - 0.5) * 0.02
            );
        }
    }

    /**
     * Bursts droplets, evaporation wisps and sparks outward along the portal normal from
     * PortalTeleportEngine; only colour picks the droplet and spark types.
     */
    private void spawnCollapseParticles() {
        int color = this.getColor();
        int orientation = this.getOrientation();
        float yaw = this.m_146908_();
        SimpleParticleType dropletParticle;
        switch (color) {
            case COLOR_BLUE: dropletParticle = ModParticles.BLUE_FLUID_DROPLET.get(); break;
            case COLOR_YELLOW: dropletParticle = ModParticles.YELLOW_FLUID_DROPLET.get(); break;
            default: dropletParticle = ModParticles.GREEN_FLUID_DROPLET.get(); break;
        }

        SimpleParticleType sparkParticle;
        switch (color) {
            case COLOR_BLUE: sparkParticle = ModParticles.BLUE_DIMENSIONAL_SPARK.get(); break;
            case COLOR_YELLOW: sparkParticle = ModParticles.YELLOW_DIMENSIONAL_SPARK.get(); break;
            default: sparkParticle = ModParticles.GREEN_DIMENSIONAL_SPARK.get(); break;
        }

        Vec3 normal = PortalTeleportEngine.getPortalNormal(orientation, yaw);
        double cx = this.m_20185_();
        double cy = this.m_20186_();
        double cz = this.m_20189_();

        // The droplet count is 6 plus a random bound of 5.
        int dropletCount = 6 + f_19796_.m_188503_(5);
        for (int i = 0; i < dropletCount; i++) {
            double speed = 0.14 + f_19796_.m_188500_() * 0.18;
            double spreadX = (f_19796_.m_188500_() - 0.5) * 0.08;
            double spreadY = (f_19796_.m_188500_() - 0.5) * 0.08;
            double spreadZ = (f_19796_.m_188500_() - 0.5) * 0.08;
            // Each droplet moves along the normal at its own speed with a small random spread.
            // Wall portals add 0.04 upward so the droplets arc.
            double vx = normal.f_82479_ * speed + spreadX;
            double vy = normal.f_82480_ * speed + spreadY + (orientation == ORIENTATION_WALL ? 0.04 : 0.0);
            double vz = normal.f_82481_ * speed + spreadZ;
            this.m_9236_().m_7106_(dropletParticle,
                cx + normal.f_82479_ * 0.05, cy + normal.f_82480_ * 0.05, cz + normal.f_82481_ * 0.05,
                vx, vy, vz
            );
        }

        for (int i = 0; i < 3; i++) {
            this.m_9236_().m_7106_(
                ModParticles.FLUID_EVAPORATION.get(),
                cx + (f_19796_.m_188500_() - 0.5) * 0.10,
                cy + (f_19796_.m_188500_() - 0.5) * 0.10,
                cz + (f_19796_.m_188500_() - 0.5) * 0.10,
                normal.f_82479_ * 0.05 + (f_19796_.m_188500_() - 0.5) * 0.03,
                normal.f_82480_ * 0.05 + 0.03,
                normal.f_82481_ * 0.05 + (f_19796_.m_188500_() - 0.5) * 0.03
            );
        }

        for (int i = 0; i < 2; i++) {
            this.m_9236_().m_7106_(sparkParticle, cx, cy, cz,
                normal.f_82479_ * 0.10 + (f_19796_.m_188500_() - 0.5) * 0.05,
                normal.f_82480_ * 0.10 + (f_19796_.m_188500_() - 0.5) * 0.05,
                normal.f_82481_ * 0.10 + (f_19796_.m_188500_() - 0.5) * 0.05
            );
        }
    }

    private void serverTick() {
        // Only in the first ticks after spawn or load: a tombstoned UUID is cleared from the saved
        // data, m_146870_ is called and the tick ends.
        if (this.f_19797_ <= 2 && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel
                && serverLevel.m_7654_() != null) {
            PortalSavedData data = PortalSavedData.get(serverLevel.m_7654_());
            if (data.isTombstoned(this.m_20148_())) {
                data.removeTombstone(this.m_20148_());
                this.m_146870_();
                return;
            }
        }

        // Blender dimension eruptions and item grinding.
        if (isBlenderDimensionPortal() && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Blender work runs only when the custom location names a blender dimension.
            if (blenderEruptionTicks > 0) {
                blenderEruptionTicks--;
                // Decrement first, then test: 30 ticks gives eruptions at 27, 24 … 0, ten in
                // total.
                if (blenderEruptionTicks % 3 == 0) {
                    BlenderDimensionHelper.spawnBloodEruption(serverLevel, this, 0.35f, serverLevel.m_213780_());
                }
            }
            if (itemGrindTicks > 0) {
                itemGrindTicks--;
                // Only the head item drives effects, even when several stacks are queued.
                if (!itemGrindQueue.isEmpty()) {
                    net.minecraft.world.item.ItemStack current = itemGrindQueue.get(0);
                    // Shred bursts fire on even counts, a crunch sound every 10 ticks, and the
                    // grind sound on multiples of 40 above 0.
                    if (itemGrindTicks % 2 == 0) {
                        BlenderDimensionHelper.spawnItemShredEruption(serverLevel, this, current, serverLevel.m_213780_());
                    }
                    // Periodic grinding sounds.
                    if (itemGrindTicks % 10 == 0) {
                        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            net.minecraft.sounds.SoundEvents.f_12018_, net.minecraft.sounds.SoundSource.PLAYERS,
                            0.60f, 0.85f + serverLevel.m_213780_().m_188501_() * 0.30f);
                    }
                    if (itemGrindTicks % 40 == 0 && itemGrindTicks > 0) {
                        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            org.VelroTix.ricks_stuff.init.ModSounds.BLENDER_GRIND.get(), net.minecraft.sounds.SoundSource.PLAYERS,
                            0.85f, 0.95f + serverLevel.m_213780_().m_188501_() * 0.10f);
                    }
                }
                // When the shared counter runs out, every queued stack is dropped and the synced
                // grinding flag is cleared at once.
                if (itemGrindTicks == 0) {
                    itemGrindQueue.clear();
                    this.f_19804_.m_135381_(DATA_BLENDER_GRINDING, false);
                }
            }
        }

        // Returning null from computeIfPresent removes the entry, so a cooldown of 3 lasts three
        // ticks and then disappears.
        if (!teleportCooldowns.isEmpty()) {
            for (UUID uuid : teleportCooldowns.keySet()) {
                teleportCooldowns.computeIfPresent(uuid, (k, cd) -> {
                    int updated = cd - 1;
                    return updated <= 0 ? null : updated;
                });
            }
        }

        // A lifetime of 0 or less turns this check off. Past the limit, closing begins and this
        // tick returns; removal is counted in later ticks.
        if (org.VelroTix.ricks_stuff.Config.portalMaxLifetimeTicks > 0
                && this.f_19797_ >= org.VelroTix.ricks_stuff.Config.portalMaxLifetimeTicks
                && !this.f_19804_.m_135370_(DATA_CLOSING)) {
            this.startClosing();
            return;
        }

        // While closing, the tick returns early, so no fluid flow or teleports happen. A timer of
        // 9 removes the portal nine ticks later, and a loaded timer of 1 removes it on the first
        // tick.
        if (this.f_19804_.m_135370_(DATA_CLOSING)) {
            if (--closingTimer <= 0) this.m_146870_();
            return;
        }

        // Fluid flow needs the linked flag and a live partner, and is checked only every fifth
        // tick.
        if (this.f_19797_ % 5 == 0 && this.isLinked()) {
            Optional<UUID> dualityId = this.getDualityPortalId();
            if (dualityId.isPresent() && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                PortalEntity destPortal = findPortalByUUID(serverLevel, dualityId.get());
                if (destPortal != null && !destPortal.m_213877_()) {
                    PortalTeleportEngine.handleFluidFlow(this, destPortal);
                }
            }
        }

        // The coarse search half-size is at least 3.5, and 5.0 at scale 2;
        // isEntityIntersectingPortal does the exact test.
        double rxz = Math.max(3.5, 2.5 * this.getScale());
        double ry = Math.max(3.5, 2.5 * this.getScale());
        AABB box = new AABB(
            this.m_20185_() - rxz, this.m_20186_() - ry, this.m_20189_() - rxz,
            this.m_20185_() + rxz, this.m_20186_() + ry, this.m_20189_() + rxz
        );

        var entities = this.m_9236_().m_6249_(this, box, this::isEntityIntersectingPortal);

        // At scale 0.5 or less, only the kinds accepted by filterSmallEntities may pass.
        if (this.getScale() <= 0.5f) {
            entities = filterSmallEntities(entities);
        }

        // m_183634_ runs before each hand-off, so the entity reaches handleEntityTeleport with
        // that reset done.
        for (var entity : entities) {
            // Cancel the fall distance so valid portal traversal does
            // not trigger fall damage.
            entity.m_183634_();
            this.handleEntityTeleport(entity);
        }
    }

    /**
     * Rejects null, removed or portal entities and any UUID on cooldown. The cooldown is what
     * stops an entity just sent out from being pulled straight back in.
     */
    private boolean isEntityIntersectingPortal(Entity entity) {
        if (entity == null || entity.m_213877_() || entity instanceof PortalEntity
                || hasTeleportCooldown(entity.m_20148_())) {
            return false;
        }
        // With entity teleportation off in Config, only players can pass.
        if (!org.VelroTix.ricks_stuff.Config.allowEntityTeleportation && !(entity instanceof Player)) {
            return false;
        }

        AABB eBox = entity.m_20191_();
        float scale = this.getScale();
        int orientation = this.getOrientation();

        // Wall test: the offset of the entity's box centre is projected onto the normal (-sin,
        // cos) and the tangent (cos, sin) of the yaw.
        if (orientation == ORIENTATION_WALL) {
            float rad = (float) Math.toRadians(this.m_146908_());
            double nx = -Math.sin(rad), nz = Math.cos(rad);
            double tx = Math.cos(rad), tz = Math.sin(rad);

            double cx = (eBox.f_82288_ + eBox.f_82291_) * 0.5 - this.m_20185_();
            double cz = (eBox.f_82290_ + eBox.f_82293_) * 0.5 - this.m_20189_();
            double normalDist = Math.abs(cx * nx + cz * nz);
            double tangentDist = Math.abs(cx * tx + cz * tz);

            double halfWidth = 0.65 * scale;
            double halfHeight = 1.05 * scale;
            double entityRadius = Math.max(eBox.m_82362_(), eBox.m_82385_()) * 0.5;
            // For a player 0.6 wide at scale 2, the thickness is 0.3 + 0.24 = 0.54. A centre 0.3
            // in front of the plane and within 1.3 sideways passes, if the boxes also overlap.
            double triggerThickness = entityRadius + 0.12 * scale;
            boolean inY = eBox.f_82289_ <= this.m_20186_() + halfHeight
                && eBox.f_82292_ >= this.m_20186_() - halfHeight;
            if (inY && normalDist <= triggerThickness && tangentDist <= halfWidth && eBox.m_82381_(this.m_20191_()))
                return true;

            // Fast entities can cross the thin portal plane between ticks,
            // so inspect the movement segment.
            double prevCx = entity.f_19854_ - this.m_20185_();
            // The previous offset uses f_19854_ and f_19856_ paired with current coordinates,
            // giving signed normal distances for a swept test.
            double prevCz = entity.f_19856_ - this.m_20189_();
            double prevNormDist = prevCx * nx + prevCz * nz;
            double currNormDist = cx * nx + cz * nz;
            // A sign change, or a current distance within 0.35×scale, counts as a crossing
            // candidate.
            if ((prevNormDist * currNormDist <= 0.0 || Math.abs(currNormDist) <= 0.35 * scale)) {
                double denom = prevNormDist - currNormDist;
                // t is where the path meets the plane: prev 1.0 and curr -0.5 give t = 1.0/1.5 ≈
                // 0.67. Nearly equal distances fall back to 0.5, and t is clamped to [0, 1].
                double t = Math.abs(denom) > 0.0001
                    ? Math.max(0.0, Math.min(1.0, prevNormDist / denom)) : 0.5;
                // The crossing point is interpolated at t, and the vertical term adds half of
                // m_20206_ so it is compared from the entity's middle.
                double crossX = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * t - this.m_20185_();
                double crossY = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * t
                    + entity.m_20206_() * 0.5 - this.m_20186_();
                double crossZ = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * t - this.m_20189_();
                double crossTangent = Math.abs(crossX * tx + crossZ * tz);
                if (crossTangent <= halfWidth + entityRadius
                        && Math.abs(crossY) <= halfHeight + entity.m_20206_() * 0.5) {
                    return true;
                }
            }
            return false;
        }

        // Floor test: the entity's centre must lie inside a horizontal circle of radius 0.55×scale
        // (1.1 at scale 2, so r² ≤ 1.21). Its box must reach the slab ±0.35×scale and overlap this
        // box.
        if (orientation == ORIENTATION_FLOOR) {
            double cx = (eBox.f_82288_ + eBox.f_82291_) * 0.5 - this.m_20185_();
            double cz = (eBox.f_82290_ + eBox.f_82293_) * 0.5 - this.m_20189_();
            double radiusSq = cx * cx + cz * cz;
            double maxRadius = 0.55 * scale;
            boolean inY = eBox.f_82289_ <= this.m_20186_() + 0.35 * scale
                && eBox.f_82292_ >= this.m_20186_() - 0.35 * scale;
            if (inY && radiusSq <= maxRadius * maxRadius && eBox.m_82381_(this.m_20191_())) return true;
            // Fallback: the feet height crossed the portal height since the last tick, or sits
            // within 0.4×scale of it, with the same radius rule.
            double prevYDist = entity.f_19855_ - this.m_20186_();
            double currYDist = entity.m_20186_() - this.m_20186_();
            return (prevYDist * currYDist <= 0.0 || Math.abs(currYDist) <= 0.4 * scale)
                && radiusSq <= maxRadius * maxRadius;
        }

        // Ceiling test mirrors the floor test, but the fallback tracks head height (position plus
        // m_20206_) instead of feet.
        double cx = (eBox.f_82288_ + eBox.f_82291_) * 0.5 - this.m_20185_();
        double cz = (eBox.f_82290_ + eBox.f_82293_) * 0.5 - this.m_20189_();
        double radiusSq = cx * cx + cz * cz;
        double maxRadius = 0.55 * scale;
        boolean inY = eBox.f_82292_ >= this.m_20186_() - 0.35 * scale
            && eBox.f_82289_ <= this.m_20186_() + 0.35 * scale;
        if (inY && radiusSq <= maxRadius * maxRadius && eBox.m_82381_(this.m_20191_())) return true;
        double prevYDist = entity.f_19855_ + entity.m_20206_() - this.m_20186_();
        double currYDist = entity.m_20186_() + entity.m_20206_() - this.m_20186_();
        return (prevYDist * currYDist <= 0.0 || Math.abs(currYDist) <= 0.4 * scale)
            && radiusSq <= maxRadius * maxRadius;
    }

    /**
     * Returns a new list keeping only the listed kinds, plus any LivingEntity for which m_6162_ is
     * true.
     */
    private java.util.List<Entity> filterSmallEntities(java.util.List<Entity> entities) {
        java.util.List<Entity> filtered = new java.util.ArrayList<>();
        for (var e : entities) {
            if (e instanceof net.minecraft.world.entity.item.ItemEntity
                    || e instanceof net.minecraft.world.entity.projectile.Projectile
                    || e instanceof Player
                    || e instanceof net.minecraft.world.entity.vehicle.AbstractMinecart
                    || e instanceof net.minecraft.world.entity.vehicle.Boat
                    || e instanceof net.minecraft.world.entity.item.PrimedTnt
                    || e instanceof net.minecraft.world.entity.animal.WaterAnimal
                    || (e instanceof net.minecraft.world.entity.LivingEntity living && living.m_6162_())) {
                filtered.add(e);
            }
        }
        return filtered;
    }

    /**
     * Order: skip riders and mounts, shred in blender portals, go to a live partner, else use the
     * custom location. With neither target, nothing happens.
     */
    public void handleEntityTeleport(Entity entity) {
        // Riders and mounted entities are skipped.
        if (entity.m_20159_() || entity.m_20160_()) return;

        if (isBlenderDimensionPortal()) {
            BlenderDimensionHelper.shredEntity(this, entity);
            return;
        }

        if (entity.m_20159_() || entity.m_20160_()) return;

        // A partner that is missing or removed does not stop the search; control falls through to
        // the custom location.
        Optional<UUID> dualityId = this.getDualityPortalId();
        if (dualityId.isPresent() && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            PortalEntity destPortal = findPortalByUUID(serverLevel, dualityId.get());
            if (destPortal != null && !destPortal.m_213877_()) {
                PortalTeleportEngine.teleportEntity(this, destPortal, entity);
                return;
            }
        }

        if (customLocationData != null && !customLocationData.m_128456_()) {
            PortalTeleportEngine.teleportEntityToCustomLocation(this, customLocationData, entity);
        }
    }

    private PortalEntity findPortalByUUID(net.minecraft.server.level.ServerLevel serverLevel, UUID uuid) {
        return org.VelroTix.ricks_stuff.portal.PortalManager.findPortal(serverLevel, uuid);
    }

    /**
     * Ignores this portal's state and forwards to PortalTeleportEngine.
     */
    public Vec3 getForwardVector(int orientation, float yRot, int rot) {
        return PortalTeleportEngine.getForwardVector(orientation, yRot, rot);
    }

    /**
     * Steps by scale: 0.5 or less gives 0.8, up to 1.0 gives 1.2 for a wall and 1.0 flat, and
     * larger gives 2.2 or 2.0. Scale 0.75 on a floor gives 1.0.
     */
    public double getDetectionRadius() {
        float scale = this.getScale();
        int orientation = this.getOrientation();
        boolean isWall = (orientation == ORIENTATION_WALL);

        if (scale <= 0.5f) return isWall ? 0.8 : 0.8;
        if (scale <= 1.0f) return isWall ? 1.2 : 1.0;

        return isWall ? 2.2 : 2.0;
    }

    public void startClosing() {
        // Repeat calls do nothing, so the timers are not reset during a closing.
        if (this.f_19804_.m_135370_(DATA_CLOSING)) return;
        this.f_19804_.m_135381_(DATA_CLOSING, true);
        this.closingTimer = 9;
        this.clientClosingTimer = 9;

        // The flag is set before the partner is closed, so the partner's own startClosing finds
        // this portal already closing and stops.
        if ("CUSTOM".equalsIgnoreCase(this.getGunMode())
                && !this.m_9236_().f_46443_
                && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            this.getDualityPortalId().ifPresent(dualityId -> {
                PortalEntity linked = org.VelroTix.ricks_stuff.portal.PortalManager.findPortal(serverLevel, dualityId);
                if (linked != null && !linked.m_213877_() && !linked.isClosing()) {
                    org.VelroTix.ricks_stuff.portal.PortalManager.playPortalCloseSound(linked);
                    linked.startClosing();
                }
            });
        }
    }

    public boolean isClosing() {
        return this.f_19804_.m_135370_(DATA_CLOSING);
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        compound.m_128405_("Orientation", this.getOrientation());
        compound.m_128405_("PortalRotation", this.getRotation());
        compound.m_128350_("PortalYaw", this.m_146908_());
        compound.m_128350_("PortalPitch", this.m_146909_());
        compound.m_128350_("Scale", this.getScale());
        compound.m_128405_("Color", this.getColor());
        compound.m_128379_("IsLinked", this.isLinked());
        // DualityUUID is written only when present, and CustomLocation only when non-empty, so
        // load treats their absence as unlinked and no target.
        if (this.getDualityPortalId().isPresent()) {
            compound.m_128362_("DualityUUID", this.getDualityPortalId().get());
        }
        compound.m_128379_("IsRoot", this.isRoot());
        compound.m_128405_("OwnerGunId", this.getOwnerGunId());
        compound.m_128379_("AutoClose", this.isAutoClose());
        compound.m_128359_("GunMode", this.getGunMode());
        compound.m_128379_("Closing", this.isClosing());
        compound.m_128379_("HazardShield", this.hasHazardShield());
        compound.m_128379_("SafePlacement", this.safePlacement);
        // Saving the tick count means Config's lifetime limit keeps counting across reloads.
        compound.m_128405_("Age", this.f_19797_);
        if (customLocationData != null && !customLocationData.m_128456_()) {
            compound.m_128365_("CustomLocation", customLocationData);
        }
    }

    /**
     * Every key is optional, so older or partial tags leave the defaults from m_8097_ in place.
     * setOrientation and setScale also run m_6210_ here.
     */
    @Override
    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128441_("Orientation")) this.setOrientation(compound.m_128451_("Orientation"));
        // "PortalRotation" wins. The older "Rotation" key is read only when it holds NBT tag type
        // 3, an int.
        if (compound.m_128441_("PortalRotation")) this.setRotation(compound.m_128451_("PortalRotation"));
        else if (compound.m_128425_("Rotation", 3)) this.setRotation(compound.m_128451_("Rotation"));
        // The saved yaw is also written to f_19859_ and passed to m_5616_, so all three hold the
        // same angle after load.
        if (compound.m_128441_("PortalYaw")) {
            float yaw = compound.m_128457_("PortalYaw");
            this.m_146922_(yaw);
            this.f_19859_ = yaw;
            this.m_5616_(yaw);
        }
        if (compound.m_128441_("PortalPitch")) {
            float pitch = compound.m_128457_("PortalPitch");
            this.m_146926_(pitch);
            this.f_19860_ = pitch;
        }
        // The saved scale still passes through the 0.1 minimum in setScale.
        if (compound.m_128441_("Scale")) this.setScale(compound.m_128457_("Scale"));
        if (compound.m_128441_("Color")) this.setColor(compound.m_128451_("Color"));
        if (compound.m_128441_("IsLinked")) this.setLinked(compound.m_128471_("IsLinked"));
        if (compound.m_128403_("DualityUUID")) this.setDualityPortalId(compound.m_128342_("DualityUUID"));
        if (compound.m_128441_("IsRoot")) this.setRoot(compound.m_128471_("IsRoot"));
        if (compound.m_128441_("OwnerGunId")) this.setOwnerGunId(compound.m_128451_("OwnerGunId"));
        if (compound.m_128441_("AutoClose")) this.setAutoClose(compound.m_128471_("AutoClose"));
        if (compound.m_128441_("GunMode")) this.setGunMode(compound.m_128461_("GunMode"));
        if (compound.m_128441_("CustomLocation")) this.setCustomLocationData(compound.m_128469_("CustomLocation"));
        if (compound.m_128441_("HazardShield")) this.setHazardShield(compound.m_128471_("HazardShield"));
        if (compound.m_128441_("SafePlacement")) this.setSafePlacement(compound.m_128471_("SafePlacement"));
        if (compound.m_128441_("Age")) this.f_19797_ = compound.m_128451_("Age");
        // A portal saved mid-close reloads with a timer of 1, so serverTick removes it on its
        // first tick. The collapse timer is not set here.
        if (compound.m_128441_("Closing") && compound.m_128471_("Closing")) {
            this.f_19804_.m_135381_(DATA_CLOSING, true);
            this.closingTimer = 1;
        }
    }

    /**
     * Forge's NetworkHooks builds the spawn packet sent to clients for this entity.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
