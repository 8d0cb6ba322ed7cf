// Stand-in for Minecraft's Abilities: what a player may do (build instantly in creative, fly).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
}
