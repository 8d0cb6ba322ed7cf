/*
 * Drives the portal gun's targeting screens and expansion cards end to end through an in-process
 * host. Each test gives the player a gun with chosen cards, opens the sneak-right-click panel,
 * clicks widgets by their visible label, and ticks the host so the client's packets are handled
 * before it reads the gun's NBT on the server side and, where it matters, on the client's copy.
 * One host is started for the whole class and shared, so reset clears inventory, messages and
 * sneaking before each test, and logOutOthers removes extra players afterward. Tests that change
 * static Config values restore them in finally blocks.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import host.HostExample;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.client.gui.PortalGunScreen;
import org.VelroTix.ricks_stuff.client.gui.SelectPlayerScreen;
import org.VelroTix.ricks_stuff.client.gui.SelectStructureScreen;
import org.VelroTix.ricks_stuff.client.gui.SetCoordinatesScreen;
import org.VelroTix.ricks_stuff.client.gui.UpgradesScreen;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.ExpansionCardItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SInstallUpgradePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.network.packet.C2STargetPlayerPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CStructureFoundPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J19-J22: the gun's targeting screens (coordinates, player, structure) and its expansion cards, played through the host
class GunTargetingTest {
    /**
     * Shared by every test and created once in start, so any state a test leaves behind must be
     * undone by reset or logOutOthers.
     */
    static HostExample host;
    /**
     * Players added by otherPlayer in the current test; the player-list tests pick rows by index,
     * so a leftover entry would shift which row they select.
     */
    private final List<ServerPlayer> others = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // A new temporary directory per run keeps world data from any earlier run out of these
        // tests.
        host = HostExample.start(Files.createTempDirectory("ricks_stuff-targeting"));
    }

    @BeforeEach
    void reset() {
        host.mc.m_91152_(null);
        // Every slot is emptied so a gun or card left by an earlier test cannot show up on the
        // upgrades screen or in the card count of upgradesInstallAndEjectEachCard.
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) host.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        // Set back to 0 to go with slot 0, where giveGun places the gun that serverGun then reads
        // from the hand.
        host.player.m_150109_().f_35977_ = 0;
        // Cleared so lastMessage sees only messages produced during the current test.
        host.player.hostMessages.clear();
        host.sneak(false);
        // One tick lets the cleared state be processed before the test's first action.
        host.tick(1);
    }

    @AfterEach
    void logOutOthers() {
        for (ServerPlayer other : others) {
            // Each extra player is removed from the server and from the client's list, undoing
            // both registrations made in otherPlayer.
            host.server.m_6846_().hostRemove(other);
            host.mc.m_91403_().hostRemovePlayer(other.m_20148_());
        }
        others.clear();
        host.tick(1);
    }

    // ---- helpers ----

    private void giveGun(UpgradeType... upgrades) {
        // Builds the gun directly rather than through the screens: NBT is initialized first, then
        // the memory card flag is set and each requested upgrade installed without consuming any
        // card item.
        ItemStack gun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        PortalGunItem.initializeGunNBT(gun);
        PortalGunItem.setHasMemoryCard(gun, true);
        for (UpgradeType u : upgrades) PortalGunItem.installUpgrade(gun, u);
        // Slot 0 plus one tick, so the gun is in the main hand on both sides before any click.
        host.player.m_150109_().m_6836_(0, gun);
        host.tick(1);
    }

    /**
     * The server-side copy of the held gun; host.mc.f_91074_ gives the client's copy, and tests
     * compare the two where syncing matters.
     */
    private ItemStack serverGun() { return host.player.m_21205_(); }

    /**
     * The server gun's current target, read from its CustomLocation compound; absence is checked
     * through m_128441_ instead.
     */
    private CompoundTag target() { return serverGun().m_41783_().m_128469_("CustomLocation"); }

    // Sneak + right-click with the gun opens the control panel
    private void openPanel() {
        // Sneaking is held only across the use so later clicks are not made while sneaking; the
        // assertion stops the test at once if the panel did not open.
        host.sneak(true);
        host.useItem(InteractionHand.MAIN_HAND);
        host.sneak(false);
        assertInstanceOf(PortalGunScreen.class, host.mc.f_91080_);
    }

    private Screen screen() { return host.mc.f_91080_; }

    private List<AbstractWidget> widgets(String label) {
        // Labels are compared after removing each section sign and the character after it, so a
        // coloured label such as [Installed] matches its plain text; the list keeps screen order,
        // which the get(1) picks rely on.
        return screen().hostWidgets().stream().filter(w -> w.m_6035_().getString().replaceAll("§.", "").equals(label)).toList();
    }

    private void click(AbstractWidget w) {
        // Presses button 0 at the widget's centre: for a widget at x 100 with width 50 the press
        // lands at x 125, and likewise for the height.
        host.mc.hostMousePress(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
    }

    private EditBox box(int index) {
        // Counts only edit boxes in screen order: on the coordinates screen 0 is the dimension id,
        // 1 the X Y Z text and 2 the save name, and on the structure list 1 holds the search
        // query.
        return (EditBox) screen().hostWidgets().stream().filter(w -> w instanceof EditBox).toList().get(index);
    }

    // Clicks into the box, empties it with backspace and types the text
    private void type(EditBox box, String text) {
        click(box);
        host.mc.hostKeyPress(269);
        // The fixed 80 presses bound how much old text can be removed; a box holding more than 80
        // characters would not be fully emptied before typing.
        for (int i = 0; i < 80; i++) host.mc.hostKeyPress(259);
        host.mc.hostType(text);
    }

    private String drawn() {
        // Renders once and joins every drawn string with newlines, so on-screen messages can be
        // found with contains and the whole text is printed when an assertion fails.
        return String.join("\n", host.mc.hostRender(0, 0, 0).hostStrings);
    }

    private SetCoordinatesScreen openCoordinates() {
        // Goes through the panel rather than building the screen, so the screen starts from what
        // the gun already stores.
        openPanel();
        TestGuns.click(host, "Set Coordinates");
        return assertInstanceOf(SetCoordinatesScreen.class, screen());
    }

    // ---- J19 ----

    @Test
    void setCoordinatesLocksTargetsSpawnAndSaves() {
        giveGun();
        openCoordinates();
        // The coordinates go into the second box as one space-separated string; the first box
        // keeps its dimension id.
        type(box(1), "120 70 -45");
        TestGuns.click(host, "Lock Coords");
        // The tick lets the packet from Lock Coords be handled before the server gun is read.
        host.tick(1);
        CompoundTag loc = target();
        assertEquals("CUSTOM", serverGun().m_41783_().m_128461_("Mode"));
        assertEquals(120.0, loc.m_128459_("X"));
        assertEquals(70.0, loc.m_128459_("Y"));
        assertEquals(-45.0, loc.m_128459_("Z"));
        assertEquals("minecraft:overworld", loc.m_128461_("Dimension"));
        // The name is built from the typed numbers, so 120 70 -45 gives Custom (120, 70, -45).
        assertEquals("Custom (120, 70, -45)", loc.m_128461_("Name"));
        // Comparing the whole compound with the client's held gun checks the target also reached
        // the client's copy.
        assertEquals(loc, host.mc.f_91074_.m_21205_().m_41783_().m_128469_("CustomLocation"));
        assertTrue(drawn().contains("Target locked: 120 70 -45 [Overworld]"), drawn());

        TestGuns.click(host, "Target Spawn");
        host.tick(1);
        BlockPos spawn = host.mc.f_91073_.m_220360_();
        assertTrue(target().m_128471_("IsWorldSpawn"));
        // Only Y is compared with the spawn read on the client, cast to int since the stored value
        // is a double.
        assertEquals(spawn.m_123342_(), (int) target().m_128459_("Y"));
        assertEquals("Overworld (Spawn)", target().m_128461_("Name"));

        // New coordinates are typed but not locked, then a name; Save must both store the entry
        // and make it the target, as the Y of 80 in both places shows.
        type(box(1), "5 80 6");
        type(box(2), "Garage");
        TestGuns.click(host, "Save");
        host.tick(1);
        // Type 10 is the NBT compound tag type, so the list is read as compounds.
        var saved = serverGun().m_41783_().m_128437_("SavedLocations", 10);
        assertEquals(1, saved.size());
        assertEquals("Garage", saved.m_128728_(0).m_128461_("Name"));
        assertEquals(80.0, saved.m_128728_(0).m_128459_("Y"));
        assertEquals(80.0, target().m_128459_("Y"));
        assertEquals(1, host.mc.f_91074_.m_21205_().m_41783_().m_128437_("SavedLocations", 10).size());
    }

    @Test
    void setCoordinatesCyclesDimensionsAndTargetsBlender() {
        // The dimensional card is given because moving away from the player's own dimension needs
        // it, as setCoordinatesRefusesBadInput shows.
        giveGun(UpgradeType.DIMENSIONAL);
        openCoordinates();
        TestGuns.click(host, "▶");
        assertEquals("minecraft:the_nether", box(0).m_94155_());
        type(box(1), "10 40 10");
        TestGuns.click(host, "Lock Coords");
        host.tick(1);
        assertEquals("minecraft:the_nether", target().m_128461_("Dimension"));
        // Two steps from the nether land back on the overworld and one step back from the
        // overworld gives the end, so the arrows cycle through three dimensions in both directions
        // with wrap-around.
        TestGuns.click(host, "▶");
        TestGuns.click(host, "▶");
        assertEquals("minecraft:overworld", box(0).m_94155_());
        TestGuns.click(host, "◀");
        assertEquals("minecraft:the_end", box(0).m_94155_());

        // The short word blender is accepted in the dimension box and stored as
        // blenders_dimension; the locked message then shows only the dimension's name, no
        // coordinates.
        type(box(0), "blender");
        TestGuns.click(host, "Lock Coords");
        host.tick(1);
        assertEquals("blenders_dimension", target().m_128461_("Dimension"));
        assertEquals("Blender Dimension", target().m_128461_("Name"));
        assertTrue(drawn().contains("Target locked: [Blender Dimension]"));
        // opened again, the screen shows the stored target's text, not the first loaded dimension
        TestGuns.click(host, "Back");
        TestGuns.click(host, "Set Coordinates");
        assertEquals("blender", box(0).m_94155_());
    }

    @Test
    void setCoordinatesRefusesBadInput() {
        giveGun();
        openCoordinates();
        // Each pair is the text typed and the message the screen must show; after every attempt
        // the gun must still have no CustomLocation, so no rejected case leaves a target behind.
        for (String[] bad : new String[][] {
                {"12 64", "Enter X Y Z separated by space!"},
                {"a b c", "Error: Invalid coordinates!"},
                {"0 400 0", "Y must be between -64 and 320"}}) {
            type(box(1), bad[0]);
            TestGuns.click(host, "Lock Coords");
            host.tick(1);
            assertFalse(serverGun().m_41783_().m_128441_("CustomLocation"), bad[0]);
            assertTrue(drawn().contains(bad[1]), bad[0] + ": " + drawn());
        }
        // Another dimension without the dimensional card: the arrows and the typed id are refused on the client
        TestGuns.click(host, "▶");
        // The arrow leaves the overworld in place and the screen shows the card message instead.
        assertEquals("minecraft:overworld", box(0).m_94155_());
        assertTrue(drawn().contains("Dimensional Card required!"));
        type(box(0), "minecraft:the_nether");
        type(box(1), "1 64 1");
        TestGuns.click(host, "Lock Coords");
        host.tick(1);
        // The typed nether id is put back to the overworld and nothing is stored.
        assertEquals("minecraft:overworld", box(0).m_94155_());
        assertFalse(serverGun().m_41783_().m_128441_("CustomLocation"));
        // and on the server a foreign dimension falls back to the player's own
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(1, 64, 1, "minecraft:the_nether", false));
        assertEquals("minecraft:overworld", target().m_128461_("Dimension"));
        // the Blender dimension needs no card
        type(box(0), "blender");
        TestGuns.click(host, "Lock Coords");
        host.tick(1);
        assertEquals("blenders_dimension", target().m_128461_("Dimension"));
    }

    // ---- J20 ----

    // A second player logged in to the given level at x 64 z, listed on the client
    private ServerPlayer otherPlayer(String name, ServerLevel level, double x, double z) {
        // A random UUID keeps each added player distinct; the player is registered with the server
        // list and, through a PlayerInfo, with the client's list so the selection screen can show
        // it.
        ServerPlayer other = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), name));
        // Y is fixed at 64, which the anti-portal test relies on when it places a field block at Y
        // 64 beside the target.
        other.m_6034_(x, 64.0, z);
        host.server.m_6846_().hostPlaceNewPlayer(other);
        host.mc.m_91403_().hostAddPlayer(new PlayerInfo(other.m_36316_(), 0));
        others.add(other);
        host.tick(1);
        return other;
    }

    private String lastMessage() {
        List<net.minecraft.network.chat.Component> messages = host.player.hostMessages;
        // Returns the newest message's text, or null when none was sent, so assertEquals against
        // an expected string fails with a readable result instead of throwing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }

    private SelectPlayerScreen openPlayerList() {
        // Reached through the coordinates screen, where the Target Player button sits.
        openCoordinates();
        TestGuns.click(host, "Target Player");
        return assertInstanceOf(SelectPlayerScreen.class, screen());
    }

    @Test
    void selectPlayerTargetsAnotherPlayer() {
        // Placed in the host player's own level at fractional coordinates, which the stored target
        // must copy exactly.
        ServerPlayer morty = otherPlayer("Morty", host.player.m_284548_(), 30.5, -20.5);
        giveGun(UpgradeType.PLAYER_LOCATOR);
        openPlayerList();
        String text = drawn();
        assertTrue(text.contains("Dev (You)") && text.contains("Morty"), text);
        // Index 1 is Morty's row; index 0 is the host player's row, listed as Dev (You).
        click(widgets("Select Target").get(1));
        host.tick(1);
        // After a pick the screen returns to the coordinates screen.
        assertInstanceOf(SetCoordinatesScreen.class, screen());
        CompoundTag loc = target();
        assertEquals("CUSTOM", serverGun().m_41783_().m_128461_("Mode"));
        assertEquals("Player: Morty", loc.m_128461_("Name"));
        assertEquals(morty.m_20148_().toString(), loc.m_128461_("TargetPlayerUUID"));
        assertEquals(30.5, loc.m_128459_("X"));
        assertEquals(-20.5, loc.m_128459_("Z"));
        assertEquals("minecraft:overworld", loc.m_128461_("Dimension"));
    }

    @Test
    void selectPlayerRules() {
        // Rick is placed in the level looked up by that key, a dimension other than the host
        // player's, as the cross-dimension message below shows.
        ServerPlayer rick = otherPlayer("Rick", host.server.m_129880_(net.minecraft.world.level.Level.f_46429_), 0.5, 0.5);
        // without the player locator card the button refuses
        giveGun();
        openCoordinates();
        TestGuns.click(host, "Target Player");
        // The screen stays on coordinates and shows the message instead of opening the list.
        assertInstanceOf(SetCoordinatesScreen.class, screen());
        assertTrue(drawn().contains("Player Locator Card required!"));

        // another dimension while cross-dimension tracking is off: refused, gun not switched
        giveGun(UpgradeType.PLAYER_LOCATOR);
        // Config is static and shared by all tests, so the old value is saved here and put back in
        // finally even if an assertion fails.
        boolean across = Config.allowPlayerTrackingAcrossDims;
        Config.allowPlayerTrackingAcrossDims = false;
        try {
            openPlayerList();
            // Index 1 is Rick's row here.
            click(widgets("Select Target").get(1));
            host.tick(1);
            assertEquals("Tracking players across dimensions is disabled on this server.", lastMessage());
            // FIFO is the mode a gun from giveGun starts with, so this shows the refused pick left
            // the gun unswitched.
            assertEquals("FIFO", serverGun().m_41783_().m_128461_("Mode"));
            assertFalse(serverGun().m_41783_().m_128441_("CustomLocation"));
        } finally {
            Config.allowPlayerTrackingAcrossDims = across;
        }
        // player targeting switched off by the server
        Config.allowPlayerTargeting = false;
        try {
            openCoordinates();
            TestGuns.click(host, "Target Player");
            assertInstanceOf(SetCoordinatesScreen.class, screen());
            assertTrue(drawn().contains("Player targeting is disabled on this server."));
            // Sending the packet directly shows the server also refuses, not only the button.
            ModMessages.sendToServer(new C2STargetPlayerPacket(rick.m_20148_(), "Rick", true));
            assertFalse(serverGun().m_41783_().m_128441_("CustomLocation"));
        } finally {
            // Set back to true rather than to a saved value, so later tests assume true as the
            // default.
            Config.allowPlayerTargeting = true;
        }
    }

    @Test
    void selectPlayerInsideAntiPortalFieldIsHiddenOrJammed() {
        ServerLevel level = host.player.m_284548_();
        ServerPlayer summer = otherPlayer("Summer", level, 300.5, 300.5);
        giveGun(UpgradeType.PLAYER_LOCATOR);
        openPlayerList();
        // a field switched on around the target after the list was drawn jams the lock
        level.m_7731_(new BlockPos(300, 64, 303), ModBlocks.ANTI_PORTAL_FIELD_GEN.get().m_49966_(), 3);
        // Two ticks pass before the click so the newly placed block is processed.
        host.tick(2);
        click(widgets("Select Target").get(1));
        host.tick(1);
        assertEquals("Target is hidden by an anti-portal field!", lastMessage());
        assertEquals("FIFO", serverGun().m_41783_().m_128461_("Mode"));
        // a player inside a field is not listed
        openPlayerList();
        assertFalse(drawn().contains("Summer"));
        // Only the host player's own row is left.
        assertEquals(1, widgets("Select Target").size());
    }

    // ---- J21 ----

    private Structure registerStructure(String id) {
        ServerLevel level = host.player.m_284548_();
        // Registers the structure in the host player's level's registry under the given id and
        // returns it so starts can be placed for it.
        return level.m_9598_().m_175515_(Registries.f_256944_).register(new ResourceLocation(id), new Structure(id));
    }

    // Clicks Scan and ticks until the server's answer has arrived
    private S2CStructureFoundPacket scan() throws InterruptedException {
        // Handled messages accumulate in one list, so only entries past its size before the click
        // are examined.
        int before = SimpleChannel.HANDLED.size();
        TestGuns.click(host, "Scan");
        // Up to 200 rounds of a tick and a 5 ms sleep, since the answer may arrive only after
        // several ticks; null means none came in time.
        for (int i = 0; i < 200; i++) {
            host.tick(1);
            for (Object m : SimpleChannel.HANDLED.subList(before, SimpleChannel.HANDLED.size())) {
                if (m instanceof S2CStructureFoundPacket found) return found;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private SelectStructureScreen openStructureList() {
        openCoordinates();
        TestGuns.click(host, "Target Struct");
        return assertInstanceOf(SelectStructureScreen.class, screen());
    }

    @Test
    void selectStructureFindsTheNearest() throws Exception {
        Structure village = registerStructure("minecraft:village_plains");
        ServerLevel level = host.player.m_284548_();
        // A far start around 900, 900 and a near one around 200, -300 of the same structure, so
        // the scan must pick by distance.
        level.hostAddStructureStart(new StructureStart(village, new BoundingBox(900, 60, 900, 931, 75, 931)));
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        // The near start is an anonymous subclass that records every thread calling hostChunkX, so
        // the test can see which threads read it.
        level.hostAddStructureStart(new StructureStart(village, new BoundingBox(200, 60, -300, 231, 75, -269)) {
            @Override public int hostChunkX() { readers.add(Thread.currentThread()); return super.hostChunkX(); }
        });
        giveGun(UpgradeType.STRUCTURE_SCANNER);
        openStructureList();
        // A partial name is enough to match minecraft:village_plains.
        type(box(1), "plains");
        assertEquals("plains", box(1).m_94155_());
        assertEquals(1, widgets("Scan").size());
        assertNotNull(scan());
        assertInstanceOf(SetCoordinatesScreen.class, screen());
        CompoundTag loc = target();
        assertEquals("CUSTOM", serverGun().m_41783_().m_128461_("Mode"));
        assertEquals("minecraft:village_plains", loc.m_128461_("StructureId"));
        assertEquals("Village Plains", loc.m_128461_("Name"));
        // These match the near box's centre block plus 0.5: 200 + (231 - 200 + 1) / 2 = 216 gives
        // 216.5, and -300 + 16 = -284 gives -283.5.
        assertEquals(216.5, loc.m_128459_("X"));
        assertEquals(-283.5, loc.m_128459_("Z"));
        assertTrue(drawn().contains("Target locked: 216"), drawn());
        // The coordinates box is refilled with the found position.
        assertTrue(box(1).m_94155_().startsWith("216 "), box(1).m_94155_());
        // The set may hold only the thread running this test and its ticks; a separate search
        // thread reading the level would add a second entry.
        assertEquals(Set.of(Thread.currentThread()), readers, "the level is read on the server thread only");
    }

    @Test
    void selectStructureAnswersNotFound() throws Exception {
        registerStructure("minecraft:desert_pyramid");
        giveGun(UpgradeType.STRUCTURE_SCANNER);
        // one registered but placed nowhere, one not registered at all
        for (String query : new String[] {"desert pyramid", "mansion"}) {
            openStructureList();
            type(box(1), query);
            // A not-found answer still arrives as S2CStructureFoundPacket, so scan returns
            // non-null for both queries.
            assertNotNull(scan(), query);
            assertTrue(drawn().contains("No structure found nearby!"), query);
            assertFalse(serverGun().m_41783_().m_128441_("CustomLocation"), query);
        }
    }

    // A search that matches only another dimension's structure lists it, and Scan searches that dimension
    @Test
    void selectStructureOfAnotherDimension() throws Exception {
        ServerLevel nether = host.server.m_129880_(net.minecraft.world.level.Level.f_46429_);
        // The fortress is registered through the nether level's registry and placed only there.
        Structure fortress = nether.m_9598_().m_175515_(Registries.f_256944_).register(new ResourceLocation("minecraft:fortress"), new Structure("minecraft:fortress"));
        nether.hostAddStructureStart(new StructureStart(fortress, new BoundingBox(300, 40, 300, 331, 60, 331)));
        // The dimensional card is added to the scanner because the expected target lies outside
        // the player's dimension.
        giveGun(UpgradeType.STRUCTURE_SCANNER, UpgradeType.DIMENSIONAL);
        openStructureList();
        type(box(1), "fortress");
        assertNotNull(scan());
        assertEquals("minecraft:the_nether", target().m_128461_("Dimension"));
    }

    // ---- J22 ----

    private void giveCard(int slot, Item card, int count) {
        // Replaces the slot with a stack of count cards of the given item.
        host.player.m_150109_().m_6836_(slot, new ItemStack(card, count));
    }

    private List<UpgradeType> serverUpgrades() { return PortalGunItem.getUpgrades(serverGun()); }

    @Test
    void upgradesInstallAndEjectEachCard() {
        int max = Config.maxExpansionCards;
        // Raised to 5 so every card type fits; the SLOTS 5/5 and card-count checks below expect
        // UpgradeType to have five values.
        Config.maxExpansionCards = 5;
        try {
            giveGun();
            UpgradeType[] all = UpgradeType.values();
            // Each type's card goes in its own slot from 1 upward, in enum order.
            for (int i = 0; i < all.length; i++) giveCard(1 + i, all[i].getItem(), 1);
            host.tick(1);
            openPanel();
            TestGuns.click(host, "Expansions (0/5)");
            assertInstanceOf(UpgradesScreen.class, screen());
            for (int i = 0; i < all.length; i++) {
                // The assertions expect each click to install the next card in slot order, so
                // after i + 1 clicks the upgrades equal the first i + 1 types and that card's slot
                // is empty on both sides.
                TestGuns.click(host, "Install");
                host.tick(1);
                assertEquals(List.of(all).subList(0, i + 1), serverUpgrades());
                assertTrue(host.player.m_150109_().m_8020_(1 + i).m_41619_());
                assertTrue(host.mc.f_91074_.m_150109_().m_8020_(1 + i).m_41619_());
            }
            assertTrue(drawn().contains("SLOTS: 5/5"));
            for (int i = 0; i < all.length; i++) {
                // Eject removes from the front, so after i + 1 clicks only the tail of the enum
                // order remains.
                TestGuns.click(host, "Eject");
                host.tick(1);
                assertEquals(List.of(all).subList(i + 1, all.length), serverUpgrades());
            }
            int cards = 0;
            // Sums card counts over the first 36 slots and checks each slot's count against the
            // client's, so every ejected card must be back and synced.
            for (int i = 0; i < 36; i++) {
                if (host.player.m_150109_().m_8020_(i).m_41720_() instanceof ExpansionCardItem) cards += host.player.m_150109_().m_8020_(i).m_41613_();
                assertEquals(host.player.m_150109_().m_8020_(i).m_41613_(), host.mc.f_91074_.m_150109_().m_8020_(i).m_41613_());
            }
            assertEquals(5, cards);
        } finally {
            Config.maxExpansionCards = max;
        }
    }

    @Test
    void upgradesRefuseDuplicateAndFullGun() {
        // Relies on the default cap of 2 and fails at once if another test left Config changed.
        assertEquals(2, Config.maxExpansionCards);
        giveGun();
        // Two dimensional cards in one stack leave a duplicate after the first is installed.
        giveCard(1, ModItems.DIMENSIONAL_CARD.get(), 2);
        giveCard(2, ModItems.HAZARD_SHIELD_CARD.get(), 1);
        giveCard(3, ModItems.FLUX_OPTIMIZER_CARD.get(), 1);
        host.tick(1);
        openPanel();
        TestGuns.click(host, "Expansions (0/2)");
        TestGuns.click(host, "Install");
        host.tick(1);
        assertEquals(List.of(UpgradeType.DIMENSIONAL), serverUpgrades());
        // Installing takes one card from the stack of two, on the server and on the client.
        assertEquals(1, host.player.m_150109_().m_8020_(1).m_41613_());
        assertEquals(1, host.mc.f_91074_.m_150109_().m_8020_(1).m_41613_());
        // the duplicate shows as installed and the server refuses it
        assertEquals(1, widgets("[Installed]").size());
        TestGuns.click(host, "[Installed]");
        host.tick(1);
        // Slot 1 still holds a dimensional card, so sending its install packet directly checks the
        // server's refusal of a duplicate.
        ModMessages.sendToServer(new C2SInstallUpgradePacket(1));
        assertEquals(List.of(UpgradeType.DIMENSIONAL), serverUpgrades());
        assertEquals(1, host.player.m_150109_().m_8020_(1).m_41613_());
        // The only Install button left is for the hazard shield card in slot 2.
        TestGuns.click(host, "Install");
        host.tick(1);
        assertEquals(List.of(UpgradeType.DIMENSIONAL, UpgradeType.HAZARD_SHIELD), serverUpgrades());
        // a full gun shows [Full] and the server refuses a third card
        assertEquals(1, widgets("[Full]").size());
        assertTrue(widgets("Install").isEmpty());
        TestGuns.click(host, "[Full]");
        host.tick(1);
        // Slot 3 holds the flux optimizer card; the full gun must refuse it and leave the card in
        // place.
        ModMessages.sendToServer(new C2SInstallUpgradePacket(3));
        assertEquals(2, serverUpgrades().size());
        assertEquals(1, host.player.m_150109_().m_8020_(3).m_41613_());
    }

    // A gun whose upgrades are stored as a list of ids (strings) keeps them when a card is installed
    @Test
    void upgradesInstallKeepsStringListUpgrades() {
        giveGun();
        // A string tag is made by storing the id in a compound and taking the tag back out; the
        // one-element list then replaces the upgrades tag.
        CompoundTag id = new CompoundTag();
        id.m_128359_("Id", UpgradeType.DIMENSIONAL.getId());
        ListTag ids = new ListTag();
        ids.add(id.m_128423_("Id"));
        serverGun().m_41783_().m_128365_(PortalGunItem.TAG_UPGRADES, ids);
        giveCard(1, ModItems.HAZARD_SHIELD_CARD.get(), 1);
        host.tick(1);
        openPanel();
        // The label already counts the string-stored upgrade as one of two.
        TestGuns.click(host, "Expansions (1/2)");
        TestGuns.click(host, "Install");
        host.tick(1);
        assertEquals(List.of(UpgradeType.DIMENSIONAL, UpgradeType.HAZARD_SHIELD), serverUpgrades());
    }
}
