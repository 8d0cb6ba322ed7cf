/*
 * Runs server-side portal travel: it moves entities from an entrance portal to a linked exit
 * portal or to coordinates stored in a tag, copies fluid from one portal to the other, and applies
 * effects after a teleport. Two static maps keyed by entity UUID hold cooldowns that every portal
 * shares, and only tickServer counts them down, so their tick counts run out at the rate it is
 * called. Each teleport path checks its guards and works out a target position, rotation and
 * velocity. It then rejects targets inside anti-portal fields, calls performTeleport, sets
 * cooldowns, records history on the owning gun and may remove auto-close portals.
 * transformVelocity carries velocity from the entrance portal's normal and tangent frame into the
 * exit portal's frame.
 */
package org.VelroTix.ricks_stuff.portal;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2CTeleportOverlayPacket;

public class PortalTeleportEngine {

    // --- Cooldowns ---
    private static final Map<UUID, Integer> GLOBAL_COOLDOWNS       = new ConcurrentHashMap<>();
    /**
     * Entries are added only by applyHazardShieldEffects, and while a UUID has an entry the shield
     * effects are not applied to that entity again.
     */
    private static final Map<UUID, Integer> HAZARD_SHIELD_COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Set on the entity and on both portals after a successful teleport, and it also sets the
     * minimum length of the global cooldown.
     */
    public static final int DEFAULT_COOLDOWN_TICKS = 30;

    // =========================================================================
    // TICK
    // =========================================================================

    public static void tickServer() {
        // Removing keys through computeIfPresent while looping over the keySet is allowed for
        // ConcurrentHashMap. Returning null deletes the entry, so a value of 1 is removed instead
        // of being kept at 0, and a stored value is never zero or negative.
        if (!GLOBAL_COOLDOWNS.isEmpty()) {
            for (UUID uuid : GLOBAL_COOLDOWNS.keySet())
                GLOBAL_COOLDOWNS.computeIfPresent(uuid, (k, v) -> {
                    int nv = v - 1;
                    return nv <= 0 ? null : nv;
                });
        }
        // Same countdown as the global map, so a hazard-shield entry drops out once its ticks run
        // out and the shield can apply again.
        if (!HAZARD_SHIELD_COOLDOWNS.isEmpty()) {
            for (UUID uuid : HAZARD_SHIELD_COOLDOWNS.keySet())
                HAZARD_SHIELD_COOLDOWNS.computeIfPresent(uuid, (k, v) -> {
                    int nv = v - 1;
                    return nv <= 0 ? null : nv;
                });
        }
    }

    // =========================================================================
    // COOLDOWNS
    // =========================================================================

    public static void setCooldown(UUID entityUUID, int ticks) {
        // Null UUIDs are ignored, and the larger of the remaining and the requested ticks is kept.
        // For example, 25 ticks left and a request for 20 keeps 25, so a shorter cooldown never
        // cuts a longer one short.
        if (entityUUID != null)
            GLOBAL_COOLDOWNS.put(entityUUID, Math.max(
                    GLOBAL_COOLDOWNS.getOrDefault(entityUUID, 0), ticks));
    }

    public static boolean hasCooldown(UUID entityUUID) {
        // Null means no cooldown. An absent entry also counts as no cooldown, because tickServer
        // removes entries when they reach zero.
        if (entityUUID == null) return false;
        Integer v = GLOBAL_COOLDOWNS.get(entityUUID);
        return v != null && v > 0;
    }

    /**
     * Convenience overload that checks the same global map by the entity's UUID and returns false
     * for a null entity.
     */
    public static boolean hasCooldown(Entity entity) {
        if (entity == null) return false;
        return hasCooldown(entity.m_20148_());
    }

    // =========================================================================
    // ENTITY -> PORTAL TELEPORT
    // =========================================================================

