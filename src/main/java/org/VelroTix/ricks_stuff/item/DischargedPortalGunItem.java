package org.VelroTix.ricks_stuff.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2COpenGunMenuPacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.jetbrains.annotations.Nullable;

/**
 * Discharged Portal Gun - an empty gun that needs a portal fluid bulb to function.
 * Using it while holding a portal fluid bulb in the other hand refills the gun.
 * Also allows upgrades to be installed in advance while discharged.
 */
public class DischargedPortalGunItem extends Item {
    /**
     * Inherits Item directly, not PortalGunItem, so nothing here fires portals; the static
     * PortalGunItem helpers are used only to read and edit the tag.
     */
    public DischargedPortalGunItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sneaking skips this early return, so the settings menu below can still be reached when a
        // non-sneaking use would stop here.
        if (!player.m_6144_() && player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19098_(stack);

        // Get the item in the other hand
        InteractionHand otherHand = (hand == InteractionHand.MAIN_HAND)
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherHandStack = player.m_21120_(otherHand);
        
        // Check if player is holding portal fluid bulb in other hand - charge the gun
        if (!otherHandStack.m_41619_() && otherHandStack.m_150930_(ModItems.PORTAL_FLUID.get())) {
            // Consume the bulb
            int tubeCharge = 100;
            if (otherHandStack.m_41782_() && otherHandStack.m_41783_().m_128441_("Charge")) {
                tubeCharge = otherHandStack.m_41783_().m_128451_("Charge");
            }
            if (!player.m_150110_().f_35937_) otherHandStack.m_41774_(1);
            
            // Create a charged gun
            ItemStack chargedGun = new ItemStack(ModItems.RICK_PORTAL_GUN.get());
            
            // Copy over GunId and any existing settings from the discharged gun
            if (stack.m_41782_()) {
                // The whole tag is copied before defaults are filled, so GunId, memory card, saved
                // locations and upgrades carry over and defaults only fill gaps.
                CompoundTag originalTag = stack.m_41783_();
                CompoundTag newTag = originalTag.m_6426_();
                chargedGun.m_41751_(newTag);
            }
            
            // Ensure all default settings are present
            PortalGunItem.initializeGunNBT(chargedGun);
            
            // Set charge from the bulb
            PortalGunItem.setCharge(chargedGun, tubeCharge);
            
            // Play refill sound
            player.m_5496_(ModSounds.BULB_INSERT.get(), 1.0f, 1.0f);
            player.m_36335_().m_41524_(this, 20);
            
            // Return the charged gun (swaps the discharged gun for charged one)
            return InteractionResultHolder.m_19092_(chargedGun, level.m_5776_());
        }
        
        // Check if player is holding memory card in offhand - insert it into discharged gun
        if (!otherHandStack.m_41619_() && otherHandStack.m_150930_(ModItems.MEMORY_CARD.get()) && !PortalGunItem.hasMemoryCard(stack)) {
            // On success the card is taken from the other hand only after it has been stored in
            // the gun.
            if (PortalGunItem.insertMemoryCard(stack, otherHandStack)) {
                if (!player.m_150110_().f_35937_) otherHandStack.m_41774_(1);
                player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.4f);
                player.m_36335_().m_41524_(this, 10);
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            }
        }
        
        // Check if player is holding expansion card in offhand - install it into discharged gun
        if (!otherHandStack.m_41619_() && otherHandStack.m_41720_() instanceof ExpansionCardItem expansionCard) {
            UpgradeType upgradeType = expansionCard.getUpgradeType();
            
            // First check if we can install (don't consume ingredient yet)
            if (!PortalGunItem.canInstallUpgrade(stack, upgradeType)) {
                // Can't install - either already have it or at capacity
                player.m_5496_(ModSounds.GUN_EMPTY.get(), 1.0f, 1.0f);
                return InteractionResultHolder.m_19100_(stack);
            }
            
            // Now actually install
            if (PortalGunItem.installUpgrade(stack, upgradeType)) {
                if (!player.m_150110_().f_35937_) otherHandStack.m_41774_(1);
                player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.4f);
                player.m_36335_().m_41524_(this, 10);
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            }
        }
        
        // Sneaking = open settings menu (allows upgrade installation while discharged)
        if (player.m_6144_()) {
            if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
                // The main hand sends the selected hotbar index; the off hand always sends 40.
                int slotId = (hand == InteractionHand.MAIN_HAND) 
                    ? player.m_150109_().f_35977_ 
                    : 40;
                // The packet carries the gun's tag, with a tag created if missing, plus the
                // server's allowPlayerTargeting setting.
                ModMessages.sendToPlayer(new S2COpenGunMenuPacket(stack.m_41784_(), slotId, Config.allowPlayerTargeting), serverPlayer);
            }
            player.m_5496_(ModSounds.MENU_OPEN.get(), 1.0f, 1.0f);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        
        // Can't shoot without charge - play an "empty" click sound
        player.m_5496_(ModSounds.GUN_EMPTY.get(), 1.0f, 1.0f);
        
        // Fail result for a plain use with nothing useful in the other hand.
        return InteractionResultHolder.m_19100_(stack);
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        
        PortalMode mode = PortalGunItem.getMode(stack);
        int gunId = PortalGunItem.getGunId(stack);
        // Charge is always shown as 0%, whatever the tag holds.
        tooltip.add(Component.m_237113_("Charge: 0% (Discharged)").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Mode: " + mode.getDisplayName()).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("ID: #" + gunId).m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Insert a portal fluid bulb to recharge").m_130940_(ChatFormatting.GRAY));
        
        // Show memory card status
        if (PortalGunItem.hasMemoryCard(stack)) {
            int locCount = PortalGunItem.getSavedLocations(stack).size();
            tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_memory_card.installed", locCount)
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.m_237115_("tooltip.ricks_stuff.gun_memory_card.missing")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        
        // Show installed upgrades
        List<UpgradeType> upgrades = PortalGunItem.getUpgrades(stack);
        if (!upgrades.isEmpty()) {
            // The count is shown against getMaxUpgrades, even if the stack holds more than that.
            tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_upgrades.installed", upgrades.size(), PortalGunItem.getMaxUpgrades())
                    .m_130940_(ChatFormatting.GOLD));
            for (UpgradeType upgrade : upgrades) {
                tooltip.add(Component.m_237113_(" • ").m_130940_(ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237115_(upgrade.getTranslationKey())
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(upgrade.getColor() & 0xFFFFFF)))));
            }
        } else {
            tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_upgrades.none", PortalGunItem.getMaxUpgrades())
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
    
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Trimming needs a player holder and an existing tag. Other entities and tagless stacks
        // are left alone.
        if (!level.f_46443_ && entity instanceof Player player && stack.m_41782_()) {
            PortalGunItem.trimExcessUpgrades(stack, player);
        }
    }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation replays only on a slot or item change. Tag edits such as new
        // upgrades or a card do not replay it.
        if (slotChanged) return true;
        return oldStack.m_41720_() != newStack.m_41720_();
    }

    // ================= Animation Support =================
    
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                // Any non-empty stack is held in the crossbow pose.
                if (!itemStack.m_41619_()) {
                    return HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
                return HumanoidModel.ArmPose.EMPTY;
            }
        });
    }
}
