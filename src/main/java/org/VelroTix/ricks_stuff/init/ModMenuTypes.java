/*
 * Deferred register for the mod's two menu types under the "ricks_stuff" namespace. Each entry
 * wraps a menu constructor that takes an extra buffer, so the client can rebuild the menu from
 * data sent when it opens. register must receive the mod event bus, as RicksStuff does, before the
 * entries can be resolved.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.client.gui.AntiPortalMenu;
import org.VelroTix.ricks_stuff.client.gui.PhoenixCapsuleMenu;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ricks_stuff");

    public static final RegistryObject<MenuType<PhoenixCapsuleMenu>> PHOENIX_CAPSULE_MENU = MENUS.register("phoenix_capsule_menu",
            () -> IForgeMenuType.create(PhoenixCapsuleMenu::new));

    /**
     * AntiPortalMenu::new resolves to its (int, Inventory, FriendlyByteBuf) constructor, which
     * reads the block position from the buffer.
     */
    public static final RegistryObject<MenuType<AntiPortalMenu>> ANTI_PORTAL_MENU = MENUS.register("anti_portal_menu",
            () -> IForgeMenuType.create(AntiPortalMenu::new));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
