// Stand-in for Minecraft's Items: the vanilla items the mod names, each kept by its id.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Items {
    static final Map<ResourceLocation, Item> BY_NAME = new LinkedHashMap<>();
    static final Map<Item, ResourceLocation> NAMES = new IdentityHashMap<>();

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    /**
     * Glass and the iron block are plain items here, not BlockItems as in the game, so using them
     * places no block.
     */
    public static final Item f_41904_ = reg("glass", new Item(new Item.Properties()));
    public static final Item f_41913_ = reg("iron_block", new Item(new Item.Properties()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42451_ = reg("redstone", new Item(new Item.Properties()));
    public static final Item f_42446_ = reg("bucket", new Item(new Item.Properties().m_41487_(16)));
    /**
     * The water bucket is a plain item here, not a BucketItem as in the game, so it pours nothing
     * and its remainder setting has no effect.
     */
    public static final Item f_42447_ = reg("water_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42436_ = reg("golden_apple", new Item(new Item.Properties()));
    public static final Item f_42437_ = reg("enchanted_golden_apple", new Item(new Item.Properties()));
    public static final Item f_42579_ = reg("beef", new Item(new Item.Properties()));
    public static final Item f_42485_ = reg("porkchop", new Item(new Item.Properties()));
    public static final Item f_42581_ = reg("chicken", new Item(new Item.Properties()));
    public static final Item f_42658_ = reg("mutton", new Item(new Item.Properties()));
    public static final Item f_42697_ = reg("rabbit", new Item(new Item.Properties()));
    public static final Item f_42583_ = reg("rotten_flesh", new Item(new Item.Properties()));
    public static final Item f_42472_ = reg("diamond_helmet", new Item(new Item.Properties().m_41503_(363)));
    public static final Item f_42483_ = reg("netherite_boots", new Item(new Item.Properties().m_41503_(481).m_41486_()));
    public static final Item f_42383_ = reg("iron_sword", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42409_ = reg("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
    public static final Item f_42613_ = reg("fire_charge", new FireChargeItem(new Item.Properties()));

    private static Item reg(String name, Item item) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        BY_NAME.put(id, item);
        NAMES.put(item, id);
        return item;
    }
}
