// Stand-in for Minecraft's PrimedTnt: lit TNT that falls and explodes when its fuse runs out.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

/**
 * The owner argument is ignored here, unlike Minecraft, which stores it as the TNT's owner.
 */
public class PrimedTnt extends Entity {
    private static final EntityType<PrimedTnt> TYPE = EntityType.Builder.<PrimedTnt>m_20704_(PrimedTnt::new, MobCategory.MISC).m_20699_(0.98F, 0.98F).m_20712_("tnt");
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(TYPE, level);
        m_6034_(x, y, z);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        m_20334_(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        this.f_19854_ = x; this.f_19855_ = y; this.f_19856_ = z;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_20096_()) m_20256_(m_20184_().m_82542_(0.7, -0.5, 0.7));
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) m_9236_().m_254849_(this, m_20185_(), m_20186_() + 0.0625, m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
        }
    }
}
