/*
 * A portal-gun shot that flies with no gravity, carries its gun's settings in synced entity data,
 * and turns into a portal where it lands. Each server tick discards it inside an anti-portal
 * field, past the configured range or after 240 ticks. With auto air detonation on, it also hands
 * its position to PortalManager once it has flown the air distance. On the client it trails
 * colored particles instead. A block hit goes to PortalManager.handlePortalSpawn, while a hit on
 * another living entity applies effects and a splash; the settings survive saving through the NBT
 * read and write methods.
 */
package org.VelroTix.ricks_stuff.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager;
import org.VelroTix.ricks_stuff.portal.PortalManager;

/**
 * Gun settings live in synced entity data so clients can read them, for example the color for
 * trails, while spawnOrigin and customLocation are plain fields held only on the side that sets
 * them.
 */
public class PortalProjectileEntity extends ThrowableProjectile {
    /**
     * Color codes read by the particle switches; any value other than 1 or 2 falls through to the
     * green particles.
     */
    public static final int COLOR_GREEN = 0;
    public static final int COLOR_BLUE = 1;
    public static final int COLOR_YELLOW = 2;

    /**
     * Each accessor is registered once per class and given its starting value in the synced-data
     * definition method below, which must define every one before the getters and setters can use
     * it.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_PORTAL_SCALE = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_GUN_ID = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_GUN_MODE = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_AUTO_CLOSE = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_AUTO_AIR_DETONATE = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_AIR_DISTANCE = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HAZARD_SHIELD = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SAFE_PLACEMENT = SynchedEntityData.m_135353_(PortalProjectileEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Point the range checks measure from; if nothing sets it, the first server tick fills it with
     * the current position.
     */
    private Vec3 spawnOrigin;

    /**
     * Never null after construction or setCustomLocation, which stores a copy or an empty tag; the
     * getter hands out the live tag, so edits by a caller change what gets saved.
     */
    private CompoundTag customLocation = new CompoundTag();

    public PortalProjectileEntity(EntityType<? extends PortalProjectileEntity> type, Level level) {
        super(type, level);
    }

