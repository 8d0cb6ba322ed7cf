package org.VelroTix.ricks_stuff;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

// A plain mob for the tests: the stand-in has no vanilla mobs, and the mod names none
class TestMob extends LivingEntity {
    /**
     * The type is 0.6 wide and 1.95 tall and is built with the id "zombie".
     */
    static final EntityType<TestMob> TYPE = EntityType.Builder.<TestMob>m_20704_(TestMob::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20712_("zombie");

    TestMob(EntityType<TestMob> type, Level level) {
        super(type, level);
    }
}
