// Stand-in for Minecraft's RenderType: a named vertex format, mode and state set; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state and the bufferSize, affectsCrumbling and sortOnUpload values are
        // dropped. In Minecraft the created type keeps them and applies each shard of the state
        // when drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    private static final Map<String, RenderType> NAMED = new ConcurrentHashMap<>();

    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_m_110452_", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_m_110458_", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }

    public static RenderType m_110463_() { return named("cutout", DefaultVertexFormat.f_85812_); }
    public static RenderType m_110466_() { return named("translucent", DefaultVertexFormat.f_85812_); }
    public static RenderType m_110502_() { return named("lightning", DefaultVertexFormat.f_85815_); }

    private static RenderType entity(String name, ResourceLocation texture) {
        return named(name + "[" + texture + "]", DefaultVertexFormat.f_85812_);
    }

    private static RenderType named(String name, VertexFormat format) {
        return NAMED.computeIfAbsent(name, n -> new RenderType(n, format, VertexFormat.Mode.QUADS, 256, true, false, () -> {}, () -> {}));
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> shards = new ArrayList<>();

        private CompositeStateBuilder add(RenderStateShard shard) { shards.add(shard); return this; }

        public CompositeStateBuilder m_173292_(RenderStateShard shader) { return add(shader); }
        public CompositeStateBuilder m_173290_(RenderStateShard texture) { return add(texture); }
        public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return add(transparency); }
        public CompositeStateBuilder m_110661_(RenderStateShard cull) { return add(cull); }
        public CompositeStateBuilder m_110671_(RenderStateShard lightmap) { return add(lightmap); }
        public CompositeStateBuilder m_110677_(RenderStateShard overlay) { return add(overlay); }
        public CompositeStateBuilder m_110663_(RenderStateShard depthTest) { return add(depthTest); }
        public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return add(writeMask); }
        /**
         * The outline flag is dropped here. In Minecraft it decides whether the type takes part in
         * entity outlines.
         */
        public CompositeState m_110691_(boolean outline) { return new CompositeState(List.copyOf(shards)); }
    }
}
