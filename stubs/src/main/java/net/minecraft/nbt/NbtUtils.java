// Stand-in for Minecraft's NbtUtils: a GameProfile to and from NBT ("Id" as int[4], "Name").
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    /**
     * Profile properties are left out here, unlike Minecraft, which also writes them under
     * "Properties".
     */
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.m_128359_("Name", profile.getName());
        if (profile.getId() != null) tag.m_128362_("Id", profile.getId());
        return tag;
    }

    public static GameProfile m_129228_(CompoundTag tag) {
        String name = tag.m_128425_("Name", Tag.TAG_STRING) ? tag.m_128461_("Name") : null;
        UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : null;
        if (name == null && id == null) return null;
        return new GameProfile(id, name);
    }
}
