/*
 * An entity holding a portal gun stack counts a fuse up by one on each call to m_8119_ and runs a
 * fixed timeline keyed to that count. The timeline goes through rising beeps and sparks, a burst
 * of sound at 100, a rising-orb pull, a stronger pull toward the entity, a column of beam
 * particles, and at 205 a blast. The fuse and the gun stack live in synched entity data, so both
 * sides step through the same phases. Portal removal and the blast run only when m_5776_() is
 * false, and particles only when it is true; the blast is followed by m_146870_ on both sides.
 */
package org.VelroTix.ricks_stuff.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2CTeleportOverlayPacket;
import org.VelroTix.ricks_stuff.portal.PortalManager;

public class SelfDestructGunEntity extends Entity {

    /**
     * Both accessors are registered against this class and read by getFuse/getGunItem, so
     * getDomeRadius sees the same fuse value that drives the sounds, pulls and particles.
     */
    private static final EntityDataAccessor<Integer> FUSE = SynchedEntityData.m_135353_(SelfDestructGunEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<ItemStack> GUN_ITEM = SynchedEntityData.m_135353_(SelfDestructGunEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Fuse values from 1 up to 99 are the beeping phase, and exactly 100 plays the burst sounds
     * once. MAX_FUSE is the first fuse value at which the blast fires.
     */
    public static final int FUSE_START_EXPLOSION = 100;
    public static final int MAX_FUSE = 205;

    public SelfDestructGunEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = true;
    }

    /**
     * Places the entity and stores the gun stack. The gun id read from that stack on the first
     * fuse tick decides which portals are removed.
     */
    public SelfDestructGunEntity(Level level, double x, double y, double z, ItemStack gunStack) {
        this(ModEntities.SELF_DESTRUCT_GUN.get(), level);
        this.m_6034_(x, y, z);
        this.setGunItem(gunStack);
    }

    @Override
    protected void m_8097_() {
        // These defaults stay in place when the saved tag lacks "Fuse" or "GunItem" (see m_7378_).
        // A fresh entity therefore starts at fuse 0 with a plain portal gun stack.
        this.f_19804_.m_135372_(FUSE, 0);
        this.f_19804_.m_135372_(GUN_ITEM, new ItemStack(ModItems.RICK_PORTAL_GUN.get()));
    }

    public int getFuse() {
        return this.f_19804_.m_135370_(FUSE);
    }

    public void setFuse(int fuse) {
        this.f_19804_.m_135381_(FUSE, fuse);
    }

    public ItemStack getGunItem() {
        return this.f_19804_.m_135370_(GUN_ITEM);
    }

    public void setGunItem(ItemStack stack) {
        // Stores the result of m_41777_ on the given stack rather than the caller's stack object.
        this.f_19804_.m_135381_(GUN_ITEM, stack.m_41777_());
    }

    // Dome grows, shrinks slightly, then expands again before the blast
    public float getDomeRadius(float partialTicks) {
        // Adding partialTicks lets the radius move smoothly between fuse steps. For example, f=60
        // gives progress 0.5, and sin(π/4)*6.5 ≈ 4.6. At f=85 the curve peaks at 6.5, then falls
        // linearly to 5.0 at f=95 (f=90 gives 5.75). After that it rises by 0.8 per tick with no
        // upper clamp, so f=100 gives 9.0.
        float f = this.getFuse() + partialTicks;
        if (f < 35.0F) return 0.0F;
        if (f < 85.0F) {
            float progress = (f - 35.0F) / 50.0F;
            return (float) Math.sin(progress * Math.PI * 0.5) * 6.5F;
        }
        if (f < 95.0F) {
            float progress = (f - 85.0F) / 10.0F;
            return 6.5F - (progress * 1.5F);
        }
        float progress = (f - 95.0F) / 5.0F;
        return 5.0F + (progress * 4.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The velocity handling runs before the fuse update. It subtracts 0.04 from vertical speed
        // unless m_20068_() holds, moves, and damps all axes by 0.92. When m_20096_() holds,
        // horizontal speed drops to 70% and vertical speed is reversed at half size, which makes
        // the entity bounce.
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }

        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.92D));

        if (this.m_20096_()) {
            this.m_20256_(this.m_20184_().m_82542_(0.7D, -0.5D, 0.7D));
        }

        int currentFuse = this.getFuse() + 1;
        this.setFuse(currentFuse);

