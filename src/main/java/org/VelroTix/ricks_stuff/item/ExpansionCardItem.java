/*
 * Carries one UpgradeType, fixed when the item is built, and uses it to colour the item's name and
 * to add the upgrade's description to its tooltip. DischargedPortalGunItem reads getUpgradeType()
 * when this card is held in the other hand, checks canInstallUpgrade, and then installs that
 * upgrade into the gun.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Expansion Card Item - gives a specific upgrade to the portal gun when installed.
 * Each card type provides one unique upgrade.
 */
public class ExpansionCardItem extends Item {
    private final UpgradeType upgradeType;
    
    public ExpansionCardItem(Properties properties, UpgradeType upgradeType) {
        super(properties);
        this.upgradeType = upgradeType;
    }
    
    public UpgradeType getUpgradeType() {
        return upgradeType;
    }
    
    @Override
    public Component m_7626_(ItemStack stack) {
        // With a null upgrade type the default name is returned unstyled. The mask keeps only the
        // low 24 RGB bits for TextColor, so 0xFF55AAFF becomes 0x55AAFF.
        if (upgradeType != null) {
            return Component.m_237115_(this.m_5671_(stack))
                    .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(upgradeType.getColor() & 0xFFFFFF)));
        }
        return super.m_7626_(stack);
    }
    
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        if (upgradeType != null) {
            tooltip.add(Component.m_237115_(upgradeType.getDescriptionKey()).m_130940_(ChatFormatting.GRAY));
        }
        // The cap line and the install hint are added even when upgradeType is null, so each card
        // shows the same gun-wide limit.
        tooltip.add(Component.m_237110_("tooltip.ricks_stuff.expansion_card.gun_limit", PortalGunItem.getMaxUpgrades())
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.ricks_stuff.expansion_card.install_hint")
                .m_130940_(ChatFormatting.GRAY));
    }
}
