/*
 * A liquid block that harms what enters it and provides the acid particle and sound routine that
 * FakeAcidBlock also calls. On the server, an item entity whose item fails m_41475_ is removed
 * with a sound. A living entity gets m_6469_ with the acid source and 4.0, plus two timed effects.
 * On a one-in-ten roll, each armor piece that fails m_41475_ also gets m_41622_ with amount 2.
 * getAcidDamageSource looks up ricks_stuff:acid in the level's damage type registry and otherwise
 * falls back to a built-in source. renderAcidParticles only acts when the position above passes
 * m_60795_.
 */
package org.VelroTix.ricks_stuff.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

import org.VelroTix.ricks_stuff.init.ModParticles;

public class RealAcidBlock extends LiquidBlock {

    public RealAcidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        
        if (!level.f_46443_) { // Только на сервере
            if (entity instanceof ItemEntity) {
                ItemEntity itemEntity = (ItemEntity) entity;
                ItemStack stack = itemEntity.m_32055_();
                
                // Огнестойкие предметы не растворяются
                if (!stack.m_41720_().m_41475_()) {
                    // The pitch is 2.0 plus the difference of two m_188501_ draws times 0.4; for
                    // draws in 0 to 1 it spans 1.6 to 2.4, centred on 2.0.
                    level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6F, 
                                 2.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.4F);
                    // The whole item entity is removed, whatever its stack count.
                    entity.m_146870_();
                }
            } 
            else if (entity instanceof LivingEntity) {
                LivingEntity livingEntity = (LivingEntity) entity;
                
                // Урон кислотой и эффекты
                DamageSource acidDamage = getAcidDamageSource(level);
                livingEntity.m_6469_(acidDamage, 4.0F);
                
                // Durations are 80 and 40 with amplifier 1; the last three constructor flags are
                // false, false, true.
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1, false, false, true));
                livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false, true));
                
                // Есть шанс повредить броню (10%)
                if (level.f_46441_.m_188503_(10) == 0) {
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                            ItemStack armorStack = livingEntity.m_6844_(slot);
                            // Empty slots and items passing m_41475_ are skipped, the same rule
                            // used for dropped items.
                            if (!armorStack.m_41619_() && !armorStack.m_41720_().m_41475_()) {
                                // The lambda receives the wearer and calls m_21166_ with the slot
                                // currently being processed.
                                armorStack.m_41622_(2, livingEntity, (wearer) -> wearer.m_21166_(slot));
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Тип урона "ricks_stuff:acid" из реестра, если его нет - запасной источник урона
    public static DamageSource getAcidDamageSource(Level level) {
        // Any exception during the lookup is swallowed and leads to the same fallback as a missing
        // entry, so this method does not throw from the lookup.
        try {
            var damageTypeRegistry = level.m_9598_().m_175515_(Registries.f_268580_);
            var resourceKey = ResourceKey.m_135785_(
                Registries.f_268580_, 
                new ResourceLocation("ricks_stuff", "acid")
            );
            var holder = damageTypeRegistry.m_203636_(resourceKey);
            
            if (holder.isPresent()) {
                return new DamageSource(holder.get());
            }
        } catch (Exception e) {
        }
        
        // This is the fallback when the key is absent or the lookup failed.
        return level.m_269111_().m_269233_();
    }
    
    // Переопределяем метод для рендера частиц
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        renderAcidParticles(level, pos, random);
    }
    
    // Метод для рендера частиц кислоты
    public static void renderAcidParticles(Level level, BlockPos pos, RandomSource random) {
        // Частицы только над поверхностью
        BlockPos abovePos = pos.m_7494_();
        // Nothing spawns or sounds unless the position above passes m_60795_.
        if (level.m_8055_(abovePos).m_60795_()) {
            // Пары кислоты (меньше частиц)
            if (random.m_188503_(3) == 0) {
                // x and z add a draw to the block's corner coordinates, scattering the point
                // across the top face.
                double x = pos.m_123341_() + random.m_188500_();
                double y = pos.m_123342_() + 0.95; // Ниже, возле самого блока
                double z = pos.m_123343_() + random.m_188500_();
                
                // Медленное движение вверх, без сильного разлета
                level.m_7106_(ModParticles.ACID_VAPOR.get(), x, y, z, 
                             (random.m_188500_() - 0.5) * 0.02, 
                             0.03 + random.m_188500_() * 0.03, 
                             (random.m_188500_() - 0.5) * 0.02);
            }
            
            // Пузырьки (мало)
            if (random.m_188503_(4) == 0) {
                double x = pos.m_123341_() + random.m_188500_();
                double y = pos.m_123342_() + 0.92; // Еще ниже после паров
                double z = pos.m_123343_() + random.m_188500_();
                
                // Медленное движение вверх
                level.m_7106_(ModParticles.ACID_BUBBLE.get(), x, y, z, 
                             0, 
                             0.02, 
                             0);
            }
            
            // Капли (мало)
            if (random.m_188503_(7) == 0) {
                double x = pos.m_123341_() + random.m_188500_();
                double y = pos.m_123342_() + 0.95; // Вторая высота для капель
                double z = pos.m_123343_() + random.m_188500_();
                
                // Капли движутся быстрее
                level.m_7106_(ModParticles.GREEN_FLUID_DROPLET.get(), x, y, z, 
                             (random.m_188500_() - 0.5) * 0.04, 
                             0.08 + random.m_188500_() * 0.05, 
                             (random.m_188500_() - 0.5) * 0.04);
            }
            
            // Редкий звук поверхности
            if (random.m_188503_(80) == 0) {
                // The sound is placed at the block centre, with volume 0.25 to 0.45 and pitch 1.4
                // to 1.8 for draws in 0 to 1.
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 
                             SoundEvents.f_12030_, SoundSource.BLOCKS, 
                             0.25F + random.m_188501_() * 0.2F, 
                             1.4F + random.m_188501_() * 0.4F, false);
            }
            
            // Второй звук (реже всего)
            if (random.m_188503_(150) == 0) {
                // The rarer sound is slightly louder (0.35 to 0.55) and has a narrower pitch range
                // (1.5 to 1.8).
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 
                             SoundEvents.f_12032_, SoundSource.BLOCKS, 
                             0.35F + random.m_188501_() * 0.2F, 
                             1.5F + random.m_188501_() * 0.3F, false);
            }
        }
    }
    
}
