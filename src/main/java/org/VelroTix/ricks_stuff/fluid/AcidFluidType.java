/*
 * Defines the acid fluid type used by the mod's fluids. A static builder supplies the physical and
 * sound properties that the constructor passes on to FluidType. On the client, initializeClient
 * hands Forge a stateless extension object. That object returns three fixed textures, an untinted
 * colour and a constant green fog colour, and it pulls the fog in close around the camera.
 */
package org.VelroTix.ricks_stuff.fluid;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.fluids.FluidType;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

public class AcidFluidType extends FluidType {

    /**
     * These three locations are static and returned unchanged by the client extension, so every
     * fluid type built from this class draws with the same acid textures.
     */
    private static final ResourceLocation STILL_TEXTURE = new ResourceLocation("ricks_stuff", "block/acid_still");
    private static final ResourceLocation FLOWING_TEXTURE = new ResourceLocation("ricks_stuff", "block/acid_flow");
    private static final ResourceLocation OVERLAY_TEXTURE = new ResourceLocation("ricks_stuff", "block/acid_overlay");

    /**
     * Only the properties reach the superclass, so two instances differ only by the Properties
     * object each was given.
     */
    public AcidFluidType(String name, Properties properties) {
        super(properties);
    }

    /**
     * Builds a new Properties on each call, so each registered fluid type gets its own builder
     * instead of sharing one mutable object. Density and viscosity of 1200 sit above Forge's
     * default of 1000, and light level 8 makes the fluid glow.
     */
    public static Properties createProperties() {
        return Properties.create()
                .descriptionId("fluid.ricks_stuff.acid")
                .fallDistanceModifier(0F)
                .canExtinguish(true)
                .canDrown(false)
                .canSwim(true)
                .canPushEntity(true)
                .supportsBoating(true)
                .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
                .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_)
                .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.f_11937_)
                .density(1200)
                .viscosity(1200)
                .lightLevel(8);
    }

    /**
     * Forge calls this on the client to collect rendering hooks; the anonymous class keeps no
     * fields and reads only the static constants above.
     */
    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL_TEXTURE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOWING_TEXTURE;
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return OVERLAY_TEXTURE;
            }

            @Override
            public int getTintColor() {
                return 0xFFFFFFFF; // Белый без тонировки, цвет берётся из текстуры
            }

            @Override
            public @NotNull Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                return new Vector3f(0.25F, 0.98F, 0.15F); // Чётко заданный зелёный цвет для тумана
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick, float nearDistance, float farDistance, FogShape shape) {
                RenderSystem.setShaderFogStart(0f);
                RenderSystem.setShaderFogEnd(3.5f);
            }
        });
    }
}
