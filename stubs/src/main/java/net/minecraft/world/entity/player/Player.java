// Stand-in for Minecraft's Player: the living entity a person plays.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>(0.6F, 1.8F);

    protected Player(Level level) { super(TYPE, level); }
}
