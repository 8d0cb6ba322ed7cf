/*
 * Loads a two-part mesh, body then dome, from one resource into static arrays and draws either
 * part on demand into a caller's VertexConsumer. The header's second and third little-endian ints
 * give the body and dome quad counts, and the body's floats are followed directly by the dome's.
 * renderBody and renderDome each call ensureLoaded, pick their array, and hand it to renderBuffer,
 * which emits eight-float vertices with the current pose. The parts share one load, so neither can
 * be drawn unless the whole file was read.
 */
package org.VelroTix.ricks_stuff.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Space Cruiser model loaded from binary mesh format.
 * The body and dome are stored as separate lists of pre-baked quads.
 */
public class SpaceCruiserModel {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final ResourceLocation TEXTURE = new ResourceLocation("ricks_stuff", "textures/entity/space_cruiser/space_cruiser.png");
    private static final String MESH_PATH = "/assets/ricks_stuff/models/entity/space_cruiser.mesh";

    /**
     * Set only after both arrays were filled, so a truncated dome block leaves nothing drawable,
     * even if the body was read.
     */
    private static boolean loaded = false;
    private static float[] bodyVertices;
    private static float[] domeVertices;
    /**
     * Four vertices per quad, eight floats each, giving array lengths of count * 8.
     */
    private static int bodyVertexCount = 0;
    private static int domeVertexCount = 0;

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // A missing resource gives null rather than an exception; the error is logged and loaded
        // stays false.
        try (InputStream is = SpaceCruiserModel.class.getResourceAsStream(MESH_PATH)) {
            if (is == null) {
                LOGGER.error("Failed to find space cruiser mesh resource: {}", MESH_PATH);
                return;
            }

            try (BufferedInputStream bis = new BufferedInputStream(is);
                 DataInputStream dis = new DataInputStream(bis)) {

                byte[] magic = new byte[4];
                dis.readFully(magic);
                // The tag must match exactly; otherwise the method returns before reading the
                // header.
                if (magic[0] != 'S' || magic[1] != 'H' || magic[2] != 'I' || magic[3] != 'P') {
                    LOGGER.error("Invalid magic header in space cruiser mesh!");
                    return;
                }

                byte[] headerBytes = new byte[12];
                dis.readFully(headerBytes);
                ByteBuffer headerBuf = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
                // first header field (version) is not used
                headerBuf.getInt();
                // Unlike the single-part meshes, the second and third header ints here are both
                // quad counts.
                int bodyQuads = headerBuf.getInt();
                int domeQuads = headerBuf.getInt();

                bodyVertexCount = bodyQuads * 4;
                domeVertexCount = domeQuads * 4;

                // 8 floats per vertex: position, normal, uv
                int bodyFloats = bodyVertexCount * 8;
                int domeFloats = domeVertexCount * 8;

                // Example: 6 body quads give 24 vertices, 192 floats and 768 bytes. With 2 dome
                // quads, the next 256 bytes are dome data, making the file 16 + 768 + 256 = 1040
                // bytes.
                byte[] bodyData = new byte[bodyFloats * 4];
                dis.readFully(bodyData);
                ByteBuffer bodyBuf = ByteBuffer.wrap(bodyData).order(ByteOrder.LITTLE_ENDIAN);
                bodyVertices = new float[bodyFloats];
                bodyBuf.asFloatBuffer().get(bodyVertices);

                // This read must come after the body read, since the dome floats start exactly
                // where the body block ends.
                byte[] domeData = new byte[domeFloats * 4];
                dis.readFully(domeData);
                ByteBuffer domeBuf = ByteBuffer.wrap(domeData).order(ByteOrder.LITTLE_ENDIAN);
                // A dome count of zero gives an empty array, so renderDome draws nothing but the
                // load still succeeds.
                domeVertices = new float[domeFloats];
                domeBuf.asFloatBuffer().get(domeVertices);

                loaded = true;
                LOGGER.info("Loaded Space Cruiser model: {} body quads, {} dome quads", bodyQuads, domeQuads);
            }
        } catch (Exception e) {
            // This also catches short files and negative counts, leaving loaded false so the next
            // render call retries.
            LOGGER.error("Failed to load space cruiser mesh", e);
        }
    }

    public void renderBody(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                          float r, float g, float b, float a) {
        ensureLoaded();
        // After a successful load both arrays are non-null; this check matters only if a load
        // never completed.
        if (!loaded || bodyVertices == null) return;

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // The matrices are read from the current pose before the shared loop, so the body is drawn
        // under whatever transform the caller has pushed.
        renderBuffer(bodyVertices, bodyVertexCount, pose, normal, buffer, packedLight, packedOverlay, r, g, b, a);
    }

    public void renderDome(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                          float r, float g, float b, float a) {
        ensureLoaded();
        if (!loaded || domeVertices == null) return;

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Same path as the body, but with the dome array and count, so both parts can be drawn
        // with different colour, alpha or buffer.
        renderBuffer(domeVertices, domeVertexCount, pose, normal, buffer, packedLight, packedOverlay, r, g, b, a);
    }

    private void renderBuffer(float[] vertices, int vertexCount, Matrix4f pose, Matrix3f normal, VertexConsumer buffer,
                             int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // vertexCount bounds the loop, so it must match the array: count * 8 floats, as set
        // together in ensureLoaded.
        for (int i = 0; i < vertexCount; i++) {
            int offset = i * 8;
            float x = vertices[offset];
            float y = vertices[offset + 1];
            float z = vertices[offset + 2];
            float nx = vertices[offset + 3];
            float ny = vertices[offset + 4];
            float nz = vertices[offset + 5];
            float u = vertices[offset + 6];
            float v = vertices[offset + 7];

            // Colour, overlay and light come from the caller and are the same for every vertex;
            // position, uv and normal come from the array.
            buffer.m_252986_(pose, x, y, z)
                    .m_85950_(r, g, b, a)
                    .m_7421_(u, v)
                    .m_86008_(packedOverlay)
                    .m_85969_(packedLight)
                    .m_252939_(normal, nx, ny, nz)
                    .m_5752_();
        }
    }
}
