/*
 * Runs integration tests for the Phoenix capsule, the anti-portal field generator and acid against
 * one HostExample host that @BeforeAll starts once. The host's temporary config fixes a 3-second
 * print, at most 2 queued capsules per player and no cross-dimension respawn. Each test acts as
 * the player through the host, by using items on blocks, clicking screen widgets at pixel
 * positions and ticking. It then inspects block entities, block states, saved data and the packets
 * recorded in SimpleChannel.HANDLED. Tests share the player, the world and the Phoenix saved data,
 * so each works at its own coordinates and restores what it changes.
 */
package org.VelroTix.ricks_stuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.HostExample;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.simple.SimpleChannel;
import org.VelroTix.ricks_stuff.block.PhoenixCapsuleBlock;
import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.VelroTix.ricks_stuff.client.gui.PhoenixCapsuleScreen;
import org.VelroTix.ricks_stuff.event.CommonEvents;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.network.packet.C2SRepairCapsulePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SStartClonePrintPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CPhoenixResurrectionPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CSyncPlayerScalePacket;
import org.VelroTix.ricks_stuff.phoenix.PhoenixManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import org.VelroTix.ricks_stuff.block.AntiPortalFieldGenBlock;
import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.client.gui.AntiPortalScreen;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateAntiPortalConfigPacket;
import org.VelroTix.ricks_stuff.portal.PortalManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J39-J43: the Phoenix capsule (print, resurrect, repair), the anti-portal field generator and the acid fluids
class BlocksTest {
    /**
     * Shared by every test: one server and client pair, so the player, world and saved data carry
     * over from one test to the next.
     */
    static HostExample host;

