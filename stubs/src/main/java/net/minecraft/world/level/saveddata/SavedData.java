// Stand-in for Minecraft's SavedData: named world data that saves itself to NBT; marking it dirty asks for nothing here (no disk).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { }
}
