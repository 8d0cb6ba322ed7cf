/*
 * Tracks portal-gun projectiles and each gun's portals, turns a projectile into a portal on a
 * block face or at a free position, and links it to others by the gun's mode. handlePortalSpawn
 * and handleAirPortalSpawn reject shots on anti-portal fields or unusable destinations, else call
 * applyModeLinking, which closes older portals as the mode requires and writes the surviving ids
 * to the gun stack and PortalSavedData via syncGunActivePortals. Three static concurrent maps hold
 * shared state: portal UUIDs per gun id, the live projectile per player UUID, and recent close
 * sounds per dimension. removePortal and removeAllPortalsForGun keep map, gun NBT and SavedData
 * tombstones in step. Most bookkeeping methods return early for gun id 0.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.jetbrains.annotations.Nullable;

/**
 * Управляет жизненным циклом порталов и привязкой к пушке
 */
public class PortalManager {
    /**
     * Cap on live portals for one gun in MULTI_PAIR and ROOT modes. applyModeLinking counts the
     * new portal too, so the eleventh portal closes all ten earlier ones and starts a fresh set
     * holding only itself.
     */
    public static final int MAX_PORTALS_PER_GUN = 10;

    // GunId -> список UUID порталов
    private static final Map<Integer, List<UUID>> GUN_PORTALS = new ConcurrentHashMap<>();

    // Player UUID -> активная PortalProjectileEntity
    private static final Map<UUID, PortalProjectileEntity> ACTIVE_PROJECTILES = new ConcurrentHashMap<>();

    // Throttle для звука закрытия портала: dimension -> list of close events
    private static final Map<ResourceKey<Level>, List<SoundThrottleEntry>> RECENT_CLOSE_SOUNDS = new ConcurrentHashMap<>();
    /**
     * Squared distance, so the throttle radius is 20 blocks; comparing squared values avoids a
     * square root per entry.
     */
    private static final double CLOSE_SOUND_THROTTLE_RADIUS_SQR = 400.0;
    /**
     * An earlier close sound suppresses a new one when their game times differ by at most this
     * many ticks, so a sound at tick 100 blocks nearby repeats through tick 108.
     */
    private static final long CLOSE_SOUND_THROTTLE_TICKS = 8;

    /**
     * One recorded close-sound event: where it played and the game time it played at, read by the
     * throttle loop in playPortalCloseSound.
     */
    private static class SoundThrottleEntry {
        final double x, y, z;
        final long gameTime;
        SoundThrottleEntry(double x, double y, double z, long gameTime) {
            this.x = x; this.y = y; this.z = z; this.gameTime = gameTime;
        }
    }

    /**
     * Воспроизвести звук закрытия портала с защитой от спама.
     * Если поблизости (в радиусе 20 блоков) уже воспроизводился звук менее 8 тиков назад — пропускаем.
     */
    public static void playPortalCloseSound(PortalEntity portal) {
        // Delegates with the portal's own level and position; a null portal plays nothing.
        if (portal == null) return;
        playPortalCloseSound(portal.m_9236_(), portal.m_20182_());
    }

