// Stand-in for Mojang's VertexConsumer: the chained vertex calls; the matrix forms transform with joml.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Chained vertex setters; defaults divide 0–255 colours by 255 or transform positions and normals
 * by a joml matrix.
 */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_85950_(float r, float g, float b, float a);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_86008_(int overlay);
    VertexConsumer m_85969_(int light);
    VertexConsumer m_5601_(float nx, float ny, float nz);
    void m_5752_();

    default VertexConsumer m_6122_(int r, int g, int b, int a) {
        return m_85950_(r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F);
    }

    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x, v.y, v.z);
    }

    default VertexConsumer m_252939_(Matrix3f normal, float nx, float ny, float nz) {
        Vector3f n = normal.transform(new Vector3f(nx, ny, nz));
        return m_5601_(n.x, n.y, n.z);
    }
}