        // This runs only on the first step, when the fuse goes from 0 to 1. An entity restored
        // from a tag with a saved fuse of 1 or more never repeats the portal removal.
        if (currentFuse == 1 && !this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            int gunId = PortalGunItem.getGunId(this.getGunItem());
            PortalManager.removeAllPortalsForGun(serverLevel, gunId);
        }

        // Malfunction phase: beeping speeds up and rises in pitch
        if (currentFuse < FUSE_START_EXPLOSION) {
            // The beep interval shrinks with the fuse: fuse 12 gives 9, fuse 60 gives 5, and from
            // fuse 96 on it stays at the floor of 2. Pitch climbs from 0.9 toward 1.8; for
            // example, fuse 50 gives 1.35.
            int interval = Math.max(2, 10 - (currentFuse / 12));
            if (currentFuse % interval == 0) {
                float pitch = 0.9F + ((float) currentFuse / FUSE_START_EXPLOSION) * 0.9F;
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GUN_MALFUNCTION.get(), SoundSource.NEUTRAL, 0.3F, pitch);
            }

            if (this.m_9236_().m_5776_()) {
                // Integer division makes spark bursts step up: 1 per tick for fuse 1–34, 2 for
                // 35–69, and 3 for 70–99.
                int sparkCount = 1 + (currentFuse / 35);
                spawnSparks(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), sparkCount);
            }
        }

        else if (currentFuse == FUSE_START_EXPLOSION) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PORTAL_OPEN.get(), SoundSource.NEUTRAL, 2.5F, 1.4F);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PLASMA_SCORCH.get(), SoundSource.NEUTRAL, 2.5F, 0.9F);
        }

        // Vortex phase: rising orb pulls nearby entities in
        else if (currentFuse > FUSE_START_EXPLOSION && currentFuse < 160) {
            if (currentFuse % 6 == 0) {
                // The pitch rises 0.015 per fuse step. The first beep of this phase, at fuse 102,
                // plays at 0.73, and the last, at fuse 156, plays at 1.54.
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PORTAL_TELEPORT.get(), SoundSource.NEUTRAL, 1.5F, 0.7F + (currentFuse - FUSE_START_EXPLOSION) * 0.015F);
            }

            // Before fuse 115, prog is negative and is clamped to 0, so the orb stays 0.5 above
            // the entity. After that it climbs; at fuse 159, prog ≈ 0.978 and the orb sits about
            // 3.04 above. Vortex particles start only at 115 to match this climb.
            float prog = (currentFuse - 115.0F) / 45.0F;
            double orbY = this.m_20186_() + 0.5D + (Math.max(0, prog) * 2.6D);
            pullEntitiesTowards(new Vec3(this.m_20185_(), orbY, this.m_20189_()), 12.0D, 0.14D);

            if (this.m_9236_().m_5776_() && currentFuse >= 115) {
                spawnVortexParticles(orbY);
            }
        }

        // Funnel phase: stronger pull towards the gun itself
        else if (currentFuse >= 160 && currentFuse < 185) {
            if (currentFuse % 4 == 0) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PORTAL_CLOSE.get(), SoundSource.NEUTRAL, 1.8F, 1.2F + (currentFuse - 160) * 0.03F);
            }
            // Compared with the vortex phase, the pull reaches further (15 instead of 12) and is
            // stronger (0.22 instead of 0.14). It aims 0.2 above the entity's own position instead
            // of at the orb.
            pullEntitiesTowards(this.m_20182_().m_82520_(0, 0.2D, 0), 15.0D, 0.22D);
            if (this.m_9236_().m_5776_()) {
                spawnFunnelParticles();
            }
        }

        else if (currentFuse >= 185 && currentFuse < MAX_FUSE) {
            // The beam sounds play once, on the first fuse step of this phase.
            if (currentFuse == 185) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GUN_FIRE.get(), SoundSource.NEUTRAL, 2.5F, 0.5F);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PLASMA_SCORCH.get(), SoundSource.NEUTRAL, 2.5F, 1.2F);
            }
            if (this.m_9236_().m_5776_()) {
                spawnHyperBeamParticles();
            }
        }

        else if (currentFuse >= MAX_FUSE) {
            // Once the fuse reaches MAX_FUSE, the blast and removal happen on that same step. A
            // tag that restores a fuse above 205 triggers them on the next step.
            if (!this.m_9236_().m_5776_()) {
                explodeSupernova();
            }
            this.m_146870_();
        }
    }

    private void pullEntitiesTowards(Vec3 center, double pullRadius, double strengthFactor) {
        // The box query is only a coarse filter. The distance check then trims targets to a sphere
        // around center, which can sit above this entity. Targets within 0.5 are skipped so a
        // near-zero offset is never normalized.
        AABB area = this.m_20191_().m_82400_(pullRadius);
        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, area);
        for (LivingEntity target : targets) {
            Vec3 toCenter = center.m_82546_(target.m_20182_());
            double dist = toCenter.m_82553_();
            if (dist > 0.5D && dist <= pullRadius) {
                // Strength falls linearly to zero at the radius. For example, with radius 12 and
                // factor 0.14, a target 6 away gains 0.07 of speed toward center on each call.
                double strength = (1.0D - (dist / pullRadius)) * strengthFactor;
                Vec3 pull = toCenter.m_82541_().m_82490_(strength);

                target.m_20256_(target.m_20184_().m_82549_(pull));
                target.f_19812_ = true;
            }
        }
    }


    private void spawnFunnelParticles() {
        // Six sparks start on a ring of radius 0.5 to 2.5 and a height of 0.2 to 2.7 above the
        // entity. Each one is given 20% of its offset as velocity back toward the point 0.2 above
        // the entity, so the sparks drift inward.
        for (int i = 0; i < 6; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double r = 0.5D + (this.f_19796_.m_188500_() * 2.0D);

            double px = this.m_20185_() + Math.cos(angle) * r;
            double py = this.m_20186_() + 0.2D + (this.f_19796_.m_188500_() * 2.5D);
            double pz = this.m_20189_() + Math.sin(angle) * r;

            double vx = (this.m_20185_() - px) * 0.2D;
            double vy = (this.m_20186_() + 0.2D - py) * 0.2D;
            double vz = (this.m_20189_() - pz) * 0.2D;

            this.m_9236_().m_7106_(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), px, py, pz, vx, vy, vz);
        }
    }

    private void spawnHyperBeamParticles() {
        // Fifteen sparks fill a 4-wide, 8-tall column. Each moves outward at half its horizontal
        // offset and upward at 0.4 to 1.0. Each spark also has a 40% chance to add a still
        // shockwave particle at half its offset.
        for (int i = 0; i < 15; i++) {
            double rx = (this.f_19796_.m_188500_() - 0.5D) * 4.0D;
            double ry = this.f_19796_.m_188500_() * 8.0D;
            double rz = (this.f_19796_.m_188500_() - 0.5D) * 4.0D;

            this.m_9236_().m_7106_(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), this.m_20185_() + rx, this.m_20186_() + ry, this.m_20189_() + rz, rx * 0.5D, 0.4D + this.f_19796_.m_188500_() * 0.6D, rz * 0.5D);

            if (this.f_19796_.m_188501_() < 0.4F) {
                this.m_9236_().m_7106_(ModParticles.GREEN_PLASMA_SHOCKWAVE.get(), this.m_20185_() + rx * 0.5D, this.m_20186_() + ry * 0.5D, this.m_20189_() + rz * 0.5D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private void spawnSparks(ParticleOptions particle, int count) {
        for (int i = 0; i < count; i++) {
            // The spread is tight, within ±0.2 horizontally and 0 to 0.3 up. Velocity is twice the
            // offset plus 0.1 upward, so sparks spray out from the entity.
            double rx = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
            double ry = (this.f_19796_.m_188500_()) * 0.3D;
            double rz = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
            this.m_9236_().m_7106_(particle, this.m_20185_() + rx, this.m_20186_() + ry, this.m_20189_() + rz, rx * 2.0D, 0.1D + ry * 2.0D, rz * 2.0D);
        }
    }

    private void spawnVortexParticles(double orbY) {
        float radius = 2.2F;
        int particleCount = 2;

        for (int i = 0; i < particleCount; i++) {
            // Random point on a sphere around the orb, moving tangentially
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            // h stays within ±1.65 (0.5 * 2.2 * 1.5), which is below the 2.2 radius, so the square
            // root gets a positive value and the point lies on the sphere. For example, h=0 gives
            // a ring radius of 2.2.
            double h = (this.f_19796_.m_188500_() - 0.5D) * radius * 1.5D;
            double r = Math.sqrt(Math.max(0, (radius * radius) - (h * h)));
            double px = this.m_20185_() + Math.cos(angle) * r;
            double py = orbY + h;
            double pz = this.m_20189_() + Math.sin(angle) * r;

            // (-sin, cos) is tangent to the ring, giving a swirl at speed 0.3. The 5% inward term
            // keeps particles from flying straight off.
            double vx = -Math.sin(angle) * 0.3D - (px - this.m_20185_()) * 0.05D;
            double vy = 0.02D;
            double vz = Math.cos(angle) * 0.3D - (pz - this.m_20189_()) * 0.05D;
            this.m_9236_().m_7106_(ModParticles.GREEN_VORTEX_BEAM.get(), px, py, pz, vx, vy, vz);
            if (this.f_19796_.m_188501_() < 0.3F) this.m_9236_().m_7106_(ModParticles.GREEN_PLASMA_SHOCKWAVE.get(), px, py, pz, 0.0D, 0.0D, 0.0D);
            if (this.f_19796_.m_188501_() < 0.2F) this.m_9236_().m_7106_(ModParticles.FLUID_EVAPORATION.get(), px, py, pz, 0.0D, 0.1D, 0.0D);
        }
    }

    private void explodeSupernova() {
        Vec3 center = this.m_20182_().m_82520_(0, 0.5D, 0);
        double blastRadius = 8.5D;

        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.6F);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PLASMA_SCORCH.get(), SoundSource.BLOCKS, 4.0F, 0.5F);

        final long whistleDurationMs = 5660;
        final int slownessTicks = 114;

        // Players looking at the blast get the long flash; others nearby a short one
        for (ServerPlayer player : this.m_9236_().m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(64.0D))) {
            Vec3 toCenter = center.m_82546_(player.m_146892_()).m_82541_();
            Vec3 look = player.m_20154_().m_82541_();
            double dot = look.m_82526_(toCenter);
            boolean hasLineOfSight = player.m_142582_(this);
            if (hasLineOfSight && dot > 0.25D) {
                ModMessages.sendToPlayer(new S2CTeleportOverlayPacket(S2CTeleportOverlayPacket.COLOR_WHITE_FLASH, whistleDurationMs), player);
                player.m_6330_(ModSounds.EXPLOSION_WISTLE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slownessTicks, 3, false, false, true));
            } else if (player.m_20182_().m_82554_(center) <= 20.0D) {
                ModMessages.sendToPlayer(new S2CTeleportOverlayPacket(S2CTeleportOverlayPacket.COLOR_WHITE_FLASH, 800), player);
            }
        }

        AABB damageArea = this.m_20191_().m_82400_(blastRadius);
        List<LivingEntity> victims = this.m_9236_().m_45976_(LivingEntity.class, damageArea);
        DamageSource damageSource = this.m_269291_().m_269036_(this, null);

        for (LivingEntity victim : victims) {
            double dist = victim.m_20182_().m_82554_(center);
            if (dist <= blastRadius) {
                // Damage is 70 at the center, 40 at distance 4.25, and 10 at the 8.5 edge.
                // Knockback points away from the center and shrinks from 2.5 to 0 on the same
                // linear scale.
                float damage = (float) ((1.0D - (dist / blastRadius)) * 60.0D + 10.0D);
                victim.m_6469_(damageSource, damage);
                Vec3 knockback = victim.m_20182_().m_82546_(center).m_82541_().m_82490_((1.0D - (dist / blastRadius)) * 2.5D);
                victim.m_20256_(victim.m_20184_().m_82549_(knockback));
                victim.f_19812_ = true;
            }
        }

        // The level explosion comes after the custom damage and knockback, so victims in range are
        // hit by both.
        this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 4.5F, Level.ExplosionInteraction.MOB);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each key is applied only when present, so a partial tag keeps the m_8097_ defaults for
        // whichever field is missing.
        if (tag.m_128441_("Fuse")) this.setFuse(tag.m_128451_("Fuse"));
        if (tag.m_128441_("GunItem")) this.setGunItem(ItemStack.m_41712_(tag.m_128469_("GunItem")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuse", this.getFuse());
        tag.m_128365_("GunItem", this.getGunItem().m_41739_(new CompoundTag()));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Spawning goes through Forge's NetworkHooks so that clients build this entity type with
        // its synched fuse and gun stack.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