    public static boolean teleportEntity(PortalEntity entrance, PortalEntity exit, Entity entity) {
        // Any null argument, or an entity whose m_213877_ check is true, ends the call with false
        // and no side effects.
        if (entrance == null || exit == null || entity == null || entity.m_213877_()) return false;
        // The entrance must sit in a ServerLevel with its f_46443_ flag clear. The exit only has
        // to be in some ServerLevel, which may be a different one, so one portal pair can link two
        // dimensions.
        if (entrance.m_9236_().f_46443_ || !(entrance.m_9236_() instanceof ServerLevel entranceLevel)) return false;
        if (!(exit.m_9236_() instanceof ServerLevel exitLevel)) return false;

        UUID uuid = entity.m_20148_();
        // Three cooldowns are checked: the global one here, then the per-portal ones on both ends.
        // Because both portals are checked, an entity that just came out of the exit cannot walk
        // straight back in.
        if (hasCooldown(uuid)) return false;
        if (entrance.hasTeleportCooldown(uuid) || exit.hasTeleportCooldown(uuid)) return false;
        // Entities for which m_20159_ or m_20160_ is true are refused outright.
        if (entity.m_20159_() || entity.m_20160_()) return false;

        // --- Compute exit position ---
        Vec3 forward = getForwardVector(exit.getOrientation(), exit.m_146908_(), exit.getRotation());

        // Small offset past the exit surface, based on the entity's half width.
        double entityRadius = Math.max(0.08, entity.m_20205_() * 0.5);
        // The entity is placed just past the exit surface. For example, a width of 0.6 gives
        // radius 0.3 and distance 0.35, while a width of 0.1 is clamped to radius 0.08, giving
        // distance 0.13.
        double distance = entityRadius + 0.05;

        // Starts at the exit portal's centre, and the orientation branch below then shifts one
        // axis.
        double targetX = exit.m_20185_();
        double targetY = exit.m_20186_();
        double targetZ = exit.m_20189_();

        // Use orientation to place the entity on the correct side of horizontal portals
        if (exit.getOrientation() == 0) {
            // Only wall portals (orientation 0) move the target horizontally along the exit
            // normal. For example, with yaw 0 the normal is (0,0,1) and Z grows by the distance.
            targetX += forward.f_82479_ * distance;
            targetZ += forward.f_82481_ * distance;
        } else if (exit.getOrientation() == 2) { // Facing up: push above the surface
            targetY += 0.05;
        } else if (exit.getOrientation() == 1) { // Facing down: push below the surface
            // The entity is lowered by its full height plus 0.05 so it hangs below a
            // downward-facing portal. For example, a height of 1.8 puts targetY 1.85 below the
            // exit.
            targetY -= (entity.m_20206_() + 0.05);
        }

        // --- Rotation ---
        float outputYaw   = entity.m_146908_();
        // Pitch is never changed here. Yaw is changed only when the exit is a wall portal.
        float outputPitch = entity.m_146909_();

        // Wall to wall adds the yaw difference plus 180. For example, entrance yaw 0 and exit yaw
        // 90 give 270, so entity yaw 10 becomes 280. Java % keeps the sign of the sum, so the
        // result lies between -360 and 360.
        if (entrance.getOrientation() == 0 && exit.getOrientation() == 0) {
            // Vertical -> Vertical: carry the relative rotation over
            float relativeRotation = exit.m_146908_() - entrance.m_146908_() + 180f;
            outputYaw = (entity.m_146908_() + relativeRotation) % 360f;
        } else if (exit.getOrientation() == 0) {
            // Horizontal -> Vertical: face the exit's facing direction
            outputYaw = exit.m_146908_();
        }
        // else Horizontal exits keep the entity's yaw.

        // --- Velocity ---
        Vec3 inputVel = entity.m_20184_();
        // Computed before the anti-portal check, but used only if the teleport goes ahead.
        Vec3 outputVel = transformVelocity(entrance, exit, inputVel);

        // --- Anti-portal check ---
        if (AntiPortalFieldManager.isProtected(exitLevel, new Vec3(targetX, targetY, targetZ))) {
            // A blocked target plays the deflect sound at the entrance and gives players a red
            // translated message. The 20-tick cooldown stops another attempt for one second, and
            // nothing else changes.
            entrance.m_5496_(ModSounds.ANTI_PORTAL_DEFLECT.get(), 1.0f, 1.0f);
            if (entity instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237115_("message.ricks_stuff.anti_portal_blocked")
                        .m_130940_(ChatFormatting.RED), true);
            setCooldown(uuid, 20);
            return false;
        }

        // --- Force load target chunk ---
        BlockPos targetPos = BlockPos.m_274561_(targetX, targetY, targetZ);
        // The chunk at the target is fetched from the exit level before performTeleport places the
        // entity there.
        exitLevel.m_46865_(targetPos);

        // --- Move the entity ---
        Entity arrived = performTeleport(entity, exitLevel, targetX, targetY, targetZ, outputYaw, outputPitch, outputVel);

        // --- Post-teleport ---
        applyHazardShieldEffects(entrance, exit, arrived);
        entity.m_183634_();
        // Cooldowns use the UUID read before the move, so they still match if a cross-level move
        // gives back a new entity instance.
        setCooldown(uuid, DEFAULT_COOLDOWN_TICKS);
        entrance.setTeleportCooldown(uuid, DEFAULT_COOLDOWN_TICKS);
        exit.setTeleportCooldown(uuid, DEFAULT_COOLDOWN_TICKS);
        // The history entry is stored on the entrance portal's owning gun and shows where the
        // entity arrived, not where the exit portal stands.
        recordTeleportHistory(entranceLevel, entrance, targetX, targetY, targetZ,
                exitLevel.m_46472_().m_135782_().toString());
        entrance.m_5496_(ModSounds.PORTAL_TELEPORT.get(), 0.4f, 1.0f);
        exit.m_5496_(ModSounds.PORTAL_TELEPORT.get(), 0.4f, 1.0f);

        entrance.triggerPassAnimation();
        exit.triggerPassAnimation();

        // Only players get the overlay packet, tinted with the entrance portal's colour.
        if (entity instanceof ServerPlayer sp)
            ModMessages.sendToPlayer(new S2CTeleportOverlayPacket(entrance.getColor()), sp);

        // Auto-close removal happens last, after cooldowns, sounds and animations, so both portal
        // objects are still in use until this point.
        if (entrance.isAutoClose()) PortalManager.removePortal(entrance, false);
        if (exit.isAutoClose())     PortalManager.removePortal(exit, false);

        return true;
    }

