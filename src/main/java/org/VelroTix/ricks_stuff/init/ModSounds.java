/*
 * Registers the mod's sound events in a Forge deferred register under the "ricks_stuff" namespace,
 * using one helper that builds each event from a single name string. Each field calls the helper
 * during class initialisation, which only queues a supplier. The SoundEvent itself is created
 * later, once register has attached the deferred register to the event bus and the registry event
 * fires. Because the helper uses the same string for the registry name and the ResourceLocation,
 * each event's id and location always match.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Must stay above the fields below. Their initialisers call registerSoundEvent, which reads
     * this field, and static initialisers run in declaration order.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ricks_stuff");

    /**
     * Uses name twice: as the registry name, and with the ricks_stuff namespace as the
     * ResourceLocation passed to m_262824_. For example, "gun_fire" gives ricks_stuff:gun_fire for
     * both. Taking both from one argument keeps them from drifting apart.
     */
    private static RegistryObject<SoundEvent> registerSoundEvent(String name) {
        return SOUND_EVENTS.register(name,
                () -> SoundEvent.m_262824_(new ResourceLocation("ricks_stuff", name)));
    }

    /**
     * Only the string argument decides the id. Renaming a Java field alone changes nothing outside
     * code that refers to it.
     */
    public static final RegistryObject<SoundEvent> PORTAL_TELEPORT = registerSoundEvent("portal_teleport");
    public static final RegistryObject<SoundEvent> GUN_FIRE = registerSoundEvent("gun_fire");
    public static final RegistryObject<SoundEvent> PLASMA_SCORCH = registerSoundEvent("plasma_scorch");
    public static final RegistryObject<SoundEvent> PORTAL_OPEN = registerSoundEvent("portal_open");
    public static final RegistryObject<SoundEvent> PORTAL_CLOSE = registerSoundEvent("portal_close");
    public static final RegistryObject<SoundEvent> MENU_OPEN = registerSoundEvent("menu_open");
    public static final RegistryObject<SoundEvent> GUN_MALFUNCTION = registerSoundEvent("gun_malfunction");
    public static final RegistryObject<SoundEvent> GUN_EMPTY = registerSoundEvent("gun_empty");
    public static final RegistryObject<SoundEvent> UI_PRESS = registerSoundEvent("ui_press");
    public static final RegistryObject<SoundEvent> BULB_INSERT = registerSoundEvent("bulb_insert");
    public static final RegistryObject<SoundEvent> BULB_EJECT = registerSoundEvent("bulb_eject");
    public static final RegistryObject<SoundEvent> UI_DIAL = registerSoundEvent("ui_dial");
    public static final RegistryObject<SoundEvent> EXPLOSION_WISTLE = registerSoundEvent("explosion_wistle");
    public static final RegistryObject<SoundEvent> BLENDER_GRIND = registerSoundEvent("blender_grind");
    public static final RegistryObject<SoundEvent> MEAT_SQUELCH = registerSoundEvent("meat_squelch");
    public static final RegistryObject<SoundEvent> BLOOD_SPLASH = registerSoundEvent("blood_splash");
    public static final RegistryObject<SoundEvent> CLONE_PRINT_LOOP = registerSoundEvent("clone_print_loop");
    public static final RegistryObject<SoundEvent> CLONE_READY = registerSoundEvent("clone_ready");
    public static final RegistryObject<SoundEvent> CAPSULE_SHATTER = registerSoundEvent("capsule_shatter");
    public static final RegistryObject<SoundEvent> CAPSULE_REPAIR = registerSoundEvent("capsule_repair");
    public static final RegistryObject<SoundEvent> BOMB_BEEP = registerSoundEvent("bomb_beep");
    public static final RegistryObject<SoundEvent> BOMB_CHARGE = registerSoundEvent("bomb_charge");
    public static final RegistryObject<SoundEvent> BOMB_EXPLODE = registerSoundEvent("bomb_explode");

    /**
     * The anti-portal and space cruiser groups use the same helper and namespace. They are grouped
     * by feature only for readability.
     */
    public static final RegistryObject<SoundEvent> ANTI_PORTAL_HUM = registerSoundEvent("anti_portal_hum");
    public static final RegistryObject<SoundEvent> ANTI_PORTAL_ACTIVATE = registerSoundEvent("anti_portal_activate");
    public static final RegistryObject<SoundEvent> ANTI_PORTAL_DEACTIVATE = registerSoundEvent("anti_portal_deactivate");
    public static final RegistryObject<SoundEvent> ANTI_PORTAL_DEFLECT = registerSoundEvent("anti_portal_deflect");

    /**
     * Each name passed to the helper must be distinct across the whole class. Reusing one would
     * try to register the same ricks_stuff id twice in SOUND_EVENTS.
     */
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_ENGINE = registerSoundEvent("space_cruiser_engine");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_IDLE = registerSoundEvent("space_cruiser_idle");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_STARTUP = registerSoundEvent("space_cruiser_startup");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_SHUTDOWN = registerSoundEvent("space_cruiser_shutdown");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_HOVER = registerSoundEvent("space_cruiser_hover");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_SWITCH = registerSoundEvent("space_cruiser_switch");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_LAND = registerSoundEvent("space_cruiser_land");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_BUMP = registerSoundEvent("space_cruiser_bump");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_CRASH = registerSoundEvent("space_cruiser_crash");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_LOW_ENERGY = registerSoundEvent("space_cruiser_low_energy");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_ALARM = registerSoundEvent("space_cruiser_alarm");
    public static final RegistryObject<SoundEvent> SPACE_CRUISER_HURT = registerSoundEvent("space_cruiser_hurt");

    /**
     * Call this with the mod event bus during setup. Before that, none of the queued suppliers
     * have run and the RegistryObject fields cannot be resolved.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