    @BeforeAll
    static void start() throws Exception {
        // The config is written before HostExample.start so the host runs with it.
        // printTimeSeconds = 3 is why plain prints below take 60 ticks, and maxCapsulesPerPlayer =
        // 2 caps the queue.
        Path dir = Files.createTempDirectory("ricks_stuff-blocks");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ricks_stuff-common.toml"), """
                [phoenix_protocol]
                printTimeSeconds = 3
                maxCapsulesPerPlayer = 2
                crossDimensionSpawn = false
                """);
        host = HostExample.start(dir);
    }

    // ---------------------------------------------------------------- Phoenix capsule

    @Test
    void meatByHandOrPrintButtonStartsAPrintThatEndsQueued() {
        // The queue lives in saved data shared by all tests, so it is emptied before exact queue
        // contents are checked.
        clearQueue();
        BlockPos byHand = new BlockPos(100, 64, 0);
        PhoenixCapsuleBlockEntity first = placeCapsule(byHand);
        // 20 meat is below the 32 a print needs. The capsule keeps them in slot 0 and the use
        // opens the screen instead.
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 20));
        host.useItemOn(byHand, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertInstanceOf(PhoenixCapsuleScreen.class, host.mc.f_91080_, "fewer than 32: the screen opens");
        assertEquals(20, first.getItemHandler().getStackInSlot(0).m_41613_());
        assertFalse(first.isPrinting());
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 20));
        // The second use moves only 12 of the 20, bringing slot 0 to 32, so 8 stay in the hand and
        // the print takes 3 × 20 = 60 ticks.
        host.useItemOn(byHand, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertTrue(first.isPrinting(), "32 reached: the print starts");
        assertEquals(8, host.player.m_21205_().m_41613_());
        assertEquals(60, first.getTotalPrintTicks());
        // 59 ticks leave the print one tick short. The 60th makes it ready and adds byHand to the
        // end of the owner's queue.
        host.tick(59);
        assertFalse(first.isReady());
        host.tick(1);
        assertTrue(first.isReady());
        assertEquals(List.of(byHand), queue());

        // Through the screen: 32 meat into slot 0, a quantum isotope into slot 3, then the print button
        BlockPos byScreen = new BlockPos(100, 64, 10);
        PhoenixCapsuleBlockEntity second = placeCapsule(byScreen);
        PhoenixCapsuleScreen screen = open(byScreen);
        put(new ItemStack(Items.f_42579_, 32), 0);
        // With the isotope in slot 3, the print needs 60 / 3 = 20 ticks and uses one of the two
        // isotopes.
        put(new ItemStack(ModItems.QUANTUM_ISOTOPE.get(), 2), 3);
        AbstractWidget print = widget(screen, "Print Clone");
        assertTrue(print.f_93624_ && print.f_93623_);
        click(print);
        // The click must have gone out as C2SStartClonePrintPacket, which HANDLED records.
        assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof C2SStartClonePrintPacket));
        assertTrue(second.isPrinting());
        assertEquals(20, second.getTotalPrintTicks(), "the quantum isotope prints three times faster");
        assertEquals(1, second.getItemHandler().getStackInSlot(3).m_41613_(), "one catalyst used");
        assertTrue(second.getItemHandler().getStackInSlot(0).m_41619_());
        // One tick lets the server's print state reach the client's menu, after which the button's
        // f_93624_ is false.
        host.tick(1);
        assertFalse(print.f_93624_, "the client's menu hears the print started");
        // 20 more ticks finish the 20-tick print. The queue keeps the order in which prints
        // finished, so byScreen follows byHand.
        host.tick(20);
        assertTrue(second.isReady());
        assertEquals(List.of(byHand, byScreen), queue());

        // maxCapsulesPerPlayer (2) reached: a third capsule still becomes READY but is not queued
        BlockPos third = new BlockPos(100, 64, 20);
        PhoenixCapsuleBlockEntity extra = placeCapsule(third);
        // 32 of Items.f_42581_ also start a print. 61 ticks cover the 60-tick print with one to
        // spare.
        TestGuns.hold(host, new ItemStack(Items.f_42581_, 32));
        host.useItemOn(third, Direction.NORTH, InteractionHand.MAIN_HAND);
        host.tick(61);
        assertTrue(extra.isReady());
        assertEquals(List.of(byHand, byScreen), queue());
    }

    // A capsule loaded holding 40 meat prints with 32 and drops the other 8 out of its slot, not a copy of them
    @Test
    void printFromMoreThan32MeatDropsTheRestOnce() {
        BlockPos pos = new BlockPos(100, 64, 30);
        PhoenixCapsuleBlockEntity placed = placeCapsule(pos);
        // A slot holding 40 meat cannot be reached through normal use, so the slots are built
        // directly and written over the placed capsule's saved tag.
        ItemStackHandler slots = new ItemStackHandler(PhoenixCapsuleBlockEntity.CONTAINER_SIZE);
        slots.setStackInSlot(0, new ItemStack(Items.f_42579_, 40));
        CompoundTag saved = placed.m_187480_();
        saved.m_128365_("inventory", slots.serializeNBT());
        // m_155241_ rebuilds a block entity from the edited tag, and m_151523_ puts it into the
        // level in place of the one just placed.
        PhoenixCapsuleBlockEntity capsule = (PhoenixCapsuleBlockEntity) BlockEntity.m_155241_(pos, level().m_8055_(pos), saved);
        level().m_151523_(capsule);
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 1));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertTrue(capsule.isPrinting());
        assertTrue(capsule.getItemHandler().getStackInSlot(0).m_41619_(), capsule.getItemHandler().getStackInSlot(0).toString());
        List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2));
        // The counts of every item entity within 2 blocks are summed, so the check holds however
        // the drop is split. Exactly 8 is 40 - 32, which also shows the single held meat is not
        // added.
        assertEquals(8, drops.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum());
    }

    @Test
    void capsuleRefusesWrongItemsAndShortOrBrokenPrints() {
        BlockPos pos = new BlockPos(110, 64, 0);
        PhoenixCapsuleBlockEntity capsule = placeCapsule(pos);
        // Items.f_42447_ is refused, so slot 0 stays empty.
        TestGuns.hold(host, new ItemStack(Items.f_42447_));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertTrue(capsule.getItemHandler().getStackInSlot(0).m_41619_(), "not meat");
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 10));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        // 30 of Items.f_42485_ are offered after slot 0 already holds 10 meat.
        TestGuns.hold(host, new ItemStack(Items.f_42485_, 30));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertEquals(new ItemStack(Items.f_42579_, 10).toString(), capsule.getItemHandler().getStackInSlot(0).toString(), "another meat is not merged");
        assertEquals(30, host.player.m_21205_().m_41613_());

        // Fewer than 32: the print button is inactive and the packet starts nothing
        PhoenixCapsuleScreen screen = open(pos);
        assertFalse(widget(screen, "Print Clone").f_93623_);
        // The packet is sent straight to the server, bypassing the inactive button, so only the
        // server-side check on 10 meat is exercised.
        ModMessages.sendToServer(new C2SStartClonePrintPacket(pos));
        assertFalse(capsule.isPrinting());

        // A broken capsule takes no meat and starts no print
        BlockPos brokenPos = new BlockPos(110, 64, 10);
        // The capsule is built directly with BROKEN set, so the meat use below meets an already
        // broken capsule.
        PhoenixCapsuleBlockEntity broken = placeBroken(brokenPos);
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 32));
        host.useItemOn(brokenPos, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertTrue(broken.getItemHandler().getStackInSlot(0).m_41619_());
        assertFalse(broken.isPrinting());
        assertEquals(32, host.player.m_21205_().m_41613_());
    }

    @Test
    void dyingOwnerIsResurrectedAtTheCapsuleAsTinyRick() {
        clearQueue();
        BlockPos pos = new BlockPos(120, 64, 0);
        PhoenixCapsuleBlockEntity capsule = placeCapsule(pos);
        open(pos);
        // Slots 4, 8 and 3 are filled through the screen before printing. After the resurrection,
        // the slot 4 item is worn on the head, the slot 8 item is held, and slot 4 is empty.
        put(new ItemStack(Items.f_42472_), 4);
        put(new ItemStack(Items.f_42383_), 8);
        put(new ItemStack(ModItems.DARK_MATTER_DUST.get()), 3);
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 32));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        host.tick(61);
        assertTrue(capsule.isReady());

        // Moving away from the capsule makes the later position checks prove a teleport.
        host.moveTo(130.5, 64, 30.5);
        TestGuns.hold(host, ItemStack.f_41583_);
        // A RICK_PRIME_BOMB item in inventory slot 20 lets the checks below show that the
        // cancelled death leaves it untouched and spawns no bomb entity.
        host.player.m_150109_().m_6836_(20, new ItemStack(ModItems.RICK_PRIME_BOMB.get()));
        // HANDLED is cleared so only packets sent by this death are seen.
        SimpleChannel.HANDLED.clear();
        // 1000 damage from the m_269264_ source is far above the player's health, so it is lethal
        // unless the death is cancelled.
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 1000.0F);
        try {
            assertTrue(host.player.m_6084_(), "the death is cancelled");
            // Full health here means the maximum that the check below shows is already reduced to
            // 10.
            assertEquals(host.player.m_21233_(), host.player.m_21223_());
            // The player lands at the capsule block's x + 0.5 and y + 0.2.
            assertEquals(pos.m_123341_() + 0.5, host.player.m_20185_(), 1e-6);
            assertEquals(pos.m_123342_() + 0.2, host.player.m_20186_(), 1e-6);
            assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
            assertTrue(host.player.m_21205_().m_150930_(Items.f_42383_));
            assertTrue(capsule.getItemHandler().getStackInSlot(4).m_41619_());
            assertTrue(host.player.getPersistentData().m_128471_("IsTinyRick"));
            assertEquals(0.9F, host.player.m_20206_(), 1e-6, "half size");
            assertEquals(10.0F, host.player.m_21233_(), 1e-6, "Tiny Rick loses five hearts");
            assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof S2CPhoenixResurrectionPacket));
            assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof S2CSyncPlayerScalePacket));
            // One tick carries the packets to the client so its own player copy gets the flag.
            host.tick(1);
            assertTrue(host.mc.f_91074_.getPersistentData().m_128471_("IsTinyRick"), "the client copy is Tiny Rick too");
            // The capsule used for the resurrection ends broken and leaves the queue, which held
            // only this capsule after clearQueue.
            assertTrue(capsule.isBroken());
            assertTrue(level().m_8055_(pos).m_61143_(PhoenixCapsuleBlock.BROKEN));
            assertEquals(List.of(), queue());
            assertEquals(1, host.player.m_150109_().m_8020_(20).m_41613_(), "no dead-man's switch for a cancelled death");
            assertTrue(level().hostEntities().stream().noneMatch(e -> e instanceof org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity));
        } finally {
            host.player.m_150109_().m_6836_(20, ItemStack.f_41583_);
            CommonEvents.applyTinyRick(host.player, false);
            host.player.m_21153_(host.player.m_21233_());
        }
    }

    @Test
    void deathWithoutCrossDimensionSpawnKeepsOtherDimensionCapsulesQueued() {
        clearQueue();
        ServerLevel overworld = level();
        // The player moves to the nether and waits a tick, so level() and placeCapsule act on the
        // nether level.
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        host.player.m_8999_(nether, 140.5, 64, 0.5, 0, 0);
        host.tick(1);
        BlockPos netherPos = new BlockPos(140, 64, 0);
        printByHand(placeCapsule(netherPos), netherPos);
        host.player.m_8999_(overworld, 140.5, 64, 0.5, 0, 0);
        host.tick(1);
        BlockPos here = new BlockPos(140, 64, 10);
        PhoenixCapsuleBlockEntity capsule = placeCapsule(here);
        printByHand(capsule, here);
        // Queue order follows the order in which prints finished, so the nether capsule comes
        // first.
        assertEquals(List.of(netherPos, here), queue());

        // Both hands busy and a full inventory with room for 4 more glass: of the loadout's 20 glass, 16 drop
        capsule.getItemHandler().setStackInSlot(8, new ItemStack(Items.f_41904_, 20));
        // Slots 0 to 35 and slot 40 get full stacks of Items.f_42416_. Slot 5 is then overwritten
        // with 60 glass.
        for (int i = 0; i < 36; i++) host.player.m_150109_().m_6836_(i, new ItemStack(Items.f_42416_, 64));
        // Slot 5 at 60 leaves room for just 4 glass, which is where 16 = 20 - 4 comes from.
        host.player.m_150109_().m_6836_(5, new ItemStack(Items.f_41904_, 60));
        host.player.m_150109_().m_6836_(40, new ItemStack(Items.f_42416_, 64));
        try {
            host.player.m_6469_(host.player.m_269291_().m_269264_(), 1000.0F);
            assertTrue(host.player.m_6084_());
            // With crossDimensionSpawn false, the player respawns at the overworld capsule at z
            // 10.5, not at the nether one at the head of the queue.
            assertEquals(overworld, host.player.m_9236_());
            assertEquals(here.m_123343_() + 0.5, host.player.m_20189_(), 1e-6);
            assertEquals(List.of(netherPos), queue(), "the READY capsule in the nether stays queued");
            assertEquals(64, host.player.m_150109_().m_8020_(5).m_41613_());
            // The glass near the capsule must be one entity holding 16.
            assertEquals(List.of(16), level().m_45976_(ItemEntity.class, new AABB(here).m_82400_(3)).stream()
                    .filter(e -> e.m_32055_().m_150930_(Items.f_41904_)).map(e -> e.m_32055_().m_41613_()).toList());
        } finally {
            // Slots 0 to 40 are emptied so the filler stacks do not reach later tests.
            for (int i = 0; i < 41; i++) host.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
    }

    @Test
    void repairButtonMendsABrokenCapsule() {
        BlockPos pos = new BlockPos(150, 64, 0);
        PhoenixCapsuleBlockEntity capsule = placeBroken(pos);
        PhoenixCapsuleScreen screen = open(pos);
        AbstractWidget repair = widget(screen, "Repair Tank");
        assertTrue(repair.f_93624_);
        assertFalse(widget(screen, "Print Clone").f_93624_);
        // With 1 glass in slot 1 and Items.f_42447_ in slot 2, the button stays inactive and a
        // direct packet leaves the capsule broken.
        put(new ItemStack(Items.f_41904_, 1), 1);
        put(new ItemStack(Items.f_42447_), 2);
        assertFalse(repair.f_93623_, "one glass is too few");
        ModMessages.sendToServer(new C2SRepairCapsulePacket(pos));
        assertTrue(capsule.isBroken());

        // Only after two more glass go into slot 1 does the button become active.
        put(new ItemStack(Items.f_41904_, 2), 1);
        assertTrue(repair.f_93623_);
        click(repair);
        assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof C2SRepairCapsulePacket));
        assertFalse(capsule.isBroken());
        assertFalse(level().m_8055_(pos).m_61143_(PhoenixCapsuleBlock.BROKEN));
        assertEquals(1, capsule.getItemHandler().getStackInSlot(1).m_41613_());
        assertTrue(capsule.getItemHandler().getStackInSlot(2).m_150930_(Items.f_42446_), "the bucket is emptied in place");
    }

    @Test
    void capsuleItemHandlerComparatorDropsAndSavedData() {
        BlockPos pos = new BlockPos(160, 64, 0);
        PhoenixCapsuleBlockEntity capsule = placeCapsule(pos);
        BlockState state = level().m_8055_(pos);
        // The capability is asked for per side, and top and bottom follow different rules. A
        // returned remainder equal to the offered count means the item was refused.
        IItemHandler top = capsule.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null);
        IItemHandler bottom = capsule.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).orElse(null);
        // Glass into slot 1 is refused from the top because this capsule is not broken.
        assertEquals(1, top.insertItem(1, new ItemStack(Items.f_41904_), false).m_41613_(), "glass only while broken");
        assertEquals(2, bottom.insertItem(0, new ItemStack(Items.f_42579_, 2), false).m_41613_(), "nothing goes in from below");
        // Items.f_42436_ accepted in slot 3 later shows up as CATALYST_GOLDEN_APPLE.
        assertTrue(top.insertItem(3, new ItemStack(Items.f_42436_), false).m_41619_());
        // 31 meat is one short of a print, so nothing starts and the comparator reads 0.
        assertTrue(top.insertItem(0, new ItemStack(Items.f_42579_, 31), false).m_41619_());
        assertTrue(top.extractItem(0, 1, false).m_41619_(), "nothing comes out from the top");
        assertEquals(0, state.m_60734_().m_6782_(state, level(), pos));

        // The held meat brings slot 0 to 32 and starts a print that uses the slot 3 catalyst.
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 1));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertEquals(PhoenixCapsuleBlockEntity.CATALYST_GOLDEN_APPLE, capsule.getCatalystType());
        assertEquals(1, top.insertItem(0, new ItemStack(Items.f_42579_), false).m_41613_(), "nothing goes in while printing");
        // With this catalyst the print still takes 60 ticks: after 30 the reading is 7, and after
        // 60 it is 15.
        host.tick(30);
        assertEquals(7, state.m_60734_().m_6782_(state, level(), pos), "halfway through the print");
        host.tick(30);
        assertEquals(15, state.m_60734_().m_6782_(state, level(), pos));

        // A save and a load keep the capsule's state, slots and owner
        capsule.getItemHandler().setStackInSlot(8, new ItemStack(Items.f_42383_));
        // This is a round trip through the saved tag only. The rebuilt entity is not put into the
        // level, and the placed capsule stays in use.
        CompoundTag saved = capsule.m_187480_();
        PhoenixCapsuleBlockEntity loaded = (PhoenixCapsuleBlockEntity) BlockEntity.m_155241_(pos, state, saved);
        assertTrue(loaded.isReady());
        assertEquals(PhoenixCapsuleBlockEntity.CATALYST_GOLDEN_APPLE, loaded.getCatalystType());
        assertEquals(host.player.m_20148_(), loaded.getOwnerUUID());
        assertTrue(loaded.getItemHandler().getStackInSlot(8).m_150930_(Items.f_42383_));

        // Broken: the glass goes in from the side, the emptied bucket comes out from below
        BlockPos brokenPos = new BlockPos(160, 64, 10);
        PhoenixCapsuleBlockEntity broken = placeBroken(brokenPos);
        IItemHandler side = broken.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.EAST).orElse(null);
        IItemHandler below = broken.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).orElse(null);
        // From the east side, a broken capsule takes glass into slot 1 but refuses meat in slot 0.
        assertTrue(side.insertItem(1, new ItemStack(Items.f_41904_, 2), false).m_41619_());
        assertEquals(1, side.insertItem(0, new ItemStack(Items.f_42579_), false).m_41613_());
        broken.getItemHandler().setStackInSlot(2, new ItemStack(Items.f_42447_));
        // The bottom gives out slot 2 only once the repair has turned Items.f_42447_ into
        // Items.f_42446_.
        assertTrue(below.extractItem(2, 1, false).m_41619_(), "a full water bucket stays");
        broken.repairCapsule(host.player);
        assertTrue(below.extractItem(2, 1, false).m_150930_(Items.f_42446_));

        // Breaking the block drops what its slots hold
        assertTrue(host.breakBlock(pos));
        List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2));
        assertTrue(drops.stream().anyMatch(e -> e.m_32055_().m_150930_(Items.f_42383_)), drops.toString());
    }

    // ---------------------------------------------------------------- anti-portal field generator

    @Test
    void generatorPlacedWithOwnerAndConfiguredOnItsScreen() {
        BlockPos pos = new BlockPos(300, 64, -200);
        AntiPortalFieldGenBlockEntity gen = placeGenerator(pos);
        // Placement through item use records the player as owner and starts the generator active.
        assertEquals(host.player.m_20148_(), gen.getOwnerUUID());
        assertTrue(gen.isActive());
        AntiPortalScreen screen = openGenerator(pos);
        // +10 then +1 give 35, so the radius starts at 24.
        click(widget(screen, "+10"));
        click(widget(screen, "+1"));
        assertEquals(35, gen.getRadius());
        assertTrue(SimpleChannel.HANDLED.stream().anyMatch(m -> m instanceof C2SUpdateAntiPortalConfigPacket));
        // Four more +10 would reach 75, but the value stops at 64.
        for (int i = 0; i < 4; i++) click(widget(screen, "+10"));
        assertEquals(64, gen.getRadius(), "no more than 64");
        // Seven -10 steps go 54, 44, 34, 24, 14, then 8, and stay at 8. The -1 cannot go below 8
        // either.
        for (int i = 0; i < 7; i++) click(widget(screen, "-10"));
        click(widget(screen, "-1"));
        assertEquals(8, gen.getRadius(), "no less than 8");

        level().sounds.clear();
        // The power button's label shows its state, so the button is found as POWER: ON here and
        // as POWER: OFF afterwards. It is index 4 among the screen's widgets.
        click(widget(screen, "POWER: ON"));
        host.tick(1);
        assertFalse(gen.isEnabled());
        assertFalse(gen.isActive());
        assertFalse(level().m_8055_(pos).m_61143_(AntiPortalFieldGenBlock.ACTIVE));
        assertTrue(level().sounds.contains(ModSounds.ANTI_PORTAL_DEACTIVATE.get()));
        assertEquals("POWER: OFF", screen.hostWidgets().get(4).m_6035_().getString());
        click(widget(screen, "POWER: OFF"));
        host.tick(1);
        assertTrue(gen.isActive());
        assertTrue(level().m_8055_(pos).m_61143_(AntiPortalFieldGenBlock.ACTIVE));

        // The stored redstone mode decides: REQUIRED is on only with a signal, INVERTED only without
        gen.setRedstoneMode(AntiPortalFieldGenBlockEntity.REDSTONE_REQUIRED);
        host.tick(1);
        assertFalse(gen.isActive(), "no signal");
        level().m_7731_(pos.m_7918_(1, 0, 0), Blocks.f_50330_.m_49966_(), 3);
        host.tick(1);
        assertTrue(gen.isActive(), "a redstone block beside it");
        gen.setRedstoneMode(AntiPortalFieldGenBlockEntity.REDSTONE_INVERTED);
        host.tick(1);
        assertFalse(gen.isActive(), "inverted");
    }

    @Test
    void activeFieldRemovesPortalsDeflectsShotsAndRefusesTeleports() {
        BlockPos genPos = new BlockPos(300, 64, 0);
        AntiPortalFieldGenBlockEntity gen = placeGenerator(genPos);
        // The generator is switched off first, because placement leaves it active.
        togglePower(genPos);
        assertFalse(gen.isActive());

        // Off: a CUSTOM portal outside (x 340) opens its partner inside the field (x 305)
        floor(340, 0);
        floor(305, 0);
        floor(312, 0);
        // The locator card plus the sent coordinates put the gun's partner portal at 305.5, 64,
        // 0.5, about five blocks from the generator and inside its radius of 24.
        TestGuns.holdGun(host, new ItemStack(ModItems.PLAYER_LOCATOR_CARD.get()));
        ModMessages.sendToServer(new C2SSetCoordinatesPacket(305.5, 64, 0.5, "minecraft:overworld"));
        host.moveTo(340.5, 64, 3.5);
        // The shot hits the floor block at x 340, about 40 blocks from the generator and so
        // outside the radius.
        PortalEntity source = TestGuns.fire(host, new BlockPos(340, 63, 0), Direction.UP);
        PortalEntity inside = PortalManager.findPortal(level(), source.getDualityPortalId().orElseThrow());
        assertTrue(inside.m_20182_().m_82554_(Vec3.m_82512_(genPos)) < gen.getRadius(), "no field, no refusal: the partner opens inside");

        // On: the portal inside goes, the one outside stays, and the trip into the field is refused
        togglePower(genPos);
        // Ten ticks give the active field time to act. Only the portal inside the radius goes.
        host.tick(10);
        assertTrue(inside.m_213877_());
        assertFalse(source.m_213877_());
        host.player.hostMessages.clear();
        // Stepping onto the source portal at z 0.5 would lead into the field. The x position stays
        // at 340.5 and a refusal message arrives.
        host.moveTo(340.5, 64, 0.5);
        host.tick(1);
        assertEquals(340.5, host.player.m_20185_(), 1e-6);
        assertTrue(lastMessage().contains("anti-portal field blocks this teleport"), lastMessage());

        // A shot flying into the field is deflected before it lands
        host.moveTo(340.5, 64, 3.5);
        host.tick(31);
        host.player.hostMessages.clear();
        level().sounds.clear();
        // The shot is aimed at the top of the block at x 312, inside the field, so it must cross
        // the field's edge in flight.
        TestGuns.aim(host, host.player, Vec3.m_82512_(new BlockPos(312, 63, 0)).m_82520_(0, 0.5, 0));
        host.useItem(InteractionHand.MAIN_HAND);
        host.tick(40);
        assertTrue(level().m_45976_(PortalProjectileEntity.class, new AABB(genPos).m_82400_(60)).isEmpty());
        assertEquals(List.of(source), TestGuns.portalsNear(level(), Vec3.m_82512_(genPos), 40), "no portal opened");
        assertTrue(level().sounds.contains(ModSounds.ANTI_PORTAL_DEFLECT.get()));
        assertTrue(host.player.hostMessages.isEmpty(), "gone in flight, not refused on landing");
    }

    // ---------------------------------------------------------------- acid

    @Test
    void bucketsPlaceAcidThatHurtsMobsAndDissolvesItems() {
        // Floors go under the two acid spots at z 0 and z 10.
        floor(500, 0);
        floor(500, 10);
        host.moveTo(500.5, 64, 3.5);
        TestGuns.hold(host, new ItemStack(ModItems.REAL_ACID_BUCKET.get()));
        TestGuns.aim(host, host.player, new Vec3(500.5, 64, 0.5));
        host.useItem(InteractionHand.MAIN_HAND);
        // The bucket placed the block where it was aimed and became Items.f_42446_.
        assertEquals(ModBlocks.REAL_ACID_BLOCK.get(), level().m_8055_(new BlockPos(500, 64, 0)).m_60734_());
        assertTrue(host.player.m_21205_().m_150930_(Items.f_42446_), "the bucket is emptied");
        host.moveTo(500.5, 64, 13.5);
        TestGuns.hold(host, new ItemStack(ModItems.FAKE_ACID_BUCKET.get()));
        TestGuns.aim(host, host.player, new Vec3(500.5, 64, 10.5));
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(ModBlocks.FAKE_ACID_BLOCK.get(), level().m_8055_(new BlockPos(500, 64, 10)).m_60734_());
        // The player steps away so only the mobs stand in the acid.
        host.moveTo(520.5, 64, 0.5);

        // Real acid: damage, poison and slowness; the diamond helmet wears, the netherite boots do not
        TestMob mob = TestGuns.spawnMob(level(), 500.5, 64, 0.5, 0);
        mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
        mob.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        host.tick(1);
        assertEquals(mob.m_21233_() - 4.0F, mob.m_21223_(), 1e-6);
        assertTrue(mob.m_21023_(MobEffects.f_19614_) && mob.m_21023_(MobEffects.f_19597_));
        // The mob is healed every tick so it survives up to 300 ticks while the loop waits for the
        // first wear on the head item.
        for (int i = 0; i < 300 && mob.m_6844_(EquipmentSlot.HEAD).m_41773_() == 0; i++) {
            mob.m_21153_(mob.m_21233_());
            host.tick(1);
        }
        assertTrue(mob.m_6844_(EquipmentSlot.HEAD).m_41773_() >= 2, "the helmet wears");
        assertEquals(0, mob.m_6844_(EquipmentSlot.FEET).m_41773_());

        // Both items are dropped into the real acid at the mob's spot and checked after one tick.
        ItemEntity meat = drop(500.5, 64.2, 0.5, new ItemStack(Items.f_42579_));
        ItemEntity gun = drop(500.5, 64.2, 0.5, new ItemStack(ModItems.RICK_PORTAL_GUN.get()));
        host.tick(1);
        assertTrue(meat.m_213877_(), "dissolved");
        assertFalse(gun.m_213877_(), "fire-resistant");

        // Fake acid: no harm, and the air comes back
        TestMob swimmer = TestGuns.spawnMob(level(), 500.5, 64, 10.5, 0);
        // Air is lowered to 10 first, so the return to m_6062_ after one tick in fake acid shows.
        swimmer.m_20301_(10);
        host.tick(1);
        assertEquals(swimmer.m_21233_(), swimmer.m_21223_());
        assertFalse(swimmer.m_21023_(MobEffects.f_19614_));
        assertEquals(swimmer.m_6062_(), swimmer.m_20146_());
        ItemEntity kept = drop(500.5, 64.2, 10.5, new ItemStack(Items.f_42579_));
        host.tick(1);
        assertFalse(kept.m_213877_());
    }

    // ---------------------------------------------------------------- helpers

    static ServerLevel level() { return host.player.m_284548_(); }

    // Stands beside the place and puts the capsule down with its item on an iron block
    static PhoenixCapsuleBlockEntity placeCapsule(BlockPos pos) {
        // The player stands 2.5 blocks along +x from the target. The capsule is placed on the top
        // face of the iron block set below, so it lands exactly at pos.
        host.moveTo(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level().m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        TestGuns.hold(host, new ItemStack(ModBlocks.PHOENIX_CAPSULE.get().m_5456_()));
        host.useItemOn(pos.m_7495_(), Direction.UP, InteractionHand.MAIN_HAND);
        // One tick lets the placement finish before the block entity is read back.
        host.tick(1);
        return (PhoenixCapsuleBlockEntity) level().m_7702_(pos);
    }

    static PhoenixCapsuleBlockEntity placeBroken(BlockPos pos) {
        host.moveTo(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // The state is set straight into the level with BROKEN true, with no item use involved.
        level().m_7731_(pos, ModBlocks.PHOENIX_CAPSULE.get().m_49966_().m_61124_(PhoenixCapsuleBlock.BROKEN, true), 3);
        host.tick(1);
        return (PhoenixCapsuleBlockEntity) level().m_7702_(pos);
    }

    static void printByHand(PhoenixCapsuleBlockEntity capsule, BlockPos pos) {
        TestGuns.hold(host, new ItemStack(Items.f_42579_, 32));
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        // 61 ticks means the 60-tick print plus one spare, so this helper only fits prints without
        // a speed catalyst.
        host.tick(61);
        assertTrue(capsule.isReady());
    }

    // Right-click with an empty hand: the capsule's screen
    static PhoenixCapsuleScreen open(BlockPos pos) {
        // An empty hand makes the use open the screen instead of inserting anything.
        TestGuns.hold(host, ItemStack.f_41583_);
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        host.tick(1);
        return assertInstanceOf(PhoenixCapsuleScreen.class, host.mc.f_91080_);
    }

    // With the screen open: picks the stack up from the hotbar's last slot and puts it into the capsule slot
    static void put(ItemStack stack, int capsuleSlot) {
        // Inventory slot 8 is the last hotbar slot. Menu index 45 is taken to be the slot that
        // shows it.
        host.player.m_150109_().m_6836_(8, stack);
        host.tick(1);
        clickSlot(45);
        clickSlot(capsuleSlot);
        host.tick(1);
    }

    static void clickSlot(int index) {
        Slot slot = host.mc.f_91074_.f_36096_.m_38853_(index);
        // This centres a 196 by 220 panel in the GUI size: with a width of 400, left is (400 -
        // 196) / 2 = 102. The +8 lands in the middle of a 16-pixel slot, so these numbers must
        // match the capsule screen's layout or clicks miss.
        int left = (host.mc.hostGuiWidth - 196) / 2, top = (host.mc.hostGuiHeight - 220) / 2;
        host.mc.hostMousePress(left + slot.f_40220_ + 8, top + slot.f_40221_ + 8, 0);
        host.mc.hostMouseRelease(0);
    }

    static AbstractWidget widget(net.minecraft.client.gui.screens.Screen screen, String label) {
        // The whole label text must match. The first match wins, and a missing label throws and
        // fails the test.
        return screen.hostWidgets().stream().filter(w -> w.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    static void click(AbstractWidget widget) {
        // The press lands 2 pixels inside the widget's corner. The single tick afterwards lets any
        // packet the click sends be handled.
        host.mc.hostMousePress(widget.m_252754_() + 2, widget.m_252907_() + 2, 0);
        host.mc.hostMouseRelease(0);
        host.tick(1);
    }

    // The owner's queue as the saved data holds it, in order
    static List<BlockPos> queue() {
        // The queue is read by saving PhoenixManager's data into a fresh tag, so it shows the
        // stored form.
        CompoundTag saved = PhoenixManager.get(host.server).m_7176_(new CompoundTag());
        // The list is keyed by the player's UUID string. 10 is the NBT compound type, which
        // matches the cast below.
        ListTag list = saved.m_128469_("Queues").m_128437_(host.player.m_20148_().toString(), 10);
        return list.stream().map(t -> BlockPos.m_122022_(((CompoundTag) t).m_128454_("Pos"))).toList();
    }

    static void clearQueue() {
        // popNextReadyCapsule is called until it returns null, which leaves this player's queue
        // empty.
        while (PhoenixManager.popNextReadyCapsule(host.server, host.player.m_20148_()) != null) { }
    }

    static AntiPortalFieldGenBlockEntity placeGenerator(BlockPos pos) {
        host.moveTo(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level().m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        TestGuns.hold(host, new ItemStack(ModBlocks.ANTI_PORTAL_FIELD_GEN.get().m_5456_()));
        host.useItemOn(pos.m_7495_(), Direction.UP, InteractionHand.MAIN_HAND);
        host.tick(1);
        return (AntiPortalFieldGenBlockEntity) level().m_7702_(pos);
    }

    static AntiPortalScreen openGenerator(BlockPos pos) {
        ItemStack held = host.player.m_21205_();
        // The slot at f_35977_ is cleared for the use, and the saved main-hand stack is put back
        // there right after, so the generator screen opens even while the test holds the portal
        // gun.
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, ItemStack.f_41583_);
        host.tick(1);
        host.useItemOn(pos, Direction.NORTH, InteractionHand.MAIN_HAND);
        host.player.m_150109_().m_6836_(host.player.m_150109_().f_35977_, held);
        host.tick(1);
        return assertInstanceOf(AntiPortalScreen.class, host.mc.f_91080_);
    }

    // From wherever the player is: walks up to the generator, presses POWER and walks back
    static void togglePower(BlockPos pos) {
        Vec3 at = host.player.m_20182_();
        host.moveTo(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        AntiPortalScreen screen = openGenerator(pos);
        // Index 4 is the power button. It is taken by position because its label changes with its
        // state.
        click(screen.hostWidgets().get(4));
        host.mc.m_91152_(null);
        host.moveTo(at.f_82479_, at.f_82480_, at.f_82481_);
        host.tick(1);
    }

    static void floor(int x, int z) {
        // An iron block at y 63 means anything placed on it or standing on it is at y 64.
        level().m_7731_(new BlockPos(x, 63, z), Blocks.f_50075_.m_49966_(), 3);
    }


    static String lastMessage() {
        List<Component> messages = host.player.hostMessages;
        // Returns an empty string when there are no messages, so a caller's contains check fails
        // with its message instead of throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }


    static ItemEntity drop(double x, double y, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), x, y, z, stack);
        // m_7967_ adds the entity to the level so later ticks act on it.
        level().m_7967_(item);
        return item;
    }
}
