/*
 * Defines custom RenderType values: two texture-driven types built through functions, and eight
 * fixed types without a texture that callers read as constants. Every type is put together the
 * same way: a CompositeState chain of inherited shard fields is passed to RenderType.m_173215_
 * along with a name, a vertex format, QUADS mode and a size argument. RickPrimeBombRenderer draws
 * its energy spheres through portal(). The constants use DefaultVertexFormat.f_85815_, while the
 * two textured types use f_85812_.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Subclassing RenderType lets the state chains below name inherited shard fields such as
 * f_110110_, and m_173215_, without a class prefix.
 */
public class PortalRenderTypes extends RenderType {
    /**
     * Only forwards to the superclass constructor; it is private and nothing in the class calls
     * it, so no PortalRenderTypes instance is created and the class only holds static render
     * types.
     */
    private PortalRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * The texture is the only input, set through a TextureStateShard whose two flags are both
     * false; every other shard is fixed, so types for two textures differ only in what they
     * sample.
     */
    private static final Function<ResourceLocation, RenderType> PORTAL_RENDER_TYPE = Util.m_143827_(texture -> {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173074_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110153_)
                .m_110677_(f_110155_)
                .m_110687_(f_110114_)
                .m_110691_(false);

        // Compared with the dome type below, this passes false where the dome passes true as the
        // fifth argument, and it ends its state chain with m_110691_(false) instead of true.
        return RenderType.m_173215_("portal_vortex", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true, state);
    });

    /**
     * RickPrimeBombRenderer calls this twice per frame with the same sphere texture, once for each
     * sphere layer.
     */
    public static RenderType portal(ResourceLocation texture) {
        return PORTAL_RENDER_TYPE.apply(texture);
    }

    /**
     * Built like the portal function, but with first shard f_173066_, the pair f_110152_/f_110154_
     * in place of f_110153_/f_110155_, an extra m_110663_(f_110113_) step, and f_110115_ instead
     * of f_110114_.
     */
    private static final Function<ResourceLocation, RenderType> SPACE_CRUISER_DOME = Util.m_143827_(texture -> {
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110663_(f_110113_)
                .m_110687_(f_110115_)
                .m_110691_(true);

        return RenderType.m_173215_("space_cruiser_dome", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, state);
    });

    public static RenderType spaceCruiserDome(ResourceLocation texture) {
        return SPACE_CRUISER_DOME.apply(texture);
    }

    /**
     * The eight constants share one recipe: no texture, format f_85815_ and first shard f_173091_.
     * They differ only in name, in the m_110685_ shard and in one size argument. They are built
     * when the class is initialised, so every caller shares the same instances, and changing a
     * shared shard means editing every copy.
     */
    public static final RenderType LASER_SCAN_DISC = RenderType.m_173215_("phoenix_laser_disc", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));

    public static final RenderType THRUSTER_FLAME = RenderType.m_173215_("space_cruiser_thruster_flame", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));

    /**
     * This and CATASTROPHIC_FIRE_OUTER are the only constants that pass f_110139_ to m_110685_,
     * the same shard the textured types use; the rest pass f_110136_.
     */
    public static final RenderType FORCEFIELD_DOME = RenderType.m_173215_("anti_portal_forcefield_dome", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110139_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));

    public static final RenderType FORCEFIELD_ADDITIVE = RenderType.m_173215_("anti_portal_forcefield_additive", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));
    public static final RenderType CATASTROPHIC_FIRE_CORE = RenderType.m_173215_("space_cruiser_fire_core", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));
    public static final RenderType CATASTROPHIC_FIRE_OUTER = RenderType.m_173215_("space_cruiser_fire_outer", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110139_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));
    /**
     * The only constant built with 512 instead of 256 as its fourth argument; its state chain
     * otherwise matches LASER_SCAN_DISC.
     */
    public static final RenderType REENTRY_PLASMA_SHIELD = RenderType.m_173215_("space_cruiser_reentry_plasma", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 512, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));
    public static final RenderType EMERGENCY_CABIN_LIGHT = RenderType.m_173215_("space_cruiser_emergency_cabin", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110691_(false));
}
