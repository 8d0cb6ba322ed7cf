/*
 * Plays the portal gun's control panel and its sub-screens through a simulated client, then checks
 * the result on the gun stack held by host.player, read through serverTag. One host is started for
 * the whole class and shared by every test, and clearHands resets the screen, sneak, hotbar
 * selection and all 41 inventory slots before each one. A test builds a gun with gun(), places it
 * with TestGuns.hold, opens the panel with openPanel, clicks widgets by label and ticks the host
 * so the packets are handled. Packet checks read SimpleChannel.HANDLED; tests that expect no
 * packet look only at entries added after a recorded size.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import host.HostExample;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.client.gui.HistoryScreen;
import org.VelroTix.ricks_stuff.client.gui.PortalGunScreen;
import org.VelroTix.ricks_stuff.client.gui.SavedLocationsScreen;
import org.VelroTix.ricks_stuff.client.gui.SelectModeScreen;
import org.VelroTix.ricks_stuff.client.gui.SettingsScreen;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SResetGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectModePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.network.packet.S2COpenGunMenuPacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalTeleportEngine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// J13-J18: the gun's control panel and its screens, played through the client and checked on the server's gun
class GunScreensTest {
    /**
     * Shared by every test and helper; it is set once in start and never replaced.
     */
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory per run, so the host never starts on files from an earlier
        // run.
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-screens"));
    }

    @BeforeEach
    void clearHands() {
        // m_91152_(null) comes first, so a screen left open by the last test cannot take this
        // test's input.
        host.mc.m_91152_(null);
        host.sneak(false);
        // Slot index 0 is the baseline the wheel tests compare against: 0 must stay 0 when a gun
        // takes the scroll, and a scroll of -1 without a gun must give 1.
        host.player.m_150109_().f_35977_ = 0;
        // Indices 0 to 40 are all 41 slots; slot 40 is where tests put a second item, so it must
        // be emptied too.
        for (int i = 0; i < 41; i++) host.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        host.tick(1);
    }

    // J13: sneak + right-click sends S2COpenGunMenuPacket and the panel shows that gun
    @Test
    void sneakUseOpensControlPanel() {
        ItemStack gun = gun(true);
        // A charge of 40 must appear on the panel as "40%".
        PortalGunItem.setCharge(gun, 40);
        PortalGunItem.setMode(gun, PortalMode.LIFO);
        PortalGunItem.addSavedLocation(gun, "A", 1, 2, 3, "minecraft:overworld");
        PortalGunItem.installUpgrade(gun, UpgradeType.DIMENSIONAL);
        TestGuns.hold(host, gun);
        openPanel();

        assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof S2COpenGunMenuPacket));
        assertInstanceOf(PortalGunScreen.class, host.mc.f_91080_);
        assertFalse(host.mc.f_91080_.m_7043_());
        List<String> shown = render();
        assertTrue(shown.contains("40%"), shown.toString());
        // LIFO is shown as "Override", the same word the mode screen's LIFO button uses.
        assertTrue(shown.contains("Override"));
        assertTrue(shown.contains("DEVICE #" + PortalGunItem.getGunId(gun)));
        assertTrue(shown.contains("Dimensional"));
        // The gun is set up with exactly one saved location and one upgrade, and the panel must
        // read 1/30.
        assertTrue(shown.contains("CARD INSTALLED (1/30)"));
        assertTrue(shown.contains("READY"));
    }

    // J13 mistakes: a bad slot falls back to the gun in a hand; no gun at all shows the placeholder and the sent NBT
    @Test
    void badSlotFallsBackToHands() {
        ItemStack discharged = new ItemStack(ModItems.RICK_PORTAL_GUN_DISCHARGED.get());
        PortalGunItem.initializeGunNBT(discharged);
        host.player.m_150109_().m_6836_(40, discharged);
        host.tick(1);
        // Slot 99 lies outside the 41 slots, and the empty tag has no GunId, so the device number
        // can only come from the discharged gun in slot 40.
        ModMessages.sendToPlayer(new S2COpenGunMenuPacket(new CompoundTag(), 99), host.player);
        List<String> shown = render();
        assertTrue(shown.contains("DEVICE #" + PortalGunItem.getGunId(discharged)), shown.toString());
        assertFalse(shown.contains("C-137 PORTAL GUN"));

        // With slot 40 emptied no gun is left anywhere, so the panel must fall back on the sent
        // tag: its GunId 4242 is shown, and with no card in it, NO MEMORY CARD.
        host.player.m_150109_().m_6836_(40, ItemStack.f_41583_);
        host.tick(1);
        CompoundTag sent = new CompoundTag();
        sent.m_128405_("GunId", 4242);
        ModMessages.sendToPlayer(new S2COpenGunMenuPacket(sent, 5), host.player);
        shown = render();
        assertTrue(shown.contains("C-137 PORTAL GUN"), shown.toString());
        assertTrue(shown.contains("DEVICE #4242"));
        assertTrue(shown.contains("NO MEMORY CARD"));
    }

    // J14: the mode screen's buttons, key B and sneak + wheel set Mode on the server's gun
    @Test
    void modeButtonsKeyAndWheelSetServerMode() {
        TestGuns.hold(host, gun(false));
        openPanel();
        TestGuns.click(host, "Protocol Mode");
        assertInstanceOf(SelectModeScreen.class, host.mc.f_91080_);
        TestGuns.click(host, "Override (LIFO)");
        host.tick(1);
        // Each click sends the choice at once; one tick lets the server's gun take it before the
        // tag is read.
        assertEquals("LIFO", serverTag().m_128461_("Mode"));
        TestGuns.click(host, "Base Hub");
        host.tick(1);
        // The Base Hub button stores the string "Root", not its label.
        assertEquals("Root", serverTag().m_128461_("Mode"));
        assertTrue(render().contains("[BASE HUB]"));

        host.mc.m_91152_(null);
        // Key B is pressed only after m_91152_(null); modeRules shows the same key doing nothing
        // while the panel is open.
        host.mc.hostKeyPress(GLFW.GLFW_KEY_B);
        host.mc.hostKeyRelease(GLFW.GLFW_KEY_B);
        host.tick(1);
        assertEquals("CUSTOM", serverTag().m_128461_("Mode"));

        host.sneak(true);
        // With sneak held and a gun in hand, a scroll of +1 moves the mode from CUSTOM to FIFO and
        // leaves the selected slot at 0.
        host.mc.hostMouseScroll(0, 0, 1);
        assertEquals(0, host.mc.f_91074_.m_150109_().f_35977_);
        host.tick(1);
        assertEquals("FIFO", serverTag().m_128461_("Mode"));
    }

    // J14 rules: key B does nothing while a screen is open; the wheel without a gun scrolls the hotbar; an unknown mode is FIFO
    @Test
    void modeRules() {
        ItemStack gun = gun(false);
        PortalGunItem.setMode(gun, PortalMode.LIFO);
        TestGuns.hold(host, gun);
        openPanel();
        // The panel is open here, so the press must not change the mode from LIFO.
        host.mc.hostKeyPress(GLFW.GLFW_KEY_B);
        host.mc.hostKeyRelease(GLFW.GLFW_KEY_B);
        host.tick(1);
        assertEquals("LIFO", serverTag().m_128461_("Mode"));

        // The packet is sent directly, bypassing the screens, so the server's own handling of an
        // unknown name is checked: "warp" becomes FIFO.
        ModMessages.sendToServer(new C2SSelectModePacket("warp"));
        host.tick(1);
        assertEquals("FIFO", serverTag().m_128461_("Mode"));

        host.mc.m_91152_(null);
        // Emptying slot 0 takes the gun out of hand, so the scroll of -1 falls through to the
        // hotbar and the selection moves from 0 to 1.
        host.player.m_150109_().m_6836_(0, ItemStack.f_41583_);
        host.tick(1);
        host.sneak(true);
        host.mc.hostMouseScroll(0, 0, -1);
        assertEquals(1, host.mc.f_91074_.m_150109_().f_35977_);
    }

    // J15: every setting reaches the server's gun through C2SUpdateGunSettingsPacket; the distance is clamped to 500
    @Test
    void settingsReachServerGun() {
        TestGuns.hold(host, gun(false));
        openPanel();
        TestGuns.click(host, "Settings");
        assertInstanceOf(SettingsScreen.class, host.mc.f_91080_);
        // Each toggle is clicked once from the gun's starting values: Scale ends at 0.5, Auto
        // Close on, Safe Placement off, the HUD bar off and Air Deploy on. Air Deploy must be on
        // before the box below will take typing.
        TestGuns.click(host, "Scale");
        TestGuns.click(host, "Auto Close");
        TestGuns.click(host, "Safe Placement");
        TestGuns.click(host, "HUD Status Bar");
        TestGuns.click(host, "Air Deploy");
        EditBox dist = distanceBox();
        TestGuns.clickAt(host, dist);
        // Two backspaces empty the starting "15".
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.mc.hostType("9x87-65");
        // Of "9x87-65" the box keeps digits only, and at most four: x and - are dropped and the
        // last 5 does not fit, leaving "9876".
        assertEquals("9876", dist.m_94155_());
        TestGuns.click(host, "Save Settings");
        host.tick(1);

        CompoundTag tag = serverTag();
        assertEquals(0.5F, tag.m_128457_("Scale"));
        assertTrue(tag.m_128471_("AutoClose"));
        assertFalse(tag.m_128471_("SafePlacement"));
        assertFalse(tag.m_128471_("ChargeBar"));
        assertTrue(tag.m_128471_("AutoAirDetonate"));
        // 9876 is stored clamped to 500, and the box is rewritten to the stored "500".
        assertEquals(500, tag.m_128451_("AirDistance"));
        assertEquals("500", dist.m_94155_());
        assertTrue(render().contains("Settings applied."));

        // 0 and the HUD bar on again, Back: Settings opens on what the server stored, and Back keeps it
        TestGuns.clickAt(host, dist);
        // Three backspaces empty "500"; the "0" typed next and the HUD bar switched back on are
        // never saved with Save Settings, only left by Back.
        for (int i = 0; i < 3; i++) host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.mc.hostType("0");
        TestGuns.click(host, "HUD Status Bar");
        TestGuns.click(host, "Back");
        host.tick(1);
        TestGuns.click(host, "Settings");
        // Opening Settings again must show "1", the stored form of the typed 0, so Back has
        // already sent the values before this screen opens.
        assertEquals("1", distanceBox().m_94155_());
        assertEquals("HUD Status Bar: §aON", widget("HUD Status Bar", 0).m_6035_().getString());
        TestGuns.click(host, "Back");
        host.tick(1);
        assertEquals(1, serverTag().m_128451_("AirDistance"));
        assertTrue(serverTag().m_128471_("ChargeBar"));
    }

    // J15 rules: the box takes no typing while Air Deploy is off; empty keeps the old distance; 0 becomes 1
    @Test
    void deployDistanceRules() {
        ItemStack gun = gun(false);
        PortalGunItem.setAirDistance(gun, 42);
        TestGuns.hold(host, gun);
        openPanel();
        TestGuns.click(host, "Settings");
        EditBox dist = distanceBox();
        TestGuns.clickAt(host, dist);
        // Air Deploy starts off on this gun, so the "7" is refused and the box still shows 42.
        host.mc.hostType("7");
        assertEquals("42", dist.m_94155_());

        TestGuns.click(host, "Air Deploy");
        TestGuns.clickAt(host, dist);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        // The box is empty when saved, so the server keeps 42 and the box is refilled with it.
        TestGuns.click(host, "Save Settings");
        host.tick(1);
        assertEquals(42, serverTag().m_128451_("AirDistance"));
        assertEquals("42", dist.m_94155_());

        TestGuns.clickAt(host, dist);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        // A typed 0 is stored as 1, the lowest distance.
        host.mc.hostType("0");
        TestGuns.click(host, "Save Settings");
        host.tick(1);
        assertEquals(1, serverTag().m_128451_("AirDistance"));
    }

    // J16: "Reset Memory" twice clears the lists, restores the defaults (over a scale saved in the same screen) and
    // closes the gun's portals; Back keeps them
    @Test
    void resetMemoryTwiceResetsGunAndClosesPortals() {
        ItemStack gun = gun(true);
        PortalGunItem.addSavedLocation(gun, "Lab", 5, 70, 5, "minecraft:overworld");
        // These values all differ from the defaults the reset must bring back: Scale 2.0, Auto
        // Close off, distance 15, mode FIFO.
        PortalGunItem.setScale(gun, 1.0F);
        PortalGunItem.setAutoClose(gun, true);
        PortalGunItem.setAirDistance(gun, 99);
        PortalGunItem.setMode(gun, PortalMode.LIFO);
        PortalGunItem.installUpgrade(gun, UpgradeType.HAZARD_SHIELD);
        TestGuns.hold(host, gun);
        PortalEntity portal = portal(PortalGunItem.getGunId(gun), 300);
        openPanel();
        TestGuns.click(host, "Settings");
        // A scale saved on this same screen must still lose to the reset that follows.
        TestGuns.click(host, "Scale");
        TestGuns.click(host, "Save Settings");
        host.tick(1);

        // Only messages handled after this size are checked, so packets from earlier steps or
        // tests cannot count.
        int before = SimpleChannel.HANDLED.size();
        TestGuns.click(host, "Reset Memory");
        host.tick(1);
        // The first click only arms the reset: no reset packet goes out and the one saved location
        // is still there.
        assertTrue(SimpleChannel.HANDLED.subList(before, SimpleChannel.HANDLED.size()).stream().noneMatch(m -> m instanceof C2SResetGunPacket));
        assertEquals(1, serverTag().m_128437_("SavedLocations", 10).size());
        // The armed button now carries the label "Confirm Reset?", and the second click sends the
        // reset.
        TestGuns.click(host, "Confirm Reset?");
        host.tick(1);
        assertTrue(portal.isClosing());
        assertTrue(render().contains("Gun memory reset."));
        // The Settings widgets must show the defaults at once, without reopening the screen.
        assertEquals("Scale: §d2.0x", widget("Scale", 0).m_6035_().getString());
        assertEquals("Auto Close: §cOFF", widget("Auto Close", 0).m_6035_().getString());
        assertEquals("15", distanceBox().m_94155_());

        // Back must not send the values from before the reset back to the server.
        TestGuns.click(host, "Back");
        host.tick(1);
        CompoundTag tag = serverTag();
        assertFalse(tag.m_128441_("SavedLocations"));
        assertEquals("FIFO", tag.m_128461_("Mode"));
        assertEquals(2.0F, tag.m_128457_("Scale"));
        assertFalse(tag.m_128471_("AutoClose"));
        assertEquals(15, tag.m_128451_("AirDistance"));
        // The reset keeps the memory card, the installed upgrades and the GunId, and clears only
        // the lists and the settings.
        assertTrue(tag.m_128471_("HasMemoryCard"));
        assertEquals(List.of(UpgradeType.HAZARD_SHIELD), PortalGunItem.getUpgrades(tag));
        assertEquals(PortalGunItem.getGunId(gun), tag.m_128451_("GunId"));
    }

    // J17: a card goes into the gun by use, comes out with its locations through the panel's eject button
    @Test
    void memoryCardInsertAndEject() {
        ItemStack card = new ItemStack(ModItems.MEMORY_CARD.get());
        ListTag saved = new ListTag();
        CompoundTag loc = new CompoundTag();
        loc.m_128359_("Name", "Garage");
        loc.m_128359_("Dimension", "minecraft:overworld");
        saved.add(loc);
        // The card carries one location, "Garage", which must move into the gun on insert and back
        // onto the card on eject.
        card.m_41784_().m_128365_("SavedLocations", saved);
        TestGuns.hold(host, gun(false));
        // The card sits in slot 40 while the gun is in hand; using the gun takes it from there.
        host.player.m_150109_().m_6836_(40, card);
        host.tick(1);
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(10);
        assertTrue(serverTag().m_128471_("HasMemoryCard"));
        assertEquals("Garage", serverTag().m_128437_("SavedLocations", 10).m_128728_(0).m_128461_("Name"));
        assertTrue(host.player.m_21206_().m_41619_());

        openPanel();
        TestGuns.click(host, "Eject Memory Card");
        host.tick(1);
        // Ejecting closes the screen, and the gun is left with no card flag and no SavedLocations
        // list.
        assertNull(host.mc.f_91080_);
        assertFalse(serverTag().m_128471_("HasMemoryCard"));
        assertFalse(serverTag().m_128441_("SavedLocations"));
        // The ejected card is expected in inventory slot 1, still holding the Garage entry.
        ItemStack out = host.player.m_150109_().m_8020_(1);
        assertEquals(ModItems.MEMORY_CARD.get(), out.m_41720_());
        assertEquals("Garage", out.m_41783_().m_128437_("SavedLocations", 10).m_128728_(0).m_128461_("Name"));
    }

    // J17: the saved locations screen saves the current position, deletes, selects and filters
    @Test
    void savedLocationsSaveDeleteSelectSearch() {
        TestGuns.hold(host, gun(true));
        // The position saved below must match these coordinates exactly, including the halves.
        moveTo(120.5, 70, -40.5);
        openPanel();
        TestGuns.click(host, "Saved Locations");
        assertInstanceOf(SavedLocationsScreen.class, host.mc.f_91080_);
        saveCurrentPos("Home");
        // An empty name is filled in from the entry's place in the list, so the second entry
        // becomes "Location #2".
        saveCurrentPos("");
        ListTag saved = serverTag().m_128437_("SavedLocations", 10);
        assertEquals(2, saved.size());
        assertEquals("Home", saved.m_128728_(0).m_128461_("Name"));
        assertEquals(120.5, saved.m_128728_(0).m_128459_("X"));
        assertEquals("minecraft:overworld", saved.m_128728_(0).m_128461_("Dimension"));
        assertEquals("Location #2", saved.m_128728_(1).m_128461_("Name"));
        assertTrue(render().contains("Total: 2"));

        // Deleting row 0 removes "Home", and "Location #2" keeps its name even though it is now
        // first.
        clickNth("Del", 0);
        host.tick(1);
        saved = serverTag().m_128437_("SavedLocations", 10);
        assertEquals(1, saved.size());
        assertEquals("Location #2", saved.m_128728_(0).m_128461_("Name"));

        // Selecting a row copies its coordinates into CustomLocation and switches the mode to
        // CUSTOM; Z must be the saved -40.5.
        clickNth("Select", 0);
        host.tick(1);
        CompoundTag target = serverTag().m_128469_("CustomLocation");
        assertEquals("CUSTOM", serverTag().m_128461_("Mode"));
        assertEquals(-40.5, target.m_128459_("Z"));

        saveCurrentPos("Nether Base");
        // The search box is the first EditBox on this screen, and the name box of saveCurrentPos
        // is the second.
        EditBox search = (EditBox) widget("", 0);
        TestGuns.clickAt(host, search);
        // "nether" matches "Nether Base" despite the capital, and only that one of the two rows
        // stays.
        host.mc.hostType("nether");
        assertEquals(1, count("Select"));
        assertTrue(render().contains("Nether Base"));
        // Six backspaces remove the six typed letters, so both rows come back.
        for (int i = 0; i < 6; i++) host.mc.hostKeyPress(GLFW.GLFW_KEY_BACKSPACE);
        assertEquals(2, count("Select"));
    }

    // J17 rules: 30 entries at most, a cross-dimension select without the dimensional card is refused, no card no list
    @Test
    void savedLocationsRules() {
        ItemStack gun = gun(true);
        for (int i = 0; i < 30; i++) PortalGunItem.addSavedLocation(gun, "P" + i, i, 64, 0, "minecraft:overworld");
        TestGuns.hold(host, gun);
        openPanel();
        TestGuns.click(host, "Saved Locations");
        // With 30 entries already saved, "Extra" is refused and the list stays at 30.
        saveCurrentPos("Extra");
        assertEquals(30, serverTag().m_128437_("SavedLocations", 10).size());

        ItemStack other = gun(true);
        // This gun has no dimensional upgrade, and its only entry is in the nether while the
        // player is in the overworld.
        PortalGunItem.addSavedLocation(other, "Hell", 1, 64, 1, "minecraft:the_nether");
        TestGuns.hold(host, other);
        openPanel();
        TestGuns.click(host, "Saved Locations");
        int before = SimpleChannel.HANDLED.size();
        clickNth("Select", 0);
        host.tick(1);
        assertTrue(SimpleChannel.HANDLED.subList(before, SimpleChannel.HANDLED.size()).stream().noneMatch(m -> m instanceof C2SSetCoordinatesPacket));
        // The refusal is made on the client: no packet is sent, a malfunction sound plays and the
        // row is marked.
        assertTrue(host.mc.f_91073_.sounds.contains(ModSounds.GUN_MALFUNCTION.get()));
        assertTrue(render().contains("§c[Dim Card Req]§r"));

        // no card, though the gun's data still holds more rows than a page: the wheel brings up no rows nor Save
        ItemStack noCard = gun(true);
        // Six rows are more than one page, so the scroll below would change the page if any rows
        // were listed.
        for (int i = 0; i < 6; i++) PortalGunItem.addSavedLocation(noCard, "Q" + i, i, 64, 0, "minecraft:overworld");
        PortalGunItem.setHasMemoryCard(noCard, false);
        TestGuns.hold(host, noCard);
        openPanel();
        TestGuns.click(host, "Saved Locations");
        assertTrue(render().contains("§c[!] NO MEMORY CARD DETECTED"));
        host.mc.hostMouseScroll(0, 0, -1);
        assertEquals(0, count("Save Current Pos"));
        assertEquals(0, count("Select"));
    }

    // J13/J17: a submenu opened after the server changed the gun shows the gun as it is now
    @Test
    void submenuOpensOnTheSyncedGun() {
        TestGuns.hold(host, gun(true));
        openPanel();
        // The location is added on the server after the panel has already opened; the tick lets
        // that change reach the client before the submenu is opened.
        PortalGunItem.addSavedLocation(host.player.m_21205_(), "Late", 1, 64, 1, "minecraft:overworld");
        host.tick(1);
        TestGuns.click(host, "Saved Locations");
        assertTrue(render().contains("Total: 1"));
    }

    // J18: teleports are logged on the gun (30 at most); the history screen selects and saves an entry
    @Test
    void historyLoggedSelectedAndSaved() {
        ItemStack gun = gun(true);
        TestGuns.hold(host, gun);
        PortalEntity portal = portal(PortalGunItem.getGunId(gun), -300);
        // 31 entries go in with X from 0 to 30, and the cap of 30 drops the oldest: the first left
        // is X 1, and the last, index 29, is named "Overworld [30, 65, -7]".
        for (int i = 0; i < 31; i++) {
            PortalTeleportEngine.recordTeleportHistory(host.player.m_284548_(), portal, i, 65, -7, "minecraft:overworld");
        }
        host.tick(1);
        ListTag history = serverTag().m_128437_("HistoryLocations", 10);
        assertEquals(30, history.size());
        assertEquals(1.0, history.m_128728_(0).m_128459_("X"));
        assertEquals("Overworld [30, 65, -7]", history.m_128728_(29).m_128461_("Name"));

        openPanel();
        TestGuns.click(host, "Settings");
        TestGuns.click(host, "View History");
        assertInstanceOf(HistoryScreen.class, host.mc.f_91080_);
        assertTrue(render().contains("Logs: 30"));
        // The history screen lists the newest entry first, so row 0 selects X 30.
        clickNth("Select", 0);
        host.tick(1);
        assertEquals(30.0, serverTag().m_128469_("CustomLocation").m_128459_("X"));
        assertEquals("CUSTOM", serverTag().m_128461_("Mode"));
        // The second Save button belongs to the X 29 entry, which becomes the first saved
        // location; that button is then labelled "Saved".
        clickNth("Save", 1);
        host.tick(1);
        assertEquals("Overworld [29, 65, -7]", serverTag().m_128437_("SavedLocations", 10).m_128728_(0).m_128461_("Name"));
        assertEquals(1, count("Saved"));

        // a trip to the Blender dimension gets its own badge, not the End's
        PortalTeleportEngine.recordTeleportHistory(host.player.m_284548_(), portal, 0, 0, 0, "ricks_stuff:blenders_dimension");
        host.tick(1);
        openPanel();
        TestGuns.click(host, "Settings");
        TestGuns.click(host, "View History");
        assertTrue(render().contains("[BLND]"));
    }

    // J18 rules: a gun without a memory card logs nothing and its history screen lists nothing
    @Test
    void historyNeedsMemoryCard() {
        ItemStack gun = gun(false);
        TestGuns.hold(host, gun);
        // A portal owned by this cardless gun is recorded against, yet no HistoryLocations list
        // may appear.
        PortalTeleportEngine.recordTeleportHistory(host.player.m_284548_(), portal(PortalGunItem.getGunId(gun), -350), 3, 65, 3, "minecraft:overworld");
        host.tick(1);
        assertFalse(serverTag().m_128441_("HistoryLocations"));
        openPanel();
        TestGuns.click(host, "Settings");
        TestGuns.click(host, "View History");
        assertTrue(render().contains("§c[!] NO MEMORY CARD DETECTED"));
        assertEquals(0, count("Select"));
    }

    // ---- helpers ----

    private static ItemStack gun(boolean withCard) {
        // Every call builds a new stack with fresh NBT; a card is inserted only when asked.
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        if (withCard) PortalGunItem.insertMemoryCard(gun, new ItemStack(ModItems.MEMORY_CARD.get()));
        return gun;
    }

    private static CompoundTag serverTag() {
        // Reads the stack in host.player's hand, so changes made from the client are seen only
        // once a tick has passed.
        return host.player.m_21205_().m_41784_();
    }

    private static void moveTo(double x, double y, double z) {
        // The tick lets the new position settle before screens read it.
        host.player.m_6034_(x, y, z);
        host.tick(1);
    }

    private static PortalEntity portal(int gunId, double x) {
        // Spawns a portal owned by the given GunId at (x, 64, x); each caller picks its own x.
        PortalEntity portal = ModEntities.PORTAL.get().m_20615_(host.player.m_284548_());
        portal.setOwnerGunId(gunId);
        portal.m_6034_(x, 64, x);
        host.player.m_284548_().m_7967_(portal);
        host.tick(1);
        return portal;
    }

    private static void openPanel() {
        // Any screen is cleared first, and sneak is held only for the use, so later clicks and
        // scrolls are made without sneak.
        host.mc.m_91152_(null);
        host.sneak(true);
        host.useItem(InteractionHand.MAIN_HAND);
        host.sneak(false);
        // The tick lets the open-menu packet be handled so the panel is on screen when this
        // returns.
        host.tick(1);
    }

    private static void saveCurrentPos(String name) {
        TestGuns.click(host, "Save Current Pos");
        // The name box is the second EditBox, after the search box, and shows up only once "Save
        // Current Pos" has been clicked.
        EditBox box = (EditBox) widget("", 1);
        TestGuns.clickAt(host, box);
        host.mc.hostType(name);
        TestGuns.click(host, "Save");
        host.tick(1);
    }

    private static List<String> render() {
        // Renders the current screen at mouse (0, 0) and returns every string it drew, so tests
        // can check text with contains.
        return host.mc.hostRender(0, 0, 0.0F).hostStrings;
    }

    private static AbstractWidget widget(String label, int nth) {
        return host.mc.f_91080_.hostWidgets().stream()
                .filter(w -> label.isEmpty() ? w instanceof EditBox
                        : w.m_6035_().getString().equals(label) || w.m_6035_().getString().startsWith(label + ":"))
                .skip(nth).findFirst().orElseThrow(() -> new AssertionError("no widget " + label + " #" + nth));
    }

    private static long count(String label) {
        // Only exact labels count, so "Save" does not also count "Save Current Pos" or "Saved".
        return host.mc.f_91080_.hostWidgets().stream().filter(w -> w.m_6035_().getString().equals(label)).count();
    }

    private static EditBox distanceBox() {
        // The distance box is the first EditBox on the Settings screen.
        return (EditBox) widget("", 0);
    }

    private static void clickNth(String label, int nth) {
        // Clicks the nth widget with this label, for rows that repeat the same button.
        TestGuns.clickAt(host, widget(label, nth));
    }
}
