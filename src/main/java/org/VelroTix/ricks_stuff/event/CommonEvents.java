package org.VelroTix.ricks_stuff.event;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2CPhoenixResurrectionPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CSyncConfigPacket;
import org.VelroTix.ricks_stuff.phoenix.PhoenixManager;
import org.VelroTix.ricks_stuff.portal.PortalManager;
import org.VelroTix.ricks_stuff.portal.PortalSavedData;
import org.VelroTix.ricks_stuff.portal.PortalTeleportEngine;

/**
 * Общие события сервера для управления игровыми механиками.
 * 
 * Этот файл является основным интеграционным слоем между Forge событиями
 * и специфичными для мода системами (порталы, феникс, особые эффекты).
 * 
 * Основные функции:
 * 1. Управление порталами (удаление при потере пистолета, защита от падения, телепортация снарядов)
 * 2. Система Феникса (обработка смерти игрока, воскрешение, восстановление предметов)
 * 3. Системная интеграция (логин игрока, синхронизация конфигурации, управление сущностями)
 * 4. Мини-Рик (изменение размера, атрибуты, синхронизация)
 * 5. Боеприпасы (взрыв при смерти)
 */
public class CommonEvents {
    /**
     * Entity ids of gun item entities seen joining a server level. The id is removed in
     * onEntityLeaveLevel, so each entry lasts only while its entity is in the level.
     */
    private static final Set<Integer> DROPPED_GUN_ENTITIES = ConcurrentHashMap.newKeySet();
    /**
     * Filled on pickup and read only when the same id leaves the dropped set. The two sets must be
     * cleared together, or a reused entity id could inherit a stale picked-up mark.
     */
    private static final Set<Integer> PICKED_UP_GUN_ENTITIES = ConcurrentHashMap.newKeySet();

