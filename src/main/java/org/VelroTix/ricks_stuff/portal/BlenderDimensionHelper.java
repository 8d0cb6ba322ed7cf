/*
 * Applies a portal's shredding effect. Items fed in are recorded on the portal with addItemGrind
 * and replaced by a burst of item particles. Other entities are pulled onto the portal and hit
 * with a custom damage type, with sounds and a blood particle burst. Both bursts use the same
 * geometry: a frame built around the portal normal from PortalTeleportEngine, spawn points
 * scattered over a disc on the portal face, and velocities spread in a cone around the normal.
 * isBlenderDimension separately decides from a free-form name whether a destination counts as this
 * dimension.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.Locale;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;

public class BlenderDimensionHelper {

    /**
     * Registry key for the mod's own damage type, which getDamageSource resolves against each
     * level's registry.
     */
    public static final ResourceKey<DamageType> BLENDER_DAMAGE_TYPE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("ricks_stuff", "blender_dimension"));

    public static boolean isBlenderDimension(String dimensionStr) {
        if (dimensionStr == null || dimensionStr.trim().isEmpty()) {
            return false;
        }
        // Case, spaces and hyphens are normalized and any namespace before the first colon is
        // dropped, so "ricks_stuff:Blender-Dimension" becomes "blender_dimension".
        String clean = dimensionStr.trim().toLowerCase(Locale.ROOT).replace(" ", "_").replace("-", "_");
        if (clean.contains(":")) {
            clean = clean.substring(clean.indexOf(":") + 1);
        }

        // The final contains tests accept any normalized name holding "blender", such as
        // "my_blender_world", as well as names holding the non-Latin literal.
        return clean.equals("blenders_dimension") ||
               clean.equals("blender_dimension") ||
               clean.equals("blender") ||
               clean.equals("blenders") ||
               clean.equals("dimension_of_blenders") ||
               clean.equals("dimension_blenders") ||
               clean.contains("blender") ||
               clean.contains("блендер");
    }

    public static DamageSource getDamageSource(Level level) {
        // If the damage type cannot be resolved in this level, any exception falls back to the
        // source from m_269111_().m_287172_(), so callers always receive a damage source.
        try {
            return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(BLENDER_DAMAGE_TYPE));
        } catch (Exception e) {
            return level.m_269111_().m_287172_();
        }
    }

    public static void shredEntity(PortalEntity portal, Entity entity) {
        if (entity == null || entity.m_213877_()) return;

        // Nothing happens unless the portal's level is a ServerLevel, so sounds, particles and
        // damage are produced only on the server.
        if (!(portal.m_9236_() instanceof ServerLevel serverLevel)) return;

        RandomSource random = serverLevel.m_213780_();

        if (entity instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.m_32055_();
            // An empty stack is neither recorded nor turned into particles, but the sounds still
            // play and the item entity is still discarded.
            if (!stack.m_41619_()) {
                portal.addItemGrind(stack);
                spawnItemShredEruption(serverLevel, portal, stack, random);
            }
            serverLevel.m_6263_(null, portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                    SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 0.8f, 0.9f + random.m_188501_() * 0.2f);

            serverLevel.m_6263_(null, portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                    ModSounds.BLENDER_GRIND.get(),
                    SoundSource.PLAYERS, 0.85f, 0.95f + random.m_188501_() * 0.1f);
            itemEntity.m_146870_();
            return;
        }

        // The entity is centred on the portal's x and z and lowered by 0.3 of m_20206_, so a value
        // of 1.8 puts it 0.54 below the portal's y.
        entity.m_6034_(portal.m_20185_(), portal.m_20186_() - entity.m_20206_() * 0.3, portal.m_20189_());
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;

        serverLevel.m_6263_(null, portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                ModSounds.BLENDER_GRIND.get(),
                SoundSource.PLAYERS, 0.75f, 0.95f + random.m_188501_() * 0.1f);

        serverLevel.m_6263_(null, portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                ModSounds.MEAT_SQUELCH.get(),
                SoundSource.PLAYERS, 0.7f, 0.85f + random.m_188501_() * 0.2f);

        serverLevel.m_6263_(null, portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                ModSounds.BLOOD_SPLASH.get(),
                SoundSource.PLAYERS, 0.65f, 1.0f);

        // Full intensity here; spawnBloodEruption multiplies its droplet and vapor counts by this
        // factor.
        spawnBloodEruption(serverLevel, portal, 1.0f, random);
        portal.triggerBlenderEruption(50);

        DamageSource ds = getDamageSource(serverLevel);
        // The 10000 damage is far above ordinary health values; the check below handles any entity
        // that m_6084_ still reports afterwards.
        entity.m_6469_(ds, 10000.0f);

        if (entity.m_6084_()) {
            // Players for whom m_7500_ holds take a further 19 damage instead of the m_6074_ call
            // used for every other surviving entity.
            if (entity instanceof Player player && player.m_7500_()) {
                player.m_6469_(ds, 19.0f);
            } else {
                entity.m_6074_();
            }
        }
    }

    public static void spawnItemShredEruption(ServerLevel level, PortalEntity portal, ItemStack stack, RandomSource random) {
        Vec3 normal = PortalTeleportEngine.getPortalNormal(portal.getOrientation(), portal.m_146908_()).m_82541_();
        double cx = portal.m_20185_();
        double cy = portal.m_20186_();
        double cz = portal.m_20189_();
        float scale = portal.getScale();
        boolean isWall = portal.getOrientation() == 0;

        // A guide nearly parallel to the normal would make the cross product close to zero, so
        // once the normal's y magnitude reaches 0.95 the x axis is used instead. Tangent and
        // bitangent then form, with the normal, a frame for the portal face.
        Vec3 upGuide = Math.abs(normal.f_82480_) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 tangent = normal.m_82537_(upGuide).m_82541_();
        Vec3 bitangent = normal.m_82537_(tangent).m_82541_();

        int particleCount = 45 + random.m_188503_(25);

        ItemParticleOption itemParticle = new ItemParticleOption(ParticleTypes.f_123752_, stack);

        for (int i = 0; i < particleCount; i++) {
            double discTheta = random.m_188500_() * Math.PI * 2.0;
            // Taking the square root of the draw spreads points evenly over the disc's area
            // instead of crowding the centre; a draw of 0.25 gives half of the 0.4 × scale radius.
            double discR = Math.sqrt(random.m_188500_()) * 0.4 * scale;

            // The 0.08 offset along the normal starts each particle just in front of the portal
            // face.
            double px = cx + tangent.f_82479_ * discR * Math.cos(discTheta) + bitangent.f_82479_ * discR * Math.sin(discTheta) + normal.f_82479_ * 0.08;
            double py = cy + tangent.f_82480_ * discR * Math.cos(discTheta) + bitangent.f_82480_ * discR * Math.sin(discTheta) + normal.f_82480_ * 0.08;
            double pz = cz + tangent.f_82481_ * discR * Math.cos(discTheta) + bitangent.f_82481_ * discR * Math.sin(discTheta) + normal.f_82481_ * 0.08;

            double theta = random.m_188500_() * Math.PI * 2.0;
            // Raising the draw to the power 0.7 enlarges small values and pushes angles toward the
            // 1.1 radian edge: a draw of 0.5 becomes about 0.62, so phi is about 0.68 radians from
            // the normal.
            double phi = Math.pow(random.m_188500_(), 0.7) * 1.1;
            double speed = (0.4 + random.m_188500_() * 0.85) * scale;

            double dirNorm = Math.cos(phi);
            double dirRad = Math.sin(phi);

            // Velocity combines the normal, weighted by cos(phi), with a sideways direction at
            // angle theta, weighted by sin(phi), so its length before the speed factor is one.
            double vx = (normal.f_82479_ * dirNorm + (tangent.f_82479_ * Math.cos(theta) + bitangent.f_82479_ * Math.sin(theta)) * dirRad) * speed;
            double vy = (normal.f_82480_ * dirNorm + (tangent.f_82480_ * Math.cos(theta) + bitangent.f_82480_ * Math.sin(theta)) * dirRad) * speed;
            double vz = (normal.f_82481_ * dirNorm + (tangent.f_82481_ * Math.cos(theta) + bitangent.f_82481_ * Math.sin(theta)) * dirRad) * speed;

            // Orientation 0 is treated as a wall, and its particles get an extra upward kick so
            // the burst arcs upward.
            if (isWall) vy += (0.05 + random.m_188500_() * 0.12) * scale;

            level.m_8767_(itemParticle, px, py, pz, 0, vx, vy, vz, 1.0);
        }
    }

    public static void spawnBloodEruption(ServerLevel level, PortalEntity portal, float intensity, RandomSource random) {
        Vec3 normal = PortalTeleportEngine.getPortalNormal(portal.getOrientation(), portal.m_146908_()).m_82541_();
        double cx = portal.m_20185_();
        double cy = portal.m_20186_();
        double cz = portal.m_20189_();
        float scale = portal.getScale();
        boolean isWall = portal.getOrientation() == 0;

        Vec3 upGuide = Math.abs(normal.f_82480_) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 tangent = normal.m_82537_(upGuide).m_82541_();
        Vec3 bitangent = normal.m_82537_(tangent).m_82541_();

        // Counts are scaled and then truncated to int, so intensity 0.5 with a base draw of 61
        // gives 30 droplets.
        int dropletCount = (int) ((55 + random.m_188503_(30)) * intensity);
        int vaporCount = (int) ((10 + random.m_188503_(6)) * intensity);

        for (int i = 0; i < dropletCount; i++) {
            double discTheta = random.m_188500_() * Math.PI * 2.0;
            double discR = Math.sqrt(random.m_188500_()) * 0.45 * scale;

            double px = cx + tangent.f_82479_ * discR * Math.cos(discTheta) + bitangent.f_82479_ * discR * Math.sin(discTheta) + normal.f_82479_ * 0.08;
            double py = cy + tangent.f_82480_ * discR * Math.cos(discTheta) + bitangent.f_82480_ * discR * Math.sin(discTheta) + normal.f_82480_ * 0.08;
            double pz = cz + tangent.f_82481_ * discR * Math.cos(discTheta) + bitangent.f_82481_ * discR * Math.sin(discTheta) + normal.f_82481_ * 0.08;

            double theta = random.m_188500_() * Math.PI * 2.0;
            double phi = Math.pow(random.m_188500_(), 0.7) * 1.15;
            double speed = (0.45 + random.m_188500_() * 1.15) * scale;

            double dirNorm = Math.cos(phi);
            double dirRad = Math.sin(phi);

            double vx = (normal.f_82479_ * dirNorm + (tangent.f_82479_ * Math.cos(theta) + bitangent.f_82479_ * Math.sin(theta)) * dirRad) * speed;
            double vy = (normal.f_82480_ * dirNorm + (tangent.f_82480_ * Math.cos(theta) + bitangent.f_82480_ * Math.sin(theta)) * dirRad) * speed;
            double vz = (normal.f_82481_ * dirNorm + (tangent.f_82481_ * Math.cos(theta) + bitangent.f_82481_ * Math.sin(theta)) * dirRad) * speed;

            if (isWall) vy += (0.06 + random.m_188500_() * 0.12) * scale;

            level.m_8767_(ModParticles.BLOOD_DROPLET.get(), px, py, pz, 0, vx, vy, vz, 1.0);
        }

        for (int i = 0; i < vaporCount; i++) {
            double theta = random.m_188500_() * Math.PI * 2.0;
            // Vapor uses an evenly drawn cone of at most 0.85 radians and far lower speeds than
            // the droplets, plus a constant 0.02 upward drift in vy.
            double phi = random.m_188500_() * 0.85;
            double speed = (0.08 + random.m_188500_() * 0.18) * scale;

            double vx = (normal.f_82479_ * Math.cos(phi) + (tangent.f_82479_ * Math.cos(theta) + bitangent.f_82479_ * Math.sin(theta)) * Math.sin(phi)) * speed;
            double vy = (normal.f_82480_ * Math.cos(phi) + (tangent.f_82480_ * Math.cos(theta) + bitangent.f_82480_ * Math.sin(theta)) * Math.sin(phi)) * speed + 0.02;
            double vz = (normal.f_82481_ * Math.cos(phi) + (tangent.f_82481_ * Math.cos(theta) + bitangent.f_82481_ * Math.sin(theta)) * Math.sin(phi)) * speed;

            // Vapor starts from a square patch reaching 0.2 × scale each way from the centre, 0.1
            // out along the normal, not from the disc used for droplets.
            level.m_8767_(ModParticles.BLOOD_VAPOR.get(), 
                    cx + (random.m_188500_() - 0.5) * 0.4 * scale + normal.f_82479_ * 0.1, 
                    cy + (random.m_188500_() - 0.5) * 0.4 * scale + normal.f_82480_ * 0.1, 
                    cz + (random.m_188500_() - 0.5) * 0.4 * scale + normal.f_82481_ * 0.1, 
                    0, vx, vy, vz, 1.0);
        }

        // A single shockwave particle marks the centre, 0.06 in front of the face, with no
        // velocity.
        level.m_8767_(ModParticles.BLOOD_SHOCKWAVE.get(),
                cx + normal.f_82479_ * 0.06, cy + normal.f_82480_ * 0.06, cz + normal.f_82481_ * 0.06,
                1, 0, 0, 0, 0);
    }
}
