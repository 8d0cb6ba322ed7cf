/*
 * A liquid block that keeps its parent's liquid behaviour and adds two things. For any
 * LivingEntity passed to m_7892_, it writes that entity's own m_6062_ value into m_20301_. On
 * m_214162_ it runs the same static particle and sound routine as RealAcidBlock, so both acid
 * blocks show identical surface effects.
 */
package org.VelroTix.ricks_stuff.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

public class FakeAcidBlock extends LiquidBlock {

    public FakeAcidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The parent runs first, so the value written below comes after anything the parent
        // changed on this call.
        super.m_7892_(state, level, pos, entity);
        // Не даём задохнуться: восстанавливаем полный запас воздуха
        if (entity instanceof LivingEntity) {
            LivingEntity livingEntity = (LivingEntity) entity;
            livingEntity.m_20301_(livingEntity.m_6062_());
        }
    }
    
    // Переопределяем метод для рендера частиц
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        // The shared helper draws from the RandomSource passed in, so spawn chances match
        // RealAcidBlock exactly.
        RealAcidBlock.renderAcidParticles(level, pos, random);
    }
}
