// Stand-in for Minecraft's client: one instance holding the local player, client level, connection, open screen, options, font and sound manager; the host feeds it input, ticks and frames.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Function;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    /** Host: the GUI-scaled window size that screens are laid out in. */
    public int hostGuiWidth = 427, hostGuiHeight = 240;
    /** Host: the HUD overlays in drawing order (from RegisterGuiOverlaysEvent). */
    public final List<IGuiOverlay> hostOverlays = new ArrayList<>();
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final ForgeGui gui = new ForgeGui();
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    private Minecraft() {}

    public static Minecraft m_91087_() { return INSTANCE; }

    /** Opens a screen (null closes it): the old one is told it is removed, held keys are released and the new one is laid out. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.m_90854_();
            screen.m_6575_(this, hostGuiWidth, hostGuiHeight);
        }
    }

    public ClientPacketListener m_91403_() { return connection; }

    /** Host: the connection to the integrated server (null when not in a world). */
    public void hostSetConnection(ClientPacketListener connection) { this.connection = connection; }

    public SoundManager m_91106_() { return soundManager; }
    public SkinManager m_91109_() { return skinManager; }
    public TextureManager m_91097_() { return textureManager; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return sprite -> new TextureAtlasSprite(sprite, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    /** Runs the task at once: this host has a single client thread. */
    @Override public void execute(Runnable task) { task.run(); }

    /** One client tick: the messages waiting for the client, ClientTickEvent START, the open screen, the playing sounds, ClientTickEvent END. */
    public void m_91398_() {
        net.minecraftforge.network.simple.SimpleChannel.hostDeliverPending();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host: draws one frame (HUD overlays unless hidden, then the open screen) and returns what was drawn. */
    public GuiGraphics hostRender(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91074_ != null) {
            for (IGuiOverlay overlay : hostOverlays) overlay.render(gui, graphics, partialTick, hostGuiWidth, hostGuiHeight);
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }

    /** Host: a key goes down (GLFW key code): the open screen gets it, else the key mappings bound to it; then InputEvent.Key. */
    public void hostKeyPress(int keyCode) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
            KeyMapping.m_90837_(key, true);
            KeyMapping.m_90835_(key);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 1, 0));
    }

    /** Host: a key comes up. */
    public void hostKeyRelease(int keyCode) {
        if (f_91080_ != null) f_91080_.m_7920_(keyCode, 0, 0);
        KeyMapping.m_90837_(InputConstants.Type.KEYSYM.m_84895_(keyCode), false);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, 0, 0));
    }

    /** Host: characters typed into the open screen. */
    public void hostType(String text) {
        if (f_91080_ == null) return;
        for (char c : text.toCharArray()) f_91080_.m_5534_(c, 0);
    }

    /** Host: a mouse button goes down at a GUI position: InputEvent.MouseButton.Pre (cancelable), then the open screen or the key mappings. */
    public void hostMousePress(double mouseX, double mouseY, int button) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 1, 0))) return;
        if (f_91080_ != null) {
            f_91080_.m_6375_(mouseX, mouseY, button);
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.m_90837_(key, true);
            KeyMapping.m_90835_(key);
        }
    }

    /** Host: a mouse button comes up. */
    public void hostMouseRelease(int button) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, 0, 0))) return;
        KeyMapping.m_90837_(InputConstants.Type.MOUSE.m_84895_(button), false);
    }

    /** Host: the wheel turns: the open screen scrolls, else InputEvent.MouseScrollingEvent and, unless cancelled, the hotbar moves. */
    public void hostMouseScroll(double mouseX, double mouseY, double delta) {
        if (f_91080_ != null) {
            f_91080_.m_6050_(mouseX, mouseY, delta);
        } else if (f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)) && delta != 0) {
            f_91074_.m_150109_().f_35977_ = Math.floorMod(f_91074_.m_150109_().f_35977_ - (int) Math.signum(delta), 9);
        }
    }
}
