/*
 * Declares all the mod's items as lazily built entries in one Forge deferred register under the
 * "ricks_stuff" namespace, and provides register to attach that register to an event bus. Each
 * field pairs a registry name with a supplier that creates a fresh Item.Properties and item
 * instance. Because of this, no item is constructed while the class loads. The suppliers run only
 * after the register is attached and the item registry event fires. Other code reaches the items
 * through these RegistryObject fields, whose values can be resolved only after that point.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.item.CreativePortalGunItem;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.ExpansionCardItem;
import org.VelroTix.ricks_stuff.item.MemoryCardItem;
import org.VelroTix.ricks_stuff.item.MicroverseBatteryItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.RickPrimeBombItem;
import org.VelroTix.ricks_stuff.item.RickPrimeBombRemoteItem;
import org.VelroTix.ricks_stuff.item.SpaceCruiserItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;

public class ModItems {
    /**
     * Must stay above every field that calls ITEMS.register. Static initialisers run from top to
     * bottom, so a later declaration would still be null when those calls run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ricks_stuff");

    /**
     * The name becomes the id ricks_stuff:rick_portal_gun. Names must be valid lowercase resource
     * paths and must not repeat within this register.
     */
    public static final RegistryObject<Item> RICK_PORTAL_GUN = ITEMS.register("rick_portal_gun",
            () -> new PortalGunItem(new Item.Properties().m_41487_(1).m_41486_()));

    /**
     * The normal, discharged and creative guns are three separate registered items, each with its
     * own class, built from identical properties.
     */
    public static final RegistryObject<Item> RICK_PORTAL_GUN_DISCHARGED = ITEMS.register("rick_portal_gun_discharged",
            () -> new DischargedPortalGunItem(new Item.Properties().m_41487_(1).m_41486_()));

    public static final RegistryObject<Item> RICK_PORTAL_GUN_CREATIVE = ITEMS.register("rick_portal_gun_creative",
            () -> new CreativePortalGunItem(new Item.Properties().m_41487_(1).m_41486_()));

    /**
     * A plain Item with no class of its own. It shares the guns' m_41487_ value of 1 but skips the
     * m_41486_ call.
     */
    public static final RegistryObject<Item> PORTAL_FLUID = ITEMS.register("portal_fluid",
            () -> new Item(new Item.Properties().m_41487_(1)));

    // --- Basic Materials ---

    public static final RegistryObject<Item> EMPTY_TUBE = ITEMS.register("empty_tube",
            () -> new Item(new Item.Properties().m_41487_(64)));

    /**
     * The plain material items differ from one another only by name. Each passes 64 to m_41487_
     * and none calls m_41486_.
     */
    public static final RegistryObject<Item> QUANTUM_ISOTOPE = ITEMS.register("quantum_isotope",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> QUANTUM_CHIP = ITEMS.register("quantum_chip",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> DARK_MATTER_DUST = ITEMS.register("dark_matter_dust",
            () -> new Item(new Item.Properties().m_41487_(64)));

    // --- Cards ---

    public static final RegistryObject<Item> MEMORY_CARD = ITEMS.register("memory_card",
            () -> new MemoryCardItem(new Item.Properties().m_41487_(1).m_41486_()));

    /**
     * All five cards share ExpansionCardItem and differ only in the UpgradeType constant passed to
     * its constructor. A new card therefore needs only a new name and a constant.
     */
    public static final RegistryObject<Item> DIMENSIONAL_CARD = ITEMS.register("dimensional_card",
            () -> new ExpansionCardItem(new Item.Properties().m_41487_(1).m_41486_(), UpgradeType.DIMENSIONAL));
    public static final RegistryObject<Item> PLAYER_LOCATOR_CARD = ITEMS.register("player_locator_card",
            () -> new ExpansionCardItem(new Item.Properties().m_41487_(1).m_41486_(), UpgradeType.PLAYER_LOCATOR));
    public static final RegistryObject<Item> FLUX_OPTIMIZER_CARD = ITEMS.register("flux_optimizer_card",
            () -> new ExpansionCardItem(new Item.Properties().m_41487_(1).m_41486_(), UpgradeType.FLUX_OPTIMIZER));
    public static final RegistryObject<Item> HAZARD_SHIELD_CARD = ITEMS.register("hazard_shield_card",
            () -> new ExpansionCardItem(new Item.Properties().m_41487_(1).m_41486_(), UpgradeType.HAZARD_SHIELD));
    public static final RegistryObject<Item> STRUCTURE_SCANNER_CARD = ITEMS.register("structure_scanner_card",
            () -> new ExpansionCardItem(new Item.Properties().m_41487_(1).m_41486_(), UpgradeType.STRUCTURE_SCANNER));

    // --- Vehicles & Weapons ---

    public static final RegistryObject<Item> MICROVERSE_BATTERY = ITEMS.register("microverse_battery",
            () -> new MicroverseBatteryItem(new Item.Properties().m_41487_(16).m_41486_()));

    public static final RegistryObject<Item> SPACE_CRUISER = ITEMS.register("space_cruiser",
            () -> new SpaceCruiserItem(new Item.Properties().m_41487_(1).m_41486_()));

    /**
     * Passes 16 to m_41487_, like the battery and the inhibitor core, while its remote below
     * passes 1.
     */
    public static final RegistryObject<Item> RICK_PRIME_BOMB = ITEMS.register("rick_prime_bomb",
            () -> new RickPrimeBombItem(new Item.Properties().m_41487_(16).m_41486_()));

    public static final RegistryObject<Item> RICK_PRIME_BOMB_REMOTE = ITEMS.register("rick_prime_bomb_remote",
            () -> new RickPrimeBombRemoteItem(new Item.Properties().m_41487_(1).m_41486_()));

    public static final RegistryObject<Item> TACHYON_INHIBITOR_CORE = ITEMS.register("tachyon_inhibitor_core",
            () -> new Item(new Item.Properties().m_41487_(16).m_41486_()));

    /**
     * A plain Item like the basic materials, but unlike them it also calls m_41486_.
     */
    public static final RegistryObject<Item> SUBQUANTUM_RESONATOR = ITEMS.register("subquantum_resonator",
            () -> new Item(new Item.Properties().m_41487_(64).m_41486_()));

    // --- Acid Buckets ---

    public static final RegistryObject<Item> REAL_ACID_BUCKET = ITEMS.register("real_acid_bucket",
            () -> new BucketItem(ModFluids.REAL_ACID_SOURCE, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));

    /**
     * Built the same way as the real acid bucket. The fluid reference from ModFluids is handed
     * over without calling get(), and Items.f_42446_ goes to m_41495_.
     */
    public static final RegistryObject<Item> FAKE_ACID_BUCKET = ITEMS.register("fake_acid_bucket",
            () -> new BucketItem(ModFluids.FAKE_ACID_SOURCE, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));

    /**
     * Call this once with the mod event bus while the mod is being set up. Until then none of the
     * suppliers above run, and the RegistryObject fields cannot be resolved.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
