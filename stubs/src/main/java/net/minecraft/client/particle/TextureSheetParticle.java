// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one sprite quad of quadSize; drawing does nothing here.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.2F;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void m_108337_(TextureAtlasSprite sprite) { this.f_108321_ = sprite; }

    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) m_108337_(sprites.m_5819_(f_107224_, f_107225_));
    }

    protected float m_5970_() { return f_108321_ == null ? 0.0F : f_108321_.m_118409_(); }
    protected float m_5952_() { return f_108321_ == null ? 1.0F : f_108321_.m_118410_(); }
    protected float m_5951_() { return f_108321_ == null ? 0.0F : f_108321_.m_118411_(); }
    protected float m_5950_() { return f_108321_ == null ? 1.0F : f_108321_.m_118412_(); }

    /**
     * Writes no vertices here, unlike Minecraft, which emits one camera-facing quad sized by
     * quadSize.
     */
    @Override public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) { }
}
