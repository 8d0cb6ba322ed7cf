// Stand-in for Minecraft's Item: an item kind with its Properties (stack size, durability, fire resistance), the use paths and Forge's item hooks.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;

        public Properties m_41487_(int size) { this.maxStackSize = size; return this; }
        public Properties m_41503_(int damage) { this.maxDamage = damage; this.maxStackSize = 1; return this; }
        public Properties m_41486_() { this.fireResistant = true; return this; }
        /**
         * The crafting remainder is ignored in this stub, so no item here leaves one behind,
         * unlike the game, which stores it.
         */
        public Properties m_41495_(Item remainder) { return this; }
    }

    private final int maxStackSize, maxDamage;
    private final boolean fireResistant;

    public Item(Properties props) {
        this.maxStackSize = props.maxStackSize;
        this.maxDamage = props.maxDamage;
        this.fireResistant = props.fireResistant;
    }

    @Override public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41475_() { return fireResistant; }

    // The item's id: vanilla ones from Items, the mod's from ForgeRegistries.ITEMS once registered.
    static ResourceLocation idOf(Item item) {
        ResourceLocation id = Items.NAMES.get(item);
        return id != null ? id : ForgeRegistries.ITEMS.getKey(item);
    }

    static Item byId(ResourceLocation id) {
        Item item = Items.BY_NAME.get(id);
        if (item == null && ForgeRegistries.ITEMS.containsKey(id)) item = ForgeRegistries.ITEMS.getValue(id);
        return item != null ? item : Items.f_41852_;
    }

    public String m_5524_() {
        ResourceLocation id = idOf(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }

    /**
     * Every item passes here, so food never starts being eaten in this stub, unlike the game's
     * use, which begins use for edible items.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }

    // Forge's IForgeItem hooks the mod overrides.
    public boolean onDroppedByPlayer(ItemStack item, Player player) { return true; }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack) && (slotChanged || !ItemStack.m_150942_(oldStack, newStack));
    }

    @Override public String toString() { ResourceLocation id = idOf(this); return id == null ? super.toString() : id.toString(); }
}
