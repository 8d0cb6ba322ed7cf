/*
 * Loads a mesh resource tagged with a four-byte check into static arrays on first use and writes
 * it vertex by vertex into a VertexConsumer supplied by the caller. The file layout is the tag,
 * three little-endian ints (version, quad count, unused), then quad count × 4 vertices of eight
 * little-endian floats. ensureLoaded fills the shared state, and render reads it after calling
 * ensureLoaded, so every instance draws the same geometry.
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
 * Rick's Prime Bomb model loaded from binary mesh format.
 * Loads the baked quads from resources and renders them into a VertexConsumer.
 */
public class RickPrimeBombModel {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The three texture locations are only exposed here; render never reads them, so the emitted
     * geometry is identical whichever one the caller draws with.
     */
    public static final ResourceLocation TEXTURE_ON = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_on.png");
    public static final ResourceLocation TEXTURE_FLASH = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_flash.png");
    public static final ResourceLocation TEXTURE_OFF = new ResourceLocation("ricks_stuff", "textures/entity/bomb/bomb_texture_off.png");
    private static final String MESH_PATH = "/assets/ricks_stuff/models/entity/rick_prime_bomb.mesh";

    /**
     * Static, so one load serves all instances; true only once tag, header and vertex data were
     * all read without error.
     */
    private static boolean loaded = false;
    private static float[] vertices;
    /**
     * Assigned before the vertex data is read, so it can be nonzero while loaded is still false;
     * render checks loaded first.
     */
    private static int vertexCount = 0;

    /**
     * Load the baked quads from the mesh resource. Safe to call multiple times (no-op after first success).
     */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        try (InputStream is = RickPrimeBombModel.class.getResourceAsStream(MESH_PATH)) {
            // A missing resource yields null here, not an exception, and leaves loaded false.
            if (is == null) {
                LOGGER.error("Failed to find rick prime bomb mesh resource: {}", MESH_PATH);
                return;
            }

            try (BufferedInputStream bis = new BufferedInputStream(is);
                 DataInputStream dis = new DataInputStream(bis)) {

                byte[] magic = new byte[4];
                dis.readFully(magic);
                // A tag mismatch returns before reading any further, leaving vertices unset.
                if (magic[0] != 'B' || magic[1] != 'O' || magic[2] != 'M' || magic[3] != 'B') {
                    LOGGER.error("Invalid magic header in rick prime bomb mesh!");
                    return;
                }

                byte[] headerBytes = new byte[12];
                dis.readFully(headerBytes);
                // Three four-byte ints read little-endian; without the order call they would be
                // decoded big-endian.
                ByteBuffer headerBuf = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
                int version = headerBuf.getInt();
                int quads = headerBuf.getInt();
                // third header field is not used
                headerBuf.getInt();

                // 4 vertices per quad, 8 floats per vertex: position, normal, uv
                vertexCount = quads * 4;
                int totalFloats = vertexCount * 8;
                // Four bytes per float. For example, 25 quads become 100 vertices, 800 floats and
                // 3200 bytes, which readFully must get in full or it throws.
                byte[] data = new byte[totalFloats * 4];
                dis.readFully(data);
                ByteBuffer dataBuf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                vertices = new float[totalFloats];
                // Copies every float of the block into vertices in file order.
                dataBuf.asFloatBuffer().get(vertices);
                loaded = true;
                LOGGER.info("Loaded Rick Prime Bomb model: {} quads (version {})", quads, version);
            }
        } catch (Exception e) {
            // Any exception during reading or allocation ends here, and loaded remains false.
            LOGGER.error("Failed to load rick prime bomb mesh", e);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                      float r, float g, float b, float a) {
        ensureLoaded();
        // The null check guards against vertices never having been assigned after a failed load.
        if (!loaded || vertices == null) return;

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        for (int i = 0; i < vertexCount; i++) {
            // Each vertex occupies eight consecutive floats: xyz position, then normal, then uv.
            // Vertex 5 therefore begins at index 40.
            int offset = i * 8;
            float x = vertices[offset];
            float y = vertices[offset + 1];
            float z = vertices[offset + 2];
            float nx = vertices[offset + 3];
            float ny = vertices[offset + 4];
            float nz = vertices[offset + 5];
            float u = vertices[offset + 6];
            float v = vertices[offset + 7];

            // The pose matrix goes with the position and the normal matrix with the normal.
            // Vertices are emitted in stored order, four per quad.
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
