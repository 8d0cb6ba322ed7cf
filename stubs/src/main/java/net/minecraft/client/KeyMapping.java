// Stand-in for Minecraft's KeyMapping (with Forge's conflict context): a named key binding that counts clicks and holds its down state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.context = context;
        this.key = type.m_84895_(keyCode);
        ALL.add(this);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public InputConstants.Key getKey() { return key; }

    public boolean m_90857_() { return down && context.isActive(); }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keysym, int scancode) {
        return keysym == -1 ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scancode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
    }

    public boolean m_90830_(int button) { return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button; }

    /** A press of the key: the first mapping bound to it whose context is live counts a click (bindings sharing a key conflict). */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key) && m.context.isActive()) { m.clickCount++; return; }
        }
    }

    /** The key went down or up: every mapping bound to it follows. */
    public static void m_90837_(InputConstants.Key key, boolean held) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.down = held;
        }
    }

    /** Host: releases every key and forgets pending clicks. */
    public static void m_90854_() {
        for (KeyMapping m : ALL) { m.down = false; m.clickCount = 0; }
    }
}
