/*
 * Runs the SpaceCruiserEntity's client side: at the end of each client tick, while the local
 * player controls a ship, it reads movement and mod keys, turns yaw, pitch and roll through a
 * damped angular velocity model chosen by the ship's state, writes the result to the entity and
 * sends it with the inputs in a C2SShipControlPacket. The same tick starts one
 * SpaceCruiserEngineSoundInstance per nearby ship UUID and spawns thruster particles for every
 * ship in range. Render events move and tilt riders to their seats, and the camera event adds ship
 * orientation and a decaying impact shake. Static angle and velocity fields carry state between
 * ticks and are reset whenever the control branch is not taken.
 */
package org.VelroTix.ricks_stuff.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.client.audio.SpaceCruiserEngineSoundInstance;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SShipControlPacket;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "ricks_stuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SpaceCruiserClientHandler {

    // Default keys: H
    public static final KeyMapping KEY_HEADLIGHTS = new KeyMapping(
            "key.ricks_stuff.ship_headlights",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.ricks_stuff"
    );

    // K
    public static final KeyMapping KEY_HOVER_LOCK = new KeyMapping(
            "key.ricks_stuff.ship_hover_lock",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.ricks_stuff"
    );

    // Z
    public static final KeyMapping KEY_ROLL_LEFT = new KeyMapping(
            "key.ricks_stuff.ship_roll_left",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.categories.ricks_stuff"
    );

    // C
    public static final KeyMapping KEY_ROLL_RIGHT = new KeyMapping(
            "key.ricks_stuff.ship_roll_right",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            "key.categories.ricks_stuff"
    );

    // O (R closes portals; neither the mod's other keys nor the game's defaults use O)
    public static final KeyMapping KEY_ENGINE = new KeyMapping(
            "key.ricks_stuff.ship_engine",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.categories.ricks_stuff"
    );

    /**
     * UUIDs of ships that already have an engine sound started, so that each ship gets one sound
     * instance rather than a new one every tick; cleared when the level or player is null and
     * pruned at the end of each tick.
     */
    private static final Set<UUID> ACTIVE_SOUND_SHIPS = new HashSet<>();

    /**
     * Copies of the inputs last sent, overwritten on every tick in which the player controls a
     * ship.
     */
    private static float lastThrottle = 0f;
    private static float lastStrafe = 0f;
    private static float lastVertical = 0f;
    private static boolean lastBoost = false;
    private static int packetCooldown = 0;

    /**
     * Client-side ship angles in degrees, seeded once per ride from the entity and then moved
     * every tick by the velocities below; these values, not the entity's, are what get sent to the
     * server.
     */
    private static float clientShipYaw = 0f;
    private static float clientShipPitch = 0f;
    private static float clientShipRoll = 0f;

    // --- COSMETIC GAME FEEL ---
    public static float impactCameraShake = 0f;

    /**
     * Keeps the larger of the current shake and the new one, capped at 4.0; for example decel 0.5
     * gives 1.75, and decel 2.0 would give 7.0 but is capped to 4.0.
     */
    public static void triggerImpactShake(float decel) {
        impactCameraShake = Math.max(impactCameraShake, Math.min(4.0f, decel * 3.5f));
    }

    /**
     * Angular velocities in degrees per tick, kept between ticks so that each branch can blend the
     * old velocity into the new one; zeroed whenever the player is not controlling a ship.
     */
    private static float clientYawVelocity = 0f;
    private static float clientPitchVelocity = 0f;
    private static boolean initializedShipAngles = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in both phases; filtering to END makes the whole body run once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Decay of the impact camera shake
        if (impactCameraShake > 0f) {
            // Geometric decay: 4.0 becomes 2.6, then 1.69 and so on, dropping under 0.05 and
            // snapping to zero after eleven ticks.
            impactCameraShake *= 0.65f;
            if (impactCameraShake < 0.05f) impactCameraShake = 0f;
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no f_91073_ or f_91074_ the tracked UUIDs are forgotten, so sounds start again for
        // ships seen after the next join.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            ACTIVE_SOUND_SHIPS.clear();
            return;
        }

        LocalPlayer player = mc.f_91074_;
        // Only the ship whose m_6688_() is this player takes this branch, so a passenger never
        // sends control packets or steers the ship.
        if (player.m_20202_() instanceof SpaceCruiserEntity ship && ship.m_6688_() == player) {
            // Each axis is -1, 0 or 1; holding both opposing keys cancels to 0. For strafe the
            // first key gives -1 and the second +1.
            float throttle = (mc.f_91066_.f_92085_.m_90857_() ? 1f : 0f) - (mc.f_91066_.f_92087_.m_90857_() ? 1f : 0f);
            float strafe = (mc.f_91066_.f_92086_.m_90857_() ? -1f : 0f) + (mc.f_91066_.f_92088_.m_90857_() ? 1f : 0f);
            float vertical = (mc.f_91066_.f_92089_.m_90857_() ? 1f : 0f) - (mc.f_91066_.f_92090_.m_90857_() ? 1f : 0f);
            boolean boost = mc.f_91066_.f_92091_.m_90857_();

            // The three toggles are read once per tick and forwarded to the server as one-shot
            // flags in the packet.
            boolean toggleHeadlights = KEY_HEADLIGHTS.m_90859_();
            boolean toggleHover = KEY_HOVER_LOCK.m_90859_();
            boolean toggleEngine = KEY_ENGINE.m_90859_();

            // Motion per tick times 72 (20 ticks per second, times 3.6 for metres per second to
            // km/h); for example 0.5 per tick is 36 km/h, so the alarm needs more than about 0.139
            // per tick.
            double speedKmH = ship.m_20184_().m_82553_() * 72.0;
            boolean shouldAlarmBeOn = speedKmH > 10.0 && (ship.isCrashing() || ship.getHealth() <= 0.0f);

            int alarmFreq = 39;
            // The alarm repeats every 39 ticks while the condition holds; adding the ship's
            // m_19879_() shifts the phase per ship.
            if (shouldAlarmBeOn && (player.f_19797_ + ship.m_19879_()) % alarmFreq == 0) {
                player.m_5496_(ModSounds.SPACE_CRUISER_ALARM.get(), 1.0f, 1.0f);
            }

            float masterYaw = player.m_146908_();
            float masterPitch = player.m_146909_();

            // Seeded only on the first controlled tick, so the entity's angles are taken once and
            // afterwards the client's own values rule.
            if (!initializedShipAngles) {
                clientShipYaw = ship.m_146908_();
                clientShipPitch = ship.m_146909_();
                clientShipRoll = ship.getRoll();
                initializedShipAngles = true;
            }

            boolean disabled = ship.isBroken() || ship.isCrashing() || ship.getHealth() <= 0.0f;

            // Clears the landed state only for a ship that is not disabled, when the up key is
            // held, when the engine is on with forward throttle, or when neither m_20096_() nor
            // m_20069_() is true. A broken ship always counts as disabled, so it never reaches
            // setLanded(false) here.
            if ((ship.isLanded() || ship.isBroken()) && !disabled && (vertical > 0.15f || (ship.isEngineOn() && throttle > 0.05f) || (!ship.m_20096_() && !ship.m_20069_()))) {
                ship.setLanded(false);
            }

            if (ship.isLanded() || ship.isBroken()) {
                // Landed or broken: pitch and roll follow the synced values, yaw is steered along the ground
                clientShipPitch = ship.m_146909_();
                clientPitchVelocity = 0f;
                clientShipRoll = ship.getRoll();

                Vec3 landedVelocity = ship.m_20184_();
                // (-sin yaw, cos yaw) is the ship's horizontal forward vector; its dot product
                // with the motion is the signed forward speed, negative when rolling backwards.
                float shipYawRad = (float) Math.toRadians(clientShipYaw);
                double fX = -Math.sin(shipYawRad);
                double fZ = Math.cos(shipYawRad);
                double dotProduct = (landedVelocity.f_82479_ * fX) + (landedVelocity.f_82481_ * fZ);
                double velocityPlanar = landedVelocity.m_165924_();

                // Yaw only turns while the ship moves on the plane (above 0.008) or throttle is
                // held; otherwise the yaw velocity is zeroed.
                if (velocityPlanar > 0.008 || Math.abs(throttle) > 0.05f) {
                    float directionMultiplier = 1.0f;
                    // When reversing, or when reverse throttle is held from near standstill
                    // (forward speed up to 0.03), the strafe input is flipped so the turn follows
                    // the direction of travel.
                    if (dotProduct < -0.01 || (throttle < -0.05f && dotProduct <= 0.03)) {
                        directionMultiplier = -1.0f;
                    }

                    float yawHandlingInput = strafe * 2.8f * directionMultiplier;
                    // The factor is planar speed divided by 0.20, bounded by 0.25 and 1.0, so slow
                    // ground movement still turns, at a reduced rate.
                    float speedContributionFactor = (float) Mth.m_14008_(velocityPlanar / 0.20, 0.25, 1.0);

                    // The gap between camera yaw and ship yaw, times 0.12 and bounded by ±2.5,
                    // also turns the ship toward where the player looks.
                    float diff = Mth.m_14177_(masterYaw - clientShipYaw);
                    float cameraAimRate = Mth.m_14036_(diff * 0.12f, -2.5f, 2.5f);

                    float targetClientYawVelocity = yawHandlingInput * speedContributionFactor + (cameraAimRate * speedContributionFactor);
                    // Low-pass blend: from rest with a target of 2.8, the velocity becomes 0.84,
                    // then 1.428, and so on toward 2.8.
                    clientYawVelocity = clientYawVelocity * 0.70f + targetClientYawVelocity * 0.30f;
                    clientShipYaw += clientYawVelocity;
                } else {
                    clientYawVelocity = 0f;
                }
            } else if (ship.isCrashing()) {
                // Crashing: the nose dives along the fall and the roll wobbles
                Vec3 v = ship.m_20184_();
                double hDist = v.m_165924_();
                // Dive angle of the motion in degrees; the 0.12 floor on horizontal speed keeps a
                // vertical fall finite. For example vy -0.5 and h 0.5 gives 45, and the result is
                // bounded to 22..68.
                float targetDownPitch = (float) Math.toDegrees(Math.atan2(-v.f_82480_, Math.max(0.12, hDist)));
                targetDownPitch = Mth.m_14036_(targetDownPitch, 22.0f, 68.0f);

                float diff = Mth.m_14177_(masterPitch - clientShipPitch);
                // Pitch velocity follows the player's pitch (0.08) and is pulled toward the dive
                // target (0.12), damped by 0.80 and bounded at ±8 degrees per tick.
                clientPitchVelocity = clientPitchVelocity * 0.80f + (diff * 0.08f + (targetDownPitch - clientShipPitch) * 0.12f);
                clientPitchVelocity = Mth.m_14036_(clientPitchVelocity, -8.0f, 8.0f);
                clientShipPitch = Mth.m_14177_(clientShipPitch + clientPitchVelocity);

                float diffYaw = Mth.m_14177_(masterYaw - clientShipYaw);
                clientYawVelocity = clientYawVelocity * 0.80f + (diffYaw * 0.08f);
                clientYawVelocity = Mth.m_14036_(clientYawVelocity, -8.0f, 8.0f);
                clientShipYaw += clientYawVelocity;

                // The wobble target is a sine of the ship's f_19797_ counter with amplitude 22 and
                // a period of about 42 ticks, approached with a blend factor of 0.06.
                float targetCrashRoll = (float) Math.sin(ship.f_19797_ * 0.15f) * 22.0f;
                clientShipRoll = Mth.m_14189_(0.06f, clientShipRoll, targetCrashRoll);
            } else {
                // Standard Spring-Damper flight yaw alignment logic
                float targetFlightYaw = masterYaw;
                float diff = Mth.m_14177_(targetFlightYaw - clientShipYaw);
                // Spring-damper step: from rest, a 30 degree gap gives velocity 6, and a 90 degree
                // gap gives 18, which is the bound.
                clientYawVelocity = clientYawVelocity * 0.72f + (diff * 0.20f);
                clientYawVelocity = Mth.m_14036_(clientYawVelocity, -18.0f, 18.0f);
                clientShipYaw += clientYawVelocity;

                float targetFlightPitch = masterPitch;
                float verticalDecoupleLimit = 85.0f;

                float diffPitch = 0f;
                // When the look pitch reaches ±85, a constant push of ±4 replaces the error term,
                // so the ship keeps pitching at a steady rate instead of settling at the camera's
                // limit.
                if (targetFlightPitch <= -verticalDecoupleLimit) {
                    diffPitch = -4.0f;
                } else if (targetFlightPitch >= verticalDecoupleLimit) {
                    diffPitch = 4.0f;
                } else {
                    diffPitch = Mth.m_14177_(targetFlightPitch - clientShipPitch);
                }

                clientPitchVelocity = clientPitchVelocity * 0.72f + (diffPitch * 0.20f);
                clientPitchVelocity = Mth.m_14036_(clientPitchVelocity, -18.0f, 18.0f);
                clientShipPitch = Mth.m_14177_(clientShipPitch + clientPitchVelocity);

                // Holding a roll key adds 5.5 degrees per tick; holding both cancels and falls
                // through to auto-banking.
                float manualRollInput = (KEY_ROLL_LEFT.m_90857_() ? -1.0f : 0.0f) + (KEY_ROLL_RIGHT.m_90857_() ? 1.0f : 0.0f);
                if (manualRollInput != 0f) {
                    clientShipRoll = Mth.m_14177_(clientShipRoll + manualRollInput * 5.5f);
                } else {
                    // Bank target is strafe times 20 plus yaw velocity times 1.3; for example
                    // strafe 1 and yaw velocity 10 gives 33. It is applied only below 65 degrees
                    // of roll, so a manual roll past that stays until rolled back.
                    float targetBankRoll = strafe * 20.0f + clientYawVelocity * 1.3f;
                    float absRoll = Math.abs(clientShipRoll);
                    float autoStabilizeCeiling = 65.0f;
                    if (absRoll < autoStabilizeCeiling) {
                        float blendStrength = 0.18f;
                        clientShipRoll = Mth.m_14189_(blendStrength, clientShipRoll, targetBankRoll);
                    }
                }
            }

            // Angles and inputs are written to the entity before the packet, so rendering and
            // particles on this client use them at once.
            ship.m_146922_(clientShipYaw);
            ship.m_146926_(clientShipPitch);
            ship.setRoll(clientShipRoll);

            ship.setThrottle(throttle);
            ship.setStrafe(strafe);
            ship.setVertical(vertical);
            ship.setBoosting(boost);

            lastThrottle = throttle;
            lastStrafe = strafe;
            lastVertical = vertical;
            lastBoost = boost;

            Vec3 deltaMov = ship.m_20184_();

            // Sent on every controlled tick, with inputs, angles, position, motion and the
            // one-shot toggle flags.
            ModMessages.sendToServer(new C2SShipControlPacket(
                    throttle, strafe, vertical, boost,
                    clientShipYaw, clientShipPitch, clientShipRoll,
                    ship.m_20185_(), ship.m_20186_(), ship.m_20189_(),
                    deltaMov.f_82479_, deltaMov.f_82480_, deltaMov.f_82481_,
                    toggleHeadlights, toggleHover, toggleEngine
            ));
        } else {
            // Clearing the flag makes the next ride seed its angles from the entity again.
            initializedShipAngles = false;
            clientYawVelocity = 0f;
            clientPitchVelocity = 0f;
        }

        // Every ship in the player's box inflated by 64 gets sound and particles, ridden or not.
        List<SpaceCruiserEntity> nearbyShips = mc.f_91073_.m_45976_(
                SpaceCruiserEntity.class,
                player.m_20191_().m_82400_(64.0)
        );

        for (SpaceCruiserEntity ship : nearbyShips) {
            UUID id = ship.m_20148_();
            // The UUID set ensures each ship has its sound instance started only once while
            // tracked.
            if (!ACTIVE_SOUND_SHIPS.contains(id)) {
                ACTIVE_SOUND_SHIPS.add(id);
                mc.m_91106_().m_120367_(new SpaceCruiserEngineSoundInstance(ship));
            }
            spawnThrusterParticles(mc, ship);
        }

        // A UUID is dropped only when no entity in m_104735_() has it and the 64-block query also
        // finds none; the second query runs only when the first fails. Each tracked UUID walks the
        // whole entity list every tick.
        ACTIVE_SOUND_SHIPS.removeIf(id -> {
            if (java.util.stream.StreamSupport.stream(mc.f_91073_.m_104735_().spliterator(), false).noneMatch(e -> e.m_20148_().equals(id))) {
                return mc.f_91073_.m_6443_(SpaceCruiserEntity.class, player.m_20191_().m_82400_(64.0), e -> e.m_20148_().equals(id)).isEmpty();
            }
            return false;
        });
    }

    /**
     * Picks exactly one of three modes: crashing, broken, or engine on; the first two return
     * early, and an engine-off ship that is neither gets nothing.
     */
    private static void spawnThrusterParticles(Minecraft mc, SpaceCruiserEntity ship) {
        Vec3 deckPos = ship.getTransformedRearDeck();
        Vec3 lThrPos = ship.getTransformedThruster(false);
        Vec3 rThrPos = ship.getTransformedThruster(true);

        if (ship.isCrashing()) {
            Vec3 velocity = ship.m_20184_();
            // Crash particles trail opposite the motion at 20%, with ±0.025 horizontal jitter and
            // a 0.05 upward bias; both thrusters share one velocity.
            double particleVx = -velocity.f_82479_ * 0.20 + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.05;
            double particleVy = -velocity.f_82480_ * 0.20 + 0.05;
            double particleVz = -velocity.f_82481_ * 0.20 + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.05;

            mc.f_91073_.m_7106_(ParticleTypes.f_123755_, lThrPos.f_82479_, lThrPos.f_82480_, lThrPos.f_82481_, particleVx, particleVy, particleVz);
            mc.f_91073_.m_7106_(ParticleTypes.f_123755_, rThrPos.f_82479_, rThrPos.f_82480_, rThrPos.f_82481_, particleVx, particleVy, particleVz);
            mc.f_91073_.m_7106_(ParticleTypes.f_123777_, deckPos.f_82479_, deckPos.f_82480_ + 0.05, deckPos.f_82481_, particleVx * 0.5, particleVy + 0.05, particleVz * 0.5);
            return;
        }

        if (ship.isBroken()) {
            // Broken ships have a 60% chance each tick to emit ParticleTypes.f_123762_ at both
            // thrusters and the deck, and an independent 15% chance of sparks.
            if (mc.f_91073_.f_46441_.m_188501_() < 0.6f) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_, lThrPos.f_82479_, lThrPos.f_82480_ + 0.1, lThrPos.f_82481_, 0, 0.03, 0);
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_, rThrPos.f_82479_, rThrPos.f_82480_ + 0.1, rThrPos.f_82481_, 0, 0.03, 0);
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_, deckPos.f_82479_, deckPos.f_82480_ + 0.05, deckPos.f_82481_, 0, 0.03, 0);
            }
            if (mc.f_91073_.f_46441_.m_188501_() < 0.15f) {
                mc.f_91073_.m_7106_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), lThrPos.f_82479_, lThrPos.f_82480_ + 0.1, lThrPos.f_82481_, 0, 0.02, 0);
                mc.f_91073_.m_7106_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), rThrPos.f_82479_, rThrPos.f_82480_ + 0.1, rThrPos.f_82481_, 0, 0.02, 0);
            }
            return;
        }

        // Engine off ends here, which also skips the low-health particles further down.
        if (!ship.isEngineOn()) return;

        // Any throttle or vertical input above 0.05, or boosting, counts as moving; hover lock
        // alone also fires the thrusters, but only off the ground.
        boolean isMoving = Math.abs(ship.getThrottle()) > 0.05f || Math.abs(ship.getVertical()) > 0.05f || ship.isBoosting();
        boolean isInAir = !ship.m_20096_();
        boolean hoverActive = isInAir && ship.isHoverLock();

        if (isMoving || hoverActive) {
            float shipYawRad = (float) Math.toRadians(ship.m_146908_());
            float shipPitchRad = (float) Math.toRadians(ship.m_146909_());

            double pushMultiplier = ship.isBoosting() ? 0.8 : 0.35;
            // Opposite of the heading, so sparks blow backward; at yaw 0 and pitch 0 this is (0,
            // 0, -0.35), or (0, 0, -0.8) when boosting.
            double pX = Math.sin(shipYawRad) * Math.cos(shipPitchRad) * pushMultiplier;
            double pY = Math.sin(shipPitchRad) * pushMultiplier;
            double pZ = -Math.cos(shipYawRad) * Math.cos(shipPitchRad) * pushMultiplier;

            // Each thruster gets its own jitter of up to ±0.06 per axis, so the two streams do not
            // move in lockstep.
            double rX = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;
            double rY = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;
            double rZ = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;

            double rX2 = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;
            double rY2 = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;
            double rZ2 = (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.12;

            mc.f_91073_.m_7106_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), lThrPos.f_82479_, lThrPos.f_82480_, lThrPos.f_82481_, pX + rX, pY + rY, pZ + rZ);
            mc.f_91073_.m_7106_(ModParticles.BLUE_DIMENSIONAL_SPARK.get(), rThrPos.f_82479_, rThrPos.f_82480_, rThrPos.f_82481_, pX + rX2, pY + rY2, pZ + rZ2);
        }

        // When in the air without hover lock and m_82556_() of the motion exceeds 0.45, both
        // thrusters leave a trail moving opposite the motion at 15%.
        if (isInAir && !ship.isHoverLock() && ship.m_20184_().m_82556_() > 0.45) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_, lThrPos.f_82479_, lThrPos.f_82480_, lThrPos.f_82481_, -ship.m_20184_().f_82479_ * 0.15, -ship.m_20184_().f_82480_ * 0.15, -ship.m_20184_().f_82481_ * 0.15);
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_, rThrPos.f_82479_, rThrPos.f_82480_, rThrPos.f_82481_, -ship.m_20184_().f_82479_ * 0.15, -ship.m_20184_().f_82480_ * 0.15, -ship.m_20184_().f_82481_ * 0.15);
        }

        // Below 40 health there is a 30% chance per tick of a particle within ±1 block
        // horizontally and 1.2 above the ship.
        if (ship.getHealth() < 40.0f && mc.f_91073_.f_46441_.m_188501_() < 0.3f) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123762_,
                    ship.m_20185_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 2.0,
                    ship.m_20186_() + 1.2,
                    ship.m_20189_() + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 2.0,
                    0.0, 0.05, 0.0
            );
        }
    }

    /**
     * For any living entity whose m_20202_() is a ship, m_85836_() is called on the pose stack and
     * then the entity is moved to its seat; onRenderLivingPost must make the matching m_85849_()
     * call under the same condition.
     */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_20202_() instanceof SpaceCruiserEntity ship) {
            PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();

            float partialTick = event.getPartialTick();
            float interpolatedYaw = Mth.m_14189_(partialTick, ship.f_19859_, ship.m_146908_());
            float interpolatedPitch = Mth.m_14189_(partialTick, ship.f_19860_, ship.m_146909_());
            float interpolatedRoll = ship.getInterpolatedRoll(partialTick);

            // Index 0 uses PILOT_SEAT; any other index, including -1 when the entity is not in the
            // list, uses PASSENGER_SEAT.
            int seatIndex = ship.m_20197_().indexOf(entity);
            Vec3 localOffset = (seatIndex == 0) ? SpaceCruiserEntity.PILOT_SEAT : SpaceCruiserEntity.PASSENGER_SEAT;
            Vec3 rotatedOffset = SpaceCruiserEntity.rotateVector(localOffset, interpolatedYaw, interpolatedPitch, interpolatedRoll);

            double exactShipX = Mth.m_14139_(partialTick, ship.f_19854_, ship.m_20185_());
            double exactShipY = Mth.m_14139_(partialTick, ship.f_19855_, ship.m_20186_());
            double exactShipZ = Mth.m_14139_(partialTick, ship.f_19856_, ship.m_20189_());

            double targetRenderX = exactShipX + rotatedOffset.f_82479_;
            double targetRenderY = exactShipY + rotatedOffset.f_82480_;
            double targetRenderZ = exactShipZ + rotatedOffset.f_82481_;

            double interpolatedMobX = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double interpolatedMobY = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double interpolatedMobZ = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());

            // The translation is the seat's target minus the entity's own interpolated position,
            // so the rider is drawn at the seat whatever position the entity has.
            poseStack.m_85837_(
                    targetRenderX - interpolatedMobX,
                    targetRenderY - interpolatedMobY,
                    targetRenderZ - interpolatedMobZ
            );

            // Rotations pivot 0.6 above the origin; the yaw rotations before and after cancel in
            // net heading, so only pitch and roll tilt the rider, about axes aligned with the
            // ship's heading.
            float radiusPivot = 0.6f;
            poseStack.m_252880_(0f, radiusPivot, 0f);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-interpolatedYaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(interpolatedPitch));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(interpolatedRoll));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(interpolatedYaw));
            poseStack.m_252880_(0f, -radiusPivot, 0f);

        }
    }

    /**
     * Same condition as onRenderLivingPre, so each m_85836_() there is matched here and the stack
     * stays balanced.
     */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (event.getEntity().m_20202_() instanceof SpaceCruiserEntity) {
            event.getPoseStack().m_85849_();
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof SpaceCruiserEntity ship) {
            float partialTick = (float) event.getPartialTick();

            float yaw = Mth.m_14189_(partialTick, ship.f_19859_, ship.m_146908_());
            float pitch = Mth.m_14189_(partialTick, ship.f_19860_, ship.m_146909_());
            float roll = ship.getInterpolatedRoll(partialTick);

            // Apply camera shake with configured intensity scaling
            float shakePitch = 0f, shakeRoll = 0f, shakeYaw = 0f;
            // Shake applies only above 0.05 and with a positive configured intensity; at shake 4.0
            // and intensity 1.0 the peaks are 1.4 degrees of pitch, 1.8 of roll and 0.8 of yaw.
            if (impactCameraShake > 0.05f && Config.cameraShakeIntensity > 0.0) {
                float shakeAmt = impactCameraShake * (float) Config.cameraShakeIntensity;
                float timeFactor = (mc.f_91074_.f_19797_ + partialTick) * 2.5f;
                shakePitch = (float) Math.sin(timeFactor * 1.4f) * shakeAmt * 0.35f;
                shakeRoll = (float) Math.cos(timeFactor * 1.8f) * shakeAmt * 0.45f;
                shakeYaw = (float) Math.sin(timeFactor * 1.0f) * shakeAmt * 0.20f;
            }

            // When m_90612_() is true the camera takes the ship's angles outright; otherwise ship
            // roll and shake are added to the angles the event already holds.
            if (mc.f_91066_.m_92176_().m_90612_()) {
                event.setYaw(yaw + shakeYaw);
                event.setPitch(pitch + shakePitch);
                event.setRoll(roll + shakeRoll);
            } else {
                event.setRoll(event.getRoll() + roll + shakeRoll);
                event.setPitch(event.getPitch() + shakePitch);
                event.setYaw(event.getYaw() + shakeYaw);
            }
        }
    }
}
