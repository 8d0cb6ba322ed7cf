/*
 * Wires up the client side of the mod. Registration handlers, called once on the mod bus, attach
 * screens, block render layers, key mappings, entity and block-entity renderers, HUD overlays,
 * particle providers and a portal texture reload listener. Input handlers in the nested class then
 * run on the Forge bus every frame. They read the three key mappings declared here, find a portal
 * gun on the local player, and either send a packet to the server, change the gun's mode, or open
 * the radial location screen. A pair of render hooks shrinks players whose persistent data carries
 * the IsTinyRick flag.
 */
package org.VelroTix.ricks_stuff.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.VelroTix.ricks_stuff.client.gui.AntiPortalScreen;
import org.VelroTix.ricks_stuff.client.gui.PhoenixCapsuleScreen;
import org.VelroTix.ricks_stuff.client.gui.RadialLocationScreen;
import org.VelroTix.ricks_stuff.client.overlay.PhoenixResurrectionOverlay;
import org.VelroTix.ricks_stuff.client.overlay.PortalFadeOverlay;
import org.VelroTix.ricks_stuff.client.overlay.PortalGunHudOverlay;
import org.VelroTix.ricks_stuff.client.overlay.SpaceCruiserHudOverlay;
import org.VelroTix.ricks_stuff.client.particle.DimensionalSparkParticle;
import org.VelroTix.ricks_stuff.client.particle.FluidDropletParticle;
import org.VelroTix.ricks_stuff.client.particle.FluidEvaporationParticle;
import org.VelroTix.ricks_stuff.client.particle.FluidGroundDropParticle;
import org.VelroTix.ricks_stuff.client.particle.FluidPoisonParticle;
import org.VelroTix.ricks_stuff.client.particle.PlasmaShockwaveParticle;
import org.VelroTix.ricks_stuff.client.particle.VortexBeamParticle;
import org.VelroTix.ricks_stuff.client.portal.CustomPortalTextureManager;
import org.VelroTix.ricks_stuff.client.renderer.AntiPortalFieldGenRenderer;
import org.VelroTix.ricks_stuff.client.renderer.PhoenixCapsuleRenderer;
import org.VelroTix.ricks_stuff.client.renderer.PortalEntityRenderer;
import org.VelroTix.ricks_stuff.client.renderer.PortalProjectileRenderer;
import org.VelroTix.ricks_stuff.client.renderer.RickPrimeBombRenderer;
import org.VelroTix.ricks_stuff.client.renderer.SelfDestructGunRenderer;
import org.VelroTix.ricks_stuff.client.renderer.SpaceCruiserRenderer;
import org.VelroTix.ricks_stuff.init.ModBlockEntities;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModFluids;
import org.VelroTix.ricks_stuff.init.ModMenuTypes;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SCloseAllPortalsPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectModePacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.lwjgl.glfw.GLFW;

/**
 * Dist.CLIENT keeps this class from being loaded on a dedicated server, and the MOD bus is where
 * Forge posts the one-time registration events handled below.
 */
