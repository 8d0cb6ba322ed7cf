// Stand-in for Minecraft's Camera: only the eye position.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() { return position; }

    protected void m_90584_(double x, double y, double z) { this.position = new Vec3(x, y, z); }
}
