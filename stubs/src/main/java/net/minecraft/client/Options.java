// Stand-in for Minecraft's Options: the movement keys, the hide-GUI flag and the camera view.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * Nothing is read from an options file, so the keys and camera view always start at these
 * defaults.
 */
public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92085_ = key("key.forward", 87);
    public final KeyMapping f_92086_ = key("key.left", 65);
    public final KeyMapping f_92087_ = key("key.back", 83);
    public final KeyMapping f_92088_ = key("key.right", 68);
    public final KeyMapping f_92089_ = key("key.jump", 32);
    public final KeyMapping f_92090_ = key("key.sneak", 340);
    public final KeyMapping f_92091_ = key("key.sprint", 341);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, int keyCode) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, keyCode, "key.categories.movement");
    }

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { this.cameraType = type; }
}