    /**
     * Throttled playback keyed by dimension, so sounds in different dimensions never suppress each
     * other. Only a sound that passes the check is recorded, so a suppressed call does not extend
     * the quiet window for later closes.
     */
    public static void playPortalCloseSound(Level level, net.minecraft.world.phys.Vec3 pos) {
        if (level == null || pos == null) return;

        long gameTime = level.m_46467_();
        var dim = level.m_46472_();

        // The per-dimension list is a CopyOnWriteArrayList, so the loop below can iterate while
        // other calls add entries. The next step prunes entries older than 30 ticks and any
        // stamped later than the current game time, keeping the list short; 30 is well past the
        // 8-tick window, so no entry that could still suppress a sound is dropped.
        List<SoundThrottleEntry> entries = RECENT_CLOSE_SOUNDS.computeIfAbsent(dim, k -> new CopyOnWriteArrayList<>());

        // Очистка старых записей
        entries.removeIf(e -> gameTime - e.gameTime > 30L || e.gameTime > gameTime);

        // Worked example: a sound recorded at (0,64,0) on tick 100 and a new close at (10,64,10)
        // on tick 105 differ by 5 ticks, at most 8, with squared distance 200, at most 400, so the
        // method returns silently. At tick 109, or at (15,64,15) with squared distance 450, it
        // would play.
        for (SoundThrottleEntry entry : entries) {
            if (Math.abs(gameTime - entry.gameTime) <= CLOSE_SOUND_THROTTLE_TICKS) {
                double dx = pos.f_82479_ - entry.x;
                double dy = pos.f_82480_ - entry.y;
                double dz = pos.f_82481_ - entry.z;
                if (dx * dx + dy * dy + dz * dz <= CLOSE_SOUND_THROTTLE_RADIUS_SQR) {
                    return;
                }
            }
        }

        entries.add(new SoundThrottleEntry(pos.f_82479_, pos.f_82480_, pos.f_82481_, gameTime));

        // On a server level the sound is broadcast with a null first argument so no player is left
        // out; any other level uses the local m_7785_ call with its last flag false.
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.PORTAL_CLOSE.get(),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
        } else {
            level.m_7785_(pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.PORTAL_CLOSE.get(),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f, false);
        }
    }

    // === Projectile tracking ===

    public static void registerProjectile(Player player, PortalProjectileEntity projectile) {
        // One projectile per player: registering a second replaces the first in the map without
        // touching the old entity.
        if (player == null || projectile == null) return;
        ACTIVE_PROJECTILES.put(player.m_20148_(), projectile);
    }

    /**
     * Resolution order: the cached entry if it passes the m_213877_ and m_6084_ checks, else a
     * world search, else the cache entry is dropped and null returned, so a dead cached projectile
     * is cleared on the next query.
     */
    public static PortalProjectileEntity getActiveProjectile(Player player) {
        if (player == null) return null;

        PortalProjectileEntity proj = ACTIVE_PROJECTILES.get(player.m_20148_());
        if (proj != null && !proj.m_213877_() && proj.m_6084_()) {
            return proj;
        }

        if (player.m_9236_() != null) {
            // The fallback searches a box around the player grown by 128 blocks for projectiles
            // whose m_19749_ is this exact player object. If several match, the first one returned
            // is cached and the rest are ignored.
            List<PortalProjectileEntity> projs = player.m_9236_().m_6443_(
                    PortalProjectileEntity.class,
                    player.m_20191_().m_82400_(128.0), // Ищем очень широко
                    p -> p.m_19749_() == player && !p.m_213877_() && p.m_6084_()
            );
            if (!projs.isEmpty()) {
                PortalProjectileEntity found = projs.get(0);
                ACTIVE_PROJECTILES.put(player.m_20148_(), found);
                return found;
            }
        }

        // Reached only when nothing live was found, clearing any dead cached entry for this
        // player.
        ACTIVE_PROJECTILES.remove(player.m_20148_());
        return null;
    }

    /**
     * Проверяет, есть ли активный снаряд для игрока
     */
    public static boolean hasActiveProjectile(Player player) {
        // Goes through getActiveProjectile, so it can run the wide world search and refresh or
        // clear the cache as a side effect.
        return getActiveProjectile(player) != null;
    }

    public static void unregisterProjectile(PortalProjectileEntity projectile) {
        if (projectile == null) return;
        // Reverse lookup by identity over every player's entry; only the first player mapped to
        // this projectile instance is removed. Cost grows with the number of tracked players.
        for (var entry : ACTIVE_PROJECTILES.entrySet()) {
            if (entry.getValue() == projectile) {
                ACTIVE_PROJECTILES.remove(entry.getKey());
                break;
            }
        }
    }

    // === Gun lookup ===
    /**
     * Находит стак пушки по gunId у игрока
     */
    public static ItemStack findGunInPlayer(Player player, int gunId) {
        // A null player yields ItemStack.f_41583_, the same value every miss returns here; callers
        // in this class test the result with m_41619_ rather than against null.
        if (player == null) return ItemStack.f_41583_;

        // 1. Проверяем основные руки (самый быстрый способ)
        if (isMatchingGun(player.m_21205_(), gunId)) return player.m_21205_();
        // Hand stacks win over inventory slots, so if two stacks match, which gunId 0 allows
        // because it accepts any gun, the held one is returned.
        if (isMatchingGun(player.m_21206_(), gunId)) return player.m_21206_();

        // 2. Инвентарь (отсечки: isMatchingGun проверяет принадлежность классу)
        for (ItemStack item : player.m_150109_().f_35974_) {
            // Inventory slots are scanned in list order and the first match wins.
            if (isMatchingGun(item, gunId)) return item;
        }

        return ItemStack.f_41583_;
    }

    /**
     * A lookup succeeds whether the stack holds a PortalGunItem or a DischargedPortalGunItem; the
     * id comparison reads PortalGunItem.getGunId for both item kinds.
     */
    private static boolean isMatchingGun(ItemStack stack, int gunId) {
        if (stack == null || stack.m_41619_()) return false;

        boolean isGun = stack.m_41720_() instanceof org.VelroTix.ricks_stuff.item.PortalGunItem
                || stack.m_41720_() instanceof DischargedPortalGunItem;

        if (!isGun) return false;

        // gunId 0 — подходит любая пушка
        if (gunId == 0) return true;
        // With gunId 7, only a gun stack whose stored id is 7 matches; gunId 0 already returned
        // true above for any gun stack.
        return org.VelroTix.ricks_stuff.item.PortalGunItem.getGunId(stack) == gunId;
    }

    /**
     * Находит стак пушки на сервере
     */
    public static ItemStack findGunOnServer(MinecraftServer server, int gunId) {
        // Unlike findGunInPlayer, gunId 0 finds nothing here, so a server-wide search never
        // returns some arbitrary player's gun. Online players are tried in list order and the
        // first hit is returned.
        if (server == null || gunId == 0) return ItemStack.f_41583_;

        for (net.minecraft.server.level.ServerPlayer player : server.m_6846_().m_11314_()) {
            ItemStack stack = findGunInPlayer(player, gunId);
            if (!stack.m_41619_()) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Синхронизация списка порталов в NBT пушки (SERVER SIDE)
     */
    public static void syncGunActivePortals(MinecraftServer server, Player player, int gunId, List<UUID> portals) {
        // Lookup order: the given player's inventory, then every online player's. The SavedData
        // step runs even when no stack is found, so portal ids stay registered for the gun.
        // Registration here only adds ids; ids left out of the list are not removed, which is done
        // instead through tombstonePortal in removePortalFromGunNBT.
        if (gunId == 0) return;

        ItemStack gun = findGunInPlayer(player, gunId);
        if (gun.m_41619_() && server != null) {
            gun = findGunOnServer(server, gunId);
        }

        if (!gun.m_41619_()) {
            org.VelroTix.ricks_stuff.item.PortalGunItem.setActivePortals(gun, portals);
        }

        // Зарегистрировать в SavedData для cross-dimension tracking
        if (server != null && portals != null) {
            org.VelroTix.ricks_stuff.portal.PortalSavedData data = org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server);
            for (UUID id : portals) {
                if (id != null) {
                    data.registerPortal(gunId, id);
                }
            }
        }
    }

    /**
     * Удалить конкретный портал из NBT пушки (с защитой от ошибок)
     */
    public static void removePortalFromGunNBT(MinecraftServer server, Player player, int gunId, UUID portalUUID) {
        // Single-id counterpart of syncGunActivePortals. removePortal calls it with a null player,
        // which makes findGunInPlayer return the empty stack and sends the lookup straight to
        // findGunOnServer. The SavedData tombstone is written even when no gun stack is found, so
        // the removal is recorded regardless of where the gun is.
        if (gunId == 0 || portalUUID == null) return;

        ItemStack gun = findGunInPlayer(player, gunId);
        if (gun.m_41619_() && server != null) {
            gun = findGunOnServer(server, gunId);
        }

        if (!gun.m_41619_()) {
            org.VelroTix.ricks_stuff.item.PortalGunItem.removeActivePortal(gun, portalUUID);
        }

        // Удалить из SavedData — помечаем как tombstone для cross-dimension cleanup
        if (server != null) {
            org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server).tombstonePortal(portalUUID, gunId);
        }
    }

    // === Dimension Parsing & Targeting Logic ===

    public static ResourceKey<Level> parseDimensionKey(String dimStr) {
        // Null or blank input defaults to f_46428_, the key the "overworld" aliases also map to.
        // Matching is case-insensitive after trimming: " Nether " becomes "nether" and maps to
        // f_46429_. Each of the three vanilla dimensions has fixed short aliases.
        if (dimStr == null || dimStr.trim().isEmpty()) return Level.f_46428_;
        String clean = dimStr.trim().toLowerCase();

        if (clean.equals("overworld") || clean.equals("minecraft:overworld")) return Level.f_46428_;
        if (clean.equals("the_nether") || clean.equals("nether") || clean.equals("minecraft:the_nether")) return Level.f_46429_;
        if (clean.equals("the_end") || clean.equals("end") || clean.equals("minecraft:the_end")) return Level.f_46430_;

        // Any other name without a colon gets the "minecraft:" namespace, so "foo" becomes
        // "minecraft:foo" while "mymod:foo" is kept. If the parse gives null the method returns
        // null rather than the default key, and resolveTargetLevel then uses its fallback level.
        net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.m_135820_(clean.contains(":") ? clean : "minecraft:" + clean);
        return loc != null ? ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, loc) : null;
    }

    /**
     * Проверяет, находится ли измерение в чёрном списке.
     * Проверяет по полному ID (например, "minecraft:the_nether") и по короткому (например, "the_nether").
     */
    public static boolean isDimensionBlacklisted(net.minecraft.resources.ResourceLocation dimLoc) {
        // A missing or empty Config.dimensionBlacklist blocks nothing.
        if (dimLoc == null || Config.dimensionBlacklist == null || Config.dimensionBlacklist.isEmpty()) {
            return false;
        }

        // Each non-null entry is tried three ways: equal ignoring case to the full id, equal
        // ignoring case to the path alone, or parsed into a location equal to dimLoc. For
        // "minecraft:the_nether", the entries "the_nether" and "MINECRAFT:THE_NETHER" both match
        // while "nether" does not; a bare "the_nether" entry also matches any namespace with that
        // path.
        String dimStr = dimLoc.toString();
        String pathOnly = dimLoc.m_135815_();

        for (String entry : Config.dimensionBlacklist) {
            if (entry == null) continue;
            String trimmed = entry.trim();

            // Сравнение как строки: полный id & короткое имя (path)
            if (trimmed.equalsIgnoreCase(dimStr) || trimmed.equalsIgnoreCase(pathOnly)) {
                return true;
            }

            // Сравнение как ResourceLocation если запись распарсена в формат namespace:path
            net.minecraft.resources.ResourceLocation parsed = net.minecraft.resources.ResourceLocation.m_135820_(trimmed);
            if (parsed != null && parsed.equals(dimLoc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolution chain: parse the string, look up the loaded level with m_129880_, then, only when
     * that fails and InfinityCompat reports loaded, ask InfinityCompat.resolveOrGenerateDimension
     * for a key. If nothing resolves, the caller's fallback comes back, so the result is non-null
     * whenever fallbackLevel is; a null server returns the fallback without parsing.
     */
    public static net.minecraft.server.level.ServerLevel resolveTargetLevel(MinecraftServer server, String targetDimStr, net.minecraft.server.level.ServerLevel fallbackLevel) {
        if (server == null) return fallbackLevel;

        ResourceKey<Level> targetDimKey = parseDimensionKey(targetDimStr);
        net.minecraft.server.level.ServerLevel targetLevel = targetDimKey != null ? server.m_129880_(targetDimKey) : null;

        if (targetLevel == null && org.VelroTix.ricks_stuff.compat.InfinityCompat.isLoaded()) {
            ResourceKey<Level> infKey =
                    org.VelroTix.ricks_stuff.compat.InfinityCompat.resolveOrGenerateDimension(server, targetDimStr);
            if (infKey != null) {
                targetLevel = server.m_129880_(infKey);
            }
        }
        return targetLevel != null ? targetLevel : fallbackLevel;
    }

    /**
     * Проверяет, находится ли точка назначения слишком близко к точке появления портала (spawnPos).
     * Для Blender-измерений и другого измерения всегда возвращает false.
     * При SafePlacement=false сравнивается точная целевая точка, иначе — найденная безопасная позиция.
     */
    public static boolean isDestinationTooClose(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 spawnPos, CompoundTag customLocation) {
        // Missing inputs or an empty tag return false, which lets the spawn go ahead. The target
        // comes from the X, Y, Z and Dimension keys, optionally replaced by a live target player's
        // position, and is then placed the same three ways applyModeLinking chooses from, so a
        // too-close shot can be refused before any portal entity exists.
        if (level == null || spawnPos == null || customLocation == null || customLocation.m_128456_()) return false;

        MinecraftServer server = level.m_7654_();
        double targetX = customLocation.m_128459_("X");
        double targetY = customLocation.m_128459_("Y");
        double targetZ = customLocation.m_128459_("Z");
        String targetDimStr = customLocation.m_128461_("Dimension");
        
        // Проверка для Blender-измерений - они всегда в другом измерении, телепорт разрешен
        if (org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper.isBlenderDimension(targetDimStr)) {
            return false;
        }

        // Player targeting needs Config.allowPlayerTargeting, the tag key and a server. The target
        // becomes a point 1.5 blocks behind the player along the horizontal part of their look
        // vector: at (100,64,100) looking along +Z, look (0,0,1), it is (100,64,98.5). A malformed
        // UUID or any other exception leaves the tag coordinates in place.
        if (Config.allowPlayerTargeting && customLocation.m_128441_("TargetPlayerUUID") && server != null) {
            try {
                UUID targetUUID = UUID.fromString(customLocation.m_128461_("TargetPlayerUUID"));
                net.minecraft.server.level.ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetUUID);
                if (targetPlayer != null && !targetPlayer.m_213877_()) {
                    targetDimStr = targetPlayer.m_9236_().m_46472_().m_135782_().toString();
                    net.minecraft.world.phys.Vec3 playerLook = targetPlayer.m_20154_();
                    targetX = targetPlayer.m_20185_() - playerLook.f_82479_ * 1.5;
                    targetY = targetPlayer.m_20186_();
                    targetZ = targetPlayer.m_20189_() - playerLook.f_82481_ * 1.5;
                }
            } catch (Exception ignored) {}
        }

        net.minecraft.server.level.ServerLevel targetLevel = resolveTargetLevel(server, targetDimStr, level);
        // Cross-dimension means the resolved level's key differs; a dimension that cannot be
        // resolved falls back to the source level and is therefore measured as same-dimension.
        boolean isCrossDimensional = !level.m_46472_().equals(targetLevel.m_46472_());
        
        if (isCrossDimensional) {
            return false; // Cross-dimension телепорты разрешены без проверки расстояния
        }

        net.minecraft.world.phys.Vec3 safePos;
        // IsWorldSpawn uses the level's spawn position and also overwrites the raw coordinates, so
        // both tests below use it. An explicit SafePlacement of false uses the raw point.
        // Otherwise, including when the key is absent, findSafePlacement adjusts the point.
        if (customLocation.m_128471_("IsWorldSpawn")) {
            safePos = org.VelroTix.ricks_stuff.portal.PortalPlacementHelper.getDimensionSpawnPos(targetLevel);
            targetX = safePos.f_82479_; targetY = safePos.f_82480_; targetZ = safePos.f_82481_;
        } else if (customLocation.m_128441_("SafePlacement") && !customLocation.m_128471_("SafePlacement")) {
            // SafePlacement=false: портал находится ровно в target-точке без смещения
            safePos = new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ);
        } else {
            safePos = org.VelroTix.ricks_stuff.portal.PortalPlacementHelper.findSafePlacement(targetLevel, new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ));
        }

        // Both the adjusted position and the raw target are tested, so a placement helper that
        // moves the point cannot hide a close target. With spawnPos (0,64,0) and safePos (2,70,2):
        // dist3D is √44 ≈ 6.63, not under 3.5; distXZ is √8 ≈ 2.83, under 3.0, but dy is exactly
        // 6.0, not under 6.0; so unless the raw point is closer, the result is false.
        double dist3D = safePos.m_82554_(spawnPos);
        double dx = safePos.f_82479_ - spawnPos.f_82479_;
        double dz = safePos.f_82481_ - spawnPos.f_82481_;
        double dy = Math.abs(safePos.f_82480_ - spawnPos.f_82480_);
        double distXZ = Math.sqrt(dx * dx + dz * dz);

        // Проверяем сырые target-координаты по тем же критериям
        double rawDx = targetX - spawnPos.f_82479_;
        double rawDz = targetZ - spawnPos.f_82481_;
        double rawDistXZ = Math.sqrt(rawDx * rawDx + rawDz * rawDz);

        // Слишком близко: 3D-дистанция < 3.5, либо по горизонтали < 3.0 при разнице по вертикали < 6.0
        // (для safePos или для сырых координат)
        return dist3D < 3.5 || (distXZ < 3.0 && dy < 6.0) ||
               (rawDistXZ < 3.0 && Math.abs(targetY - spawnPos.f_82480_) < 6.0);
    }

    /**
     * Проверяет, заблокировано ли назначение полем Anti-Portal Field.
     */
    public static boolean isDestinationProtected(net.minecraft.server.level.ServerLevel level, CompoundTag customLocation) {
        // Derives the destination the same way as isDestinationTooClose but asks
        // AntiPortalFieldManager.isProtected about the final position in the resolved target
        // level, so a field at the destination refuses the shot in any dimension. Missing inputs
        // or an empty tag count as unprotected.
        if (level == null || customLocation == null || customLocation.m_128456_()) return false;

        MinecraftServer server = level.m_7654_();
        double targetX = customLocation.m_128459_("X");
        double targetY = customLocation.m_128459_("Y");
        double targetZ = customLocation.m_128459_("Z");
        String targetDimStr = customLocation.m_128461_("Dimension");
        
        // Проверка для Blender-измерений - они всегда в другом измерении, телепорт разрешен
        if (org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper.isBlenderDimension(targetDimStr)) {
            return false;
        }

        if (Config.allowPlayerTargeting && customLocation.m_128441_("TargetPlayerUUID") && server != null) {
            try {
                UUID targetUUID = UUID.fromString(customLocation.m_128461_("TargetPlayerUUID"));
                net.minecraft.server.level.ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetUUID);
                if (targetPlayer != null && !targetPlayer.m_213877_()) {
                    // A hidden target player counts as protected at once, before their dimension
                    // or position is read.
                    if (org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager.isPlayerHidden(targetPlayer)) {
                        return true;
                    }
                    targetDimStr = targetPlayer.m_9236_().m_46472_().m_135782_().toString();
                    net.minecraft.world.phys.Vec3 playerLook = targetPlayer.m_20154_();
                    targetX = targetPlayer.m_20185_() - playerLook.f_82479_ * 1.5;
                    targetY = targetPlayer.m_20186_();
                    targetZ = targetPlayer.m_20189_() - playerLook.f_82481_ * 1.5;
                }
            } catch (Exception ignored) {}
        }

        net.minecraft.server.level.ServerLevel targetLevel = resolveTargetLevel(server, targetDimStr, level);
        net.minecraft.world.phys.Vec3 safePos;

        // There is no cross-dimension shortcut here; the position is computed in the resolved
        // target level, which is the source level when the dimension cannot be resolved.
        if (customLocation.m_128471_("IsWorldSpawn")) {
            safePos = org.VelroTix.ricks_stuff.portal.PortalPlacementHelper.getDimensionSpawnPos(targetLevel);
        } else if (customLocation.m_128441_("SafePlacement") && !customLocation.m_128471_("SafePlacement")) {
            // SafePlacement=false: портал находится ровно в target-точке без смещения
            safePos = new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ);
        } else {
            safePos = org.VelroTix.ricks_stuff.portal.PortalPlacementHelper.findSafePlacement(targetLevel, new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ));
        }

        return org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager.isProtected(targetLevel, safePos);
    }

    /**
     * Feedback for shots refused by a rule other than an anti-portal field: the malfunction sound
     * on the PLAYERS source and 16 evaporation particles, each placed at a random offset from pos
     * with a small random velocity that is upward on the vertical axis.
     */
    private static void triggerMalfunctionFeedback(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, @Nullable Player player) {
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.GUN_MALFUNCTION.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        for (int i = 0; i < 16; i++) {
            double rx = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double ry = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double rz = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            level.m_8767_(ModParticles.FLUID_EVAPORATION.get(), pos.f_82479_ + rx, pos.f_82480_ + ry, pos.f_82481_ + rz, 1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.1, level.f_46441_.m_188500_() * 0.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.1, 0.05);
        }
    }

    /**
     * Feedback for a shot blocked by an anti-portal field: a deflect sound on the BLOCKS source
     * and 16 blue sparks whose random velocity factors are twice those of the malfunction effect.
     * When a player is known, the translated "message.ricks_stuff.anti_portal_blocked" line is
     * sent in red through m_5661_ with its flag set true.
     */
    private static void triggerAntiPortalFeedback(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, @Nullable Player player) {
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.ANTI_PORTAL_DEFLECT.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
        for (int i = 0; i < 16; i++) {
            double rx = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double ry = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            double rz = (level.f_46441_.m_188500_() - 0.5) * 0.8;
            level.m_8767_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), pos.f_82479_ + rx, pos.f_82480_ + ry, pos.f_82481_ + rz, 1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2, level.f_46441_.m_188500_() * 0.2,
                    (level.f_46441_.m_188500_() - 0.5) * 0.2, 0.05);
        }
        if (player != null) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.ricks_stuff.anti_portal_blocked").m_130940_(net.minecraft.ChatFormatting.RED), true);
        }
    }

    // === Portal Spawning & Linking ===

    public static PortalEntity handlePortalSpawn(net.minecraft.server.level.ServerLevel level, BlockHitResult hit, PortalProjectileEntity projectile) {
        // Ground spawn pipeline: read every setting off the projectile, compute the placement from
        // the hit, refuse on a field at the source, and for CUSTOM mode refuse on a protected or
        // too-close destination. Each refusal shows feedback, unregisters the projectile, calls
        // m_146870_ on it and returns null. On success the portal is added to the level and linked
        // by applyModeLinking.
        if (level == null || hit == null || projectile == null) return null;

        int gunId = projectile.getGunId();
        String modeStr = projectile.getGunMode();
        PortalMode mode = PortalMode.fromString(modeStr);
        int color = projectile.getColor();
        float scale = projectile.getPortalScale();
        boolean autoClose = projectile.isAutoClose();
        CompoundTag customLocation = projectile.getCustomLocation();

        // The shooter is kept only when it is a Player; with any other shooter or none, player is
        // null and later gun lookups go straight to the server-wide search.
        Player player = projectile.m_19749_() instanceof Player p ? p : null;

        PortalPlacementHelper.Placement placement = PortalPlacementHelper.calculatePlacement(hit, player, level);

        // ПРОВЕРКА: Исходная точка защищена полем?
        if (org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager.isProtected(level, placement.getPos())) {
            triggerAntiPortalFeedback(level, placement.getPos(), player);
            unregisterProjectile(projectile);
            projectile.m_146870_();
            return null;
        }

        if (mode == PortalMode.CUSTOM) {
            if (isDestinationProtected(level, customLocation)) {
                triggerAntiPortalFeedback(level, placement.getPos(), player);
                unregisterProjectile(projectile);
                projectile.m_146870_();
                return null;
            }
            if (isDestinationTooClose(level, placement.getPos(), customLocation)) {
                triggerMalfunctionFeedback(level, placement.getPos(), player);
                unregisterProjectile(projectile);
                projectile.m_146870_();
                return null;
            }
        }

        // Clears space first: any portal whose position lies within 1.25 blocks of the new spot
        // closes together with its partner. No exclusion is needed because the new portal is not
        // yet in the level.
        closeOverlappingPortals(level, placement.getPos(), 1.25, null);

        PortalEntity portal = new PortalEntity(org.VelroTix.ricks_stuff.init.ModEntities.PORTAL.get(), level);
        // Position and yaw come from the placement with pitch fixed at 0; orientation and rotation
        // are stored separately on the entity.
        portal.m_7678_(placement.getPos().f_82479_, placement.getPos().f_82480_, placement.getPos().f_82481_, placement.getYaw(), 0);
        portal.setOrientation(placement.getOrientation());
        portal.setRotation(placement.getRotation());
        portal.setColor(color);
        portal.setScale(scale);
        portal.setOwnerGunId(gunId);
        portal.setGunMode(mode.getName());
        portal.setAutoClose(autoClose);
        portal.setHazardShield(projectile.hasHazardShield());
        portal.setSafePlacement(projectile.isSafePlacement());

        if (customLocation != null && !customLocation.m_128456_()) portal.setCustomLocationData(customLocation);

        // The portal is in the level before linking; applyModeLinking can still close it again if
        // a CUSTOM-mode rule fails afterwards.
        level.m_7967_(portal);
        portal.m_5496_(ModSounds.PORTAL_OPEN.get(), 1.0f, 1.0f);
        PortalPlacementHelper.clearVegetationInPortalArea(level, placement.getPos(), placement.getOrientation(), placement.getYaw(), scale);

        applyModeLinking(level, portal, gunId, mode, customLocation, player, color, scale, autoClose, placement.getOrientation(), placement.getRotation(), placement.getYaw());
        unregisterProjectile(projectile);
        return portal;
    }

    /**
     * Variant without a hit block face: orientation and facing come from the shooter's view or the
     * projectile's motion, adjustAirPortalPosition moves the point, and then the same refusal
     * checks, overlap clearing, spawn and linking run as in handlePortalSpawn. After a successful
     * spawn the projectile is also passed to m_146870_.
     */
    public static PortalEntity handleAirPortalSpawn(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, float yaw, PortalProjectileEntity projectile) {
        if (level == null || pos == null || projectile == null) return null;

        int gunId = projectile.getGunId();
        String modeStr = projectile.getGunMode();
        PortalMode mode = PortalMode.fromString(modeStr);
        int color = projectile.getColor();
        float scale = projectile.getPortalScale();
        boolean autoClose = projectile.isAutoClose();
        CompoundTag customLocation = projectile.getCustomLocation();

        Player player = projectile.m_19749_() instanceof Player p ? p : null;

        int orientation = 0;
        int rotation = 0;
        // Without a player shooter the pitch counts as 0 and the yaw argument is used instead of a
        // player's yaw.
        float pitch = player != null ? player.m_146909_() : 0.0f;

        net.minecraft.world.phys.Vec3 vel = projectile.m_20184_();
        double horizontalSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);

        float rawYaw = player != null ? player.m_146908_() : yaw;
        // Java's % keeps the sign of the dividend, hence the correction: −100 stays −100 after %,
        // then becomes 260.
        float normalizedYaw = rawYaw % 360f;
        if (normalizedYaw < 0) normalizedYaw += 360f;

        // Snaps to the nearest quarter turn: 260 / 90 ≈ 2.89 rounds to 3, giving 270; 350 / 90 ≈
        // 3.89 rounds to 4, and % 4 wraps it to 0. Every branch below uses this sector as rotation
        // and this snapped angle as yaw, so only orientation differs between them.
        int cardinalSector = Math.round(normalizedYaw / 90.0f) % 4;
        float cardinalYaw = cardinalSector * 90.0f;

        // Ориентация выбирается по наклону взгляда и вертикальной скорости снаряда
        if (pitch < -45.0f || (vel.f_82480_ > 0.35 && vel.f_82480_ > horizontalSpeed * 0.9)) {
            // Orientation 1 for pitch below −45 or a steep climb: velocity (0.1, 0.5, 0.1) has
            // horizontal speed ≈ 0.141, and 0.5 exceeds both 0.35 and 0.9 × 0.141, so it qualifies
            // even with a level gaze.
            orientation = 1;
            rotation = cardinalSector;
            yaw = cardinalYaw;
        } else if (pitch > 45.0f || (vel.f_82480_ < -0.35 && -vel.f_82480_ > horizontalSpeed * 0.9)) {
            // Orientation 2 is the mirror case: pitch above 45, or a fall with downward speed over
            // 0.35 that also exceeds 0.9 times the horizontal speed.
            orientation = 2;
            rotation = cardinalSector;
            yaw = cardinalYaw;
        } else {
            // Everything else, including shallow arcs, gets orientation 0.
            orientation = 0;
            rotation = cardinalSector;
            yaw = cardinalYaw;
        }

        // The adjusted position is the one the field, distance and overlap checks below test, so
        // they judge where the portal will actually stand.
        pos = PortalPlacementHelper.adjustAirPortalPosition(level, pos, orientation, yaw, scale);

        if (org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager.isProtected(level, pos)) {
            triggerAntiPortalFeedback(level, pos, player);
            unregisterProjectile(projectile);
            projectile.m_146870_();
            return null;
        }

        if (mode == PortalMode.CUSTOM) {
            if (isDestinationProtected(level, customLocation)) {
                triggerAntiPortalFeedback(level, pos, player);
                unregisterProjectile(projectile);
                projectile.m_146870_();
                return null;
            }
            if (isDestinationTooClose(level, pos, customLocation)) {
                triggerMalfunctionFeedback(level, pos, player);
                unregisterProjectile(projectile);
                projectile.m_146870_();
                return null;
            }
        }

        closeOverlappingPortals(level, pos, 1.25, null);

        PortalEntity portal = new PortalEntity(org.VelroTix.ricks_stuff.init.ModEntities.PORTAL.get(), level);
        portal.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0);
        portal.setOrientation(orientation);
        portal.setRotation(rotation);
        portal.setColor(color);
        portal.setScale(scale);
        portal.setOwnerGunId(gunId);
        portal.setGunMode(mode.getName());
        portal.setAutoClose(autoClose);
        portal.setHazardShield(projectile.hasHazardShield());
        portal.setSafePlacement(projectile.isSafePlacement());

        if (customLocation != null && !customLocation.m_128456_()) portal.setCustomLocationData(customLocation);

        level.m_7967_(portal);
        portal.m_5496_(ModSounds.PORTAL_OPEN.get(), 1.0f, 1.0f);
        PortalPlacementHelper.clearVegetationInPortalArea(level, pos, orientation, yaw, scale);

        applyModeLinking(level, portal, gunId, mode, customLocation, player, color, scale, autoClose, orientation, rotation, yaw);
        unregisterProjectile(projectile);
        projectile.m_146870_();
        return portal;
    }

    /**
     * Brings one gun's portal set in line with its mode after the new portal spawned. It rebuilds
     * the id list for gunId from the map plus the gun stack's NBT, drops ids whose portal is gone
     * or closing, appends the new portal, applies the mode's rule, and ends by syncing the list to
     * the gun and SavedData. CUSTOM failure branches instead close the new portal, sync an empty
     * list and return early.
     */
    private static void applyModeLinking(net.minecraft.server.level.ServerLevel level, PortalEntity portal, int gunId, PortalMode mode, CompoundTag customLocation, Player player, int color, float scale, boolean autoClose, int orientation, int rotation, float yaw) {
        if (gunId == 0) return;

        ItemStack gunStack = findGunInPlayer(player, gunId);
        if (gunStack.m_41619_() && level.m_7654_() != null) {
            gunStack = findGunOnServer(level.m_7654_(), gunId);
        }

        // The list stays stored in GUN_PORTALS and is edited in place below, so other methods
        // reading the map see the changes at once.
        List<UUID> portalIds = GUN_PORTALS.computeIfAbsent(gunId, k -> new CopyOnWriteArrayList<>());

        // Добавляем порталы из NBT пушки, которые еще не в списке (защита от сброса после смерти/рестарта)
        if (!gunStack.m_41619_()) {
            // Merging NBT ids refills the set after the in-memory map was emptied; only ids not
            // already present are appended, so the map's order stays ahead of NBT-only ids.
            List<UUID> nbtPortals = org.VelroTix.ricks_stuff.item.PortalGunItem.getActivePortals(gunStack);
            for (UUID id : nbtPortals) {
                if (!portalIds.contains(id)) {
                    portalIds.add(id);
                }
            }
        }

        List<PortalEntity> activePortals = new ArrayList<>();

        // activePortals follows portalIds order, so index 0 is the earliest still-live portal,
        // which the FIFO, LIFO and ROOT rules depend on.
        for (UUID id : portalIds) {
            PortalEntity p = findPortal(level, id);
            if (p != null && !p.m_213877_() && !p.isClosing()) {
                activePortals.add(p);
            }
        }

        // Dead ids leave the shared list and the new portal is appended last to both lists.
        portalIds.clear();
        for (PortalEntity p : activePortals) portalIds.add(p.m_20148_());
        portalIds.add(portal.m_20148_());
        activePortals.add(portal);

        switch (mode) {
            case FIFO:
                // FIFO keeps the newest two: with live A, B and new C, the oldest A closes without
                // its partner and B is linked to C. With just A and C they link directly; a lone
                // portal stays unlinked.
                if (activePortals.size() == 2) linkPortals(activePortals.get(0), activePortals.get(1));
                else if (activePortals.size() > 2) {
                    PortalEntity oldest = activePortals.get(0);
                    removePortal(oldest, false); portalIds.remove(oldest.m_20148_()); activePortals.remove(0);
                    linkPortals(activePortals.get(0), activePortals.get(1));
                }
                break;
            case LIFO:
                // LIFO keeps the first portal and replaces the second: with A, B and new C, B
                // closes and A is linked to C, so the first portal stays as the fixed end.
                if (activePortals.size() == 2) linkPortals(activePortals.get(0), activePortals.get(1));
                else if (activePortals.size() > 2) {
                    PortalEntity newer = activePortals.get(1);
                    removePortal(newer, false); portalIds.remove(newer.m_20148_()); activePortals.remove(1);
                    linkPortals(activePortals.get(0), activePortals.get(1));
                }
                break;
            case MULTI_PAIR:
                // Pairs form in arrival order: portals 1–2, 3–4 and so on link as each
                // even-numbered one arrives, while an odd one waits. The eleventh triggers a
                // reset: it leaves the list and its owner id is set to 0 so
                // removeAllPortalsForGun's full scan skips it, then the id is restored; the clear
                // also drops ids that removeAllPortalsForGun merged into this same list.
                if (activePortals.size() > MAX_PORTALS_PER_GUN) {
                    portalIds.remove(portal.m_20148_()); portal.setOwnerGunId(0); removeAllPortalsForGun(level, gunId); portal.setOwnerGunId(gunId); portalIds.clear(); portalIds.add(portal.m_20148_());
                } else if (activePortals.size() % 2 == 0) {
                    PortalEntity a = activePortals.get(activePortals.size() - 2);
                    PortalEntity b = activePortals.get(activePortals.size() - 1);
                    linkPortals(a, b);
                }
                break;
            case ROOT:
                // ROOT links each later portal to the first live one. linkPortals overwrites the
                // root's partner id every time, so the root points at the newest portal while
                // older ones still point at the root. The overflow reset works as in MULTI_PAIR
                // and makes the survivor the new root.
                if (activePortals.size() > MAX_PORTALS_PER_GUN) {
                    portalIds.remove(portal.m_20148_()); portal.setOwnerGunId(0); removeAllPortalsForGun(level, gunId); portal.setOwnerGunId(gunId); portalIds.clear(); portalIds.add(portal.m_20148_()); portal.setRoot(true);
                } else if (activePortals.size() == 1) portal.setRoot(true);
                else {
                    PortalEntity root = activePortals.get(0);
                    root.setRoot(true); portal.setRoot(false); linkPortals(root, portal);
                }
                break;
            case CUSTOM:
                // CUSTOM keeps at most one pair per gun: every other live portal owned by gunId in
                // any loaded level closes first; removeLinked is false, but removePortal still
                // closes partners of CUSTOM-mode portals.
                for (net.minecraft.server.level.ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                    for (net.minecraft.world.entity.Entity e : serverLevel.m_8583_()) {
                        if (e instanceof PortalEntity oldP && oldP.getOwnerGunId() == gunId && !oldP.m_20148_().equals(portal.m_20148_()) && !oldP.m_213877_() && !oldP.isClosing()) {
                            removePortal(oldP, false);
                        }
                    }
                }
                // The list now holds only the new source portal; the destination id is appended at
                // the end on success.
                activePortals.clear(); portalIds.clear(); portalIds.add(portal.m_20148_());
                // Without a location tag the source portal stays open and unlinked, and only its
                // id is synced after the switch.
                if (customLocation != null && !customLocation.m_128456_()) {
                    boolean isTargetingPlayer = customLocation.m_128441_("TargetPlayerUUID");

                    // Наведение на игрока требует апгрейд PLAYER_LOCATOR (кроме креатива)
                    if (isTargetingPlayer) {
                        // Creative players skip the PLAYER_LOCATOR requirement; when the gun stack
                        // was not found, hasUpgrade is asked about the empty stack.
                        boolean isCreative = player != null && player.m_150110_().f_35937_;
                        if (!isCreative && !org.VelroTix.ricks_stuff.item.PortalGunItem.hasUpgrade(gunStack, org.VelroTix.ricks_stuff.item.UpgradeType.PLAYER_LOCATOR)) {
                            // Each failure branch repeats the same four steps: close the new
                            // portal with its partner, empty the list, sync the empty list to the
                            // gun and SavedData, and play the malfunction effect at the portal.
                            removePortal(portal, true);
                            portalIds.clear();
                            syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
                            triggerMalfunctionFeedback(level, portal.m_20182_(), player);
                            return;
                        }
                    }

                    String targetDimStr = customLocation.m_128461_("Dimension");
                    boolean isBlender = org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper.isBlenderDimension(targetDimStr);
                    // The raw Dimension string is parsed here without parseDimensionKey's alias
                    // table; a null result skips the target blacklist test, while the source
                    // dimension is always tested.
                    net.minecraft.resources.ResourceLocation targetDimLoc = net.minecraft.resources.ResourceLocation.m_135820_(targetDimStr);

                    // Проверка чёрного списка измерений: исходное всегда, целевое — кроме Blender
                    if (isDimensionBlacklisted(level.m_46472_().m_135782_()) || (!isBlender && targetDimLoc != null && isDimensionBlacklisted(targetDimLoc))) {
                        removePortal(portal, true);
                        portalIds.clear();
                        syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
                        triggerMalfunctionFeedback(level, portal.m_20182_(), player);
                        return;
                    }

                    // Blender-измерение: открывается только source-портал, без парного
                    if (isBlender) {
                        // Закрываем только дубликаты портала (портал с тем же gunId, кроме исходного)
                        for (net.minecraft.server.level.ServerLevel serverLevel : level.m_7654_().m_129785_()) {
                            // Repeats the close-all scan from the start of the CUSTOM branch;
                            // afterwards only the source id is synced and the method returns
                            // before any destination portal is built.
                            for (net.minecraft.world.entity.Entity e : serverLevel.m_8583_()) {
                                if (e instanceof PortalEntity oldP && oldP.getOwnerGunId() == gunId && !oldP.m_20148_().equals(portal.m_20148_()) && !oldP.m_213877_() && !oldP.isClosing()) {
                                    removePortal(oldP, false);
                                }
                            }
                        }
                        
                        // Source-портал НЕ закрываем и НЕ удаляем.
                        syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
                        return;
                    }

                    MinecraftServer server = level.m_7654_();
                    // Starting values for the destination: tag coordinates and the source portal's
                    // yaw, both possibly replaced below by a targeted player's position and
                    // facing.
                    double targetX = customLocation.m_128459_("X"); double targetY = customLocation.m_128459_("Y"); double targetZ = customLocation.m_128459_("Z");
                    float targetYaw = yaw;

                    if (Config.allowPlayerTargeting && isTargetingPlayer && server != null) {
                        try {
                            UUID targetUUID = UUID.fromString(customLocation.m_128461_("TargetPlayerUUID"));
                            net.minecraft.server.level.ServerPlayer targetPlayer = server.m_6846_().m_11259_(targetUUID);
                            if (targetPlayer != null && !targetPlayer.m_213877_()) {
                                targetDimStr = targetPlayer.m_9236_().m_46472_().m_135782_().toString();
                                net.minecraft.world.phys.Vec3 playerLook = targetPlayer.m_20154_();
                                targetX = targetPlayer.m_20185_() - playerLook.f_82479_ * 1.5; targetY = targetPlayer.m_20186_(); targetZ = targetPlayer.m_20189_() - playerLook.f_82481_ * 1.5;
                                // When a target player is found, the destination also takes that
                                // player's yaw, and targetDimStr switches to the player's current
                                // dimension.
                                targetYaw = targetPlayer.m_146908_();
                            }
                        } catch (Exception ignored) {}
                    }

                    String currentDimStr = level.m_46472_().m_135782_().toString();
                    // Cross-dimension is decided by comparing dimension strings; the source string
                    // is the level key's full namespaced id.
                    boolean isCrossDimensional = !targetDimStr.equals(currentDimStr);
                    boolean isCreative = player != null && player.m_150110_().f_35937_;

                    if (isCrossDimensional) {
                        // Проверяем глобальный конфиг и чёрный список для измерения, где стоит целевой игрок
                        if (!Config.allowCrossDimensionTeleport
                                || (isTargetingPlayer && isDimensionBlacklisted(net.minecraft.resources.ResourceLocation.m_135820_(targetDimStr)))) {
                            removePortal(portal, true);
                            portalIds.clear();
                            syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
                            triggerMalfunctionFeedback(level, portal.m_20182_(), player);
                            return;
                        }

                        if (!isCreative && !org.VelroTix.ricks_stuff.item.PortalGunItem.hasUpgrade(gunStack, org.VelroTix.ricks_stuff.item.UpgradeType.DIMENSIONAL)) {
                            removePortal(portal, true);
                            portalIds.clear();
                            syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
                            triggerMalfunctionFeedback(level, portal.m_20182_(), player);
                            return;
                        }
                    }

                    // May return the source level when the string cannot be resolved, which is why
                    // the too-close test below compares level objects.
                    net.minecraft.server.level.ServerLevel targetLevel = resolveTargetLevel(server, targetDimStr, level);

                    // Безопасное размещение: по умолчанию берётся из исходного портала
                    boolean safePlacement = portal.isSafePlacement();
                    
                    // Если она есть в customLocation — значение оттуда имеет приоритет
                    if (customLocation.m_128441_("SafePlacement")) {
                        safePlacement = customLocation.m_128471_("SafePlacement");
                    }

                    net.minecraft.world.phys.Vec3 safePos;

                    if (customLocation.m_128471_("IsWorldSpawn")) {
                        safePos = PortalPlacementHelper.getDimensionSpawnPos(targetLevel);
                        targetX = safePos.f_82479_; targetY = safePos.f_82480_; targetZ = safePos.f_82481_;
                    } else if (safePlacement) {
                        net.minecraft.core.BlockPos targetBlockPos = net.minecraft.core.BlockPos.m_274561_(targetX, targetY, targetZ);
                        // m_46865_ is called for the target block position before placement reads
                        // blocks there; the IsWorldSpawn branch leaves this to
                        // getDimensionSpawnPos.
                        targetLevel.m_46865_(targetBlockPos);
                        safePos = PortalPlacementHelper.findSafePlacement(targetLevel, new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ));
                    } else {
                        net.minecraft.core.BlockPos targetBlockPos = net.minecraft.core.BlockPos.m_274561_(targetX, targetY, targetZ);
                        targetLevel.m_46865_(targetBlockPos);
                        safePos = new net.minecraft.world.phys.Vec3(targetX, targetY, targetZ);
                    }

                    // === TOO CLOSE CHECK ===
                    if (targetLevel == level) {
                        // Same thresholds as isDestinationTooClose, measured from the spawned
                        // portal's own position; a failure here closes the new portal after it
                        // already spawned.
                        double dist3D = safePos.m_82554_(portal.m_20182_());
                        double dx = safePos.f_82479_ - portal.m_20185_();
                        double dz = safePos.f_82481_ - portal.m_20189_();
                        double dy = Math.abs(safePos.f_82480_ - portal.m_20186_());
                        double distXZ = Math.sqrt(dx * dx + dz * dz);

                        // Also check raw coordinates
                        double rawDx = targetX - portal.m_20185_();
                        double rawDz = targetZ - portal.m_20189_();
                        double rawDistXZ = Math.sqrt(rawDx * rawDx + rawDz * rawDz);

                        if (dist3D < 3.5 || (distXZ < 3.0 && dy < 6.0) ||
                            (rawDistXZ < 3.0 && Math.abs(targetY - portal.m_20186_()) < 6.0)) {
                            removePortal(portal, true);
                            portalIds.clear();
                            syncGunActivePortals(server, player, gunId, portalIds);
                            triggerMalfunctionFeedback(level, portal.m_20182_(), player);
                            return;
                        }
                    }
                    // =======================

                    // Убираем любые старые порталы этой пушки в целевом измерении
                    for (net.minecraft.world.entity.Entity e : targetLevel.m_8583_()) {
                        // Covers only the target level and skips the source portal by UUID.
                        if (e instanceof PortalEntity p && p.getOwnerGunId() == gunId && !p.m_20148_().equals(portal.m_20148_()) && !p.m_213877_() && !p.isClosing()) removePortal(p, false);
                    }

                    // Anything within 6 blocks of the destination closes with its partner, except
                    // the new source portal, which may be nearby when both ends share a level.
                    closeOverlappingPortals(targetLevel, safePos, 6.0, portal);

                    net.minecraft.core.BlockPos safeBlockPos = net.minecraft.core.BlockPos.m_274561_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_);
                    // Three blocks above the destination block are tested; a state failing the
                    // m_60795_ test and passing m_280555_ marks the ceiling as blocked and ends
                    // the loop.
                    boolean hasCeilingSpace = true;
                    for (int dy = 1; dy <= 3; dy++) {
                        net.minecraft.world.level.block.state.BlockState stateAbove = targetLevel.m_8055_(safeBlockPos.m_6630_(dy));
                        if (!stateAbove.m_60795_() && stateAbove.m_280555_()) {
                            hasCeilingSpace = false; break;
                        }
                    }

                    int destOrientation;
                    double destY;
                    // Without safe placement the portal stands at the raw Y with orientation 0.
                    // With it, a free ceiling gives an even chance of an overhead portal,
                    // orientation 1, at safe Y + 2.85, else a standing one at safe Y + 1.05: safe
                    // Y 64 gives 66.85 or 65.05.
                    if (!safePlacement) {
                        destOrientation = 0;
                        destY = targetY;
                    } else {
                        boolean spawnOverhead = hasCeilingSpace && ThreadLocalRandom.current().nextBoolean();
                        if (spawnOverhead) {
                            destOrientation = 1;
                            destY = safePos.f_82480_ + 2.85;
                        } else {
                            destOrientation = 0;
                            destY = safePos.f_82480_ + 1.05;
                        }
                    }

                    PortalEntity destPortal = new PortalEntity(org.VelroTix.ricks_stuff.init.ModEntities.PORTAL.get(), targetLevel);
                    destPortal.m_7678_(safePos.f_82479_, destY, safePos.f_82481_, targetYaw, 0);
                    destPortal.setOrientation(destOrientation);
                    // Rotation is always 0 here and the mode is the literal "CUSTOM", which
                    // removePortal treats as always closing the partner too.
                    destPortal.setRotation(0);
                    destPortal.setColor(color);
                    destPortal.setScale(scale);
                    destPortal.setOwnerGunId(gunId);
                    destPortal.setGunMode("CUSTOM");
                    destPortal.setAutoClose(autoClose);
                    destPortal.setHazardShield(portal.hasHazardShield());
                    destPortal.setSafePlacement(safePlacement);

                    targetLevel.m_7967_(destPortal);
                    destPortal.m_5496_(ModSounds.PORTAL_OPEN.get(), 1.0f, 1.0f);
                    PortalPlacementHelper.clearVegetationInPortalArea(targetLevel, new net.minecraft.world.phys.Vec3(safePos.f_82479_, destY, safePos.f_82481_), destOrientation, targetYaw, scale);

                    // Linked once both ends exist; the destination id joins the list so the final
                    // sync records both ends.
                    linkPortals(portal, destPortal);
                    portalIds.add(destPortal.m_20148_());
                }
                break;
        }
        // The final sync writes the list to the gun NBT and SavedData; after a MULTI_PAIR or ROOT
        // reset it replaces the empty list removeAllPortalsForGun wrote just before.
        syncGunActivePortals(level.m_7654_(), player, gunId, portalIds);
    }

    /**
     * Each portal's partner id is set to the other and both are marked linked; a null portal or
     * one flagged by m_213877_ aborts with neither changed. Previous partners keep pointing here,
     * so a portal can be named as partner by several others while pointing at only one.
     */
    public static void linkPortals(PortalEntity a, PortalEntity b) {
        if (a == null || b == null || a.m_213877_() || b.m_213877_()) return;
        a.setDualityPortalId(b.m_20148_()); a.setLinked(true);
        b.setDualityPortalId(a.m_20148_()); b.setLinked(true);
    }

    /**
     * When removeLinked is set or the portal's mode is CUSTOM, the partner closes first and its id
     * leaves the map, gun NBT and SavedData; then the portal itself follows. A portal already
     * closing is not closed twice but its bookkeeping still runs, so a repeat call only repeats
     * the bookkeeping. On a non-server level, server is null and the SavedData steps are skipped.
     */
    public static void removePortal(PortalEntity portal, boolean removeLinked) {
        if (portal == null) return;
        MinecraftServer server = portal.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_7654_() : null;

        // Если портал в режиме CUSTOM (System): при уничтожении должны удаляться ОБА портала
        boolean shouldRemoveLinked = removeLinked || "CUSTOM".equalsIgnoreCase(portal.getGunMode());

        if (shouldRemoveLinked && portal.getDualityPortalId().isPresent()) {
            UUID linkedUUID = portal.getDualityPortalId().get();
            // findPortal searches every loaded server level, so a partner in another dimension is
            // found when present.
            PortalEntity linked = findPortal(portal.m_9236_(), linkedUUID);

            int linkedGunId = 0;
            if (linked != null) {
                linkedGunId = linked.getOwnerGunId();
                if (!linked.m_213877_() && !linked.isClosing()) {
                    playPortalCloseSound(linked);
                    linked.startClosing();
                }
                // Удаляем из GUN_PORTALS и NBT
                if (linkedGunId != 0) {
                    List<UUID> linkedIds = GUN_PORTALS.get(linkedGunId);
                    if (linkedIds != null) linkedIds.remove(linkedUUID);
                    removePortalFromGunNBT(server, null, linkedGunId, linkedUUID);
                }
            } else if (server != null) {
                // Связанный портал не найден
                // Используем owner gunId текущего портала как fallback
                int gunId = portal.getOwnerGunId();
                // An unfound partner's id is cleared under this portal's own gun id instead, since
                // the partner's gun id cannot be read.
                if (gunId != 0) {
                    List<UUID> ids = GUN_PORTALS.get(gunId);
                    if (ids != null) ids.remove(linkedUUID);
                    removePortalFromGunNBT(server, null, gunId, linkedUUID);
                }
            }

            // Tombstone связанного портала в SavedData
            if (server != null) {
                // Tombstones under the partner's gun id when known, else under this portal's, so
                // the SavedData record is written even when the partner was not found.
                org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server).tombstonePortal(linkedUUID, linkedGunId != 0 ? linkedGunId : portal.getOwnerGunId());
            }
        }

        // Удаляем сам портал
        if (!portal.m_213877_() && !portal.isClosing()) {
            playPortalCloseSound(portal);
            portal.startClosing();
        }
        int gunId = portal.getOwnerGunId();
        UUID portalUUID = portal.m_20148_();

        // Tombstone портала в SavedData
        if (server != null) {
            org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server).tombstonePortal(portalUUID, gunId);
        }

        if (gunId != 0) {
            List<UUID> portalIds = GUN_PORTALS.get(gunId);
            if (portalIds != null) portalIds.remove(portalUUID);
            removePortalFromGunNBT(server, null, gunId, portalUUID);
        }
    }

    /**
     * A box query first, then the squared-distance test turns it into a sphere: a portal offset
     * (1,1,1) from pos lies inside the 1.25 box but is √3 ≈ 1.73 away, so it stays. Matching
     * portals close with their partners; exclude is compared by reference.
     */
    public static void closeOverlappingPortals(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, double radius, @Nullable PortalEntity exclude) {
        if (level == null || pos == null) return;
        List<PortalEntity> portals = level.m_45976_(PortalEntity.class, new net.minecraft.world.phys.AABB(pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius, pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius));
        for (PortalEntity p : portals) {
            if (p != exclude && !p.m_213877_() && !p.isClosing() && p.m_20182_().m_82557_(pos) <= radius * radius) {
                removePortal(p, true);
            }
        }
    }

    /**
     * Удаляет все порталы, привязанные к данному gunId.
     * ВАЖНО: Удаляет ВСЕ НАЙДЕННЫЕ порталы с данным gunId, даже если они в tombstoned списке.
     * Это гарантирует, что при закрытии пушки (или открытии >10 порталов в Multi-mode)
     * все связанные порталы будут закрыты, даже если они находятся в других измерениях.
     * 
     * @param level Текущий уровень сервера (для fallback-поиска в других измерениях)
     * @param gunId Уникальный ID пушки
     * @return Количество закрытых порталов
     */
    public static int removeAllPortalsForGun(net.minecraft.server.level.ServerLevel level, int gunId) {
        // Two passes close the gun's portals: first every id from GUN_PORTALS, whose entry is
        // removed, merged with SavedData's ids and resolved via findPortal; then a scan of every
        // entity in every loaded level for matching owner ids, skipping UUIDs already closed. Each
        // portal is counted once, and the gun stack's NBT is emptied last. Portals get
        // startClosing directly, so partners owned by other guns stay open.
        if (gunId == 0) return 0;

        int closedCount = 0;
        java.util.Set<UUID> closedUUIDs = new java.util.HashSet<>();
        MinecraftServer server = level != null ? level.m_7654_() : null;

        // Сначала берем порталы из быстрого индекса
        List<UUID> ids = GUN_PORTALS.remove(gunId);

        // Если доступен SavedData - добавляем порталы из SavedData
        if (server != null) {
            // Tombstoning receives the map's list as it was before the merge. The merge then
            // appends SavedData ids to that same list object in place, so a caller still holding
            // it, as applyModeLinking does, sees the added ids.
            java.util.Set<UUID> savedIds = org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server).getPortalsForGun(gunId);
            // Помечаем порталы данного gunId как tombstoned
            org.VelroTix.ricks_stuff.portal.PortalSavedData.get(server).tombstoneAllPortalsForGun(gunId, ids);
            if (ids == null) {
                ids = new ArrayList<>(savedIds);
            } else {
                for (UUID sId : savedIds) {
                    if (!ids.contains(sId)) ids.add(sId);
                }
            }
        }

        // Метод 1: Закрываем порталы по спискам ID из обеих источников
        if (ids != null) {
            for (UUID id : ids) {
                PortalEntity p = findPortal(level, id);
                // Закрываем если портал существует И не был уже закрыт
                if (p != null && !p.m_213877_() && !p.isClosing()) {
                    playPortalCloseSound(p);
                    p.startClosing();
                    closedUUIDs.add(p.m_20148_());
                    closedCount++;
                }
            }
        }

        // Метод 2: ПОЛНЫЙ сканер всех измерений по ownerGunId
        // Это guarantees все порталы будут закрыты, даже если они не в listах
        if (server != null) {
            for (net.minecraft.server.level.ServerLevel serverLevel : server.m_129785_()) {
                for (net.minecraft.world.entity.Entity entity : serverLevel.m_8583_()) {
                    if (entity instanceof PortalEntity p) {
                        // ВАЖНОЕ: Закрываем если:
                        // - портал это gunId
                        // - портал ещё не удален и не закрыт
                        // - портал ещё не был закрыт в Методе 1 (проверяем по UUID)
                        if (p.getOwnerGunId() == gunId && !p.m_213877_() && !p.isClosing() && !closedUUIDs.contains(p.m_20148_())) {
                            playPortalCloseSound(p);
                            p.startClosing();
                            closedUUIDs.add(p.m_20148_());
                            closedCount++;
                        }
                    }
                }
            }

            // Сбрасываем NBT пушки, если она найдена
            ItemStack gunStack = findGunOnServer(server, gunId);
            if (!gunStack.m_41619_()) {
                org.VelroTix.ricks_stuff.item.PortalGunItem.setActivePortals(gunStack, java.util.Collections.emptyList());
            }
        }

        return closedCount;
    }

    /**
     * Works only on server levels; any other Level returns null. The given level is asked first,
     * then every other level; a portal flagged by m_213877_ counts as absent.
     */
    public static PortalEntity findPortal(Level level, UUID uuid) {
        if (uuid == null) return null;
        
        // Поиск через текущий уровень (быстрее, если портал в том же измерении)
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            net.minecraft.world.entity.Entity entity = serverLevel.m_8791_(uuid);
            if (entity instanceof PortalEntity p && !p.m_213877_()) {
                return p;
            }
            
            // Если не найден в текущем измерении - ищем во всех остальных (cross-dimension)
            MinecraftServer server = serverLevel.m_7654_();
            if (server != null) {
                for (net.minecraft.server.level.ServerLevel otherLevel : server.m_129785_()) {
                    // Пропускаем текущий уровень, так как уже искали в нем выше
                    if (otherLevel != serverLevel) {
                        net.minecraft.world.entity.Entity otherEntity = otherLevel.m_8791_(uuid);
                        if (otherEntity instanceof PortalEntity p && !p.m_213877_()) {
                            return p;
                        }
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Three tiers: the in-memory list, refilled from the gun NBT when empty and cached back into
     * GUN_PORTALS; lookup of those ids; and, only when that finds nothing, a scan of all loaded
     * levels by owner id. Results are not merged, so once the id lookup finds a portal, untracked
     * portals of the same gun are left out.
     */
    public static List<PortalEntity> getPortalsForGun(MinecraftServer server, int gunId) {
        List<PortalEntity> result = new ArrayList<>();
        if (server == null || gunId == 0) return result;

        List<UUID> ids = GUN_PORTALS.get(gunId);

        // Если индекс пуст (например после перезахода), пытаемся восстановить из NBT пушки
        if (ids == null || ids.isEmpty()) {
            ItemStack gunStack = findGunOnServer(server, gunId);
            if (!gunStack.m_41619_()) {
                List<UUID> nbtPortals = org.VelroTix.ricks_stuff.item.PortalGunItem.getActivePortals(gunStack);
                if (!nbtPortals.isEmpty()) {
                    ids = new CopyOnWriteArrayList<>(nbtPortals);
                    GUN_PORTALS.put(gunId, ids); // Кэшируем
                }
            }
        }

        if (ids != null && !ids.isEmpty()) {
            for (UUID id : ids) {
                // The lookup starts at the level from m_129783_, but findPortal goes on through
                // every other level, so the starting level only sets search order.
                PortalEntity portal = findPortal(server.m_129783_(), id);
                // The owner id is rechecked so an id whose portal has a different owner is
                // skipped; contains() keeps the same entity from appearing twice when an id is
                // listed twice.
                if (portal != null && portal.getOwnerGunId() == gunId && !portal.m_213877_() && !portal.isClosing() && !result.contains(portal)) {
                    result.add(portal);
                }
            }
            if (!result.isEmpty()) return result;
        }

        // Фолбек: если NBT не помог, сканируем измерения
        for (net.minecraft.server.level.ServerLevel level : server.m_129785_()) {
            for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
                if (entity instanceof PortalEntity portal && portal.getOwnerGunId() == gunId && !portal.m_213877_() && !portal.isClosing()) {
                    result.add(portal);
                }
            }
        }
        return result;
    }
}