    // =========================================================================
    // ENTITY -> CUSTOM COORDINATE TELEPORT
    // =========================================================================

    public static boolean teleportEntityToCustomLocation(PortalEntity entrance, CompoundTag loc, Entity entity) {
        // An empty or null location tag is rejected at once, as are the same entity guards used by
        // portal-to-portal teleports.
        if (entrance == null || loc == null || loc.m_128456_() || entity == null || entity.m_213877_()) return false;
        if (entrance.m_9236_().f_46443_ || !(entrance.m_9236_() instanceof ServerLevel entranceLevel)) return false;

        UUID uuid = entity.m_20148_();
        if (hasCooldown(uuid)) return false;
        if (entrance.hasTeleportCooldown(uuid)) return false;
        // X, Y and Z must all be present, and there is no default position.
        if (!loc.m_128441_("X") || !loc.m_128441_("Y") || !loc.m_128441_("Z")) return false;

        double x = loc.m_128459_("X");
        double y = loc.m_128459_("Y");
        double z = loc.m_128459_("Z");

        float yaw   = entity.m_146908_();
        float pitch = entity.m_146909_();

        ServerLevel targetLevel = entranceLevel;
        // Without a Dimension key the target stays in the entrance's own level.
        if (loc.m_128441_("Dimension")) {
            String dim = loc.m_128461_("Dimension");

            // A blender dimension never moves the entity. It is passed to shredEntity and true is
            // returned, and no cooldown or history is recorded.
            if (BlenderDimensionHelper.isBlenderDimension(dim)) {
                BlenderDimensionHelper.shredEntity(entrance, entity);
                return true;
            }

            // With no m_7654_ result the dimension string is ignored and the entrance level is
            // kept.
            if (entranceLevel.m_7654_() != null)
                targetLevel = PortalManager.resolveTargetLevel(entranceLevel.m_7654_(), dim, entranceLevel);
        }

        // The portal's own safe-placement setting is the default, and a SafePlacement key in the
        // tag overrides it either way.
        boolean safe = entrance.isSafePlacement();
        if (loc.m_128441_("SafePlacement")) safe = loc.m_128471_("SafePlacement");

        // DIMENSION SPAWN OVERRIDE
        if (loc.m_128471_("IsWorldSpawn")) {
            // IsWorldSpawn wins over safe placement, and the stored X, Y and Z are thrown away for
            // the dimension's spawn position. A missing key reads as false.
            Vec3 spawn = PortalPlacementHelper.getDimensionSpawnPos(targetLevel);
            x = spawn.f_82479_; y = spawn.f_82480_; z = spawn.f_82481_;
        } else if (safe) {
            BlockPos base = BlockPos.m_274561_(x, y, z);
            BlockPos safePos = PortalPlacementHelper.findSafePlacement(targetLevel, base, true);
            // The safe block is centred with +0.5 on X and Z, while Y stays on the block's floor.
            // A null result keeps the raw tag coordinates.
            if (safePos != null) { x = safePos.m_123341_() + 0.5; y = safePos.m_123342_(); z = safePos.m_123343_() + 0.5; }
        }

        // Force load target chunk
        targetLevel.m_46865_(BlockPos.m_274561_(x, y, z));

        // Anti-portal check
        if (AntiPortalFieldManager.isProtected(targetLevel, new Vec3(x, y, z))) {
            // The check runs after the spawn and safe-placement adjustments, so it tests the final
            // landing spot. Its outcome is the same as on the portal-to-portal path.
            entrance.m_5496_(ModSounds.ANTI_PORTAL_DEFLECT.get(), 1.0f, 1.0f);
            if (entity instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237115_("message.ricks_stuff.anti_portal_blocked")
                        .m_130940_(ChatFormatting.RED), true);
            setCooldown(uuid, 20);
            return false;
        }

        Vec3 inputVel = entity.m_20184_();
        // There is no exit portal to turn the velocity, so it is halved and given a small minimum
        // lift. For example, (0.4, -0.6, 0) becomes (0.2, 0.05, 0).
        Vec3 outputVel = new Vec3(inputVel.f_82479_ * 0.5, Math.max(inputVel.f_82480_ * 0.5, 0.05), inputVel.f_82481_ * 0.5);

        Entity arrived = performTeleport(entity, targetLevel, x, y, z, yaw, pitch, outputVel);

        // No exit portal exists, so only the entrance's hazard shield can apply.
        applyHazardShieldEffects(entrance, null, arrived);
        entity.m_183634_();
        setCooldown(uuid, DEFAULT_COOLDOWN_TICKS);
        entrance.setTeleportCooldown(uuid, DEFAULT_COOLDOWN_TICKS);
        recordTeleportHistory(entranceLevel, entrance, x, y, z,
                targetLevel.m_46472_().m_135782_().toString());

        if (entity instanceof ServerPlayer sp)
            ModMessages.sendToPlayer(new S2CTeleportOverlayPacket(entrance.getColor()), sp);

        // Unlike the portal-to-portal path, removePortal is called here with true.
        if (entrance.isAutoClose()) PortalManager.removePortal(entrance, true);

        return true;
    }

