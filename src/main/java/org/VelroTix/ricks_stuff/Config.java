/*
 * Defines two Forge config specs, a common one and a client one, and copies their values into
 * plain static fields each time Forge loads or reloads one of them. A static block fills each
 * builder by pushing a named section, defining values in it and popping it, then builds the spec.
 * The class listens on the mod event bus, and onLoad tells the two files apart by comparing the
 * event's spec with SPEC or CLIENT_SPEC by reference. Until the first matching event, the plain
 * fields hold their initializers, which repeat the spec defaults.
 */
package org.VelroTix.ricks_stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

// Common and client config specs, mirrored into plain static fields on load
@Mod.EventBusSubscriber(modid = "ricks_stuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Builder for the common spec. Each define call files its value under the sections pushed at
     * that moment, so the push, define and pop order in the static block sets each key path, for
     * example space_cruiser.blockBreaking.
     */
    private static final ForgeConfigSpec.Builder COMMON_BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Handles to the live common values, assigned once in the static block. onLoad reads each one
     * with get() and copies it into the lower-case field of the same meaning.
     */
    public static final ForgeConfigSpec.BooleanValue SPACE_CRUISER_BLOCK_BREAKING;
    public static final ForgeConfigSpec.DoubleValue SPACE_CRUISER_MAX_BLOCK_HARDNESS;
    public static final ForgeConfigSpec.BooleanValue SPACE_CRUISER_BREAK_SOLID_BLOCKS;
    public static final ForgeConfigSpec.DoubleValue SPACE_CRUISER_RAM_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SPACE_CRUISER_MAX_SPEED_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SPACE_CRUISER_ENERGY_DRAIN_BOOST;
    public static final ForgeConfigSpec.BooleanValue SPACE_CRUISER_EXPLOSION_ON_DEATH;
    public static final ForgeConfigSpec.BooleanValue SPACE_CRUISER_INVULNERABLE_CREATIVE;

    public static final ForgeConfigSpec.BooleanValue ALLOW_PLAYER_TARGETING;
    public static final ForgeConfigSpec.IntValue MAX_EXPANSION_CARDS;
    public static final ForgeConfigSpec.IntValue PORTAL_MAX_LIFETIME_TICKS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CROSS_DIMENSION_TELEPORT;
    /**
     * The wildcard type comes from defineListAllowEmpty, and onLoad copies it into a List<String>.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue ALLOW_ENTITY_TELEPORTATION;
    public static final ForgeConfigSpec.DoubleValue PORTAL_GUN_MAX_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_PLAYER_TRACKING_ACROSS_DIMS;
    public static final ForgeConfigSpec.DoubleValue HAZARD_SHIELD_COOLDOWN_SECONDS;

    public static final ForgeConfigSpec.BooleanValue RICK_PRIME_BOMB_BREAK_BLOCKS;
    public static final ForgeConfigSpec.IntValue RICK_PRIME_BOMB_RADIUS;
    public static final ForgeConfigSpec.BooleanValue RICK_PRIME_BOMB_DISINTEGRATE_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue SELF_DESTRUCT_GUN_ENABLED;

    public static final ForgeConfigSpec.BooleanValue PHOENIX_PROTOCOL_ENABLED;
    public static final ForgeConfigSpec.IntValue PHOENIX_PRINT_TIME_SECONDS;
    public static final ForgeConfigSpec.IntValue MAX_CAPSULES_PER_PLAYER;
    public static final ForgeConfigSpec.BooleanValue PHOENIX_CROSS_DIMENSION_SPAWN;

    /**
     * Assigned only after the last common section is popped, so the built spec covers every common
     * value defined above.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * A second builder keeps the HUD and effects values in a spec of their own, which onLoad tells
     * apart from SPEC.
     */
    private static final ForgeConfigSpec.Builder CLIENT_BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Defined with a default only, so the only check is on type, and the anchor names listed in
     * its comment are not enforced; any string can reach hudAnchor.
     */
    public static final ForgeConfigSpec.ConfigValue<String> HUD_ANCHOR;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    public static final ForgeConfigSpec.ConfigValue<String> THRUSTER_EFFECTS_QUALITY;
    public static final ForgeConfigSpec.DoubleValue PORTAL_VORTEX_ANIMATION_SPEED;
    public static final ForgeConfigSpec.DoubleValue CAMERA_SHAKE_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue SPACE_CRUISER_ENGINE_VOLUME;

    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // The text given to comment() before push() is attached to the section itself, not to the
        // next value.
        COMMON_BUILDER.comment("Space Cruiser settings").push("space_cruiser");

        SPACE_CRUISER_BLOCK_BREAKING = COMMON_BUILDER
                .comment("Allows the space cruiser to break blocks while boosting.")
                .define("blockBreaking", true);

        // Definition order differs from field order here, which does no harm because each handle
        // is assigned by name and the file groups keys by section.
        SPACE_CRUISER_BREAK_SOLID_BLOCKS = COMMON_BUILDER
                .comment("Allows the space cruiser to break solid blocks (stone, wood, ores) while boosting. When false, only fragile blocks like foliage and glass break.")
                .define("breakSolidBlocks", false);

        // defineInRange gives Forge the bounds 0.0 to 100.0 and the default 5.5, so a value
        // outside that range in the file is treated as invalid and corrected when it loads.
        SPACE_CRUISER_MAX_BLOCK_HARDNESS = COMMON_BUILDER
                .comment("Maximum block hardness breakable by the space cruiser (e.g. stone is 1.5, obsidian is 50.0).")
                .defineInRange("maxBlockHardness", 5.5D, 0.0D, 100.0D);

        SPACE_CRUISER_RAM_DAMAGE_MULTIPLIER = COMMON_BUILDER
                .comment("Multiplier for collision damage dealt to entities when ramming with the space cruiser.")
                .defineInRange("ramDamageMultiplier", 1.0D, 0.0D, 10.0D);

        // The lower bound is 0.1 rather than 0, so this multiplier can never be zero.
        SPACE_CRUISER_MAX_SPEED_MULTIPLIER = COMMON_BUILDER
                .comment("Maximum flight speed multiplier for the space cruiser.")
                .defineInRange("maxSpeedMultiplier", 1.0D, 0.1D, 5.0D);

        SPACE_CRUISER_ENERGY_DRAIN_BOOST = COMMON_BUILDER
                .comment("Energy consumed per tick while boosting.")
                .defineInRange("energyDrainBoost", 0.15D, 0.0D, 5.0D);

        SPACE_CRUISER_EXPLOSION_ON_DEATH = COMMON_BUILDER
                .comment("Whether the space cruiser explodes when its health reaches 0.")
                .define("explosionOnDeath", true);

        SPACE_CRUISER_INVULNERABLE_CREATIVE = COMMON_BUILDER
                .comment("Makes the space cruiser invulnerable when piloted by a player in creative mode.")
                .define("invulnerableInCreative", true);

        COMMON_BUILDER.pop();

        COMMON_BUILDER.comment("Portal Gun and teleportation settings").push("portals");

        ALLOW_PLAYER_TARGETING = COMMON_BUILDER
                .comment("Allows the portal gun to target and track online players.")
                .define("allowPlayerTargeting", true);

        // Range 1 to 10 means at least one expansion card slot always exists.
        MAX_EXPANSION_CARDS = COMMON_BUILDER
                .comment("Maximum number of expansion cards that can be installed on a portal gun.")
                .defineInRange("maxExpansionCards", 2, 1, 10);

        // -1 is inside the range, and per its comment it stands for infinite lifetime, while 0 is
        // also accepted. At 20 ticks per second the default 1200 gives 60 s and the maximum 72000
        // gives 3600 s.
        PORTAL_MAX_LIFETIME_TICKS = COMMON_BUILDER
                .comment("Maximum portal lifetime in ticks before closing automatically. Set to -1 for infinite lifetime (1200 ticks = 60s).")
                .defineInRange("maxLifetimeTicks", 1200, -1, 72000);

        ALLOW_CROSS_DIMENSION_TELEPORT = COMMON_BUILDER
                .comment("Allows opening portals across different dimensions.")
                .define("allowCrossDimensionTeleport", true);

        // The validator lambda checks each element on its own, and only String instances pass. An
        // empty list is valid and is also the default.
        DIMENSION_BLACKLIST = COMMON_BUILDER
                .comment("List of dimension resource locations where portals cannot be opened (e.g. [\"minecraft:the_end\"]).")
                .defineListAllowEmpty("dimensionBlacklist",
                        Collections.emptyList(),
                        obj -> obj instanceof String);

        ALLOW_ENTITY_TELEPORTATION = COMMON_BUILDER
                .comment("Allows non-player entities (mobs, items, projectiles, vehicles) to teleport through portals.")
                .define("allowEntityTeleportation", true);

        // Bounded to 16 through 1024 blocks, so the default 128 can be raised eightfold at most.
        PORTAL_GUN_MAX_DISTANCE = COMMON_BUILDER
                .comment("Maximum shooting distance in blocks for the portal gun.")
                .defineInRange("maxDistance", 128.0D, 16.0D, 1024.0D);

        ALLOW_PLAYER_TRACKING_ACROSS_DIMS = COMMON_BUILDER
                .comment("Allows the Player Locator Card to locate players across dimensions.")
                .define("allowPlayerTrackingAcrossDimensions", true);

        // Kept in seconds as a double. At 20 ticks per second the range 1.0 to 300.0 covers 20 to
        // 6000 ticks, and the default 45.0 equals 900 ticks.
        HAZARD_SHIELD_COOLDOWN_SECONDS = COMMON_BUILDER
                .comment("Cooldown in seconds per entity before Hazard Shield buffs can be reapplied upon teleporting.")
                .defineInRange("hazardShieldCooldownSeconds", 45.0D, 1.0D, 300.0D);

        // Every push in this block is closed by a pop before the next section opens, so the four
        // common sections sit side by side rather than nested.
        COMMON_BUILDER.pop();

        COMMON_BUILDER.comment("Weapons and explosives settings").push("weapons");

        RICK_PRIME_BOMB_BREAK_BLOCKS = COMMON_BUILDER
                .comment("Allows the Rick Prime bomb to destroy blocks on detonation.")
                .define("rickPrimeBombBreakBlocks", true);

        // An int in blocks from 4 to 128, so the default 32 can be lowered by a factor of 8 or
        // raised by a factor of 4.
        RICK_PRIME_BOMB_RADIUS = COMMON_BUILDER
                .comment("Detonation radius of the Rick Prime bomb in blocks.")
                .defineInRange("rickPrimeBombRadius", 32, 4, 128);

        RICK_PRIME_BOMB_DISINTEGRATE_ENTITIES = COMMON_BUILDER
                .comment("Whether the Rick Prime bomb eliminates all caught entities, bypassing totems and invulnerability.")
                .define("rickPrimeBombDisintegrateEntities", true);

        SELF_DESTRUCT_GUN_ENABLED = COMMON_BUILDER
                .comment("Enables the self-destruct gun.")
                .define("selfDestructGunEnabled", true);

        COMMON_BUILDER.pop();

        COMMON_BUILDER.comment("Phoenix Protocol settings").push("phoenix_protocol");

        // The key is the bare name enabled, which is unambiguous only because it sits inside the
        // phoenix_protocol section.
        PHOENIX_PROTOCOL_ENABLED = COMMON_BUILDER
                .comment("Enables clone respawning through Phoenix Capsules.")
                .define("enabled", true);

        // Whole seconds from 1 to 600. The default 30 is 600 ticks at 20 ticks per second.
        PHOENIX_PRINT_TIME_SECONDS = COMMON_BUILDER
                .comment("Time in seconds to print a replacement clone in the Phoenix Capsule.")
                .defineInRange("printTimeSeconds", 30, 1, 600);

        // The minimum of 1 means a player can always hold at least one capsule.
        MAX_CAPSULES_PER_PLAYER = COMMON_BUILDER
                .comment("Maximum number of active Phoenix Capsules allowed per player.")
                .defineInRange("maxCapsulesPerPlayer", 3, 1, 50);

        PHOENIX_CROSS_DIMENSION_SPAWN = COMMON_BUILDER
                .comment("Allows respawning in a Phoenix Capsule located in another dimension.")
                .define("crossDimensionSpawn", true);

        COMMON_BUILDER.pop();

        // Built from the common builder only, so none of the client values that follow become part
        // of SPEC.
        SPEC = COMMON_BUILDER.build();

        // Client sections are pushed onto CLIENT_BUILDER, so their keys, such as hud.hudScale, go
        // only into CLIENT_SPEC.
        CLIENT_BUILDER.comment("HUD display settings").push("hud");

        HUD_ANCHOR = CLIENT_BUILDER
                .comment("HUD screen anchor position (BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT).")
                .define("hudAnchor", "BOTTOM_LEFT");

        // Offsets may be negative, from -2000 to 2000 pixels, so the HUD can be shifted toward or
        // away from its anchor on either axis.
        HUD_OFFSET_X = CLIENT_BUILDER
                .comment("HUD horizontal offset in pixels from the anchor.")
                .defineInRange("hudOffsetX", 12, -2000, 2000);

        HUD_OFFSET_Y = CLIENT_BUILDER
                .comment("HUD vertical offset in pixels from the anchor.")
                .defineInRange("hudOffsetY", 12, -2000, 2000);

        // Bounded 0.5 to 3.0, so the HUD can be at most halved or tripled.
        HUD_SCALE = CLIENT_BUILDER
                .comment("HUD render scale factor.")
                .defineInRange("hudScale", 1.0D, 0.5D, 3.0D);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.comment("Visual and audio effects settings").push("effects");

        // Like HUD_ANCHOR, a free string checked only for type, so the values HIGH, MEDIUM and LOW
        // are a convention and are not enforced.
        THRUSTER_EFFECTS_QUALITY = CLIENT_BUILDER
                .comment("Space cruiser thruster visual quality (HIGH, MEDIUM, LOW).")
                .define("thrusterQuality", "HIGH");

        PORTAL_VORTEX_ANIMATION_SPEED = CLIENT_BUILDER
                .comment("Animation speed multiplier for portal swirls.")
                .defineInRange("portalVortexSpeed", 1.0D, 0.0D, 5.0D);

        // 0.0 is inside the range, and its comment says that turns shaking off. The cap of 2.0
        // allows at most double the intensity.
        CAMERA_SHAKE_INTENSITY = CLIENT_BUILDER
                .comment("Camera shake intensity multiplier during boosts and explosions (0 to disable).")
                .defineInRange("cameraShakeIntensity", 1.0D, 0.0D, 2.0D);

        // The upper bound of 1.0 means this multiplier can only keep or reduce engine volume,
        // never amplify it.
        SPACE_CRUISER_ENGINE_VOLUME = CLIENT_BUILDER
                .comment("Volume multiplier for the space cruiser engine sound.")
                .defineInRange("engineSoundVolume", 1.0D, 0.0D, 1.0D);

        CLIENT_BUILDER.pop();

        // Built last, after the effects section is popped, so it holds both client sections.
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }

    /**
     * Plain mirrors of the spec values. Their initializers repeat the spec defaults so code
     * reading them before the first load sees the same values, which means changing a default
     * needs an edit both here and in the static block.
     */
    public static boolean spaceCruiserBlockBreaking = true;
    public static boolean spaceCruiserBreakSolidBlocks = false;
    public static double spaceCruiserMaxBlockHardness = 5.5D;
    public static double spaceCruiserRamDamageMultiplier = 1.0D;
    public static double spaceCruiserMaxSpeedMultiplier = 1.0D;
    public static double spaceCruiserEnergyDrainBoost = 0.15D;
    public static boolean spaceCruiserExplosionOnDeath = true;
    public static boolean spaceCruiserInvulnerableCreative = true;

    public static boolean allowPlayerTargeting = true;
    public static int maxExpansionCards = 2;
    public static int portalMaxLifetimeTicks = 1200;
    public static boolean allowCrossDimensionTeleport = true;
    /**
     * Starts as an empty mutable list, matching the empty default of DIMENSION_BLACKLIST.
     */
    public static List<String> dimensionBlacklist = new ArrayList<>();
    public static boolean allowEntityTeleportation = true;
    public static double portalGunMaxDistance = 128.0D;
    public static boolean allowPlayerTrackingAcrossDims = true;
    public static double hazardShieldCooldownSeconds = 45.0D;

    public static boolean rickPrimeBombBreakBlocks = true;
    public static int rickPrimeBombRadius = 32;
    public static boolean rickPrimeBombDisintegrateEntities = true;
    public static boolean selfDestructGunEnabled = true;

    public static boolean phoenixProtocolEnabled = true;
    public static int phoenixPrintTimeSeconds = 30;
    public static int maxCapsulesPerPlayer = 3;
    public static boolean phoenixCrossDimensionSpawn = true;

    /**
     * The client mirrors change only when an event carries CLIENT_SPEC. Until then they keep these
     * initial values.
     */
    public static String hudAnchor = "BOTTOM_LEFT";
    public static int hudOffsetX = 12;
    public static int hudOffsetY = 12;
    public static double hudScale = 1.0D;
    public static String thrusterEffectsQuality = "HIGH";
    public static double portalVortexAnimationSpeed = 1.0D;
    public static double cameraShakeIntensity = 1.0D;
    public static double spaceCruiserEngineVolume = 1.0D;

    // Called when the config files are loaded or reloaded
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Each event carries exactly one ModConfig, so a single call refreshes at most one of the
        // two groups below.
        ModConfig config = event.getConfig();
        // The reference comparison works because SPEC is the single instance built in the static
        // block. An event for any other spec matches neither check and changes nothing.
        if (config.getSpec() == SPEC) {
            // Each get() returns a boxed value that is unboxed into the primitive mirror, so the
            // mirrors hold copies and do not follow later changes until the next event.
            spaceCruiserBlockBreaking = SPACE_CRUISER_BLOCK_BREAKING.get();
            spaceCruiserMaxBlockHardness = SPACE_CRUISER_MAX_BLOCK_HARDNESS.get();
            spaceCruiserBreakSolidBlocks = SPACE_CRUISER_BREAK_SOLID_BLOCKS.get();
            spaceCruiserRamDamageMultiplier = SPACE_CRUISER_RAM_DAMAGE_MULTIPLIER.get();
            spaceCruiserMaxSpeedMultiplier = SPACE_CRUISER_MAX_SPEED_MULTIPLIER.get();
            spaceCruiserEnergyDrainBoost = SPACE_CRUISER_ENERGY_DRAIN_BOOST.get();
            spaceCruiserExplosionOnDeath = SPACE_CRUISER_EXPLOSION_ON_DEATH.get();
            spaceCruiserInvulnerableCreative = SPACE_CRUISER_INVULNERABLE_CREATIVE.get();

            allowPlayerTargeting = ALLOW_PLAYER_TARGETING.get();
            maxExpansionCards = MAX_EXPANSION_CARDS.get();
            portalMaxLifetimeTicks = PORTAL_MAX_LIFETIME_TICKS.get();
            allowCrossDimensionTeleport = ALLOW_CROSS_DIMENSION_TELEPORT.get();
            // Copying into a new ArrayList makes the mirror a List<String> detached from the
            // config's own list, so later changes to one do not reach the other.
            dimensionBlacklist = new ArrayList<>(DIMENSION_BLACKLIST.get());
            allowEntityTeleportation = ALLOW_ENTITY_TELEPORTATION.get();
            portalGunMaxDistance = PORTAL_GUN_MAX_DISTANCE.get();
            allowPlayerTrackingAcrossDims = ALLOW_PLAYER_TRACKING_ACROSS_DIMS.get();
            hazardShieldCooldownSeconds = HAZARD_SHIELD_COOLDOWN_SECONDS.get();

            rickPrimeBombBreakBlocks = RICK_PRIME_BOMB_BREAK_BLOCKS.get();
            rickPrimeBombRadius = RICK_PRIME_BOMB_RADIUS.get();
            rickPrimeBombDisintegrateEntities = RICK_PRIME_BOMB_DISINTEGRATE_ENTITIES.get();
            selfDestructGunEnabled = SELF_DESTRUCT_GUN_ENABLED.get();

            phoenixProtocolEnabled = PHOENIX_PROTOCOL_ENABLED.get();
            phoenixPrintTimeSeconds = PHOENIX_PRINT_TIME_SECONDS.get();
            maxCapsulesPerPlayer = MAX_CAPSULES_PER_PLAYER.get();
            phoenixCrossDimensionSpawn = PHOENIX_CROSS_DIMENSION_SPAWN.get();
        }

        // Written as a separate if rather than else. Since a spec cannot equal both SPEC and
        // CLIENT_SPEC, at most one block runs per event.
        if (config.getSpec() == CLIENT_SPEC) {
            hudAnchor = HUD_ANCHOR.get();
            hudOffsetX = HUD_OFFSET_X.get();
            hudOffsetY = HUD_OFFSET_Y.get();
            hudScale = HUD_SCALE.get();
            thrusterEffectsQuality = THRUSTER_EFFECTS_QUALITY.get();
            portalVortexAnimationSpeed = PORTAL_VORTEX_ANIMATION_SPEED.get();
            cameraShakeIntensity = CAMERA_SHAKE_INTENSITY.get();
            spaceCruiserEngineVolume = SPACE_CRUISER_ENGINE_VOLUME.get();
        }
    }
}