    public PortalProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.PORTAL_PROJECTILE.get(), shooter, level);
    }

    public PortalProjectileEntity(Level level, double x, double y, double z) {
        super(ModEntities.PORTAL_PROJECTILE.get(), x, y, z, level);
    }

    @Override
    protected void m_8097_() {
        // Defaults that stay in effect until the gun's setters or loaded NBT override them: green,
        // scale 2.0, FIFO mode, a 15-block air distance, and safe placement on.
        this.f_19804_.m_135372_(DATA_COLOR, COLOR_GREEN);
        this.f_19804_.m_135372_(DATA_PORTAL_SCALE, 2.0F); // Default scale: 2.0
        this.f_19804_.m_135372_(DATA_GUN_ID, 0);
        this.f_19804_.m_135372_(DATA_GUN_MODE, "FIFO");
        this.f_19804_.m_135372_(DATA_AUTO_CLOSE, false);
        this.f_19804_.m_135372_(DATA_AUTO_AIR_DETONATE, false);
        this.f_19804_.m_135372_(DATA_AIR_DISTANCE, 15);
        this.f_19804_.m_135372_(DATA_HAZARD_SHIELD, false);
        this.f_19804_.m_135372_(DATA_SAFE_PLACEMENT, true);
    }


    public int getColor() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(DATA_COLOR, color);
    }

    public float getPortalScale() {
        return this.f_19804_.m_135370_(DATA_PORTAL_SCALE);
    }

    public void setPortalScale(float scale) {
        this.f_19804_.m_135381_(DATA_PORTAL_SCALE, scale);
    }

    public int getGunId() {
        return this.f_19804_.m_135370_(DATA_GUN_ID);
    }

    public void setGunId(int gunId) {
        this.f_19804_.m_135381_(DATA_GUN_ID, gunId);
    }

    public String getGunMode() {
        return this.f_19804_.m_135370_(DATA_GUN_MODE);
    }

    public void setGunMode(String gunMode) {
        this.f_19804_.m_135381_(DATA_GUN_MODE, gunMode);
    }

    public boolean isAutoClose() {
        return this.f_19804_.m_135370_(DATA_AUTO_CLOSE);
    }

    public void setAutoClose(boolean autoClose) {
        this.f_19804_.m_135381_(DATA_AUTO_CLOSE, autoClose);
    }

    public boolean isAutoAirDetonate() {
        return this.f_19804_.m_135370_(DATA_AUTO_AIR_DETONATE);
    }

    public void setAutoAirDetonate(boolean auto) {
        this.f_19804_.m_135381_(DATA_AUTO_AIR_DETONATE, auto);
    }

    public int getAirDistance() {
        return this.f_19804_.m_135370_(DATA_AIR_DISTANCE);
    }

    public void setAirDistance(int distance) {
        this.f_19804_.m_135381_(DATA_AIR_DISTANCE, distance);
    }

    public boolean hasHazardShield() {
        return this.f_19804_.m_135370_(DATA_HAZARD_SHIELD);
    }

    public void setHazardShield(boolean hazardShield) {
        this.f_19804_.m_135381_(DATA_HAZARD_SHIELD, hazardShield);
    }

    public boolean isSafePlacement() {
        return this.f_19804_.m_135370_(DATA_SAFE_PLACEMENT);
    }

    public void setSafePlacement(boolean safePlacement) {
        this.f_19804_.m_135381_(DATA_SAFE_PLACEMENT, safePlacement);
    }

    public Vec3 getSpawnOrigin() {
        return spawnOrigin;
    }

    public void setSpawnOrigin(Vec3 origin) {
        this.spawnOrigin = origin;
    }

    public CompoundTag getCustomLocation() {
        return customLocation;
    }

    public void setCustomLocation(CompoundTag customLocation) {
        // A copy is stored so later changes to the caller's tag do not reach this projectile, and
        // null becomes an empty tag so the save check and callers need no null test.
        this.customLocation = customLocation != null ? customLocation.m_6426_() : new CompoundTag();
    }

    @Override
    public void m_8119_() {
        // The parent tick runs first, and it can move the shot or resolve a hit that discards it,
        // so the removed check stops the rest from acting on a dead entity.
        super.m_8119_();

        if (this.m_213877_()) return;

        if (!this.m_9236_().f_46443_) {
            // The field check runs before the range checks, so a shot entering protected space is
            // always deflected with sound and sparks rather than quietly expiring.
            if (AntiPortalFieldManager.isProtected(this.m_9236_(), this.m_20182_())) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.ANTI_PORTAL_DEFLECT.get(), SoundSource.BLOCKS, 1.0f, 1.0f);

                if (this.m_9236_() instanceof ServerLevel sl) {
                    // Eight separate single-particle sends, each with its own random offset of up
                    // to ±0.15 per axis.
                    for (int i = 0; i < 8; i++) {
                        sl.m_8767_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                1,
                                (this.f_19796_.m_188500_() - 0.5) * 0.30,
                                (this.f_19796_.m_188500_() - 0.5) * 0.30,
                                (this.f_19796_.m_188500_() - 0.5) * 0.30,
                                0.05);
                    }
                }
                this.m_146870_();
                return;
            }

            if (this.spawnOrigin == null) {
                this.spawnOrigin = this.m_20182_();
            }

            double maxDist = Config.portalGunMaxDistance;
            // Two limits apply: straight-line distance from the origin against the configured
            // maximum, and a hard age cap of 240 ticks, roughly 12 seconds at 20 ticks per second,
            // in case the shot stalls or loops.
            if (this.m_20182_().m_82554_(this.spawnOrigin) >= maxDist || this.f_19797_ > 240) {
                this.m_146870_();
                return;
            }

            if (this.isAutoAirDetonate() && this.m_9236_() instanceof ServerLevel serverLevel) {
                // If the air distance is 15 and the origin is (0,64,0), the shot detonates on the
                // first tick at or beyond 15 blocks away. A value at or above the config maximum
                // never fires, because the range check before it discards the shot first.
                if (this.m_20182_().m_82554_(this.spawnOrigin) >= this.getAirDistance()) {
                    PortalManager.handleAirPortalSpawn(serverLevel, this.m_20182_(), this.m_146908_(), this);
                    this.m_146870_();
                    return;
                }
            }
        }

        if (this.m_9236_().f_46443_) {
            Vec3 movement = this.m_20184_();
            double x = this.m_20185_();
            double y = this.m_20186_();
            double z = this.m_20189_();

            int color = this.getColor();

            SimpleParticleType dropParticle = switch (color) {
                case COLOR_BLUE -> ModParticles.BLUE_FLUID_DROPLET.get();
                case COLOR_YELLOW -> ModParticles.YELLOW_FLUID_DROPLET.get();
                default -> ModParticles.GREEN_FLUID_DROPLET.get();
            };

            SimpleParticleType ringParticle = switch (color) {
                case COLOR_BLUE -> ModParticles.BLUE_PLASMA_SHOCKWAVE.get();
                case COLOR_YELLOW -> ModParticles.YELLOW_PLASMA_SHOCKWAVE.get();
                default -> ModParticles.GREEN_PLASMA_SHOCKWAVE.get();
            };

            // Two droplets per tick, jittered by up to ±0.03 per axis and pushed opposite the
            // motion at 8% of its speed, so they stream out behind the shot.
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(
                        dropParticle,
                        x + (this.f_19796_.m_188500_() - 0.5) * 0.06,
                        y + (this.f_19796_.m_188500_() - 0.5) * 0.06,
                        z + (this.f_19796_.m_188500_() - 0.5) * 0.06,
                        -movement.f_82479_ * 0.08,
                        -movement.f_82480_ * 0.08,
                        -movement.f_82481_ * 0.08
                );
            }

            // The ring particle is drawn only on even ticks, halving how many shockwave rings pile
            // up.
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ringParticle, x, y, z, 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();

        // Hits on portals and on the owner are ignored before the parent handling runs, so the
        // shot keeps flying instead of being consumed; the owner is also matched by UUID in case a
        // different object carries the same identity.
        if (target == null || target instanceof PortalEntity) {
            return;
        }
        if (owner != null && (target == owner || target.m_20148_().equals(owner.m_20148_()))) {
            return;
        }
        super.m_5790_(result);
        // The parent handling may already have removed the shot, in which case no effects or
        // particles are added.
        if (this.m_213877_()) return;

        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            if (target instanceof LivingEntity living) {
                // Both effects last 300 ticks at amplifier 5, and only living targets get them;
                // other entities still get the particles and sound.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 5));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 5));
            }

            int color = this.getColor();

            SimpleParticleType poisonParticle = switch (color) {
                case COLOR_BLUE -> ModParticles.BLUE_FLUID_POISON.get();
                case COLOR_YELLOW -> ModParticles.YELLOW_FLUID_POISON.get();
                default -> ModParticles.GREEN_FLUID_POISON.get();
            };

            SimpleParticleType groundParticle = switch (color) {
                case COLOR_BLUE -> ModParticles.BLUE_FLUID_GROUND_DROP.get();
                case COLOR_YELLOW -> ModParticles.YELLOW_FLUID_GROUND_DROP.get();
                default -> ModParticles.GREEN_FLUID_GROUND_DROP.get();
            };

            double targetX = target.m_20185_();
            double targetY = target.m_20186_() + target.m_20206_() * 0.5;
            double targetZ = target.m_20189_();

            // theta is uniform around a circle and phi = acos(2u−1) makes the cosine of the polar
            // angle uniform, so the 100 directions spread evenly over a sphere rather than
            // bunching at the poles. Speeds run from 0.02 to 0.075, and 0.012 is added upward.
            // With a count of 0, the send treats the three values as a direction scaled by the
            // speed argument 1.0.
            for (int i = 0; i < 100; i++) {
                double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double phi = Math.acos(this.f_19796_.m_188500_() * 2.0 - 1.0);

                double speed = 0.02 + this.f_19796_.m_188500_() * (0.055);

                double vx = Math.sin(phi) * Math.cos(theta) * speed;
                double vy = Math.sin(phi) * Math.sin(theta) * speed + 0.012;
                double vz = Math.cos(phi) * speed;

                serverLevel.m_8767_(poisonParticle, targetX, targetY, targetZ, 0, vx, vy, vz, 1.0);
            }

            BlockPos targetPos = target.m_20183_();
            BlockPos.MutableBlockPos scanPos = targetPos.m_122032_();
            boolean foundGround = false;
            double groundY = 0;

            // Checks the target's block column and the four blocks below it, five in total, for a
            // non-air block that passes either state check; groundY is the top face of the first
            // one found.
            for (int dy = 0; dy <= 4; dy++) {
                scanPos.m_122178_(targetPos.m_123341_(), targetPos.m_123342_() - dy, targetPos.m_123343_());
                BlockState state = serverLevel.m_8055_(scanPos);

                if (!state.m_60795_() && (state.m_280296_() || state.m_280555_())) {
                    foundGround = true;
                    groundY = scanPos.m_123342_() + 1.0;
                    break;
                }
            }

            // Example: a target with its feet at y=70.0 standing on a block at y=69 gives groundY
            // 70.0 and a difference of 0, so eight drops land within ±0.9 blocks. A target falling
            // from 3 blocks above ground is past the 2.5 limit and leaves no puddle.
            if (foundGround && Math.abs(target.m_20186_() - groundY) < 2.5) {
                for (int i = 0; i < 8; i++) {
                    double gx = target.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.8;
                    double gz = target.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.8;

                    serverLevel.m_8767_(groundParticle, gx, groundY, gz, 1, 0, 0, 0, 0);
                }
            }

            serverLevel.m_5594_(null, this.m_20183_(), ModSounds.PLASMA_SCORCH.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
        // Discarding happens outside the server branch, so any shot that got past the owner and
        // portal filters and was not already removed is consumed on both sides.
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // Only the server spawns the portal and discards the shot. A client copy only runs the
        // parent handling and waits for the server to remove it.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            PortalManager.handlePortalSpawn(serverLevel, result, this);
            this.m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Same filters as the entity-hit method, applied earlier during collision checks so
        // portals and the owner are never even reported as hit candidates.
        if (entity == null || entity instanceof PortalEntity) {
            return false;
        }

        // Prevent the projectile from hitting its owner immediately after spawn
        Entity owner = this.m_19749_();
        if (owner != null && (entity == owner || entity.m_20148_().equals(owner.m_20148_()))) {
            return false;
        }

        return super.m_5603_(entity);
    }

    @Override
    protected float m_7139_() {
        // Zero gravity means the shot keeps its launch velocity in a straight line, which the
        // distance and air-detonation checks rely on.
        return 0.0F;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Unregistering happens before the parent removal on every route that calls remove,
        // including the discards above and unloads, so PortalManager does not keep a removed
        // projectile.
        PortalManager.unregisterProjectile(this);
        super.m_142687_(reason);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Color", this.getColor());
        tag.m_128350_("PortalScale", this.getPortalScale());
        tag.m_128405_("GunId", this.getGunId());
        tag.m_128359_("GunMode", this.getGunMode());
        tag.m_128379_("AutoClose", this.isAutoClose());
        tag.m_128379_("AutoAirDetonate", this.isAutoAirDetonate());
        tag.m_128405_("AirDistance", this.getAirDistance());
        tag.m_128379_("HazardShield", this.hasHazardShield());
        tag.m_128379_("SafePlacement", this.isSafePlacement());
        // The origin is written only once it exists, so a shot saved before its first server tick
        // reloads without one and picks up its origin again on the next tick.
        if (this.spawnOrigin != null) {
            tag.m_128347_("SpawnOriginX", this.spawnOrigin.f_82479_);
            tag.m_128347_("SpawnOriginY", this.spawnOrigin.f_82480_);
            tag.m_128347_("SpawnOriginZ", this.spawnOrigin.f_82481_);
        }

        if (this.customLocation != null && !this.customLocation.m_128456_()) {
            tag.m_128365_("CustomLocation", this.customLocation);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is checked first, so data missing a key keeps the default from the synced-data
        // definition instead of reading zero, false or an empty string.
        if (tag.m_128441_("Color")) {
            this.setColor(tag.m_128451_("Color"));
        }
        if (tag.m_128441_("PortalScale")) {
            this.setPortalScale(tag.m_128457_("PortalScale"));
        }
        if (tag.m_128441_("GunId")) {
            this.setGunId(tag.m_128451_("GunId"));
        }
        if (tag.m_128441_("GunMode")) {
            this.setGunMode(tag.m_128461_("GunMode"));
        }
        if (tag.m_128441_("AutoClose")) {
            this.setAutoClose(tag.m_128471_("AutoClose"));
        }
        if (tag.m_128441_("AutoAirDetonate")) {
            this.setAutoAirDetonate(tag.m_128471_("AutoAirDetonate"));
        }
        if (tag.m_128441_("AirDistance")) {
            this.setAirDistance(tag.m_128451_("AirDistance"));
        }
        if (tag.m_128441_("HazardShield")) {
            this.setHazardShield(tag.m_128471_("HazardShield"));
        }
        if (tag.m_128441_("SafePlacement")) {
            this.setSafePlacement(tag.m_128471_("SafePlacement"));
        }
        // The origin is restored only when all three coordinates are present; a partial set leaves
        // it for the tick to fill in.
        if (tag.m_128441_("SpawnOriginX") && tag.m_128441_("SpawnOriginY") && tag.m_128441_("SpawnOriginZ")) {
            this.spawnOrigin = new Vec3(tag.m_128459_("SpawnOriginX"), tag.m_128459_("SpawnOriginY"), tag.m_128459_("SpawnOriginZ"));
        }

        if (tag.m_128441_("CustomLocation")) {
            this.setCustomLocation(tag.m_128469_("CustomLocation"));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the entity is created on clients through its registered
        // type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
