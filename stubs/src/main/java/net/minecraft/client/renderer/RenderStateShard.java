// Stand-in for Minecraft's RenderStateShard: named pieces of render state (shader, texture, blending, culling...) that do nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderStateShard {
    protected static final RenderStateShard f_173066_ = shard("shader_f_173066_");
    protected static final RenderStateShard f_173074_ = shard("shader_f_173074_");
    protected static final RenderStateShard f_173091_ = shard("shader_f_173091_");
    protected static final RenderStateShard f_110136_ = shard("transparency_f_110136_");
    protected static final RenderStateShard f_110139_ = shard("transparency_f_110139_");
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    protected static final RenderStateShard f_110152_ = shard("lightmap_f_110152_");
    protected static final RenderStateShard f_110153_ = shard("lightmap_f_110153_");
    protected static final RenderStateShard f_110154_ = shard("overlay_f_110154_");
    protected static final RenderStateShard f_110155_ = shard("overlay_f_110155_");
    protected static final RenderStateShard f_110113_ = shard("depth_test_f_110113_");
    protected static final RenderStateShard f_110114_ = shard("write_mask_f_110114_");
    protected static final RenderStateShard f_110115_ = shard("write_mask_f_110115_");

    protected final String f_110133_;

    /**
     * The setup and clear runnables are dropped, unlike Minecraft, which keeps them and runs them
     * around each draw with this state.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.f_110133_ = name; }

    private static RenderStateShard shard(String name) { return new RenderStateShard(name, () -> {}, () -> {}); }

    @Override public String toString() { return f_110133_; }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        @Override public String toString() { return "texture[" + texture + "]"; }
    }
}