    /**
     * Срабатывает при входе игрока в мир.
     * 
     * Функции:
     * 1. Синхронизация конфигурации с клиентом
     * 2. Восстановление статуса мини-Рика (если был сохранён в Persistent Data)
     * 
     * @param event Событие входа игрока
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Sent on every login so the client's config mirror matches the server's before any
            // gameplay.
            ModMessages.sendToPlayer(S2CSyncConfigPacket.createFromCurrent(), serverPlayer);
            
            CompoundTag data = serverPlayer.getPersistentData();
            // Проверяем, был ли игрок мини-Риком до выхода
            if (data.m_128471_("IsTinyRick")) {
                // Persistent data keeps only the flag, so the attribute modifiers and the client
                // scale have to be rebuilt here. applyTinyRick removes before it adds, so
                // reapplying never stacks modifiers.
                applyTinyRick(serverPlayer, true);
            }
        }
    }

    /**
     * Синхронизация конфигурации при перезагрузке датапаков.
     * 
     * Функции:
     * 1. Рассылает конфигурацию всем игрокам или одному игроку
     * 2. Гарантирует консистентность настроек на клиенте и сервере
     * 
     * @param event Событие синхронизации датапаков
     */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means one player is being synced. Otherwise the whole player list gets
        // the packet.
        if (event.getPlayer() != null) {
            ModMessages.sendToPlayer(S2CSyncConfigPacket.createFromCurrent(), event.getPlayer());
        } else if (event.getPlayerList() != null) {
            // A fresh packet is built per player from the current config values.
            for (ServerPlayer player : event.getPlayerList().m_11314_()) {
                ModMessages.sendToPlayer(S2CSyncConfigPacket.createFromCurrent(), player);
            }
        }
    }

    /**
     * Обрабатывает вход сущности в мир.
     * 
     * Функции:
     * 1. Удаляет порталы, помеченные для удаления (tombstones)
     * 2. Отслеживает выпадение портальных пистолетов для последующего отслеживания
     * 
     * @param event Событие входа сущности в мир
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        
        if (event.getEntity() instanceof PortalEntity portal) {
            // Проверяем на отметку tombstone
            if (event.getLevel() instanceof ServerLevel serverLevel && serverLevel.m_7654_() != null) {
                PortalSavedData data = PortalSavedData.get(serverLevel.m_7654_());
                // A tombstone is consumed on first sight. It stops a portal removed while its
                // chunk was unloaded from coming back when the chunk loads.
                if (data.isTombstoned(portal.m_20148_())) {
                    // Удаляем из tombstones и не загружаем портал
                    data.removeTombstone(portal.m_20148_());
                    // Both cancelling the join and discarding are needed so the entity is neither
                    // added nor left alive.
                    event.setCanceled(true);
                    portal.m_146870_();
                    return;
                }
            }
        } else if (event.getEntity() instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.m_32055_();
            // Отслеживаем выпадение портальных пистолетов
            if (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem) {
                // Every gun item entity that joins is tracked, whatever its origin. The leave
                // handler decides from this set whether to look further.
                DROPPED_GUN_ENTITIES.add(itemEntity.m_19879_());
            }
        }
    }

    /**
     * Отмечает пистолет как подобранный игроком.
     * 
     * Это нужно для различения выпавших пистолетов, которые просто лежат в мире,
     * и пистолетов, которые были подобраны. Подобранные пистолеты не должны
     * удалять порталы при исчезновении сущности.
     * 
     * @param event Событие подбирания предмета
     */
    @SubscribeEvent
    public static void onItemPickup(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        ItemEntity itemEntity = event.getItem();
        if (itemEntity != null) {
            ItemStack stack = itemEntity.m_32055_();
            // Помечаем как подобранный, чтобы не удалять порталы при исчезновении сущности
            if (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem) {
                // Only marks the entity. The entry is read and cleared when the entity leaves the
                // level.
                PICKED_UP_GUN_ENTITIES.add(itemEntity.m_19879_());
            }
        }
    }

    /**
     * Удаляет порталы при исчезновении выпавшего пистолета.
     * 
     * Если пистолет был подобран, порталы не трогаем.
     * Если пистолет просто исчез (слит, упал в лаву и т.д.), удаляем все его порталы.
     * 
     * @param event Событие выхода сущности из мира
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        if (event.getEntity() instanceof ItemEntity itemEntity) {
            final int entityId = itemEntity.m_19879_();
            
            // Проверяем, был ли этот пистолет выпавшим
            if (DROPPED_GUN_ENTITIES.remove(entityId)) {
                // Проверяем, был ли пистолет подобран
                boolean wasPickedUp = PICKED_UP_GUN_ENTITIES.remove(entityId);
                
                // Выгрузка чанка, остановка сервера или смена измерения не уничтожают пистолет
                boolean destroyed = itemEntity.m_146911_() != null && itemEntity.m_146911_().m_146965_();
                // All three must hold: not picked up, really gone from the world, and a server
                // level to search for portals.
                if (!wasPickedUp && destroyed && event.getLevel() instanceof ServerLevel serverLevel) {
                    ItemStack stack = itemEntity.m_32055_();
                    if (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem) {
                        int gunId = PortalGunItem.getGunId(stack);
                        // A gun id of 0 is treated as "no portals to remove" and skipped, both
                        // here and in the other handlers.
                        if (gunId != 0) {
                            // Пистолет был выпавшим и исчез - удаляем все его порталы
                            PortalManager.removeAllPortalsForGun(serverLevel, gunId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Удаляет порталы при истечении предмета (деспавне).
     * 
     * @param event Событие истечения предмета
     */
    @SubscribeEvent
    public static void onItemExpire(net.minecraftforge.event.entity.item.ItemExpireEvent event) {
        if (event.getEntity().m_9236_().m_5776_() || event.getEntity() == null) return;

        ItemEntity itemEntity = event.getEntity();
        ItemStack stack = itemEntity.m_32055_();
        
        // Если пистолет исчезает (деспавн), удаляем все его порталы
        if (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem) {
            int gunId = PortalGunItem.getGunId(stack);
            // Despawn removes portals even though onEntityLeaveLevel may also run for the same
            // entity. Removing twice has to stay harmless in PortalManager.
            if (gunId != 0 && itemEntity.m_9236_() instanceof ServerLevel serverLevel) {
                PortalManager.removeAllPortalsForGun(serverLevel, gunId);
            }
        }
    }

    /**
     * Удаляет порталы, открытые с пистолетов, находящихся в инвентаре игрока.
     * 
     * Если пистолет находится в инвентаре или в слотах экипировки,
     * то при выходе игрока из мира все его порталы удаляются.
     * 
     * @param event Событие выхода игрока из мира
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
            
            // Собираем все ID пистолетов игрока
            Set<Integer> gunIds = new HashSet<>();
            
            // Проверяем основной инвентарь
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (isPortalGun(stack)) {
                    int id = PortalGunItem.getGunId(stack);
                    if (id != 0) gunIds.add(id);
                }
            }
            
            // Проверяем слоты экипировки
            for (ItemStack stack : player.m_150109_().f_35975_) {
                if (isPortalGun(stack)) {
                    int id = PortalGunItem.getGunId(stack);
                    if (id != 0) gunIds.add(id);
                }
            }
            
            // Проверяем offhand
            for (ItemStack stack : player.m_150109_().f_35976_) {
                if (isPortalGun(stack)) {
                    int id = PortalGunItem.getGunId(stack);
                    if (id != 0) gunIds.add(id);
                }
            }
            
            // Удаляем все порталы с найденных пистолетов
            for (int gunId : gunIds) {
                // Portals are removed through the level the player is in at logout.
                PortalManager.removeAllPortalsForGun(serverLevel, gunId);
            }
        }
    }

    /**
     * Обновляет систему телепортации порталов каждый серверный тик.
     * 
     * @param event Событие тика сервера
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after the tick's own work, so teleports see entity positions
        // already updated for that tick.
        if (event.phase == TickEvent.Phase.END) {
            // Обрабатываем телепортацию на серверной стороне
            PortalTeleportEngine.tickServer();
        }
    }

    /**
     * HIGHEST priority so the fall is cancelled before lower-priority listeners act on its
     * distance.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity == null) return;
        // Если сущность сидит в космическом корабле, любое падение должно быть обнулено
        if (entity.m_20202_() instanceof org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity) {
            event.setCanceled(true);
            // The distance is zeroed as well as cancelling, for listeners that still receive the
            // event or read the value.
            event.setDistance(0.0f);
            entity.m_183634_();
            return;
        }


        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            // Ищем порталы возле эпицентра удара
            AABB checkArea = entity.m_20191_().m_82377_(0.5, 1.5, 0.5);
            List<PortalEntity> portals = serverLevel.m_45976_(
                PortalEntity.class,
                checkArea
            );

            // если коснулись хоть одного портала, удар отменяется
            for (PortalEntity p : portals) {
                // Removed or closing portals do not protect. The first live one is enough.
                if (!p.m_213877_() && !p.isClosing()) {
                    event.setCanceled(true);
                    event.setDistance(0.0f);
                    entity.m_183634_();
                    return;
                }
            }
        }
    }

    /**
     * HIGHEST priority so the cancellation comes before other listeners change the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Сущности в космическом корабле защищены от некоторых видов урона
        if (event.getEntity() != null && event.getEntity().m_20202_() instanceof org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity) {
            net.minecraft.world.damagesource.DamageSource src = event.getSource();
            // The same six sources are listed in onLivingDamage. Both lists must be kept
            // identical.
            if (src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
                || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268576_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268612_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268722_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268444_)) {
                
                event.setCanceled(true);
                event.getEntity().m_183634_();
                return;
            }
        }
        // Рядом с порталом этот урон отменяется
        if ((event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
                || event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_))
                && event.getEntity().m_9236_() instanceof ServerLevel serverLevel) {
            // Same box as in onLivingFall: 0.5 sideways and 1.5 vertically. Here any portal in the
            // box counts, including closing ones.
            AABB checkArea = event.getEntity().m_20191_().m_82377_(0.5, 1.5, 0.5);
            List<PortalEntity> nearbyPortals = serverLevel.m_45976_(
                PortalEntity.class,
                checkArea
            );
            if (!nearbyPortals.isEmpty()) {
                event.setCanceled(true);
                event.getEntity().m_183634_();
            }
        }
    }

    /**
     * Repeats onLivingHurt's rules at the later damage stage, so the two handlers together give
     * the protection. A change to one must be copied to the other.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Защита для финального этапа обработки урона
        if (event.getEntity() != null && event.getEntity().m_20202_() instanceof org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity) {
            net.minecraft.world.damagesource.DamageSource src = event.getSource();
            if (src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
                || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268576_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268612_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268722_)
                || src.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268444_)) {
                
                event.setCanceled(true);
                event.getEntity().m_183634_();
                return;
            }
        }
        // Same portal check as in onLivingHurt, with the same box size.
        if ((event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
                || event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_))
                && event.getEntity().m_9236_() instanceof ServerLevel serverLevel) {
            AABB checkArea = event.getEntity().m_20191_().m_82377_(0.5, 1.5, 0.5);
            List<PortalEntity> nearbyPortals = serverLevel.m_45976_(
                PortalEntity.class,
                checkArea
            );
            if (!nearbyPortals.isEmpty()) {
                event.setCanceled(true);
                event.getEntity().m_183634_();
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null || !player.m_7500_()) {
            return;
        }

        // Блокируем поломку блока, если в креативном режиме используется пистолет
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        
        // Either hand holding a charged or discharged gun blocks the break.
        if (isPortalGun(main) || isPortalGun(off)) {
            event.setCanceled(true);
        }
    }

    private static boolean isPortalGun(ItemStack stack) {
        // Null and empty stacks count as no gun, so callers can pass any held stack.
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof PortalGunItem || item instanceof DischargedPortalGunItem;
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        
        // Звук, когда по Cruiser бьют
        if (event.getTarget() instanceof org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity ship) {
            ship.m_9236_().m_6263_(null, ship.m_20185_(), ship.m_20186_(), ship.m_20189_(), 
                org.VelroTix.ricks_stuff.init.ModSounds.SPACE_CRUISER_HURT.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        }

        if (event.getTarget() instanceof PortalEntity portal) {
            ItemStack held = player.m_21205_();
            if (held.m_41720_() instanceof PortalGunItem || held.m_41720_() instanceof DischargedPortalGunItem) {
                // Cancelled on both sides so a gun hit never deals normal attack damage to a
                // portal. Removal below runs only under the level guard.
                event.setCanceled(true);
                
                if (!player.m_9236_().f_46443_) {
                    // Правила:
                    // 1. Shift + удар -> удалить весь коннект
                    // 2. Режим CUSTOM + удар -> удалить весь коннект
                    // 3. Иначе -> удалить только этот портал
                    
                    boolean removeLinked = player.m_6144_() || 
                                         "CUSTOM".equalsIgnoreCase(portal.getGunMode());
                    
                    PortalManager.removePortal(portal, removeLinked);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult hitResult && hitResult.m_82443_() instanceof PortalEntity portal) {
            // Изоляция рыболовных крючков
            if (event.getProjectile() instanceof FishingHook hook) {
                hook.m_146870_();
                event.setCanceled(true);
                return;
            }

            // Returns without cancelling, so portal-gun shots hit the portal like any other
            // entity.
            if (event.getProjectile() instanceof PortalProjectileEntity) {
                return; // Снаряды портальной пушки не трогаем
            }

            // Телепортация прочих снарядов
            var projectile = event.getProjectile();
            // Cancelled on every side so the projectile does not stop at the portal. Only the
            // server moves it.
            event.setCanceled(true);
            if (!projectile.m_9236_().f_46443_) {
                portal.handleEntityTeleport(projectile);
            }
        }
    }

    /**
     * Phoenix Protocol: перехватывает смерть игрока и восстанавливает его из capsule.
     * 
     * Условия срабатывания:
     * 1. Феникс включен в конфигурации
     * 2. Есть готовый (ready) capsule в памяти сервера
     * 3. Dimension совпадает (или включен cross-dimension spawn в конфигурации)
     * 
     * Что происходит при восстановлении:
     * 1. Отменяется событие смерти (LivingDeathEvent.setCanceled)
     * 2. Игрок восстанавливает здоровье, сбрасывает эффекты
     * 3. Телепортируется на место capsule
     * 4. Восстанавливается экипировка из слотов capsule
     * 5. Применяются специальные эффекты (catalyst)
     * 
     * Поддержка множества capsules:
     * - Если очередной capsule сломан или не готов, ищет следующий готовый
     * 
     * @param event Событие смерти живой сущности
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // HIGHEST priority so a successful resurrection cancels the death before
        // onPlayerDeathBombTrigger, which runs at LOWEST and skips cancelled events.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        MinecraftServer server = player.m_20194_();
        if (!Config.phoenixProtocolEnabled || server == null) return;
        if (!PhoenixManager.hasReadyCapsule(server, player.m_20148_())) return;

        PhoenixManager.CapsuleLocation loc = null;
        PhoenixCapsuleBlockEntity readyCapsule = null;
        ServerLevel targetLevel = null;
        List<PhoenixManager.CapsuleLocation> otherDimension = new java.util.ArrayList<>();

        // Ищем рабочий capsule (пропускаем сломанные)
        while (PhoenixManager.hasReadyCapsule(server, player.m_20148_())) {
            // Each pop takes the capsule out of the queue. Capsules found broken, unready or in a
            // missing level are not put back.
            loc = PhoenixManager.popNextReadyCapsule(server, player.m_20148_());
            if (loc == null) continue;
            // Capsules in another dimension are held aside and re-registered after the loop, so
            // they survive this death unused.
            if (!Config.phoenixCrossDimensionSpawn && !loc.dimension.equals(player.m_9236_().m_46472_())) { otherDimension.add(loc); continue; }

            targetLevel = server.m_129880_(loc.dimension);
            if (targetLevel == null) continue;

            targetLevel.m_46865_(loc.pos); // гарантируем загрузку чанка
            net.minecraft.world.level.block.entity.BlockEntity be = targetLevel.m_7702_(loc.pos);
            if (be instanceof PhoenixCapsuleBlockEntity capsule 
                    && capsule.isReady() && !capsule.isBroken()) {
                readyCapsule = capsule;
                break; // нашли готовый capsule
            }
            // если сломан - продолжаем искать следующий
        }
        // Runs before the early return, so set-aside capsules are kept even when no capsule works.
        otherDimension.forEach(other -> PhoenixManager.registerCapsule(server, player.m_20148_(), other.pos, other.dimension));
        // loc may still hold the last popped entry after a failed search, so readyCapsule is the
        // test that decides.
        if (readyCapsule == null || targetLevel == null || loc == null) {
            // Не нашли рабочего capsule
            return;
        }

        // Healing and state reset happen before the teleport, so the player arrives alive at full
        // health.
        event.setCanceled(true);
        player.m_21153_(player.m_21233_());
        player.m_21219_();
        player.m_20095_();
        player.m_183634_();

        // +0.5 centres the player on the block in X and Z. A capsule at (10, 64, -3) gives (10.5,
        // 64.2, -2.5).
        double tx = loc.pos.m_123341_() + 0.5;
        double ty = loc.pos.m_123342_() + 0.2;
        double tz = loc.pos.m_123343_() + 0.5;
        
        // A change of level needs the cross-level teleport. Within one level, moving the position
        // is enough.
        if (player.m_9236_() != targetLevel) {
            // Переносим между мирами
            player.m_8999_(targetLevel, tx, ty, tz, player.m_146908_(), player.m_146909_());
        } else {
            player.m_6021_(tx, ty, tz);
        }

        // Восстанавливаем экипировку
        equipOrGive(player, EquipmentSlot.HEAD, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_HELMET));
        equipOrGive(player, EquipmentSlot.CHEST, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_CHEST));
        equipOrGive(player, EquipmentSlot.LEGS, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_LEGS));
        equipOrGive(player, EquipmentSlot.FEET, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_FEET));

        // Восстанавливаем руки
        equipOrGive(player, EquipmentSlot.MAINHAND, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_MAINHAND));
        equipOrGive(player, EquipmentSlot.OFFHAND, readyCapsule.getItemHandler().getStackInSlot(PhoenixCapsuleBlockEntity.SLOT_OFFHAND));

        // Очищаем слоты восстановления
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_HELMET, ItemStack.f_41583_);
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_CHEST, ItemStack.f_41583_);
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_LEGS, ItemStack.f_41583_);
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_FEET, ItemStack.f_41583_);
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_MAINHAND, ItemStack.f_41583_);
        readyCapsule.getItemHandler().setStackInSlot(PhoenixCapsuleBlockEntity.SLOT_OFFHAND, ItemStack.f_41583_);

        // Стандартные эффекты воскрешения
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));

        // Применяем катализатор автоматически
        int catalyst = readyCapsule.getCatalystType();
        boolean corrupted = readyCapsule.isCorrupted();
        
        // Only one catalyst branch runs. Its effects are added after the standard ones.
        if (catalyst == PhoenixCapsuleBlockEntity.CATALYST_QUANTUM) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 1));
        } else if (catalyst == PhoenixCapsuleBlockEntity.CATALYST_GOLDEN_APPLE) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        } else if (catalyst == PhoenixCapsuleBlockEntity.CATALYST_ENCHANTED_APPLE) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 3));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 4));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2400, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0));
        } else if (catalyst == PhoenixCapsuleBlockEntity.CATALYST_DARK_MATTER) {
            // Tiny Rick - уменьшение
            applyTinyRick(player, true);
        } else {
            // Прочие значения снимают мини-Рика, если он был
            if (player.getPersistentData().m_128471_("IsTinyRick")) {
                applyTinyRick(player, false);
            }
        }

        // Если capsule был поврежден (corrupted), применяем штрафы
        if (corrupted) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 400, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 0));
        }
        // The client receives the catalyst and corrupted flag after all server-side state is
        // final.
        ModMessages.sendToPlayer(new S2CPhoenixResurrectionPacket(2400L, catalyst, corrupted), player);
        // Runs last, after the slots are cleared and the player has moved.
        readyCapsule.triggerResurrection(player);
    }

    /**
     * Триггерит взрыв бомбы при смерти игрока.
     * 
     * Если в инвентаре находится хотя бы одна бомба:
     * 1. Потребляет одну бомбу
     * 2. Создает RickPrimeBombEntity в позиции игрока
     * 3. Устанавливает armed в true
     * 4. Придает случайный разброс (-0.175..0.175 по X и Z)
     * 
     * @param event Событие смерти живой сущности
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeathBombTrigger(LivingDeathEvent event) {
        // Skips when the Phoenix handler already cancelled the death, so a resurrected player
        // keeps their bomb.
        if (event.isCanceled()) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        boolean hadBomb = false;
        // Scans every slot of the inventory container. Only the first bomb stack found loses one
        // item.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_150930_(ModItems.RICK_PRIME_BOMB.get())) {
                stack.m_41774_(1);
                hadBomb = true;
                break;
            }
        }

        if (hadBomb) {
            // мягкий спавн рядом с игроком
            RickPrimeBombEntity bomb = new RickPrimeBombEntity(
                    player.m_9236_(),
                    player.m_20185_(),
                    player.m_20186_() + 0.25D,
                    player.m_20189_()
            );
            bomb.setArmed(true);
            // (random − 0.5) × 0.35 gives a sideways push between −0.175 and 0.175. The 0.28
            // upward part makes a short hop.
            bomb.m_20334_(
                    (player.m_9236_().f_46441_.m_188500_() - 0.5D) * 0.35D,
                    0.28D,
                    (player.m_9236_().f_46441_.m_188500_() - 0.5D) * 0.35D
            );
            player.m_9236_().m_7967_(bomb);
        }
    }

    /**
     * Экипирует предмет на слот, иначе пытается вернуть в инвентарь или выбросить.
     * 
     * Алгоритм:
     * 1. Проверяет, есть ли что-то в слоте
     * 2. Если слот пуст - экипирует
     * 3. Если слот занят - пытается добавить в основной инвентарь
     * 4. Если инвентарь полон - выбрасывает на землю
     * 
     * Используется при восстановлении из Phoenix для гарантированного получения
     * всех предметов вообще.
     * 
     * @param player игрок для операции
     * @param slot слот экипировки
     * @param stack предмет для экипировки
     */
    private static void equipOrGive(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
        // Null or empty stacks are ignored, so callers can pass capsule slots without checking
        // them.
        if (stack == null || stack.m_41619_()) return;
        ItemStack existing = player.m_6844_(slot);
        if (existing.m_41619_()) {
            // A copy is equipped, so the caller may clear the source slot afterwards.
            player.m_8061_(slot, stack.m_41777_());
        } else {
            // Inventory.add keeps in the copy what did not fit: only that is dropped
            ItemStack rest = stack.m_41777_();
            // Only the part that did not fit is dropped, so no item is lost or duplicated.
            if (!player.m_150109_().m_36054_(rest)) {
                player.m_36176_(rest, false);
            }
        }
    }

    /**
     * These ids must never change. They are how applyTinyRick finds and removes modifiers added
     * earlier, including ones saved with the player.
     */
    public static final java.util.UUID TINY_RICK_HEALTH_UUID = java.util.UUID.fromString("d8f3b610-84a1-46ab-8f92-74c653bc0112");
    public static final java.util.UUID TINY_RICK_ATTACK_UUID = java.util.UUID.fromString("a1b2c3d4-e5f6-47a8-b9c0-112233445566");
    public static final java.util.UUID TINY_RICK_SPEED_UUID = java.util.UUID.fromString("f4e3d2c1-b0a9-4876-5432-665544332211");

    /**
     * Применяет эффекты мини-Рика к игроку.
     * 
     * При включении (isTiny = true):
     * - Здоровье: -10 (с 10 до 5 сердечек)
     * - Урон: *0.5 (урон в 2 раза слабее)
     * - Скорость: *1.4 (на 40% быстрее)
     * - Размер: 0.5x (визуально)
     * 
     * При выключении (isTiny = false):
     * - Убираются все модификаторы
     * 
     * Паттерн: сохраняет статус в Persistent Data, чтобы он не потерялся
     * при смене мира или перезагрузке.
     * 
     * @param player игрок
     * @param isTiny true = включить уменьшение, false = выключить
     */
    public static void applyTinyRick(ServerPlayer player, boolean isTiny) {
        // Сохраняем статус в persistent data, чтобы сохранилось если игрок мини-Рик
        player.getPersistentData().m_128379_("IsTinyRick", isTiny);

        // The flag is stored first because onEntitySize, onStartTracking and the login handler
        // read it.
        var healthAttr = player.m_21051_(Attributes.f_22276_);
        var attackAttr = player.m_21051_(Attributes.f_22281_);
        var speedAttr = player.m_21051_(Attributes.f_22279_);

        // Сначала убираем все предыдущие модификаторы мини-Рика
        if (healthAttr != null) {
            // Removed before adding, so repeated calls with true never stack two copies.
            healthAttr.m_22120_(TINY_RICK_HEALTH_UUID);
            if (isTiny) {
                // -5 сердечек = -10 здоровья
                healthAttr.m_22125_(new AttributeModifier(TINY_RICK_HEALTH_UUID, "Tiny Rick Health Reduction", -10.0f, AttributeModifier.Operation.ADDITION));
                // Current health is clamped down to the new maximum.
                if (player.m_21223_() > player.m_21233_()) {
                    player.m_21153_(player.m_21233_());
                }
            }
        }

        if (attackAttr != null) {
            attackAttr.m_22120_(TINY_RICK_ATTACK_UUID);
            if (isTiny) {
                // Урон в 2 раза слабее
                attackAttr.m_22125_(new AttributeModifier(TINY_RICK_ATTACK_UUID, "Tiny Rick Attack Penalty", -0.5f, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        if (speedAttr != null) {
            speedAttr.m_22120_(TINY_RICK_SPEED_UUID);
            if (isTiny) {
                // Скорость на 40% быстрее
                speedAttr.m_22125_(new AttributeModifier(TINY_RICK_SPEED_UUID, "Tiny Rick Speed Boost", 0.4, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        // Runs after the flag is stored, so the size handler sees the new state.
        player.m_6210_();

        // Обновляем клиент визуально
        ModMessages.sendToPlayer(new org.VelroTix.ricks_stuff.network.packet.S2CSyncPlayerScalePacket(player.m_19879_(), isTiny), player);
        ModMessages.sendToClients(new org.VelroTix.ricks_stuff.network.packet.S2CSyncPlayerScalePacket(player.m_19879_(), isTiny));
    }

    /**
     * Событие изменения размера сущности.
     * 
     * Используется для визуального масштабирования мини-Рика.
     * Если игрок мини-Рик, его хитбокс уменьшается на 50%.
     * 
     * @param event Событие изменения размера
     */
    @SubscribeEvent
    public static void onEntitySize(net.minecraftforge.event.entity.EntityEvent.Size event) {
        if (event.getEntity() instanceof Player player && player.getPersistentData().m_128471_("IsTinyRick")) {
            // Halves width and height. A 0.6 × 1.8 box becomes 0.3 × 0.9, and the eye height is
            // halved to match.
            event.setNewSize(event.getNewSize().m_20388_(0.5f), true);
            event.setNewEyeHeight(event.getNewEyeHeight() * 0.5f);
        }
    }

    /**
     * Синхронизирует размер мини-Рика новому наблюдателю.
     * 
     * Если отслеживаемый игрок является мини-Риком,
     * отправляем наблюдателю пакет для синхронизации размера.
     * 
     * @param event Событие начала отслеживания
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer targetPlayer && event.getEntity() instanceof ServerPlayer viewer) {
            // Only tiny players are announced, so an observer gets the packet just when the state
            // differs from normal size.
            if (targetPlayer.getPersistentData().m_128471_("IsTinyRick")) {
                ModMessages.sendToPlayer(new org.VelroTix.ricks_stuff.network.packet.S2CSyncPlayerScalePacket(targetPlayer.m_19879_(), true), viewer);
            }
        }
    }
}
