// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer for a render type; BufferSource keeps one counting builder per type.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return builders.computeIfAbsent(renderType, t -> new BufferBuilder(256));
        }

        public void m_109911_() { }

        /** Host: vertices ended into the builder of a render type (0 if never asked for). */
        public int hostVertexCount(RenderType renderType) {
            BufferBuilder b = builders.get(renderType);
            return b == null ? 0 : b.hostVertexCount();
        }
    }
}