@Mod.EventBusSubscriber(modid = "ricks_stuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * All three mappings are in-game only and share one category. They take effect only because
     * registerKeyMappings passes them to the event; the input handlers below read them directly.
     */
    public static final KeyMapping CLOSE_PORTALS_KEY = new KeyMapping(
            "key.ricks_stuff.close_portals",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.ricks_stuff"
    );

    /**
     * Read in both the key and the mouse-button handler, so a player may rebind it to a mouse
     * button and it still opens the radial menu.
     */
    public static final KeyMapping RADIAL_MENU_KEY = new KeyMapping(
            "key.ricks_stuff.radial_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.ricks_stuff"
    );

    /**
     * Each trigger steps the held gun one mode forward, the same direction as scrolling up while
     * crouching.
     */
    public static final KeyMapping CYCLE_MODE_KEY = new KeyMapping(
            "key.ricks_stuff.cycle_mode",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.ricks_stuff"
    );

    /**
     * Runs once during client setup, after the registries that the .get() calls below depend on
     * are filled.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread instead of the parallel setup worker. The
        // screen and render-layer tables written here are not meant to be filled from several
        // threads at once.
        event.enqueueWork(() -> {
            // Maps each menu type to a factory, so when the server opens that menu the client
            // builds the matching screen from the menu, inventory and title.
            MenuScreens.m_96206_(
                    ModMenuTypes.PHOENIX_CAPSULE_MENU.get(),
                    (menu, inventory, title) -> new PhoenixCapsuleScreen(menu, inventory, title));

            MenuScreens.m_96206_(
                    ModMenuTypes.ANTI_PORTAL_MENU.get(),
                    (menu, inventory, title) -> new AntiPortalScreen(menu, inventory, title));

            // Block render layers
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModBlocks.ANTI_PORTAL_FIELD_GEN.get(), RenderType.m_110463_());
            // The phoenix capsule and all six acid entries below use the same render type, while
            // the field generator above gets a different one.
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModBlocks.PHOENIX_CAPSULE.get(), RenderType.m_110466_());

            // Render acid fluid layers
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModFluids.REAL_ACID_SOURCE.get(), RenderType.m_110466_());
            // Source and flowing fluids are set separately from the acid block. Each of the two
            // acid kinds needs all three entries for every form of it to render in that layer.
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModFluids.REAL_ACID_FLOWING.get(), RenderType.m_110466_());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModBlocks.REAL_ACID_BLOCK.get(), RenderType.m_110466_());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModFluids.FAKE_ACID_SOURCE.get(), RenderType.m_110466_());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModFluids.FAKE_ACID_FLOWING.get(), RenderType.m_110466_());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(ModBlocks.FAKE_ACID_BLOCK.get(), RenderType.m_110466_());
        });
    }

    /**
     * Only mappings passed to this event appear in the controls menu and get their input state
     * updated. The five cruiser keys are declared in SpaceCruiserClientHandler and registered here
     * alongside the three portal keys.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CLOSE_PORTALS_KEY);
        event.register(RADIAL_MENU_KEY);
        event.register(CYCLE_MODE_KEY);
        // Space Cruiser keys
        event.register(SpaceCruiserClientHandler.KEY_HEADLIGHTS);
        event.register(SpaceCruiserClientHandler.KEY_HOVER_LOCK);
        event.register(SpaceCruiserClientHandler.KEY_ROLL_LEFT);
        event.register(SpaceCruiserClientHandler.KEY_ROLL_RIGHT);
        event.register(SpaceCruiserClientHandler.KEY_ENGINE);
    }

    /**
     * Each entity type and block-entity type is tied to a renderer constructor, so every spawned
     * instance gets a renderer built from it.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.PORTAL.get(), PortalEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.PORTAL_PROJECTILE.get(), PortalProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.SELF_DESTRUCT_GUN.get(), SelfDestructGunRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PHOENIX_CAPSULE_BE.get(), PhoenixCapsuleRenderer::new);
        event.registerEntityRenderer(ModEntities.SPACE_CRUISER.get(), SpaceCruiserRenderer::new);
        event.registerEntityRenderer(ModEntities.RICK_PRIME_BOMB.get(), RickPrimeBombRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ANTI_PORTAL_FIELD_GEN_BE.get(), AntiPortalFieldGenRenderer::new);
    }

    /**
     * Each overlay is layered above a vanilla layer by its id. The string is its own id, which
     * must be unique within the mod.
     */
    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Drawn above the hotbar, so the portal gun readout is not hidden by it.
        event.registerAbove(
                VanillaGuiOverlay.HOTBAR.id(),
                "portal_gun_hud",
                PortalGunHudOverlay.HUD_OVERLAY
        );
        // Both the portal fade and the phoenix resurrection overlay sit above the sleep fade
        // layer, so full-screen effects cover most of the vanilla HUD.
        event.registerAbove(
                VanillaGuiOverlay.SLEEP_FADE.id(),
                "portal_fade_overlay",
                PortalFadeOverlay.OVERLAY
        );
        event.registerAbove(
                VanillaGuiOverlay.ITEM_NAME.id(),
                "space_cruiser_hud",
                SpaceCruiserHudOverlay.HUD_OVERLAY
        );
        event.registerAbove(
                VanillaGuiOverlay.SLEEP_FADE.id(),
                "phoenix_resurrection_overlay",
                PhoenixResurrectionOverlay.OVERLAY
        );
    }

    /**
     * Binds each particle type to a provider that receives the sprite set loaded for that type. A
     * type with no provider here cannot be drawn on the client.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.GREEN_DIMENSIONAL_SPARK.get(), DimensionalSparkParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), DimensionalSparkParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_DIMENSIONAL_SPARK.get(), DimensionalSparkParticle.YellowProvider::new);
        event.registerSpriteSet(ModParticles.MAGENTA_DIMENSIONAL_SPARK.get(), DimensionalSparkParticle.MagentaProvider::new);
        // Fluid particles
        event.registerSpriteSet(ModParticles.GREEN_FLUID_DROPLET.get(), FluidDropletParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_FLUID_DROPLET.get(), FluidDropletParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_FLUID_DROPLET.get(), FluidDropletParticle.YellowProvider::new);
        event.registerSpriteSet(ModParticles.GREEN_PLASMA_SHOCKWAVE.get(), PlasmaShockwaveParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_PLASMA_SHOCKWAVE.get(), PlasmaShockwaveParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_PLASMA_SHOCKWAVE.get(), PlasmaShockwaveParticle.YellowProvider::new);
        event.registerSpriteSet(ModParticles.MAGENTA_PLASMA_SHOCKWAVE.get(), PlasmaShockwaveParticle.MagentaProvider::new);
        event.registerSpriteSet(ModParticles.GREEN_VORTEX_BEAM.get(), VortexBeamParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_VORTEX_BEAM.get(), VortexBeamParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_VORTEX_BEAM.get(), VortexBeamParticle.YellowProvider::new);
        event.registerSpriteSet(ModParticles.MAGENTA_VORTEX_BEAM.get(), VortexBeamParticle.MagentaProvider::new);
        event.registerSpriteSet(ModParticles.FLUID_EVAPORATION.get(), FluidEvaporationParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GREEN_FLUID_POISON.get(), FluidPoisonParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_FLUID_POISON.get(), FluidPoisonParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_FLUID_POISON.get(), FluidPoisonParticle.YellowProvider::new);
        event.registerSpriteSet(ModParticles.GREEN_FLUID_GROUND_DROP.get(), FluidGroundDropParticle.GreenProvider::new);
        event.registerSpriteSet(ModParticles.BLUE_FLUID_GROUND_DROP.get(), FluidGroundDropParticle.BlueProvider::new);
        event.registerSpriteSet(ModParticles.YELLOW_FLUID_GROUND_DROP.get(), FluidGroundDropParticle.YellowProvider::new);
        // Blood particles
        event.registerSpriteSet(ModParticles.BLOOD_DROPLET.get(), FluidDropletParticle.BloodProvider::new);
        event.registerSpriteSet(ModParticles.BLOOD_SHOCKWAVE.get(), PlasmaShockwaveParticle.BloodProvider::new);
        event.registerSpriteSet(ModParticles.BLOOD_VAPOR.get(), FluidEvaporationParticle.BloodProvider::new);
        // Magenta explosion particles
        event.registerSpriteSet(ModParticles.MAGENTA_EXPLOSION_CLOUD.get(), org.VelroTix.ricks_stuff.client.particle.MagentaExplosionCloudParticle.Provider::new);
        event.registerSpriteSet(ModParticles.MAGENTA_BURNING_SHRAPNEL.get(), org.VelroTix.ricks_stuff.client.particle.MagentaBurningShrapnelParticle.Provider::new);
        // Acid effect
        event.registerSpriteSet(ModParticles.ACID_VAPOR.get(), org.VelroTix.ricks_stuff.client.particle.AcidVaporParticle.Provider::new);
        event.registerSpriteSet(ModParticles.ACID_BUBBLE.get(), org.VelroTix.ricks_stuff.client.particle.AcidBubbleParticle.Provider::new);
    }

    /**
     * init() is called before the listener is created and registered, so the manager is set up
     * before the first resource reload reaches it.
     */
    @SubscribeEvent
    public static void registerClientReloadListeners(RegisterClientReloadListenersEvent event) {
        CustomPortalTextureManager.init();
        event.registerReloadListener(CustomPortalTextureManager.createReloadListener());
    }

    // --- ОБРАБОТЧИКИ КЛАВИШ ---
    @Mod.EventBusSubscriber(modid = "ricks_stuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {

        /**
         * Called on every key event. The two while loops and the radial check run one after
         * another in the same event, so one event can trigger several actions.
         */
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // Without a local player there is no inventory or hand to inspect, so all key handling
            // is skipped, for example on the title screen.
            if (mc.f_91074_ == null) return;

            // The loop runs once for each time m_90859_ returns true. When a screen is open the
            // body does nothing, but the loop still goes on until the call returns false.
            while (CLOSE_PORTALS_KEY.m_90859_()) {
                // f_91080_ must be null, so the key is ignored while any screen is open.
                if (mc.f_91080_ == null) {
                    boolean hasGun = false;
                    ItemStack main = mc.f_91074_.m_21205_();
                    ItemStack off = mc.f_91074_.m_21206_();
                    // The hands are checked first and the full inventory only if neither hand
                    // holds a gun. A gun anywhere in f_35974_ is enough to close portals.
                    if (isGun(main) || isGun(off)) hasGun = true;
                    else {
                        for (ItemStack item : mc.f_91074_.m_150109_().f_35974_) {
                            if (isGun(item)) { hasGun = true; break; }
                        }
                    }
                    // No packet is sent without a gun, so the server never gets a close request
                    // from a player who has none.
                    if (hasGun) ModMessages.sendToServer(new C2SCloseAllPortalsPacket());
                }
            }

            while (CYCLE_MODE_KEY.m_90859_()) {
                // continue rather than return, so the loop keeps going through the remaining true
                // results of m_90859_ even while a screen is open.
                if (mc.f_91080_ != null) continue;
                if (mc.f_91074_ == null) continue;
                // true means forward. Unlike closing portals, only a gun held in a hand can be
                // cycled; see getHeldGun.
                cycleHeldGunMode(mc.f_91074_, true);
            }

            // Only GLFW_PRESS counts, so a held key repeating or being released does not reopen
            // the menu. The key code is passed on as the trigger key for the screen.
            if (event.getAction() == GLFW.GLFW_PRESS && RADIAL_MENU_KEY.m_90832_(event.getKey(), event.getScanCode())) {
                if (mc.f_91080_ == null) openRadialMenu(mc, event.getKey());
            }
        }

        // === МЫШЬ: СКРОЛЛ С ПРИСЕДАНИЕМ ===
        @SubscribeEvent
        public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
            // Handles scrolling with a gun in hand while crouching: scrolling changes the mode
            // instead of the hotbar slot.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // Scrolling inside any open screen is left alone.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;
            if (mc.f_91074_.m_6144_()) {
                ItemStack stack = getHeldGun(mc.f_91074_);
                if (stack != null) {
                    double delta = event.getScrollDelta();
                    // Very small deltas are ignored. With delta 1.0 the gun moves to the next
                    // mode, with -1.0 to the previous one, and 0.005 changes nothing and leaves
                    // the event uncancelled.
                    if (Math.abs(delta) > 0.01) {
                        // Cancelling stops the game's usual handling of this scroll, so the hotbar
                        // selection stays put while the mode changes.
                        event.setCanceled(true);
                        cycleHeldGunMode(mc.f_91074_, delta > 0);
                    }
                }
            }
        }

        // === ЛОГИКА СМЕНЫ РЕЖИМА ===
        private static void cycleHeldGunMode(LocalPlayer player, boolean forward) {
            // Shared by the cycle key and crouch-scroll. It does nothing when neither hand holds a
            // gun.
            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            PortalMode currentMode = PortalGunItem.getMode(stack);
            PortalMode newMode = forward ? currentMode.next() : currentMode.previous();
            // The stack is changed on the client right away, so the HUD shows the new mode before
            // the server answers.
            PortalGunItem.setMode(stack, newMode);

            // Only the mode name is sent, not a slot. The server side has to locate the gun on its
            // own.
            ModMessages.sendToServer(new C2SSelectModePacket(newMode.getName()));
            // The dial sound plays at volume 1.0 and pitch 1.0 after each change, whether forward
            // or back.
            player.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);
        }

        private static boolean isGun(ItemStack stack) {
            // A discharged gun counts too, so portals can be closed and modes or the menu used
            // with an empty gun. Null and empty stacks are rejected first.
            return stack != null && !stack.m_41619_() && (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem);
        }

        private static ItemStack getHeldGun(LocalPlayer player) {
            // The main hand wins when both hands hold a gun. Null is the "no gun" result that
            // callers check.
            if (isGun(player.m_21205_())) return player.m_21205_();
            if (isGun(player.m_21206_())) return player.m_21206_();
            return null;
        }

        @SubscribeEvent
        public static void onMouseInput(InputEvent.MouseButton.Pre event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            // The same radial mapping as in onKeyInput, matched against a mouse button here. Only
            // GLFW_PRESS opens the menu.
            if (event.getAction() == GLFW.GLFW_PRESS && RADIAL_MENU_KEY.m_90830_(event.getButton())) {
                // -1 is passed as the trigger key because the menu was opened by a mouse button,
                // not a keyboard key.
                if (mc.f_91080_ == null) openRadialMenu(mc, -1);
            }
        }

        /**
         * Picks one gun and the slot it lives in, then opens the radial screen for it. Search
         * order is main hand, then off hand, then the first match in f_35974_.
         */
        private static void openRadialMenu(net.minecraft.client.Minecraft mc, int triggerKey) {
            if (mc.f_91074_ == null) return;
            ItemStack gunStack = null;
            int slotIndex = -1;
            ItemStack main = mc.f_91074_.m_21205_();
            ItemStack off = mc.f_91074_.m_21206_();
            // For the main hand the slot comes from the inventory's f_35977_ field, not a fixed
            // number.
            if (isGun(main)) { gunStack = main; slotIndex = mc.f_91074_.m_150109_().f_35977_; }
            else if (isGun(off)) { gunStack = off; slotIndex = 40; }
            else {
                // Scans f_35974_ in order and stops at the first gun, so with guns in slots 3 and
                // 7 slot 3 is chosen.
                for (int i = 0; i < mc.f_91074_.m_150109_().f_35974_.size(); ++i) {
                    ItemStack item = mc.f_91074_.m_150109_().f_35974_.get(i);
                    if (isGun(item)) { gunStack = item; slotIndex = i; break; }
                }
            }
            // If no gun is found no screen opens. The screen gets the stack's m_41783_ value, not
            // the stack itself, together with the slot and trigger key.
            if (gunStack != null) mc.m_91152_(new RadialLocationScreen(gunStack.m_41783_(), slotIndex, triggerKey));
        }

        // === РЕНДЕРЕР: TINY RICK ===
        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            // Called before each player is drawn. The matching Post handler below undoes what this
            // does.
            Player player = event.getEntity();
            // The flag is read from the player's persistent data as seen on this client.
            if (player.getPersistentData().m_128471_("IsTinyRick")) {
                // A new pose entry is pushed first so the half-size scale below affects only this
                // player and can be removed afterwards.
                event.getPoseStack().m_85836_();
                // Scales all three axes by 0.5, so the model is drawn at half its usual size.
                event.getPoseStack().m_85841_(0.5f, 0.5f, 0.5f);
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            Player player = event.getEntity();
            // The pop happens only when the same flag reads true. Each push in Pre is matched here
            // only as long as the flag does not change between the two events for that player.
            if (player.getPersistentData().m_128471_("IsTinyRick")) {
                event.getPoseStack().m_85849_();
            }
        }
    }
}
