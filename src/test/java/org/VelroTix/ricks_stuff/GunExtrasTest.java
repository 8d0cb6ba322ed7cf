/*
 * Drives the portal gun's client screens and server effects through one host shared by all tests.
 * Screens are opened by sneak-using the gun and their buttons clicked by label, and keys and mouse
 * input are fed to the client. Results are read from the held stack, the inventory, the strings
 * and fill rectangles recorded in GuiGraphics, and SimpleChannel.HANDLED, the list of handled
 * network messages. Custom portal textures are tested by writing PNG and GIF files into the
 * texture folder, reloading resources and reading pixels of the registered DynamicTexture. Tests
 * that change Config statics restore them in finally, and reset runs after each test.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import host.HostExample;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.client.gui.HowToUseScreen;
import org.VelroTix.ricks_stuff.client.gui.PortalGunScreen;
import org.VelroTix.ricks_stuff.client.gui.RadialLocationScreen;
import org.VelroTix.ricks_stuff.client.gui.SettingsScreen;
import org.VelroTix.ricks_stuff.client.portal.CustomPortalTextureManager;
import org.VelroTix.ricks_stuff.client.renderer.PortalEntityRenderer;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.VelroTix.ricks_stuff.entity.SelfDestructGunEntity;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SDismountGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectSavedLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelfDestructPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CPhoenixResurrectionPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CTeleportOverlayPacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J23-J25, J27, J28, J45: the gun's fluid tube, radial menu, self-destruct, HUD and overlays, custom green portal
// texture, item tooltips
class GunExtrasTest {
    static HostExample host;
    /**
     * 86 is the GLFW key code for V.
     */
    static final int KEY_V = 86;

    @BeforeAll
    static void start() throws Exception {
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-gunextras"));
    }

    @AfterEach
    void reset() {
        // Runs after every test so the next one starts with no screen open, no sneaking and slots
        // 0 to 40 empty; slot 40 acts as the off hand in the tube and second-gun steps.
        host.mc.m_91152_(null);
        host.sneak(false);
        for (int i = 0; i < 41; i++) host.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        host.tick(1);
    }

    // J23: "Eject Fluid Tube" turns the gun into a discharged one and hands out the tube; the tube goes back in
    @Test
    void ejectFluidTubeAndReload() {
        // A gun charged to 60 yields a tube holding Charge 60, while the discharged gun keeps its
        // id and drops to 0.
        ItemStack gun = holdGun(60);
        int gunId = PortalGunItem.getGunId(gun);
        openGunScreen();
        TestGuns.click(host, "Eject Fluid Tube");
        host.tick(1);

        // The button sends C2SDismountGunPacket and closes the screen.
        assertTrue(handled(C2SDismountGunPacket.class::isInstance));
        assertNull(host.mc.f_91080_);
        ItemStack discharged = host.player.m_21205_();
        assertSame(ModItems.RICK_PORTAL_GUN_DISCHARGED.get(), discharged.m_41720_());
        assertEquals(gunId, PortalGunItem.getGunId(discharged));
        assertEquals(0, PortalGunItem.getCharge(discharged));
        int tubeSlot = slotOf(ModItems.PORTAL_FLUID.get());
        ItemStack tube = host.player.m_150109_().m_8020_(tubeSlot);
        assertEquals(60, tube.m_41783_().m_128451_("Charge"));

        // The tube in the off hand, use the discharged gun: charged again with the tube's charge
        host.player.m_150109_().m_6836_(40, tube);
        // With the tube now in slot 40, its old slot is emptied so the use below can only draw
        // from the off hand; using the gun then restores charge 60 and consumes the tube.
        host.player.m_150109_().m_6836_(tubeSlot, ItemStack.f_41583_);
        host.tick(1);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(1);
        ItemStack charged = host.player.m_21205_();
        assertSame(ModItems.RICK_PORTAL_GUN.get(), charged.m_41720_());
        assertEquals(gunId, PortalGunItem.getGunId(charged));
        assertEquals(60, PortalGunItem.getCharge(charged));
        assertTrue(host.player.m_21206_().m_41619_());
    }

    // J23 rules: an empty gun gives an empty tube; a discharged gun refuses a second ejection and the charged gun
    // in the other hand keeps its tube
    @Test
    void emptyGunGivesEmptyTube() {
        // With charge 0, the ejection hands out an EMPTY_TUBE and no PORTAL_FLUID.
        holdGun(0);
        openGunScreen();
        TestGuns.click(host, "Eject Fluid Tube");
        host.tick(1);
        assertSame(ModItems.RICK_PORTAL_GUN_DISCHARGED.get(), host.player.m_21205_().m_41720_());
        assertTrue(slotOf(ModItems.EMPTY_TUBE.get()) >= 0);
        assertEquals(-1, slotOf(ModItems.PORTAL_FLUID.get()));

        // A gun charged to 80 goes into the off hand. A second ejection from the already
        // discharged main gun changes nothing: the empty tube count stays at 1 and the off-hand
        // gun keeps 80.
        host.player.m_150109_().m_6836_(40, newGun(80));
        host.tick(1);
        try {
            openGunScreen();
            TestGuns.click(host, "Eject Fluid Tube");
            host.tick(1);
            assertSame(ModItems.RICK_PORTAL_GUN_DISCHARGED.get(), host.player.m_21205_().m_41720_());
            assertEquals(80, PortalGunItem.getCharge(host.player.m_21206_()));
            assertEquals(1, countOf(ModItems.EMPTY_TUBE.get()));
        } finally {
            host.player.m_150109_().m_6836_(40, ItemStack.f_41583_);
        }
    }

    // J24: key V opens the wheel of saved locations; releasing V over a sector, or clicking one, targets it
    @Test
    void radialMenuSelectsSavedLocation() {
        // Three locations in the current dimension fill three sectors, indexed 0 to 2 in the order
        // they were added.
        ItemStack gun = newGun(100);
        PortalGunItem.setHasMemoryCard(gun, true);
        PortalGunItem.addSavedLocation(gun, "Home", 10, 70, 10, "minecraft:overworld");
        PortalGunItem.addSavedLocation(gun, "Mine", -20, 12, 40, "minecraft:overworld");
        PortalGunItem.addSavedLocation(gun, "Farm", 100, 64, -5, "minecraft:overworld");
        TestGuns.hold(host, gun);

        host.mc.hostKeyPress(KEY_V);
        assertInstanceOf(RadialLocationScreen.class, host.mc.f_91080_);
        int[] mine = sectorPoint(1, 3);
        // The frame is drawn with the mouse at the middle of sector 1, and releasing V then
        // selects that sector: mode CUSTOM, index 1, name Mine.
        GuiGraphics frame = host.mc.hostRender(mine[0], mine[1], 0.5F);
        assertTrue(frame.hostStrings.containsAll(List.of("Home", "Mine", "Farm")));
        host.mc.hostKeyRelease(KEY_V);
        host.tick(1);
        assertNull(host.mc.f_91080_);
        ItemStack held = host.player.m_21205_();
        assertEquals(PortalMode.CUSTOM, PortalGunItem.getMode(held));
        assertEquals(1, PortalGunItem.getCustomLocationIndex(held));
        assertEquals("Mine", PortalGunItem.getCustomLocation(held).m_128461_("Name"));

        host.mc.hostKeyPress(KEY_V);
        int[] farm = sectorPoint(2, 3);
        // A left click on sector 2 selects it without releasing V; its X comes back through
        // m_128459_ as 100.
        host.mc.hostMousePress(farm[0], farm[1], 0);
        host.tick(1);
        assertEquals(2, PortalGunItem.getCustomLocationIndex(host.player.m_21205_()));
        assertEquals(100, (int) PortalGunItem.getCustomLocation(host.player.m_21205_()).m_128459_("X"));
    }

    // J24 mistakes: no memory card (so no saved location) leaves the wheel empty and sends nothing; another
    // dimension's location needs the dimensional card
    @Test
    void radialMenuWithoutLocationsSendsNothing() {
        // A fresh gun has no memory card, so the wheel has nothing to pick.
        TestGuns.hold(host, newGun(100));
        assertWheelSendsNothing();

        ItemStack nether = newGun(100);
        PortalGunItem.setHasMemoryCard(nether, true);
        PortalGunItem.addSavedLocation(nether, "Fortress", 50, 70, 50, "minecraft:the_nether");
        TestGuns.hold(host, nether);
        host.mc.hostKeyPress(KEY_V);
        // With one location the whole wheel is one sector, and its middle lies at angle π, 60
        // pixels left of centre.
        int[] only = sectorPoint(0, 1);
        host.mc.hostMousePress(only[0], only[1], 0);
        host.tick(1);
        // The click still sends C2SSelectSavedLocationPacket, but without a dimensional card the
        // nether location is not taken, and the gun stays in FIFO with index -1.
        assertTrue(handled(C2SSelectSavedLocationPacket.class::isInstance));
        assertEquals(PortalMode.FIFO, PortalGunItem.getMode(host.player.m_21205_()));
        assertEquals(-1, PortalGunItem.getCustomLocationIndex(host.player.m_21205_()));
    }

    // J25: "Self-Destruct" twice throws the gun, which runs its sequence and ends in a blast
    @Test
    void selfDestructThrowsGunThatExplodes() {
        ServerLevel level = host.player.m_284548_();
        // A 21 by 31 floor of one block type at y 63 around the throw point, so the block under
        // the landed gun is known and can be checked later.
        for (int x = 290; x <= 310; x++) {
            for (int z = -10; z <= 20; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50075_.m_49966_(), 3);
        }
        host.player.m_6021_(300.5D, 64.0D, 0.5D);
        ItemStack gun = holdGun(100);
        int gunId = PortalGunItem.getGunId(gun);
        openGunScreen();
        // Self-Destruct sits on the settings screen and needs a second click on CONFIRM DETONATE?
        // to go ahead.
        TestGuns.click(host, "Settings");
        assertInstanceOf(SettingsScreen.class, host.mc.f_91080_);
        TestGuns.click(host, "Self-Destruct");
        TestGuns.click(host, "CONFIRM DETONATE?");
        host.tick(1);

        assertTrue(handled(C2SSelfDestructPacket.class::isInstance));
        assertNull(host.mc.f_91080_);
        assertTrue(host.player.m_21205_().m_41619_());
        // The thrown gun is the live SelfDestructGunEntity, and it carries the same gun id as the
        // stack that left the hand.
        SelfDestructGunEntity thrown = level.hostEntities().stream().filter(SelfDestructGunEntity.class::isInstance)
                .map(SelfDestructGunEntity.class::cast).filter(e -> !e.m_213877_()).findFirst().orElseThrow();
        assertEquals(gunId, PortalGunItem.getGunId(thrown.getGunItem()));

        // Sixty ticks in, the gun is still counting down and the block under it is untouched.
        host.tick(60);
        BlockPos ground = thrown.m_20183_().m_7495_();
        assertSame(Blocks.f_50075_, level.m_8055_(ground).m_60734_());
        // The player moves 14 blocks along z and HANDLED is cleared, so the overlay message
        // checked below must come from the blast.
        host.player.m_6021_(300.5D, 64.0D, 14.5D);
        SimpleChannel.HANDLED.clear();
        // MAX_FUSE - 60 more ticks reach the end of the fuse counted from the throw. The entity is
        // then gone, the block under it is cleared, and a teleport overlay message has been
        // handled.
        host.tick(SelfDestructGunEntity.MAX_FUSE - 60);
        assertTrue(thrown.m_213877_());
        assertTrue(level.m_8055_(ground).m_60795_());
        assertTrue(handled(m -> m instanceof S2CTeleportOverlayPacket));
        // The player goes back to the origin for tests that run afterwards.
        host.player.m_6021_(0.5D, 64.0D, 0.5D);
    }

    // J25 mistake: with selfDestructGunEnabled=false the player is told so and keeps the gun
    @Test
    void selfDestructDisabledTellsPlayer() {
        // Turned off for this test and back on in finally, since Config is static and shared.
        Config.selfDestructGunEnabled = false;
        try {
            holdGun(100);
            openGunScreen();
            TestGuns.click(host, "Settings");
            TestGuns.click(host, "Self-Destruct");
            TestGuns.click(host, "CONFIRM DETONATE?");
            host.tick(1);
            // The last chat message must match the lang key's text, and the portal gun must still
            // be in hand.
            Component last = host.player.hostMessages.get(host.player.hostMessages.size() - 1);
            assertEquals(Component.m_237115_("message.ricks_stuff.self_destruct_disabled").getString(), last.getString());
            assertSame(ModItems.RICK_PORTAL_GUN.get(), host.player.m_21205_().m_41720_());
        } finally {
            Config.selfDestructGunEnabled = true;
        }
    }

    // J27: the HUD bar at each anchor, the teleport flash and resurrection overlay on their packets, and the guide
    @Test
    void hudOverlaysAndGuide() {
        holdGun(100);
        String anchor = Config.hudAnchor;
        try {
            // The expected corners assume a 120 by 34 panel kept 12 pixels from the window edges:
            // right anchors start at w - 132 = w - 12 - 120, and bottom ones at h - 46 = h - 12 -
            // 34.
            int w = host.mc.hostGuiWidth, h = host.mc.hostGuiHeight;
            int[][] corners = {{12, 12}, {w - 132, 12}, {w - 132, h - 46}, {12, h - 46}};
            String[] anchors = {"TOP_LEFT", "TOP_RIGHT", "BOTTOM_RIGHT", "BOTTOM_LEFT"};
            for (int i = 0; i < anchors.length; i++) {
                Config.hudAnchor = anchors[i];
                GuiGraphics frame = host.mc.hostRender(0, 0, 0.5F);
                assertTrue(frame.hostStrings.contains("MODE: CYCLE") && frame.hostStrings.contains("100%"));
                // The panel is the second fill rectangle recorded in the frame, stored as x1, y1,
                // x2, y2 and colour.
                int[] panel = frame.hostFillRects.get(1);
                assertEquals(corners[i][0], panel[0], anchors[i]);
                assertEquals(corners[i][1], panel[1], anchors[i]);
                // Scaled, the panel keeps its anchored corner where it was
                Config.hudScale = 1.5;
                int[] scaled = host.mc.hostRender(0, 0, 0.5F).hostFillRects.get(1);
                Config.hudScale = 1.0;
                // side and edge pick the coordinates fixed by the anchor: TOP_RIGHT (i 1) checks
                // x2 and y1, and BOTTOM_LEFT (i 3) checks x1 and y2. At scale 1.5 the width
                // becomes 120 × 1.5 = 180.
                int side = i == 1 || i == 2 ? 2 : 0, edge = i >= 2 ? 3 : 1;
                assertEquals(180, scaled[2] - scaled[0], anchors[i]);
                assertEquals(panel[side], scaled[side], anchors[i]);
                assertEquals(panel[edge], scaled[edge], anchors[i]);
            }
        } finally {
            Config.hudAnchor = anchor;
            Config.hudScale = 1.0;
        }

        // The packet carries 600 and no tick runs before the fill is gone after a 650 ms sleep, so
        // the overlay follows wall-clock time. The sleep must stay longer than 600.
        ModMessages.sendToPlayer(new S2CTeleportOverlayPacket(S2CTeleportOverlayPacket.COLOR_WHITE_FLASH, 600), host.player);
        assertTrue(hasFullScreenFill(host.mc.hostRender(0, 0, 0.5F), 0xFAFFFA));
        sleep(650);
        assertFalse(hasFullScreenFill(host.mc.hostRender(0, 0, 0.5F), 0xFAFFFA));

        // The resurrection overlay is checked the same way, with its own colour.
        ModMessages.sendToPlayer(new S2CPhoenixResurrectionPacket(600, 1, false), host.player);
        assertTrue(hasFullScreenFill(host.mc.hostRender(0, 0, 0.5F), 0x78F0FF));
        sleep(650);
        assertFalse(hasFullScreenFill(host.mc.hostRender(0, 0, 0.5F), 0x78F0FF));

        openGunScreen();
        TestGuns.click(host, "Settings");
        Screen settings = host.mc.f_91080_;
        TestGuns.click(host, "Controls & Guide");
        assertInstanceOf(HowToUseScreen.class, host.mc.f_91080_);
        assertTrue(host.mc.hostRender(0, 0, 0.5F).hostStrings.contains("OPERATION & TELEMETRY GUIDE"));
        TestGuns.click(host, "Back");
        // Back returns to the same settings screen object that opened the guide, not a new one.
        assertSame(settings, host.mc.f_91080_);
    }

    // J27 rules: no bar without a charged gun in hand, with the bar turned off, or with the HUD hidden
    @Test
    void hudHiddenCases() {
        // Nothing is in hand after reset, so no bar is drawn; a discharged gun, a gun with its
        // charge bar turned off, and f_92062_ set to true each keep the bar away too.
        assertFalse(hudDrawn());
        host.player.m_150109_().m_6836_(0, new ItemStack(ModItems.RICK_PORTAL_GUN_DISCHARGED.get()));
        host.tick(1);
        assertFalse(hudDrawn());
        ItemStack gun = newGun(100);
        PortalGunItem.setChargeBar(gun, false);
        TestGuns.hold(host, gun);
        assertFalse(hudDrawn());
        holdGun(100);
        // f_92062_ is shared client state and is set back in finally; the last assert shows the
        // same charged gun draws the bar once it is false again.
        host.mc.f_91066_.f_92062_ = true;
        try {
            assertFalse(hudDrawn());
        } finally {
            host.mc.f_91066_.f_92062_ = false;
        }
        assertTrue(hudDrawn());
    }

    // J28: a PNG sheet, numbered frames and a GIF in config/ricks_stuff/green_portal each become the green
    // portal's texture after a reload
    @Test
    void customGreenPortalTextures() throws Exception {
        Path dir = CustomPortalTextureManager.getPortalDirectory();
        try {
            // A 16 by 64 PNG sheet is read as four 16 by 16 frames stacked down the image.
            ImageIO.write(image(16, 64, Color.RED), "png", dir.resolve("sheet.png").toFile());
            host.reloadResources();
            assertCustomTexture(16, 64, 4, 0xFF0000);

            clearImages(dir);
            // Frames are stacked in numeric order, so frame_10 comes third, after frame_2, at y
            // 16; a plain text sort would put it second.
            ImageIO.write(image(8, 8, Color.RED), "png", dir.resolve("frame_1.png").toFile());
            ImageIO.write(image(8, 8, Color.GREEN), "png", dir.resolve("frame_2.png").toFile());
            ImageIO.write(image(8, 8, Color.BLUE), "png", dir.resolve("frame_10.png").toFile());
            host.reloadResources();
            assertCustomTexture(8, 24, 3, 0xFF0000);
            assertEquals(0xFFFF0000, texture().m_117991_().m_84985_(0, 16)); // frame_10: blue, as ABGR

            clearImages(dir);
            // The third frame is a 4x4 blue patch at (6,6), drawn there over the red picture
            writeGif(dir.resolve("portal.gif").toFile(), 10, "none", image(12, 12, Color.RED), image(12, 12, Color.RED), image(4, 4, Color.BLUE));
            host.reloadResources();
            // Three 12 by 12 frames give a 12 by 36 texture, with the third frame starting at y
            // 24.
            assertCustomTexture(12, 36, 3, 0xFF0000);
            assertEquals(0.4F, CustomPortalTextureManager.getAnimSpeed(), 1e-4);
            // (7, 31) is row 7 of the third frame, inside the blue patch covering 6 to 9, and
            // reads 0xFFFF0000 as ABGR; (1, 25) lies outside the patch and keeps the red,
            // 0xFF0000FF.
            assertEquals(0xFFFF0000, texture().m_117991_().m_84985_(7, 31));
            assertEquals(0xFF0000FF, texture().m_117991_().m_84985_(1, 25));

            // The blue patch disposes of itself before a 1x1 green frame at (6,6): cleared, or back to red
            for (String disposal : new String[] {"restoreToBackgroundColor", "restoreToPrevious"}) {
                clearImages(dir);
                // Here the patch is the second frame and the third is only a 1 by 1 green pixel at
                // (6, 6), so (7, 31) shows what disposal left: 0 after restoreToBackgroundColor,
                // red 0xFF0000FF after restoreToPrevious.
                writeGif(dir.resolve("portal.gif").toFile(), 10, disposal, image(12, 12, Color.RED), image(4, 4, Color.BLUE), image(1, 1, Color.GREEN));
                host.reloadResources();
                assertEquals(disposal.equals("restoreToPrevious") ? 0xFF0000FF : 0, texture().m_117991_().m_84985_(7, 31), disposal);
            }
        } finally {
            // Emptying the folder and reloading again in finally brings back the default texture
            // for the other tests.
            clearImages(dir);
            host.reloadResources();
        }
    }

    // J28: an empty folder keeps the default green texture
    @Test
    void emptyFolderKeepsDefaultTexture() throws Exception {
        // With only README.txt left, reloading registers no custom texture, and the renderer falls
        // back to the bundled animated green texture.
        clearImages(CustomPortalTextureManager.getPortalDirectory());
        host.reloadResources();
        assertFalse(CustomPortalTextureManager.hasCustomTexture());
        assertNull(host.mc.m_91097_().hostTexture(CustomPortalTextureManager.CUSTOM_GREEN_PORTAL_LOC));
        assertEquals(new ResourceLocation("ricks_stuff", "textures/entity/portal/green_portal_animated_texture.png"),
                greenPortalTexture());
    }

    // J45: hovering shows the gun's charge, memory card and cards, and a remote's bomb once it is linked, worded by
    // the lang file
    @Test
    void tooltipsOfGunAndRemote() {
        ItemStack card = new ItemStack(ModItems.MEMORY_CARD.get());
        ListTag saved = new ListTag();
        // Two empty tags count as two saved locations, so the tooltip counts entries only.
        saved.add(new CompoundTag());
        saved.add(new CompoundTag());
        card.m_41784_().m_128365_("SavedLocations", saved);
        // The memory card gets its own line, while the two other cards make up Cards: 2/2.
        ItemStack gun = TestGuns.holdGun(host, card, new ItemStack(ModItems.DIMENSIONAL_CARD.get()),
                new ItemStack(ModItems.HAZARD_SHIELD_CARD.get()));
        PortalGunItem.setCharge(gun, 17);
        List<String> lines = tooltip(gun);
        assertTrue(lines.containsAll(List.of("Charge: 17%", "Memory card: 2 saved locations", "Cards: 2/2",
                " \u2022 Dimensional Card", " \u2022 Hazard Shield Card")), lines.toString());

        ItemStack remote = TestGuns.hold(host, new ItemStack(ModItems.RICK_PRIME_BOMB_REMOTE.get()));
        assertEquals(List.of("Not linked", "Use on a Rick Prime bomb to link it"), tooltip(remote));
        ServerLevel level = host.player.m_284548_();
        RickPrimeBombEntity bomb = new RickPrimeBombEntity(level, host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_() + 1);
        level.m_7967_(bomb);
        host.interact(bomb, InteractionHand.MAIN_HAND);
        // The bomb is removed right after linking, yet the tooltip still shows the link, built
        // from the first 8 characters of the UUID in upper case.
        bomb.m_146870_();
        String id = bomb.m_20148_().toString().substring(0, 8).toUpperCase();
        assertEquals(List.of("Linked to a bomb", "\u00a78[\u00a77ID: #" + id + "\u00a78]"), tooltip(host.player.m_21205_()));
    }

    // ---- helpers ----

    // The lines the game shows when the stack is hovered
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // m_7373_ is called with the client level f_91073_ and a supplier of false, and each
        // resulting Component is turned into its plain string.
        stack.m_41720_().m_7373_(stack, host.mc.f_91073_, lines, () -> false);
        return lines.stream().map(Component::getString).toList();
    }

    private static ItemStack newGun(int charge) {
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        // initializeGunNBT sets up the gun's tags before setCharge writes into them.
        PortalGunItem.initializeGunNBT(gun);
        PortalGunItem.setCharge(gun, charge);
        return gun;
    }

    private static ItemStack holdGun(int charge) {
        return TestGuns.hold(host, newGun(charge));
    }

    // Sneak + right-click with the gun: the server answers with the control panel
    private static void openGunScreen() {
        // Sneaking is turned back off right after the use, and a tick runs before the screen is
        // checked.
        host.sneak(true);
        host.useItem(InteractionHand.MAIN_HAND);
        host.sneak(false);
        host.tick(1);
        assertInstanceOf(PortalGunScreen.class, host.mc.f_91080_);
    }

    private static boolean handled(Predicate<Object> message) {
        // HANDLED is streamed while holding its own lock.
        synchronized (SimpleChannel.HANDLED) {
            return SimpleChannel.HANDLED.stream().anyMatch(message);
        }
    }

    private static int slotOf(Object item) {
        // Slots 0 to 40 are searched in order and the first match wins; -1 means the item is
        // nowhere.
        for (int i = 0; i < 41; i++) {
            if (host.player.m_150109_().m_8020_(i).m_41720_() == item) return i;
        }
        return -1;
    }

    private static int countOf(Object item) {
        int n = 0;
        // Adds the stack sizes of every matching slot, so one stack of two counts as 2.
        for (int i = 0; i < 41; i++) {
            if (host.player.m_150109_().m_8020_(i).m_41720_() == item) n += host.player.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }

    // The middle of sector i of n on the wheel in the middle of the window
    private static int[] sectorPoint(int i, int n) {
        // Angles start on the positive x axis, and the middle of sector i lies half a sector past
        // its start, 60 pixels from the window centre. Sector 1 of 3 gives 1.5 × 2π / 3 = π, 60
        // pixels left of centre. Screen y grows downward, so sector 2 of 3 at 5π/3 lands up and to
        // the right.
        double angle = (i + 0.5) * Math.PI * 2 / n;
        return new int[] {(int) (host.mc.hostGuiWidth / 2.0 + Math.cos(angle) * 60), (int) (host.mc.hostGuiHeight / 2.0 + Math.sin(angle) * 60)};
    }

    private static void assertWheelSendsNothing() {
        // HANDLED is cleared first so the final check sees only what this wheel sent; the mouse
        // sits 60 pixels right of centre while the empty wheel is drawn.
        SimpleChannel.HANDLED.clear();
        host.mc.hostKeyPress(KEY_V);
        assertInstanceOf(RadialLocationScreen.class, host.mc.f_91080_);
        assertTrue(host.mc.hostRender(host.mc.hostGuiWidth / 2 + 60, host.mc.hostGuiHeight / 2, 0.5F).hostStrings.contains("No saved locations"));
        host.mc.hostKeyRelease(KEY_V);
        host.tick(1);
        assertNull(host.mc.f_91080_);
        assertFalse(handled(C2SSelectSavedLocationPacket.class::isInstance));
        assertEquals(PortalMode.FIFO, PortalGunItem.getMode(host.player.m_21205_()));
    }

    private static boolean hudDrawn() {
        return host.mc.hostRender(0, 0, 0.5F).hostStrings.stream().anyMatch(s -> s.startsWith("MODE: "));
    }

    private static boolean hasFullScreenFill(GuiGraphics frame, int rgb) {
        // A match must cover exactly the whole GUI area from (0, 0). The colour is compared on its
        // low 24 bits, and the unsigned shift keeps the alpha byte positive, so any alpha above
        // zero counts.
        return frame.hostFillRects.stream().anyMatch(r -> r[0] == 0 && r[1] == 0 && r[2] == host.mc.hostGuiWidth
                && r[3] == host.mc.hostGuiHeight && (r[4] & 0xFFFFFF) == rgb && (r[4] >>> 24) > 0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage image(int w, int h, Color color) {
        // Every pixel gets the same ARGB colour.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) img.setRGB(x, y, color.getRGB());
        }
        return img;
    }

    // An animated GIF with the given delay (hundredths of a second) per frame; frames smaller than the first take
    // the given disposal method
    private static void writeGif(File file, int delay, String smallDisposal, BufferedImage... frames) throws Exception {
        // Uses the first GIF writer ImageIO offers and writes the frames one at a time into a
        // single sequence.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                // Each frame starts from the writer's default metadata for its own image type. The
                // native tree is edited to set the delay, plus position and disposal for small
                // frames, then written back with setFromTree.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gce.setAttribute("delayTime", Integer.toString(delay));
                // A frame smaller than the first is placed at (6,6)
                int at = frame.getWidth() < frames[0].getWidth() ? 6 : 0;
                // Only the width is compared, so frames as wide as the first keep position 0 and
                // their default disposal.
                if (at > 0) gce.setAttribute("disposalMethod", smallDisposal);
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", Integer.toString(at));
                descriptor.setAttribute("imageTopPosition", Integer.toString(at));
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            // endWriteSequence finishes the GIF inside the try, and the writer is disposed in
            // finally even when writing fails.
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private static void clearImages(Path dir) throws Exception {
        try (var files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // README.txt is kept; every other entry directly in the folder is deleted.
                if (!p.getFileName().toString().equals("README.txt")) Files.delete(p);
            }
        }
    }

    private static DynamicTexture texture() {
        // When nothing is registered under CUSTOM_GREEN_PORTAL_LOC this returns null, as the
        // empty-folder test expects.
        return (DynamicTexture) host.mc.m_91097_().hostTexture(CustomPortalTextureManager.CUSTOM_GREEN_PORTAL_LOC);
    }

    private static void assertCustomTexture(int width, int height, int frames, int firstPixelRgb) {
        assertTrue(CustomPortalTextureManager.hasCustomTexture());
        assertEquals(frames, CustomPortalTextureManager.getTotalFrames());
        DynamicTexture texture = texture();
        assertNotNull(texture);
        assertEquals(width, texture.m_117991_().m_84982_());
        assertEquals(height, texture.m_117991_().m_85084_());
        int abgr = texture.m_117991_().m_84985_(0, 0);
        // The pixel is read as ABGR, so the red and blue bytes are swapped to get RGB: red stored
        // as 0xFF0000FF becomes 0xFF0000.
        int rgb = ((abgr & 0xFF) << 16) | (abgr & 0xFF00) | ((abgr >> 16) & 0xFF);
        assertEquals(firstPixelRgb, rgb);
        // The renderer must also pick the custom location for a portal.
        assertEquals(CustomPortalTextureManager.CUSTOM_GREEN_PORTAL_LOC, greenPortalTexture());
    }

    private static ResourceLocation greenPortalTexture() {
        // A fresh portal entity on the client level and a new renderer give the texture a portal
        // would be drawn with.
        PortalEntity portal = new PortalEntity(ModEntities.PORTAL.get(), host.mc.f_91073_);
        return new PortalEntityRenderer(new EntityRendererProvider.Context(new ItemRenderer())).m_5478_(portal);
    }
}
