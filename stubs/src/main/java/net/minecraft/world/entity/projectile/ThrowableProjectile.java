// Stand-in for Minecraft's ThrowableProjectile: flies by its motion with drag and gravity; what its path meets first (posted as Forge's ProjectileImpactEvent) is hit.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected float m_7139_() { return 0.03F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = hitOnMoveVector();
        // Portal and end gateway blocks are not special-cased before the hit, and no inside-block
        // check follows it as in Minecraft's tick.
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) m_6532_(hit);
        Vec3 v = m_20184_();
        double nx = m_20185_() + v.f_82479_, ny = m_20186_() + v.f_82480_, nz = m_20189_() + v.f_82481_;
        updateRotation(v);
        // No bubble particles appear in water, unlike Minecraft.
        v = v.m_82490_(m_20069_() ? 0.8 : 0.99);
        if (!m_20068_()) v = v.m_82520_(0.0, -m_7139_(), 0.0);
        m_20256_(v);
        m_6034_(nx, ny, nz);
    }

    private void updateRotation(Vec3 v) {
        double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (v.m_82556_() < 1.0E-7) return;
        // Angles are set outright; Minecraft eases them a fifth of the way toward the new heading
        // each tick.
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180.0 / Math.PI)));
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0 / Math.PI)));
    }

    /** Blocks along this tick's path first, then the nearest hittable entity before that point. */
    private HitResult hitOnMoveVector() {
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult result = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (result.m_6662_() != HitResult.Type.MISS) to = result.m_82450_();
        AABB area = m_20191_().m_82369_(motion).m_82400_(1.0);
        List<Entity> candidates = m_9236_().m_6249_(this, area, this::m_5603_);
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : candidates) {
            Vec3 at = e.m_20191_().m_82400_(0.3).m_82371_(from, to).orElse(null);
            if (at == null) continue;
            double d = from.m_82557_(at);
            if (d < bestDist) { bestDist = d; best = new EntityHitResult(e, at); }
        }
        return best != null ? best : result;
    }
}