    // =========================================================================
    // PERFORM TELEPORT
    // =========================================================================

    // Returns the entity as it arrives: a non-player moved to another level is a new instance (null if not moved)
    private static Entity performTeleport(Entity entity, ServerLevel targetLevel,
                                        double x, double y, double z, float yaw, float pitch, Vec3 velocity) {
        // Same-level moves keep the same entity instance, while cross-level moves of non-players
        // go through changeDimension.
        if (entity.m_9236_() == targetLevel) {
            // Same dimension
            if (entity instanceof ServerPlayer sp) {
                // For players the position goes through their f_8906_ connection. The velocity is
                // set on the server and also sent in a motion packet, so the client gets the new
                // speed.
                sp.f_8906_.m_9774_(x, y, z, yaw, pitch);
                sp.m_20256_(velocity);
                sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp.m_19879_(), velocity));
                sp.f_19864_ = true;
                sp.f_19812_ = true;
            } else {
                // Non-players are repositioned directly, and yaw is written to both the body and
                // head rotation setters.
                entity.m_6021_(x, y, z);
                entity.m_146922_(yaw);
                entity.m_146926_(pitch);
                entity.m_5616_(yaw);
                entity.m_20256_(velocity);

                // Point projectiles along their new velocity on same-dimension warp
                if (entity instanceof Projectile proj) {
                    // Below a speed of 0.001 the direction would be meaningless, so the projectile
                    // keeps its current rotation. For example, velocity (1,0,0) gives yaw
                    // atan2(1,0) = 90 and pitch 0, and (0,1,0) gives pitch 90.
                    double speed = velocity.m_82553_();
                    if (speed > 0.001D) {
                        double hSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
                        float newYaw   = (float)(Math.atan2(velocity.f_82479_, velocity.f_82481_) * (180F / Math.PI));
                        float newPitch = (float)(Math.atan2(velocity.f_82480_, hSpeed) * (180F / Math.PI));
                        proj.m_146922_(newYaw);
                        proj.m_146926_(newPitch);
                        proj.f_19859_ = newYaw;  // f_19859_ is yRotO
                        proj.f_19860_ = newPitch;
                    }
                }

                entity.f_19864_ = true;
                entity.f_19812_ = true;
            }
        } else {
            // Cross-Dimension
            if (entity instanceof ServerPlayer sp) {
                // Cross-level players are moved with m_8999_, then receive the same velocity and
                // motion packet as in the same-level case.
                sp.m_8999_(targetLevel, x, y, z, yaw, pitch);
                sp.m_20256_(velocity);
                sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp.m_19879_(), velocity));
                sp.f_19864_ = true;
                sp.f_19812_ = true;
            } else {
                // The value returned by changeDimension is passed straight to the caller, so
                // hazard effects go to the entity that arrives, not the original.
                return entity.changeDimension(targetLevel, new ITeleporter() {
                    @Override
                    public Entity placeEntity(Entity newEntity, ServerLevel currentWorld,
                                              ServerLevel destWorld, float yRot,
                                              Function<Boolean, Entity> repositionEntity) {
                        // repositionEntity gives the entity in the destination. If it is null the
                        // teleporter returns null, and the caller then skips the hazard effects,
                        // because null is not a LivingEntity.
                        Entity moved = repositionEntity.apply(false);
                        if (moved != null) {
                            moved.m_7678_(x, y, z, yaw, pitch);
                            moved.m_5616_(yaw);
                            moved.m_20256_(velocity);

                            // Point projectiles along their new velocity on cross-dimension warp
                            if (moved instanceof Projectile proj) {
                                // Same projectile re-aiming as the same-level branch, applied to
                                // the moved copy so the original's rotation is left alone.
                                double speed = velocity.m_82553_();
                                if (speed > 0.001D) {
                                    double hSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
                                    float newYaw   = (float)(Math.atan2(velocity.f_82479_, velocity.f_82481_) * (180F / Math.PI));
                                    float newPitch = (float)(Math.atan2(velocity.f_82480_, hSpeed) * (180F / Math.PI));
                                    proj.m_146922_(newYaw);
                                    proj.m_146926_(newPitch);
                                    proj.f_19859_ = newYaw;
                                    proj.f_19860_ = newPitch;
                                }
                            }

                            moved.m_183634_();
                            return moved;
                        }
                        return null;
                    }
                });
            }
        }
        // Players and same-level moves return the original instance.
        return entity;
    }

    // =========================================================================
    // FLUID FLOW
    // =========================================================================

    public static void handleFluidFlow(PortalEntity entrance, PortalEntity exit) {
        // Missing or m_213877_-flagged portals do nothing, and the method returns nothing, so
        // callers cannot tell whether any fluid was placed.
        if (entrance == null || exit == null || entrance.m_213877_() || exit.m_213877_()) return;
        // Both portals must be on the server side because blocks are written in the exit level.
        if (entrance.m_9236_().f_46443_ || exit.m_9236_().f_46443_) return;

        Level inLevel  = entrance.m_9236_();
        Level outLevel = exit.m_9236_();

        // Look for fluid at the portal, then at its exact position, above and below
        BlockPos inPos = entrance.m_20183_();
        // The search stops at the first non-empty fluid state. The block-position and
        // exact-position lookups can give different blocks when the portal sits near a block edge.
        FluidState fluid = inLevel.m_6425_(inPos);

        if (fluid.m_76178_()) {
            fluid = inLevel.m_6425_(BlockPos.m_274446_(entrance.m_20182_()));
        }
        if (fluid.m_76178_()) {
            fluid = inLevel.m_6425_(inPos.m_7494_());
        }
        if (fluid.m_76178_()) {
            fluid = inLevel.m_6425_(inPos.m_7495_());
        }

        // The entrance's fluid is never removed, so each call adds fluid at the exit without
        // draining the source.
        if (fluid.m_76178_() || fluid.m_76152_() == Fluids.f_76191_) return;

        Vec3 forward = getForwardVector(exit.getOrientation(), exit.m_146908_(), exit.getRotation());

        // Output position (1.1 blocks out for wall portals)
        BlockPos outPos;
        // For example, an exit at (10.5, 64, 3.5) with yaw 0 gives (10.5, 64.2, 4.6), which
        // becomes block (10, 64, 4).
        if (exit.getOrientation() == 0) {
            outPos = BlockPos.m_274561_(
                    exit.m_20185_() + forward.f_82479_ * 1.1,
                    exit.m_20186_() + 0.2,
                    exit.m_20189_() + forward.f_82481_ * 1.1
            );
        } else {
            // Horizontal exits use the block directly above an upward portal, or directly below
            // for any other orientation.
            if (exit.getOrientation() == 2) outPos = exit.m_20183_().m_7494_();
            else outPos = exit.m_20183_().m_7495_();
        }

        // Only place into air or blocks the fluid can replace
        BlockState outState = outLevel.m_8055_(outPos);
        Fluid containedFluid = fluid.m_76152_();

        // Any other block at the output position is left alone and nothing happens.
        if (outState.m_60795_() || outState.m_60722_(containedFluid)) {
            BlockState newFluidState = null;

            // Both water fluid constants produce the water block, so the output is always the
            // block's default state, whatever level the source fluid had.
            if (containedFluid == Fluids.f_76193_ || containedFluid == Fluids.f_76192_) {
                newFluidState = Blocks.f_49990_.m_49966_(); // Water
            } else if (containedFluid == Fluids.f_76195_ || containedFluid == Fluids.f_76194_) {
                newFluidState = Blocks.f_49991_.m_49966_(); // Lava
            } else {
                // Other fluids use their own default block
                newFluidState = containedFluid.m_76145_().m_76188_();
            }

            // Fluids whose default block is air are skipped. Placement uses flag 3 and schedules a
            // fluid tick after the fluid's own delay, so the placed block starts to flow.
            if (newFluidState != null && !newFluidState.m_60795_()) {
                outLevel.m_7731_(outPos, newFluidState, 3);
                outLevel.m_186469_(outPos, containedFluid, containedFluid.m_6718_(outLevel));

                // SCORCH EFFECT FOR LAVA
                if (containedFluid == Fluids.f_76195_ || containedFluid == Fluids.f_76194_) {
                    // The scorch sound plays at both portals, but only when lava was actually
                    // placed.
                    entrance.m_5496_(ModSounds.PLASMA_SCORCH.get(), 0.5f, 1.0f);
                    exit.m_5496_(ModSounds.PLASMA_SCORCH.get(), 0.5f, 1.0f);
                }
            }
        }
    }

    // =========================================================================
    // AMBIENT EFFECTS
    // =========================================================================

    public static void handleAmbientEffects(PortalEntity portal) {
    }

    // =========================================================================
    // SPATIAL HELPERS
    // =========================================================================

    public static Vec3 getPortalNormal(int orientation, float yaw) {
        // The normal always has unit length. Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0). Any
        // orientation other than 0 and 2 counts as facing down.
        if (orientation == 0) {
            float rad = (float)Math.toRadians(yaw);
            return new Vec3(-Math.sin(rad), 0, Math.cos(rad));  // normal faces +Z at yaw=0
        } else if (orientation == 2) return new Vec3(0, 1, 0);    // facing up:   +Y
        else                         return new Vec3(0, -1, 0);   // facing down: -Y
    }

    /**
     * Orientation is not used. The result is perpendicular to the wall normal for the same yaw,
     * because -sin·cos + cos·sin = 0.
     */
    public static Vec3 getPortalTangentX(int orientation, float yaw) {
        float rad = (float)Math.toRadians(yaw);
        return new Vec3(Math.cos(rad), 0, Math.sin(rad));  // purely horizontal
    }

    /**
     * Wall portals use world up. Floor and ceiling portals use the wall-normal formula, which is
     * horizontal and perpendicular to tangent X, so both horizontal axes are covered.
     */
    public static Vec3 getPortalTangentY(int orientation, float yaw) {
        if (orientation == 0) return new Vec3(0, 1, 0);
        float rad = (float)Math.toRadians(yaw);
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    /**
     * Velocity is split into the entrance's normal and two tangents, and then rebuilt on the
     * exit's matching axes. For example, with both portals as walls at yaw 0 and vIn (0,0,-0.3),
     * vIn_N is -0.3, so outSpeed is max(0.3, 0.45, 0.285) = 0.45. The output is (0,0,0.45), which
     * the lift rule turns into (0, 0.05, 0.45).
     */
    public static Vec3 transformVelocity(PortalEntity entrance, PortalEntity exit, Vec3 vIn) {
        Vec3 nIn  = getPortalNormal(entrance.getOrientation(), entrance.m_146908_());
        Vec3 txIn = getPortalTangentX(entrance.getOrientation(), entrance.m_146908_());
        Vec3 tyIn = getPortalTangentY(entrance.getOrientation(), entrance.m_146908_());

        Vec3 nOut  = getPortalNormal(exit.getOrientation(), exit.m_146908_());
        Vec3 txOut = getPortalTangentX(exit.getOrientation(), exit.m_146908_());
        Vec3 tyOut = getPortalTangentY(exit.getOrientation(), exit.m_146908_());

        double vIn_N  = vIn.m_82526_(nIn);
        double vIn_Tx = vIn.m_82526_(txIn);
        double vIn_Ty = vIn.m_82526_(tyIn);

        // Preserve momentum by finding the total speed we are carrying
        double totalSpeed = vIn.m_82553_();

        // Exit speed: at least the normal component, 95% of the total speed, or 0.45.
        double outSpeed = Math.max(Math.abs(vIn_N), Math.max(0.45, totalSpeed * 0.95));

        // Taking the magnitude drops the sign of the incoming normal component, so entering from
        // either face still leaves along the exit normal.
        double vOut_N  = outSpeed;          // always exit INTO the exit normal
        // Sideways motion keeps 75%, so sliding along the surface slows down at each pass.
        double vOut_Tx = vIn_Tx * 0.75;
        double vOut_Ty = vIn_Ty * 0.75;

        double vx = vOut_N * nOut.f_82479_ + vOut_Tx * txOut.f_82479_ + vOut_Ty * tyOut.f_82479_;
        double vy = vOut_N * nOut.f_82480_ + vOut_Tx * txOut.f_82480_ + vOut_Ty * tyOut.f_82480_;
        double vz = vOut_N * nOut.f_82481_ + vOut_Tx * txOut.f_82481_ + vOut_Ty * tyOut.f_82481_;

        // Wall exits: keep a small upward lift
        if (exit.getOrientation() == 0 && vy < 0.05) {
            // A wall exit never sends the entity downward and always gives at least 0.05 upward.
            vy = 0.05;
        }
        // Downward-facing exits: ensure a firm downward push
        else if (exit.getOrientation() == 1 && vy > -0.20) {
            // The push replaces vy rather than adding to it. For example, -0.1 becomes -0.35,
            // while -0.5 is already below -0.20 and stays.
            vy = -0.35;
        }

        return new Vec3(vx, vy, vz);
    }

    public static Vec3 getForwardVector(int orientation, float yaw, int rot) {
        // Forward is the same vector as the portal normal.
        return getPortalNormal(orientation, yaw);
    }

    // =========================================================================
    // TELEPORT HISTORY
    // =========================================================================

    public static void recordTeleportHistory(ServerLevel lvl, PortalEntity portal,
                                             double tx, double ty, double tz, String targetDim) {
        // Any missing server, portal or level skips recording without an error.
        if (portal == null || lvl == null || lvl.m_7654_() == null) return;
        int gunId = portal.getOwnerGunId();
        // An owner gun id of 0 records nothing.
        if (gunId == 0) return;
        ItemStack gun = PortalManager.findGunOnServer(lvl.m_7654_(), gunId);
        // History is written only to a gun found on the server that holds a memory card.
        if (gun.m_41619_() || !PortalGunItem.hasMemoryCard(gun)) return;

        CompoundTag entry = new CompoundTag();
        // For example, "minecraft:the_nether" becomes "the_nether" and then "The nether", giving a
        // name like "The nether [12, 64, -5]".
        String dimShort = targetDim.contains(":") ? targetDim.substring(targetDim.indexOf(":") + 1) : targetDim;
        dimShort = dimShort.substring(0, 1).toUpperCase(Locale.ROOT) + dimShort.substring(1).replace("_", " ");

        entry.m_128359_("Name", dimShort + " [" + (int)Math.round(tx) + ", " + (int)Math.round(ty) + ", " + (int)Math.round(tz) + "]");
        // Stored coordinates keep one decimal, so 12.345 becomes 12.3, while the display name uses
        // whole numbers.
        entry.m_128347_("X", Math.round(tx * 10.0) / 10.0);
        entry.m_128347_("Y", Math.round(ty * 10.0) / 10.0);
        entry.m_128347_("Z", Math.round(tz * 10.0) / 10.0);
        entry.m_128359_("Dimension", targetDim);
        PortalGunItem.addHistoryLocation(gun, entry);
    }

    // =========================================================================
    // HAZARD SHIELD
    // =========================================================================

    private static void applyHazardShieldEffects(PortalEntity portal, PortalEntity portal2, Entity entity) {
        // Either portal's shield is enough. The custom-location path passes null for the second
        // portal.
        boolean hasShield = (portal != null && portal.hasHazardShield()) ||
                (portal2 != null && portal2.hasHazardShield());
        // Non-living entities, including a null arrival from a failed cross-level move, get no
        // effects.
        if (!hasShield || !(entity instanceof LivingEntity living)) return;
        UUID uuid = living.m_20148_();
        // Presence in the map alone blocks the effects. tickServer removes the entry when its
        // count runs out.
        if (HAZARD_SHIELD_COOLDOWNS.containsKey(uuid)) return;

        // Three effects lasting 200, 120 and 160 ticks, all at amplifier 0, are added together.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0));
        living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0));

        // Seconds from the config are turned into ticks with a floor of 20. For example, 2.5
        // seconds gives 50 ticks, and 0 or a negative value gives 20.
        int cooldownTicks = (int)(Config.hazardShieldCooldownSeconds * 20.0);
        HAZARD_SHIELD_COOLDOWNS.put(uuid, Math.max(20, cooldownTicks));
    }
}
