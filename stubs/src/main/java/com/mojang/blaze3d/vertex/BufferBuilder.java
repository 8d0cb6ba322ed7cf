// Stand-in for Mojang's BufferBuilder: accepts vertices and only counts them; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    public BufferBuilder(int capacity) { }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { vertices = 0; }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_86008_(int overlay) { return this; }
    @Override public VertexConsumer m_85969_(int light) { return this; }
    @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }
    @Override public void m_5752_() { vertices++; }

    /** Host: vertices ended since the last begin. */
    public int hostVertexCount() { return vertices; }
}
