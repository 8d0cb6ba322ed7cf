/*
 * Simulates a two-seat flying vehicle entity with health, energy, inventory and a family of synced
 * flags (engine, hover lock, landed, crashing, broken, overloaded). Each tick the server runs the
 * flight and driving physics in tickFlightMovement, drains or recharges energy and crushes blocks
 * in tickBlockDestruction. The piloting client runs the same physics locally, with its own
 * collision move, so control feels immediate. updatePilotState takes the client's inputs, position
 * and velocity, and the server blends them into its own state and may apply kinetic impact damage.
 * Damage flows through the damage override into crash, break or explosion states, and repair items
 * or redstone reverse them.
 */
package org.VelroTix.ricks_stuff.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModSounds;

/**
 * An Entity rather than a living mob, so health, energy and death are kept in synced data fields
 * and handled by this class's own damage override, crash logic and explosion routine.
 */
public class SpaceCruiserEntity extends Entity {
    // ── Synced entity data ───────────────────────────────────────────────────
    private static final EntityDataAccessor<Boolean> HEADLIGHTS      =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Throttle, strafe and vertical are synced floats that updatePilotState clamps to [-1, 1].
     * tickFlightMovement resets them to zero whenever no Player is the first passenger.
     */
    private static final EntityDataAccessor<Float>   THROTTLE        =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   STRAFE          =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   VERTICAL        =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> BOOSTING        =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float>   ROLL            =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Hull health lives in synced data so clients can show smoke below half health. setHealth
     * clamps it to [0, MAX_HEALTH].
     */
    private static final EntityDataAccessor<Float>   SHIP_HEALTH     =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Energy is clamped by setEnergy to [0, MAX_ENERGY]. Boosting drains it, collisions absorb it,
     * redstone refills it, and it recharges slowly when the ship is idle.
     */
    private static final EntityDataAccessor<Float>   ENERGY          =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> HOVER_LOCK     =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Landed switches tickFlightMovement between wheel driving on terrain and free flight.
     * Touchdown and takeoff checks flip it every tick.
     */
    private static final EntityDataAccessor<Boolean> LANDED         =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> ENGINE_ON      =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Crashing is the airborne death state: the ship falls unpowered until ground contact turns it
     * into Broken or an explosion. Broken is the grounded wreck state that repairs clear.
     */
    private static final EntityDataAccessor<Boolean> CRASHING       =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> BROKEN         =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Mirrors the server-only engineOverloadTicks counter as a boolean. Clients cannot see the
     * counter itself, so they rebuild a 0-or-1 counter from this flag.
     */
    private static final EntityDataAccessor<Boolean> ENGINE_OVERLOADED =
            SynchedEntityData.m_135353_(SpaceCruiserEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Repairs cap at MAX_HEALTH, and setHealth clamps to it. A repair that reaches 20 restores a
     * broken ship.
     */
    public static final float MAX_HEALTH = 100.0f;
    public static final float MAX_ENERGY = 100.0f;
    // Top flight speed: a boosted dive levels off below it, where the high-speed air drag stops rising
    public static final double MAX_SPEED = 6.5;

    // ── Seat offsets (ship-local coords before yaw rotation) ─────────────────
    public static final Vec3 PILOT_SEAT     = new Vec3( 0.9375, 1.28,  0.075);
    /**
     * Seat index 0 in the passenger list uses PILOT_SEAT and every later rider uses
     * PASSENGER_SEAT. The offset is rotated by yaw, pitch and roll, so seats follow the tilted
     * hull.
     */
    public static final Vec3 PASSENGER_SEAT = new Vec3(-0.73125, 1.28,  0.075);

    // Light offsets (local)
    public static final Vec3 HEADLIGHT_LEFT  = new Vec3(-1.125, 1.35, 3.15);
    /**
     * Ship-local offsets use +z as the nose direction: forwardDir at yaw 0 is (0, 0, 1), so the
     * headlights sit at the front (z 3.15) and the thrusters near the rear.
     */
    public static final Vec3 HEADLIGHT_RIGHT = new Vec3( 1.6875, 1.35, 3.15);

    // Rear Thruster Engine Light positions (left and right firing portals)
    public static final Vec3 THRUSTER_RIGHT = new Vec3(3.61875, 1.575, -0.15);
    /**
     * getTransformedThruster turns these offsets into world positions, rotated by the current yaw,
     * pitch and roll.
     */
    public static final Vec3 THRUSTER_LEFT  = new Vec3(-3.8625, 1.575, -0.15);

    // Trash can top mouth positions (for smoke/damage visualization)
    public static final Vec3 TRASH_CAN_RIGHT_TOP = new Vec3( 3.12, 2.08, 0.55);
    /**
     * getTransformedTrashCanTop turns these offsets into world positions, rotated by the current
     * yaw, pitch and roll.
     */
    public static final Vec3 TRASH_CAN_LEFT_TOP  = new Vec3(-3.2, 2.08, 0.55);

    // Rear hood deck mouth position (for smoke at low health)
    public static final Vec3 REAR_HOOD_DECK     = new Vec3(0.0, 1.28,   -2.15);

    // Tire contact positions (local coords, Y=0 ground contact)
    public static final Vec3 WHEEL_FL        = new Vec3(-1.73, 0.0,  1.4);
    /**
     * The wheel spacing matches the constants in the slope maths: front z 1.4 minus rear z -1.5
     * gives the 2.9 wheelbase, and the lateral spread of about 3.5 gives the track width.
     */
    public static final Vec3 WHEEL_FR        = new Vec3( 1.76, 0.0,  1.4);
    public static final Vec3 WHEEL_RL        = new Vec3(-1.73, 0.0, -1.5);
    public static final Vec3 WHEEL_RR        = new Vec3( 1.78, 0.0, -1.5);

    // ── Inventory Handler (27 Slots) ─────────────────────────────────────────
    private final net.minecraftforge.items.ItemStackHandler inventory = 
            new net.minecraftforge.items.ItemStackHandler(27);
    /**
     * Wraps the same 27-slot handler lazily, so anything that takes it gets the slots that are
     * saved under "Inventory" and spilled when the ship explodes.
     */
    private final net.minecraftforge.common.util.LazyOptional<net.minecraftforge.items.IItemHandler> 
            inventoryOptional = net.minecraftforge.common.util.LazyOptional.of(() -> inventory);

    // ── Client-side render state ──────────────────────────────────────────────
    private float clientRoll      = 0.0f;
    /**
     * prevRoll and clientRoll form a per-tick pair: prevRoll takes the old clientRoll at the start
     * of each tick, and getInterpolatedRoll blends between them by partial tick for rendering.
     */
    private float prevRoll        = 0.0f;
    private float targetRoll      = 0.0f;

    private float inputThrottle   = 0f;
    private float inputStrafe     = 0f;
    private float inputVertical   = 0f;
    private boolean inputBoost    = false;
    
    /**
     * Set in updatePilotState as the change between the incoming yaw and the stored one. It drives
     * the lean into turns on the ground and the extra bank while strafing in the air.
     */
    private float yawVelocity     = 0.0f; // Tracks rotation velocity
    private float pitchVelocity   = 0.0f;
    /**
     * Written just before each physics pass. The client overwrites it every tick before running
     * tickFlightMovement.
     */
    private Vec3 prevVelocity = Vec3.f_82478_; // Velocity before the last physics tick
    
    /**
     * Each flame value has a previous/current pair. updateClientFlameIntensity moves the current
     * value, and the getInterpolated methods blend the pair for rendering between ticks.
     */
    private float prevFlameIntensity = 0.0f;
    private float clientFlameIntensity = 0.0f;
    private float prevBoostIntensity = 0.0f;
    private float clientBoostIntensity = 0.0f;
    private float prevReverseFlame = 0.0f;
    private float clientReverseFlame = 0.0f;

    // Interpolated steering differential for the thruster flames
    private float prevSteerDiff = 0.0f;
    private float clientSteerDiff = 0.0f;
    
    // Engine overload cooldown timer
    private int engineOverloadTicks = 0;

    // Interpolation
    private int lerpSteps;
    /**
     * Target position and rotation from the last server update. lerpSteps counts how many ticks
     * remain to reach it, and zero means no interpolation is pending.
     */
    private double lerpX, lerpY, lerpZ;
    private double lerpYRot, lerpXRot;

    // ── Constructors ──────────────────────────────────────────────────────────
    public SpaceCruiserEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19850_ = true; // blocksBuilding
    }

    /**
     * Convenience constructor for spawning at a point. The type comes from the registry holder, so
     * it can only be used after entity registration.
     */
    public SpaceCruiserEntity(Level level, double x, double y, double z) {
        this(ModEntities.SPACE_CRUISER.get(), level);
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
    }

    // ── SynchedEntityData ─────────────────────────────────────────────────────
    @Override
    protected void m_8097_() {
        // Every synced key declared above gets its starting value here: full health and energy,
        // engine, hover and boost off, zero inputs, and the ship landed.
        this.f_19804_.m_135372_(HEADLIGHTS,   false);
        this.f_19804_.m_135372_(THROTTLE,     0.0f);
        this.f_19804_.m_135372_(STRAFE,       0.0f);
        this.f_19804_.m_135372_(VERTICAL,     0.0f);
        this.f_19804_.m_135372_(BOOSTING,     false);
        this.f_19804_.m_135372_(ROLL,         0.0f);
        this.f_19804_.m_135372_(SHIP_HEALTH,  MAX_HEALTH);
        this.f_19804_.m_135372_(ENERGY,       MAX_ENERGY);
        this.f_19804_.m_135372_(HOVER_LOCK,   false);
        this.f_19804_.m_135372_(LANDED,       true); // Always spawn safely landed
        this.f_19804_.m_135372_(ENGINE_ON,    false);
        this.f_19804_.m_135372_(CRASHING,     false);
        this.f_19804_.m_135372_(BROKEN,       false);
        this.f_19804_.m_135372_(ENGINE_OVERLOADED, false);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        // Tick order: passenger protection, overload countdown, server energy bookkeeping, smoke,
        // then either client prediction/interpolation or server physics.
        super.m_8119_();
        m_183634_(); // Reset fall distance

        // Keep passengers safe from fall damage, drowning and freezing
        for (Entity p : this.m_20197_()) {
            // Runs on both sides for every passenger, so riders keep full air and no accumulated
            // fall or freeze while seated.
            p.m_183634_();
            
            if (p instanceof LivingEntity living) {
                living.m_20301_(living.m_6062_());
                living.m_146917_(0);
            }
        }

        // Tick countdown
        if (this.engineOverloadTicks > 0) {
            // On the server the counter decrements once per tick, so a block smash that sets 35
            // keeps ENGINE_OVERLOADED true for 35 ticks.
            this.engineOverloadTicks--;
        }

        // Server syncs the overload flag and handles energy drain & regeneration
        if (!this.m_9236_().f_46443_) {
            // The flag is rewritten every server tick from the counter, so clients see it clear on
            // the same tick the counter reaches zero.
            this.f_19804_.m_135381_(ENGINE_OVERLOADED, this.engineOverloadTicks > 0);

            // HANDLE DYNAMIC BOOST ENERGY DRAIN / REGENERATION:
            boolean isBoosting = this.isBoosting() && this.isEngineOn() && this.m_6688_() != null;
            // Drain needs the boost flag, the engine on and a living first passenger. If boost is
            // held at zero energy, the else branch adds 0.4 and the next boosting tick removes it
            // again.
            float currentEnergy = this.getEnergy();
            
            if (isBoosting && currentEnergy > 0.0f) {
                // Drain energy at the configured rate while boosting
                this.setEnergy(Math.max(0.0f, currentEnergy - (float) Config.spaceCruiserEnergyDrainBoost));
            } else if (currentEnergy < MAX_ENERGY && !this.isBroken() && !this.isCrashing()) {
                // Recharge when not boosting
                this.setEnergy(Math.min(MAX_ENERGY, currentEnergy + 0.4f));
            }
        } else {
            // The client's counter follows the synced overload flag
            this.engineOverloadTicks = this.isEngineOverloaded() ? 1 : 0;
        }

        // Cache interpolated values from previous passes
        this.prevRoll = this.clientRoll;

        // Emit smoke when hull health is <= 50% and the ship is not broken
        if (this.getHealth() <= 50.0f && !this.isBroken() && this.m_6084_() && this.m_9236_().f_46443_ && this.f_19796_.m_188501_() < 0.65f) {
            // Only clients spawn these particles, with a 65% chance per tick, scattered ±0.25
            // blocks horizontally around the rotated rear deck point and drifting upward at 0.05.
            Vec3 hood = this.getTransformedRearDeck();
            this.m_9236_().m_7106_(
                ParticleTypes.f_123777_,
                hood.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                hood.f_82480_ + 0.2,
                hood.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                0.0, 0.05, 0.0
            );
        }
        
        // Client side: flame effects, roll smoothing and local prediction for the pilot
        if (this.m_9236_().f_46443_) {
            // Previous values are copied before updateClientFlameIntensity moves the current ones,
            // so render interpolation always spans exactly the last tick.
            this.prevFlameIntensity = this.clientFlameIntensity;
            this.prevBoostIntensity = this.clientBoostIntensity;
            this.prevReverseFlame = this.clientReverseFlame;
            this.prevSteerDiff = this.clientSteerDiff;
            
            this.updateClientFlameIntensity();

            float target = this.getRoll();
            // clientRoll closes 25% of the gap to the synced roll each tick: toward a target of 20
            // it goes 5, 8.75, 11.56 and so on, which smooths network steps in ROLL.
            this.clientRoll = Mth.m_14189_(0.25f, this.clientRoll, target);
            
            // Only the client that is piloting predicts physics. Other clients fall through to
            // interpolation toward server updates.
            if (this.m_6109_()) {
                this.lerpSteps = 0; // Drop network interpolation while the local pilot controls the ship
                this.m_217006_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                
                // Remember velocity before the flight movement tick
                this.prevVelocity = this.m_20184_();
                
                // The client runs the same flight code as the server and then moves with collision
                // itself, because the server does not move a player-piloted ship in its own tick.
                this.tickFlightMovement();
                
                // Compute what the vehicle Motion vector looks like after tick physics run (before map block-resolution)
                Vec3 plannedMotion = this.m_20184_();
                
                // Run standard collision resolution locally
                this.m_6478_(net.minecraft.world.entity.MoverType.SELF, plannedMotion);
                
                // Compute what motion remains after map collision blocks it
                Vec3 postMoveMotion = this.m_20184_();
                
                // Velocity lost to collision is the planned vector minus what survives the move.
                // For example, planned (0, 0, 0.8) leaving (0, 0, 0.1) gives 0.7, which passes
                // both thresholds and shakes with strength 0.7.
                double clientSuddenDecel = plannedMotion.m_82546_(postMoveMotion).m_82553_();
                
                // A sudden deceleration from a collision triggers a camera shake
                if (clientSuddenDecel >= 0.25 && plannedMotion.m_82553_() >= 0.35) {
                    final float finalShake = (float) clientSuddenDecel;
                    // DistExecutor keeps the client-only handler class from being loaded on a
                    // dedicated server, where this branch is never reached anyway.
                    net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                            () -> () -> org.VelroTix.ricks_stuff.client.SpaceCruiserClientHandler.triggerImpactShake(finalShake));
                }
            } else if (this.lerpSteps > 0) {
                // Each step covers the remaining distance divided by the steps left. With 3 steps
                // and 0.9 blocks to go, the ship moves 0.3, then 0.3 of the remaining 0.6, and so
                // on, arriving on the last step.
                double dX = this.m_20185_() + (this.lerpX - this.m_20185_()) / this.lerpSteps;
                double dY = this.m_20186_() + (this.lerpY - this.m_20186_()) / this.lerpSteps;
                double dZ = this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.lerpSteps;
                float newYaw = (float) (this.m_146908_() + Mth.m_14175_(this.lerpYRot - this.m_146908_()) / this.lerpSteps);
                float newPitch = (float) (this.m_146909_() + (this.lerpXRot - this.m_146909_()) / this.lerpSteps);
                this.lerpSteps--;
                this.m_6034_(dX, dY, dZ);
                this.m_19915_(newYaw, newPitch);
            }
        } else {
            // Cache velocity before physics
            this.prevVelocity = this.m_20184_();
            
            // Standard general server physics (including player controller)
            if (this.m_6688_() instanceof Player) {
                // With a Player in control, the server updates velocity but does not move the ship
                // here. Position arrives through updatePilotState instead.
                this.tickFlightMovement();
            } else {
                this.tickFlightMovement();
                this.m_6478_(net.minecraft.world.entity.MoverType.SELF, this.m_20184_()); // Apply motion directly when there is no controller
            }
        }
    }

    /**
     * Calculates thruster and body emitter intensities locally from the synced inputs and states on the client side.
     */
    private void updateClientFlameIntensity() {
        // On clients engineOverloadTicks is only 0 or 1, copied from the synced flag, so this test
        // follows the server's overload state.
        if (this.isEngineOn() && this.engineOverloadTicks <= 0) {
            float throttle = this.getThrottle();
            float vertical = this.getVertical();
            float strafe = this.getStrafe();
            boolean boosting = this.isBoosting() && this.getEnergy() > 0.0f;
            boolean isHovering = this.isHoverLock() && !this.m_20096_();
            
            float speed = (float) this.m_20184_().m_82553_();
            // Negative vertical input counts as idle here, so descending alone does not light the
            // main flames.
            boolean isIdle = Math.abs(throttle) <= 0.03f && vertical <= 0.03f && speed < 0.06f && !isHovering;

            // Worked targets: throttle 0.5 gives 0.55 + 0.225 = 0.775 and full throttle gives 1.0.
            // Full vertical gives 0.8. Gliding at speed 1.0 gives 0.5, which caps at 0.6 once
            // speed reaches about 1.33.
            float targetBase = 0.0f;
            if (!isIdle) {
                if (isHovering) {
                    targetBase = 0.35f;
                } else if (throttle > 0.05f) {
                    // Forward throttle ignition
                    targetBase = 0.55f + Math.min(0.45f, throttle * 0.45f);
                } else if (vertical > 0.05f) {
                    // Vertical takeoff ascent helper fires
                    targetBase = 0.45f + Math.min(0.35f, vertical * 0.35f);
                } else {
                    // Glide/idle forward drift flames
                    targetBase = 0.20f + Math.min(0.40f, speed * 0.30f);
                }
            }

            // Smooth spool transition to avoid pop/snap of particles
            float spoolRate = (targetBase > this.clientFlameIntensity) ? 0.14f : 0.08f;
            this.clientFlameIntensity = Mth.m_14179_(spoolRate, this.clientFlameIntensity, targetBase);

            // Reverse afterburner flame matching
            float targetRev = (throttle < -0.05f) ? Math.min(1.0f, Math.abs(throttle) * (boosting ? 1.0f : 0.75f)) : 0.0f;
            float revSpoolRate = targetRev > this.clientReverseFlame ? 0.22f : 0.14f;
            this.clientReverseFlame = Mth.m_14179_(revSpoolRate, this.clientReverseFlame, targetRev);

            // Directional vector thrust narrowing coordinates
            float targetSteerDiff = (Math.abs(strafe) > 0.05f && !isIdle) ? (strafe * 0.45f) : 0.0f;
            this.clientSteerDiff = Mth.m_14179_(0.2f, this.clientSteerDiff, targetSteerDiff);

            // Rear boost engines ignition based on momentum and key inputs
            boolean hasBoostInput = boosting && this.isEngineOn();
            // Must be accelerating or actively throttling to light the rear boost jets
            boolean isActivelyAccelerating = throttle > 0.05f || vertical > 0.05f || (speed > 0.28f && !isIdle);
            // The boost glow target is all-or-nothing. It needs usable boost plus throttle,
            // vertical input or more than 0.28 speed while not idle.
            float targetBoost = (hasBoostInput && isActivelyAccelerating) ? 1.0f : 0.0f;
            float boostSpoolRate = targetBoost > this.clientBoostIntensity ? 0.18f : 0.12f;
            this.clientBoostIntensity = Mth.m_14179_(boostSpoolRate, this.clientBoostIntensity, targetBoost);
        } else {
            // Quick decay when engine shuts off or overloads
            this.clientFlameIntensity = Mth.m_14121_(this.clientFlameIntensity, 0.0f, 0.06f);
            this.clientBoostIntensity = Mth.m_14121_(this.clientBoostIntensity, 0.0f, 0.12f);
            this.clientReverseFlame = Mth.m_14121_(this.clientReverseFlame, 0.0f, 0.10f);
            this.clientSteerDiff = Mth.m_14121_(this.clientSteerDiff, 0.0f, 0.15f);
        }
    }

    /**
     * The controlled path runs on the server and on the piloting client. The uncontrolled path
     * returns early, so ram damage and the pilot's block crushing never apply to an empty ship.
     */
    private void tickFlightMovement() {
        Entity controller = this.m_6688_();
        // The negated pattern still binds player for the rest of the method, because this branch
        // always returns. The ram filter and damage source below rely on that binding.
        if (!(controller instanceof Player player)) {
            // Clears the synced inputs so the last pilot's throttle cannot keep acting after
            // dismount or on clients watching the ship.
            this.setThrottle(0f);
            this.setStrafe(0f);
            this.setVertical(0f);
            this.setBoosting(false);
            Vec3 motion = this.m_20184_();
            boolean inWater = this.m_20069_();
            
            if (inWater) {
                // Floating on water without a pilot
                double waterDragH = 0.82;
                double waterDragV = 0.88;
                double buoyantLift = 0.035;
                this.setRoll(Mth.m_14121_(this.getRoll(), 0.0f, 4.0f));
                this.m_146926_(Mth.m_14121_(this.m_146909_(), 0.0f, 4.0f));
                
                if (this.m_5842_()) {
                    // Fully submerged: float up to surface
                    motion = new Vec3(
                        motion.f_82479_ * waterDragH,
                        Math.min(0.18, motion.f_82480_ * waterDragV + buoyantLift),
                        motion.f_82481_ * waterDragH
                    );
                } else {
                    // Surface float
                    double wave = Math.sin((this.f_19797_ + this.m_19879_() * 7) * 0.1) * 0.005;
                    motion = new Vec3(motion.f_82479_ * waterDragH, wave, motion.f_82481_ * waterDragH);
                    // A dying ship that reaches the water surface becomes broken without the
                    // explosion check that ground impacts get.
                    if (this.isCrashing() || this.getHealth() <= 0.0f) {
                        this.setCrashing(false);
                        this.setBroken(true);
                    }
                    this.setLanded(true); // Demobilized on the water surface
                }
                this.m_20256_(motion);
            } else if (!this.m_20096_() && !(this.isLanded() && !this.isHoverLock() && this.m_20184_().f_82480_ > -0.2)) {
                if (this.isHoverLock()) {
                    // Suspended in the sky. Gently sway/bob.
                    double bob = Math.sin((this.f_19797_ + this.m_19879_() * 10) * 0.08) * 0.008;
                    // Horizontal drift keeps 88% per tick, and vertical speed is replaced by a
                    // small bob, so hover lock holds altitude even without a pilot.
                    this.m_20334_(motion.f_82479_ * 0.88, bob, motion.f_82481_ * 0.88);
                    this.setRoll(Mth.m_14121_(this.getRoll(), 0f, 3.0f));
                    this.m_146926_(Mth.m_14121_(this.m_146909_(), 0f, 2.5f));
                    this.yawVelocity *= 0.85f;
                    this.pitchVelocity *= 0.85f;
                } else {
                    // Free fall without a pilot
                    this.setLanded(false);

                    // Falling plummet gravity
                    double airDrag = 0.988;
                    double newVx = motion.f_82479_ * airDrag;
                    double newVz = motion.f_82481_ * airDrag;
                    double newVy = Math.max(-1.85, motion.f_82480_ - 0.065);
                    
                    this.m_20334_(newVx, newVy, newVz);
                    
                    // Level out the roll while falling
                    this.setRoll(Mth.m_14121_(this.getRoll(), 0.0f, 2.2f));
                    
                    // Align nose forward pointing down naturally in fall direction
                    double totalHoriz = Math.sqrt(newVx * newVx + newVz * newVz);
                    // The pitch target follows the fall angle, with at least 0.12 of horizontal
                    // speed assumed. A fall of vy -1 at 0.5 horizontal gives 63.4°, and a straight
                    // drop gives about 83°, clamped to 65.
                    float targetPitch = (float) Math.toDegrees(Math.atan2(-newVy, Math.max(0.12, totalHoriz)));
                    targetPitch = Mth.m_14036_(targetPitch, 18.0f, 65.0f); // Keep nose forward securely
                    this.m_146926_(Mth.m_14121_(this.m_146909_(), targetPitch, 2.2f));
                    
                    // Align gentle nose-turn rotation to momentum direction
                    if (totalHoriz > 0.35) {
                        // Yaw follows the drift direction only above 0.35 horizontal speed, where
                        // the heading is well defined, and blends 8% per tick.
                        float targetYaw = (float) Math.toDegrees(Math.atan2(-newVx, newVz));
                        this.m_146922_(Mth.m_14189_(0.08f, this.m_146908_(), targetYaw));
                    }

                    // With no pilot passed in, crushing only happens when the mobGriefing game
                    // rule allows it.
                    this.tickBlockDestruction(this.m_20184_(), null);
                }
            } else {
                // Collided with ground block / terrain. Check impact severity & intensity!
                double impactSpeed = -motion.f_82480_; // Vertical speed remaining after block-resolving deceleration

                // Handle crash state transition & dissolution
                if (this.isCrashing() || this.getHealth() <= 0.0f) {
                    // Check if hitting the ground results in instant explosion
                    if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
                        if (Config.spaceCruiserExplosionOnDeath && !this.isImpactCushioned()
                                && (impactSpeed >= 0.5 || this.isCrashing())) {
                            handleCatastrophicExplosion(serverLevel);
                            return;
                        }
                    }

                    this.setCrashing(false);
                    this.setBroken(true);
                }

                // Only process bounces if the fall speed is high enough to avoid jitters
                if (!this.isLanded() && impactSpeed > 0.12) {
                    if (impactSpeed >= 0.6) {
                        // TRUE CRASH: High-speed plummet onto the ground.
                        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
                            if (Config.spaceCruiserExplosionOnDeath && !this.isImpactCushioned()) {
                                handleCatastrophicExplosion(serverLevel);
                                return;
                            }

                            // High-intensity crash noise and particles
                            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SPACE_CRUISER_CRASH.get(), SoundSource.NEUTRAL, 1.2f, 1.0f);
                            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.75f, 1.2f);
                            serverLevel.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 24, 2.0, 0.5, 2.0, 0.06);
                            serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 3, 1.0, 0.5, 1.0, 0.0);
                        }
                        // Bounce after the impact
                        this.m_20334_(motion.f_82479_ * 0.45, impactSpeed * 0.25, motion.f_82481_ * 0.45);
                        this.setRoll(Mth.m_14121_(this.getRoll(), 0f, 20.0f));
                        this.m_146926_(Mth.m_14121_(this.m_146909_(), 0f, 20.0f));
                    } else if (impactSpeed >= 0.25) {
                        // HARD HIT (Bump): bounces up slightly and takes damage.
                        if (!this.m_9236_().f_46443_) {
                            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SPACE_CRUISER_BUMP.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
                            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 16, 1.5, 0.2, 1.5, 0.05);
                            }
                            // Small slam damage
                            float crashDamage = (float) (impactSpeed * 30.0);
                            this.m_6469_(this.m_269291_().m_268989_(), crashDamage);
                        }
                        // Shock dampening with a small bounce
                        this.m_20334_(motion.f_82479_ * 0.6, impactSpeed * 0.18, motion.f_82481_ * 0.6);
                        this.setRoll(Mth.m_14121_(this.getRoll(), 0f, 15.0f));
                        this.m_146926_(Mth.m_14121_(this.m_146909_(), 0f, 15.0f));
                    } else {
                        // GENTLE TOUCHDOWN: Gently settles down onto the wheels smoothly!
                        if (!this.m_9236_().f_46443_) {
                            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SPACE_CRUISER_LAND.get(), SoundSource.NEUTRAL, 0.9f, 1.0f);
                        }
                        this.setLanded(true);
                        // Vertical speed is zeroed and horizontal speed keeps 75%, so touchdown
                        // does not bounce.
                        this.m_20256_(motion.m_82542_(0.75, 0.0, 0.75));
                        this.m_146926_(0.0f);
                        this.f_19860_ = 0.0f;
                        this.setRoll(0f);
                    }
                } else {
                    // Settled gently on the ground wheels
                    this.setLanded(true);
                    // Ground friction keeps 70% per tick and snaps tiny drift below 0.005 to zero.
                    // The constant -0.05 keeps the ship pressed onto the terrain.
                    double mx = motion.f_82479_ * 0.7;
                    double mz = motion.f_82481_ * 0.7;
                    if (Math.abs(mx) < 0.005) mx = 0.0;
                    if (Math.abs(mz) < 0.005) mz = 0.0;
                    this.m_20334_(mx, -0.05, mz);
                    
                    // Rotate Pitch and Roll to follow the underlying floor angles
                    Vec3 wPosFL = this.m_20182_().m_82549_(rotateVector(WHEEL_FL, this.m_146908_(), 0.0f, 0.0f));
                    Vec3 wPosFR = this.m_20182_().m_82549_(rotateVector(WHEEL_FR, this.m_146908_(), 0.0f, 0.0f));
                    Vec3 wPosRL = this.m_20182_().m_82549_(rotateVector(WHEEL_RL, this.m_146908_(), 0.0f, 0.0f));
                    Vec3 wPosRR = this.m_20182_().m_82549_(rotateVector(WHEEL_RR, this.m_146908_(), 0.0f, 0.0f));
                    
                    double hFL = getGroundHeightAt(this.m_9236_(), wPosFL.f_82479_, this.m_20186_(), wPosFL.f_82481_);
                    double hFR = getGroundHeightAt(this.m_9236_(), wPosFR.f_82479_, this.m_20186_(), wPosFR.f_82481_);
                    double hRL = getGroundHeightAt(this.m_9236_(), wPosRL.f_82479_, this.m_20186_(), wPosRL.f_82481_);
                    double hRR = getGroundHeightAt(this.m_9236_(), wPosRR.f_82479_, this.m_20186_(), wPosRR.f_82481_);
                    
                    double hFront = (hFL + hFR) * 0.5;
                    double hRear = (hRL + hRR) * 0.5;
                    double hLeft = (hFL + hRL) * 0.5;
                    double hRight = (hFR + hRR) * 0.5;
                    
                    // Wheelbase 2.9, track width 3.5
                    float targetPitch = (float) Math.toDegrees(-Math.atan2(hFront - hRear, 2.9));
                    float targetRoll = (float) Math.toDegrees(Math.atan2(hRight - hLeft, 3.5));
                    
                    targetPitch = Mth.m_14036_(targetPitch, -35.0f, 35.0f);
                    targetRoll = Mth.m_14036_(targetRoll, -35.0f, 35.0f);
                    
                    // Only adjust when the difference is noticeable
                    if (Math.abs(targetPitch - this.m_146909_()) > 0.4f) {
                        this.m_146926_(Mth.m_14121_(this.m_146909_(), targetPitch, 2.5f));
                    }
                    if (Math.abs(targetRoll - this.getRoll()) > 0.4f) {
                        this.setRoll(Mth.m_14121_(this.getRoll(), targetRoll, 2.5f));
                    }
                }
            }
            // The uncontrolled path ends here, so nothing below runs without a Player at the
            // controls.
            return;
        }

        // Sync input states from networking or packets
        float t  = this.f_19804_.m_135370_(THROTTLE);
        float st = this.f_19804_.m_135370_(STRAFE);
        float v  = this.f_19804_.m_135370_(VERTICAL);
        boolean boost = this.f_19804_.m_135370_(BOOSTING);
        
        boolean inWater = this.m_20069_() || this.m_5842_();
        boolean inLava = this.m_20077_();
        boolean isCriticallyDamaged = this.isCrashing() || this.isBroken() || this.getHealth() <= 0.0f;
        // Effective engine state: off whenever the ship is crashing, broken, at zero health or
        // overloaded, even if ENGINE_ON is still set.
        boolean engineOn = !isCriticallyDamaged && this.isEngineOn() && this.engineOverloadTicks <= 0;
        
        if (!this.isLanded() && !this.isBroken()) {
            // Touchdown on ground or water when not climbing
            if ((this.m_20096_() || inWater) && v <= 0.05f && this.m_20184_().f_82480_ <= 0.08) {
                // A crashing ship touching down on the server explodes if configured and
                // uncushioned. Otherwise it becomes a wreck, stops its engine and hover lock, and
                // hurts each living passenger for 12 plus timed effects.
                if (this.isCrashing() && !this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
                    if (Config.spaceCruiserExplosionOnDeath && !this.isImpactCushioned()) {
                        handleCatastrophicExplosion(serverLevel);
                        return;
                    }
                    this.setCrashing(false);
                    this.setBroken(true);
                    this.setLanded(true);
                    this.setEngineOn(false);
                    this.setHoverLock(false);
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.SPACE_CRUISER_CRASH.get(), SoundSource.NEUTRAL, 1.5f, 0.9f);
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.8f, 1.1f);
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11668_, SoundSource.NEUTRAL, 1.0f, 0.6f);
                    serverLevel.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            32, 2.0, 0.8, 2.0, 0.06);
                    serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            4, 1.5, 0.5, 1.5, 0.0);
                    for (Entity passenger : this.m_20197_()) {
                        if (passenger instanceof LivingEntity living) {
                            living.m_6469_(this.m_269291_().m_269264_(), 12.0f);
                            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                            living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
                        }
                    }
                }
                this.setLanded(true);
            }
        } else {
            // Guard: if landed and pilot throws up thruster or nudges nose up, take off!
            boolean takeoffCommand = !isCriticallyDamaged && (v > 0.15f || (engineOn && t > 0.1f) || Math.toRadians(this.m_146909_()) < -0.08);
            boolean leftGround = !this.m_20096_() && !inWater;
            if (takeoffCommand || (leftGround && !this.isBroken())) {
                this.setLanded(false);
                // Guarantees at least 0.45 upward speed on a powered lift-off, so the ship clears
                // the ground before the airborne physics take over.
                if (v > 0.15f && engineOn) {
                    this.m_20334_(this.m_20184_().f_82479_, Math.max(this.m_20184_().f_82480_, 0.45), this.m_20184_().f_82481_);
                }
            }
        }
        
        float energy = this.getEnergy();
        
        // Take lava damage on the server
        if (inLava && !this.m_9236_().f_46443_) {
            // Two damage every 10 ticks, which is 4 per second at 20 ticks per second, so a full
            // hull lasts about 25 seconds in lava.
            if (this.f_19797_ % 10 == 0) {
                this.m_6469_(this.m_269291_().m_269233_(), 2.0f);
            }
        }

        // Convert angles
        float yawRad = (float) Math.toRadians(this.m_146908_());
        float pitchRad = (float) Math.toRadians(this.m_146909_());

        Vec3 curMotion = this.m_20184_();
        // Ground driving: the hull is tilted from the four wheel heights, then speed is split into
        // forward and lateral parts, each handled separately.
        if (this.isLanded()) {
            // Update Pitch and Roll dynamically onto wheels while driving on terrain / slopes
            Vec3 wPosFL = this.m_20182_().m_82549_(rotateVector(WHEEL_FL, this.m_146908_(), 0.0f, 0.0f));
            Vec3 wPosFR = this.m_20182_().m_82549_(rotateVector(WHEEL_FR, this.m_146908_(), 0.0f, 0.0f));
            Vec3 wPosRL = this.m_20182_().m_82549_(rotateVector(WHEEL_RL, this.m_146908_(), 0.0f, 0.0f));
            Vec3 wPosRR = this.m_20182_().m_82549_(rotateVector(WHEEL_RR, this.m_146908_(), 0.0f, 0.0f));
            
            double hFL = getGroundHeightAt(this.m_9236_(), wPosFL.f_82479_, this.m_20186_(), wPosFL.f_82481_);
            double hFR = getGroundHeightAt(this.m_9236_(), wPosFR.f_82479_, this.m_20186_(), wPosFR.f_82481_);
            double hRL = getGroundHeightAt(this.m_9236_(), wPosRL.f_82479_, this.m_20186_(), wPosRL.f_82481_);
            double hRR = getGroundHeightAt(this.m_9236_(), wPosRR.f_82479_, this.m_20186_(), wPosRR.f_82481_);
            
            double hFront = (hFL + hFR) * 0.5;
            double hRear = (hRL + hRR) * 0.5;
            double hLeft = (hFL + hRL) * 0.5;
            double hRight = (hFR + hRR) * 0.5;
            
            double wheelbase = 2.9;
            double trackWidth = 3.5;
            
            // Smooth interpolation of Pitch and Roll
            float targetPitch = (float) Math.toDegrees(-Math.atan2(hFront - hRear, wheelbase));
            float targetRoll = (float) Math.toDegrees(Math.atan2(hRight - hLeft, trackWidth));
            
            // Horizontal speed times 72 converts blocks per tick to km/h (×20 ticks ×3.6). Lean
            // into turns reaches full strength at 20 km/h, about 0.28 blocks per tick.
            float speedKmh = (float) (curMotion.m_165924_() * 72.0);
            
            // Lean into turns based on yaw velocity and speed
            float turnRoll = -this.yawVelocity * 0.45f * Math.min(1.0f, speedKmh / 20.0f);
            targetRoll += turnRoll;
            
            //Add simulated suspension pitch tilt under heavy throttle/braking while grounded
            if (t > 0.1f) {
                // Full throttle lifts the nose by 1.5°, and full braking dips it by 2.5°, before
                // the clamp.
                targetPitch -= t * 1.5f; // acceleration slight nose up squat
            } else if (t < -0.1f) {
                targetPitch += Math.abs(t) * 2.5f; // dynamic deceleration nose-down dive
            }
            
            // Clamp the targets
            targetPitch = Mth.m_14036_(targetPitch, -35.0f, 35.0f);
            targetRoll = Mth.m_14036_(targetRoll, -35.0f, 35.0f);
            
            // Suspension travel interpolation
            float suspensionSpeed = 0.32f;
            // Pitch and roll close 32% of the gap to their targets each tick, acting like
            // suspension travel.
            this.m_146926_(Mth.m_14189_(suspensionSpeed, this.m_146909_(), targetPitch));
            this.setRoll(Mth.m_14189_(suspensionSpeed, this.getRoll(), targetRoll));
            
            // Smooth Step-Over logic for vertical pitch when on terrain!
            double maxWheelHeight = Math.max(Math.max(hFL, hFR), Math.max(hRL, hRR));
            double stepDelta = maxWheelHeight - this.m_20186_();
            double vMot = -0.08; // Default downward scheme to stable ground
            
            if (stepDelta > 0.06 && stepDelta <= 1.15 && Math.abs(t) > 0.05f) {
                vMot = Math.min(0.32, stepDelta * 0.42 + 0.05);
                
                if (this.m_9236_().f_46443_ && stepDelta > 0.25 && this.f_19797_ % 4 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0.0, 0.02, 0.0);
                }
            }
            
            // Local coordinate vectors
            double fwUnitX = -Math.sin(yawRad);
            double fwUnitZ =  Math.cos(yawRad);
            double rightUnitX = -Math.cos(yawRad);
            double rightUnitZ = -Math.sin(yawRad);
            
            // Dot products split velocity into its forward and lateral parts along the hull axes.
            double vFw  = curMotion.f_82479_ * fwUnitX + curMotion.f_82481_ * fwUnitZ;
            double vLat = curMotion.f_82479_ * rightUnitX + curMotion.f_82481_ * rightUnitZ;
            
            // Proportional driving: Realistic acceleration, stable low friction!
            double maxFwSpeed  = (engineOn && boost && energy > 0f) ? 0.95 : (engineOn ? 0.55 : 0.0);
            double maxRevSpeed = engineOn ? 0.25 : 0.0;
            
            if (engineOn && t > 0.05f) {
                // Acceleration falls as speed rises, with a floor of 12%. At full throttle without
                // boost it is 0.024 from rest, and 0.024 × (1 − 0.3 / 0.55 × 0.7) ≈ 0.0148 at 0.3.
                double accel = (boost && energy > 0f ? 0.045 : 0.024) * t * Math.max(0.12, 1.0 - (vFw / maxFwSpeed) * 0.7);
                vFw = Math.min(maxFwSpeed, vFw + accel);
            } else if (engineOn && t < -0.05f) {
                // Reverse input first brakes by 0.038 × |t| per tick. Only below 0.03 forward
                // speed does it start reversing, with the same kind of fade toward 0.25.
                if (vFw > 0.03) {
                    vFw = Math.max(0.0, vFw - 0.038 * Math.abs(t));
                } else {
                    double revAccel = 0.018 * Math.abs(t) * Math.max(0.15, 1.0 - (Math.abs(vFw) / maxRevSpeed) * 0.7);
                    vFw = Math.max(-maxRevSpeed, vFw - revAccel);
                }
            } else {
                // Coasting keeps 96.8% per tick with the engine on and 92% with it off, and snaps
                // to zero below 0.008.
                vFw *= engineOn ? 0.968 : 0.92;
                if (Math.abs(vFw) < 0.008) {
                    vFw = 0.0;
                }
            }
            
            // Lateral slip prevention
            vLat *= 0.65;
            if (Math.abs(vLat) < 0.005) {
                vLat = 0.0;
            }
            
            double newMotionX = fwUnitX * vFw + rightUnitX * vLat;
            double newMotionZ = fwUnitZ * vFw + rightUnitZ * vLat;
            
            // Apply vMot so the ship also steps up slopes when reversing
            this.m_20334_(newMotionX, vMot, newMotionZ);
        } else {
            // Apply user config scaler parameter to multiply speeds!
            double speedMult = Config.spaceCruiserMaxSpeedMultiplier;
            float maxMobilityForward = (float) ((engineOn ? (boost && energy > 0f ? 2.25f : 1.15f) : 0.0f) * speedMult);
            float maxMobilityVertical = (float) ((engineOn ? (boost && energy > 0f ? 1.35f : 0.75f) : 0.0f) * speedMult);

            // Steering: target velocity direction follows facing pitch and yaw!
            Vec3 forwardDir = new Vec3(
                -Math.sin(yawRad) * Math.cos(pitchRad),
                -Math.sin(pitchRad),
                Math.cos(yawRad) * Math.cos(pitchRad)
            );
            Vec3 rightDir = new Vec3(
                -Math.cos(yawRad),
                0,
                -Math.sin(yawRad)
            );

            double curSpeed = curMotion.m_82553_();
            Vec3 newMotion;

            // Lava keeps only 65% of horizontal speed, pulls down by 0.05, and limits sinking to
            // 0.35 per tick. Thrust is weakened to 35% forward and 25% sideways.
            if (inLava) {
                // Thick lava drag
                double thickDrag = 0.65;
                double buoyant = -0.05; // Lava sinks!
                
                newMotion = new Vec3(
                    curMotion.f_82479_ * thickDrag + (engineOn ? forwardDir.f_82479_ * t * maxMobilityForward * 0.35 + rightDir.f_82479_ * st * maxMobilityForward * 0.25 : 0),
                    Math.max(-0.35, curMotion.f_82480_ * 0.7 + buoyant + (engineOn ? forwardDir.f_82480_ * t * maxMobilityForward * 0.35 + v * maxMobilityVertical * 0.35 : 0)),
                    curMotion.f_82481_ * thickDrag + (engineOn ? forwardDir.f_82481_ * t * maxMobilityForward * 0.35 + rightDir.f_82481_ * st * maxMobilityForward * 0.25 : 0)
                );
            } else if (inWater) {
                // Swimming dynamics with a capped horizontal speed
                double waterDrag = 0.8;
                double maxWaterSpeed = (boost && energy > 0f ? 0.45 : 0.28) * speedMult;
                double waterAccel = (boost && energy > 0f ? 0.045 : 0.022) * speedMult;
                double buoyantLift = this.m_5842_() ? 0.06 : 0.015;
                double driveX = 0.0;
                double driveY = 0.0;
                double driveZ = 0.0;

                if (engineOn) {
                    if (t > 0.05f) {
                        driveX += forwardDir.f_82479_ * t * waterAccel;
                        driveY += forwardDir.f_82480_ * t * waterAccel;
                        driveZ += forwardDir.f_82481_ * t * waterAccel;
                    } else if (t < -0.05f) {
                        driveX += forwardDir.f_82479_ * t * waterAccel * 0.6;
                        driveY += forwardDir.f_82480_ * t * waterAccel * 0.6;
                        driveZ += forwardDir.f_82481_ * t * waterAccel * 0.6;
                    }
                    if (Math.abs(st) > 0.05f) {
                        driveX += rightDir.f_82479_ * st * waterAccel * 0.7;
                        driveZ += rightDir.f_82481_ * st * waterAccel * 0.7;
                    }
                    if (Math.abs(v) > 0.05f) {
                        driveY += v * waterAccel * 1.1;
                    }
                }

                double nextVx = curMotion.f_82479_ * waterDrag + driveX;
                double nextVz = curMotion.f_82481_ * waterDrag + driveZ;
                double horizSpeed = Math.sqrt(nextVx * nextVx + nextVz * nextVz);
                // Scaling both components keeps the heading while limiting horizontal speed to the
                // cap.
                if (horizSpeed > maxWaterSpeed) {
                    double scale = maxWaterSpeed / horizSpeed;
                    nextVx *= scale;
                    nextVz *= scale;
                }

                double nextVy;
                if (!this.m_5842_() && !engineOn && v <= 0.0f) {
                    // Idle on the surface: gentle bobbing
                    double wave = Math.sin((this.f_19797_ + this.m_19879_() * 7) * 0.1) * 0.005;
                    nextVy = wave;
                } else {
                    // Vertical speed is clamped to [-0.4, 0.22]. Submerged ships get 0.06 of lift
                    // per tick, ships at the surface 0.015.
                    nextVy = Math.max(-0.4, Math.min(0.22, curMotion.f_82480_ * 0.8 + buoyantLift + driveY));
                }

                newMotion = new Vec3(nextVx, nextVy, nextVz);
                this.setRoll(Mth.m_14121_(this.getRoll(), 0.0f, 3.0f));
                this.m_146926_(Mth.m_14121_(this.m_146909_(), 0.0f, 3.0f));
            } else if (engineOn && t < -0.05f) {
                // Air braking with reverse thrust
                double brakePower = Math.abs(t);
                double brakeDrag = Math.max(0.72, 0.9 - brakePower * 0.18);
                Vec3 revThrust = forwardDir.m_82490_(t * (boost ? 0.35 : 0.18));
                Vec3 vertThrust = new Vec3(0.0, v * maxMobilityVertical * 0.6, 0.0);
                Vec3 strafeThrust = rightDir.m_82490_(st * (boost ? 0.45 : 0.25));
                newMotion = curMotion.m_82490_(brakeDrag).m_82549_(revThrust).m_82549_(vertThrust).m_82549_(strafeThrust);
            } else if (engineOn && isHoverLock() && Math.abs(t) <= 0.05f && Math.abs(v) <= 0.05f) {
                // Hover Lock active and no movement inputs: Lerp current motion slowly towards 0 for a smooth stop!
                newMotion = new Vec3(
                    Mth.m_14139_(0.16, curMotion.f_82479_, rightDir.f_82479_ * st * 0.25),
                    Mth.m_14139_(0.16, curMotion.f_82480_, 0.0),
                    Mth.m_14139_(0.16, curMotion.f_82481_, rightDir.f_82481_ * st * 0.25)
                );
            } else if (isCriticallyDamaged) {
                // Damaged or destroyed: unpowered heavy free fall
                double airDrag = 0.988;
                
                // Heavy gravity free-fall downward force
                double fallG = 0.065; // Heavy plummet
                double terminalFall = -2.45; // Max heavy descent speed
                double newVy = Math.max(terminalFall, curMotion.f_82480_ - fallG);
                
                // Slight horizontal momentum decay
                double newVx = curMotion.f_82479_ * airDrag;
                double newVz = curMotion.f_82481_ * airDrag;
                
                // Gravity plummet adjusts allowed strafing slightly
                if (Math.abs(st) > 0.05f) {
                    newVx += rightDir.f_82479_ * st * 0.015;
                    newVz += rightDir.f_82481_ * st * 0.015;
                }
                
                // Math.atan2 maps vertical descent to pitch! 
                double totalHoriz = Math.sqrt(newVx * newVx + newVz * newVz);
                // The pitch clamp keeps the nose between 22° and 68° down, so the wreck always
                // looks like a dive.
                float targetDivePitch = (float) Math.toDegrees(Math.atan2(-newVy, Math.max(0.12, totalHoriz)));
                
                // Keep pitch within a heavy falling pitch range (between 22° and 68°)
                targetDivePitch = Mth.m_14036_(targetDivePitch, 22.0f, 68.0f);
                
                this.m_146926_(Mth.m_14121_(this.m_146909_(), targetDivePitch, 2.2f));
                
                // Nose-down pitch pushes the ship forward horizontally
                if (pitchRad > 0.05) {
                    newVx += forwardDir.f_82479_ * Math.sin(pitchRad) * 0.045;
                    newVz += forwardDir.f_82481_ * Math.sin(pitchRad) * 0.045;
                }
                
                // Slow swaying roll while falling
                this.setRoll(Mth.m_14121_(this.getRoll(), (float)Math.sin(this.f_19797_ * 0.15) * 22.0f, 1.5f));
                
                newMotion = new Vec3(newVx, newVy, newVz);
            } else {
                // Advanced Arcade flight kinematics!
                if (curSpeed > 0.04) {
                    // Current direction unit vector
                    Vec3 motionDir = curMotion.m_82490_(1.0 / curSpeed);
                    
                    // Compute steering forward vector (blend forward alignment with strafe side adjustments)
                    Vec3 steerTarget = forwardDir;
                    if (engineOn && Math.abs(st) > 0.05f) {
                        steerTarget = steerTarget.m_82549_(rightDir.m_82490_(st * 0.35)).m_82541_();
                    }
                    
                    // Smoothly rotate the actual trajectory towards steering target!
                    // Active drive controls lets the nose pull up much tighter toward target alignment
                    double steerRate = engineOn && t > 0.05f ? 0.22 : 0.14; 
                    motionDir = motionDir.m_165921_(steerTarget, steerRate).m_82541_();
                    
                    curMotion = motionDir.m_82490_(curSpeed);
                }

                // 1. Gravity relaxation & camera pitch orientation!
                if (pitchRad > 0.05) {
                    // Arcade dive acceleration! If tilting forward, thrusters slide down pushing you faster forward
                    double diveAcc = Math.sin(pitchRad) * (boost ? 0.095 : 0.075);
                    curMotion = curMotion.m_82549_(forwardDir.m_82490_(diveAcc));
                } else if (pitchRad < -0.08) {
                    // Arcade climb deceleration! If climbing up, gravity & atmosphere drag up forward velocity
                    double climbDecel = Math.sin(-pitchRad) * 0.04;
                    curMotion = curMotion.m_82520_(0, -climbDecel, 0);
                } else {
                    // Slight sink when thrusters/engine are idle
                    if (!engineOn || (Math.abs(t) <= 0.05f && v <= 0.05f)) {
                        curMotion = curMotion.m_82520_(0, -0.035, 0);
                    }
                }

                // 2. Forward thrust
                if (engineOn && t > 0.05f) {
                    // Torque falls linearly with speed ratio to a 30% floor. At half of 1.15 the
                    // ratio is 0.5, giving 0.042 × 0.7 = 0.0294 at full throttle, and the floor is
                    // reached at a ratio of about 1.17.
                    double maxLevelSpeed = (boost && energy > 0f ? 2.25 : 1.15) * speedMult;
                    double baseAccel     = (boost && energy > 0f ? 0.075 : 0.042) * speedMult;
                    // Torque drops as you approach max speed to create a smooth, non-linear acceleration curve
                    double speedRatio    = curMotion.m_82553_() / Math.max(0.1, maxLevelSpeed);
                    double torqueCurve   = Math.max(0.30, 1.0 - speedRatio * 0.60);
                    double forwardAccel  = baseAccel * t * torqueCurve;
                    
                    // Accelerate forward straight along the nose's orientation!
                    curMotion = curMotion.m_82549_(forwardDir.m_82490_(forwardAccel));
                }

                // 3. Vertical thrust (strict world-up constraint!)
                if (engineOn && Math.abs(v) > 0.05f) {
                    // Lift always acts on the world y axis, whatever the pitch, so the ship can
                    // rise while nose-level.
                    double vAccel = (boost && energy > 0f ? 0.07 : 0.042) * v;
                    curMotion = curMotion.m_82520_(0, vAccel, 0);
                }

                // 4. Strafing thrust
                if (engineOn && Math.abs(st) > 0.05f) {
                    double sAccel = (boost && energy > 0f ? 0.055 : 0.032) * st;
                    curMotion = curMotion.m_82549_(rightDir.m_82490_(sAccel));
                }

                // Light air friction
                double airDrag = 0.992;
                double updatedSpeed = curMotion.m_82553_();
                if (updatedSpeed > 2.0) {
                    // At extreme high speeds, atmospheric friction is increased slightly
                    double highSpeedFactor = Math.max(0.93, 1.0 - (updatedSpeed - 2.0) * 0.015);
                    airDrag *= highSpeedFactor;
                }
                curMotion = curMotion.m_82490_(airDrag);
                newMotion = curMotion;
            }

            this.m_20256_(newMotion);

            // Bank the ship while strafing
            if (Math.abs(this.getRoll()) < 65.0f && st != 0.0f) {
                float bankRoll = st * 20.0f + this.yawVelocity * 1.3f;
                this.setRoll(Mth.m_14121_(this.getRoll(), bankRoll, 3.5f));
            }
        }

        // Contact effects are decided on the server only, so clients never deal ram damage or
        // break blocks.
        if (!this.m_9236_().f_46443_) {
        // Ram damage against nearby entities
        double speedSq = this.m_20184_().m_82556_();
        // Ramming needs a speed above √0.3 ≈ 0.55. Damage is 12 per unit of speed times the config
        // multiplier, so speed 1.0 deals 12 to each target found this tick.
        if (speedSq > 0.3) {
            AABB ramBox = this.m_20191_().m_82400_(0.5);
            List<LivingEntity> targets = this.m_9236_().m_6443_(
                LivingEntity.class, 
                ramBox, 
                e -> e != player && !this.m_20363_(e)
            );
            for (LivingEntity target : targets) {
                float ramDamage = (float) (Math.sqrt(speedSq) * 12.0 * Config.spaceCruiserRamDamageMultiplier);
                target.m_6469_(this.m_269291_().m_269333_(player), ramDamage);
            }
        }

        // Tick continuous block crushing
        this.tickBlockDestruction(this.m_20184_(), player);
        }
    }

    /**
     * Shared by block crushing, which always breaks matches up to 16 per tick, and by the cushion
     * test, which does not count matches as solid.
     */
    private static boolean isFragileBlock(net.minecraft.world.level.block.state.BlockState state) {
        return state.m_204336_(net.minecraft.tags.BlockTags.f_13035_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13041_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13073_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13104_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13076_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13050_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_260523_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13028_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50185_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50033_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50685_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50130_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50036_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50196_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50035_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50360_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50034_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50359_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50037_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50038_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50575_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50576_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50191_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152475_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152548_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152540_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152545_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152546_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_152547_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_220856_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_);
    }

    /**
     * Server-only crushing. It needs at least 0.35 speed, the config switch, and either the
     * mobGriefing rule or a Player pilot.
     */
    private void tickBlockDestruction(Vec3 curMotion, @Nullable Player pilot) {
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        double speed = curMotion.m_82553_();
        if (speed < 0.35) return; // Only smash if driving/crashing fast enough

        if (!Config.spaceCruiserBlockBreaking) return;

        // Allowed when mobGriefing is on or a player pilot is driving.
        boolean canGrief = serverLevel.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_) || pilot != null;
        if (!canGrief) {
            return; // Skip when there is no pilot and mobGriefing is disabled
        }

        // Solid block breaking policy: boosting at high velocity with at least 15 energy breaks solid blocks.
        boolean canBreakSolid = this.isBoosting() && speed >= 1.30 && this.getEnergy() >= 15.0f
                && this.engineOverloadTicks <= 0 && Config.spaceCruiserBreakSolidBlocks;

        float maxAllowedHardness = canBreakSolid ? (float) Config.spaceCruiserMaxBlockHardness : 1.0f;

        // Elongated lookahead sweep box based on current speed
        Vec3 stepVec = curMotion.m_82490_(1.15);
        AABB sweptBox;

        // A crashing ship uses a fixed 3.6 × 2.4 × 3.6 box around its position rather than its own
        // hitbox.
        if (this.isCrashing()) {
            // Plunging: check the nose of the ship for impact
            AABB noseBox = new AABB(
                    this.m_20185_() - 1.8, this.m_20186_() - 0.2, this.m_20189_() - 1.8,
                    this.m_20185_() + 1.8, this.m_20186_() + 2.2, this.m_20189_() + 1.8
            );
            sweptBox = noseBox.m_82367_(noseBox.m_82383_(stepVec));
        } else {
            // Normal driving: check current bounding box + swept velocity box
            AABB currentBox = this.m_20191_().m_82400_(0.1);
            sweptBox = currentBox.m_82367_(currentBox.m_82383_(stepVec));
        }

        // Bounds are floored to block coordinates and the loops include the maximum, so a box edge
        // lying inside a block still scans that block.
        int minX = Mth.m_14107_(sweptBox.f_82288_);
        int minY = Mth.m_14107_(sweptBox.f_82289_);
        int minZ = Mth.m_14107_(sweptBox.f_82290_);
        int maxX = Mth.m_14107_(sweptBox.f_82291_);
        int maxY = Mth.m_14107_(sweptBox.f_82292_);
        int maxZ = Mth.m_14107_(sweptBox.f_82293_);
        
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        int fragileBroken = 0;
        int solidBroken = 0;
        // Per-tick caps. Blocks are visited by rising x, then y, then z, so the lowest coordinates
        // are broken first when a cap is hit.
        int MAX_FRAGILE_PER_TICK = 16;
        int MAX_SOLID_PER_TICK = 4;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = serverLevel.m_8055_(pos);

                    // Skip air and liquids
                    if (state.m_60795_() || state.m_278721_()) continue;

                    // Skip unbreakable and excluded blocks
                    float hardness = state.m_60800_(serverLevel, pos);
                    // Negative hardness marks unbreakable blocks. These are skipped together with
                    // the excluded tag and block list.
                    if (hardness < 0 || state.m_204336_(net.minecraft.tags.BlockTags.f_13070_)
                            || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50080_)
                            || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50723_)
                            || state.m_60713_(net.minecraft.world.level.block.Blocks.f_220863_)
                            || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50724_)) {
                        continue;
                    }

                    boolean isFragile = isFragileBlock(state);
                    
                    if (isFragile) {
                        if (fragileBroken >= MAX_FRAGILE_PER_TICK) continue;
                        fragileBroken++;
                        // Both block kinds are removed with false and the pilot, which is null for
                        // an empty ship.
                        serverLevel.m_46953_(pos, false, pilot);
                    } else if (canBreakSolid && hardness <= maxAllowedHardness) {
                        if (solidBroken >= MAX_SOLID_PER_TICK) continue;
                        solidBroken++;
                        serverLevel.m_46953_(pos, false, pilot);
                    }
                }
            }
        }

        int totalBroken = fragileBroken + solidBroken;
        if (totalBroken > 0) {
            if (solidBroken > 0) {
                // STRUCTURAL COLLAPSE IMPACT: Rebounding penalties, energy depletion, damage and smokes.
                // Sharp deceleration after breaking solid blocks
                double dragFactor = Math.max(0.10, 0.25 - (solidBroken * 0.05));
                this.m_20256_(curMotion.m_82490_(dragFactor));

                // Drain energy supply drastically based on blocks struck
                float energyCost = 25.0f + solidBroken * 8.0f;
                float currentEnergy = this.getEnergy();
                this.setEnergy(Math.max(0.0f, currentEnergy - energyCost));

                // Short engine cooldown
                this.engineOverloadTicks = 35; // ~1.7 seconds

                // Deal hull damage from collision impact
                float rawDamage = 16.0f + solidBroken * 6.0f;
                
                // Energy shields absorb part of the impact damage if there's power
                if (currentEnergy > 0.0f) {
                    float absorbed = Math.min(currentEnergy, rawDamage * 1.5f);
                    rawDamage -= (absorbed * 0.6f);
                }
                
                if (rawDamage > 0) {
                    this.m_6469_(this.m_269291_().m_269515_(), rawDamage);
                }

                // Loud crash sound combo
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                        ModSounds.SPACE_CRUISER_CRASH.get(), SoundSource.NEUTRAL, 1.3f, 1.0f);
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                        SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.8f, 1.2f);

                // Visual impact pops and smoke plumes
                serverLevel.m_8767_(ParticleTypes.f_123813_, 
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), Math.min(solidBroken, 4), 1.5, 0.5, 1.5, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123777_, 
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), solidBroken * 4, 1.2, 0.5, 1.2, 0.06);
            } else {
                // SOFT BREAKING: cut through foliage/plants with a light speed penalty.
                double dragFactor = Math.max(0.85, 1.0 - (fragileBroken * 0.015));
                this.m_20256_(curMotion.m_82490_(dragFactor));

                // Plowing crunch sound
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                        SoundEvents.f_11988_, SoundSource.NEUTRAL, 0.8f, 1.1f);
            }
        }
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    @Override
    public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) {
        // Without sneaking, the player boards the ship (pilot seat first, then one passenger)
        if (!player.m_6144_()) {
            // Boarding happens on the server while fewer than two ride. The first rider becomes
            // index 0 in the passenger list and so the pilot.
            if (!this.m_9236_().f_46443_ && this.m_20197_().size() < 2) {
                player.m_20329_(this);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            return net.minecraft.world.InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        ItemStack held = player.m_21120_(hand);

        // REPAIR INTERACTION: Consume Iron Ingots (+20 HP) or Iron Blocks (+100 HP)
        if (held.m_150930_(Items.f_42416_) || held.m_150930_(Items.f_41913_)) {
            float healAmount = held.m_150930_(Items.f_41913_) ? 100.0f : 20.0f;
            float health = this.getHealth();
            
            // Only allow repair if broken or hurt
            if (health < MAX_HEALTH || this.isBroken()) {
                float newHealth = Math.min(MAX_HEALTH, health + healAmount);
                this.setHealth(newHealth);
                
                // One item is consumed unless the player's f_35937_ ability flag is set.
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                
                // Play repair sound
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                        SoundEvents.f_11671_, SoundSource.PLAYERS, 
                        0.8f, 1.2f);

                // Restore a broken ship once it has at least 20 health
                if (this.isBroken() && newHealth >= 20.0f) {
                    this.setBroken(false);
                    this.setCrashing(false);
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                            ModSounds.SPACE_CRUISER_STARTUP.get(), 
                            SoundSource.NEUTRAL, 1.0f, 1.0f);
                }
                
                return net.minecraft.world.InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
        }

        // ENERGY CHARGING INTERACTION: Consume Redstone Dust (+25% Energy)
        if (held.m_150930_(Items.f_42451_) && this.getEnergy() < MAX_ENERGY) {
            this.setEnergy(Math.min(MAX_ENERGY, this.getEnergy() + 25.0f));
            
            // Instantly reset overheating overload state!
            this.engineOverloadTicks = 0;
            
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            
            // Play energy-charging sound
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    ModSounds.SPACE_CRUISER_LOW_ENERGY.get(), 
                    SoundSource.PLAYERS, 0.8f, 1.4f);

            return net.minecraft.world.InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        // Sneaking with any other item falls through to PASS.
        return net.minecraft.world.InteractionResult.PASS;
    }

    /**
     * Stores the server position update as an interpolation target instead of snapping, unless it is a teleport or far away.
     * Ignored while the local pilot controls the ship.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        // Skipped while the local pilot controls the ship, because the client already simulates
        // it. Updates more than 8 blocks away (64 squared) snap instead of interpolating.
        if (!this.m_6109_()) {
            double distSq = this.m_20275_(x, y, z);
            if (teleport || distSq > 64.0) {
                this.m_6034_(x, y, z);
                this.m_19915_(yaw, pitch);
                this.lerpSteps = 0;
            } else {
                this.lerpX = x;
                this.lerpY = y;
                this.lerpZ = z;
                this.lerpYRot = yaw;
                this.lerpXRot = pitch;
                this.lerpSteps = steps;
            }
        }
    }

    @Override
    public boolean m_6109_() {
        // Prediction and input handling apply only when the first passenger is a Player for which
        // m_7578_ holds.
        return this.m_6688_() instanceof Player player && player.m_7578_();
    }

    @Nullable
    public LivingEntity m_6688_() {
        List<Entity> passengers = this.m_20197_();
        return (!passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living) ? living : null;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Caps riders at two, matching the two seat offsets.
        return this.m_20197_().size() < 2;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // No fall damage for the spaceship!
        return false;
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
        if (!this.m_20363_(passenger)) return;
        int seatIndex = this.m_20197_().indexOf(passenger);
        Vec3 localSeat = (seatIndex == 0) ? PILOT_SEAT : PASSENGER_SEAT;
        
        // Orient local coordinates to the 3D ship orientation!
        Vec3 worldOffset = rotateVector(localSeat, this.m_146908_(), this.m_146909_(), this.getRoll());
        
        // Place the passenger at the rotated seat position
        callback.m_20372_(passenger, this.m_20185_() + worldOffset.f_82479_, this.m_20186_() + worldOffset.f_82480_, this.m_20189_() + worldOffset.f_82481_);
        
        if (passenger instanceof LivingEntity living) {
            // Align the passenger's body with the ship's yaw
            living.f_20883_ = this.m_146908_();
        }
    }

    // ── Math Helper: 3D Quaternion rotation for seats ──────────────────────────
    /**
     * Rotates a ship-local vector by yaw, pitch and roll into world orientation.
     */
    public static Vec3 rotateVector(Vec3 vec, float yawDeg, float pitchDeg, float rollDeg) {
        org.joml.Vector3f v = new org.joml.Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_);
        org.joml.Quaternionf q = new org.joml.Quaternionf();
        q.rotateY((float) Math.toRadians(-yawDeg));
        q.rotateX((float) Math.toRadians(pitchDeg));
        q.rotateZ((float) Math.toRadians(rollDeg));
        v = q.transform(v);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Computes floor heights using block collision shapes instead of raw block grid coordinates,
     * so wheels follow stairs, slabs, carpets and other partial blocks.
     */
    public double getGroundHeightAt(Level level, double x, double baseEntityY, double z) {
        // Scans block layers from y + 1.2 down to y − 1.2 at the wheel's column. The first
        // collision top at or below y + 1.15 wins. For a ship at y 64 over a bottom slab at 64, it
        // returns 64.5.
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        double bestHeight = baseEntityY - 1.0;
        
        int minBlockY = Mth.m_14107_(baseEntityY - 1.2);
        int maxBlockY = Mth.m_14107_(baseEntityY + 1.2);
        
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        double relX = x - bx;
        double relZ = z - bz;
        
        for (int by = maxBlockY; by >= minBlockY; by--) {
            pos.m_122178_(bx, by, bz);
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
            
            if (state.m_60795_()) continue;
            
            // Calculate the exact collision geometry shapes of the current block grid position
            net.minecraft.world.phys.shapes.VoxelShape shape = state.m_60742_(level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82750_(this));
            if (shape.m_83281_()) continue;
            
            // Get the highest vertical boundary collider of the shape at our relative X/Z wheel offset!
            double localMaxY = shape.m_83290_(net.minecraft.core.Direction.Axis.Y, relX, relZ);
            // Non-finite heights are skipped so they cannot reach the slope maths, where they
            // would produce NaN angles.
            if (Double.isInfinite(localMaxY) || Double.isNaN(localMaxY)) continue;
            
            double worldY = by + localMaxY;
            // If it's below the body but not too far above, we have found our terrain floor!
            if (worldY <= baseEntityY + 1.15) {
                return worldY;
            }
        }
        // With nothing found, one block below the ship is assumed, which tilts the hull toward
        // that wheel over a gap.
        return bestHeight;
    }

    // ── Pilot inputs (called from C2S packet) ────────────────────────────────
    public void updatePilotState(float throttle, float strafe, float vertical,
                                  boolean boosting, float yaw, float pitch, float roll,
                                  double x, double y, double z, double vx, double vy, double vz) {
        // Must run before the new yaw and pitch are stored, since each velocity is the change from
        // the previous orientation.
        this.yawVelocity = Mth.m_14177_(yaw - this.m_146908_());
        this.pitchVelocity = pitch - this.m_146909_();
        
        // Inputs stay within the keys' range
        throttle = Mth.m_14036_(throttle, -1.0f, 1.0f);
        strafe = Mth.m_14036_(strafe, -1.0f, 1.0f);
        vertical = Mth.m_14036_(vertical, -1.0f, 1.0f);
        this.setThrottle(throttle);
        this.setStrafe(strafe);
        this.setVertical(vertical);
        this.setBoosting(boosting);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.setRoll(roll);
        
        // Server merges the client-reported position and velocity to correct drift
        if (!this.m_9236_().f_46443_) {
            Vec3 incomingMotion = new Vec3(vx, vy, vz);
            double prevSpeed = this.m_20184_().m_82553_();
            double incomingSpeed = incomingMotion.m_82553_();
            // An incoming speed of 8 is scaled to 6.5 with its direction kept, so a report cannot
            // exceed MAX_SPEED.
            if (incomingSpeed > MAX_SPEED) {
                // No faster than the ship can fly
                incomingMotion = incomingMotion.m_82490_(MAX_SPEED / incomingSpeed);
                incomingSpeed = MAX_SPEED;
            }
            // Deceleration compares the server's last speed with the client's reported one. Going
            // from 1.0 to 0.3 gives 0.7.
            double suddenDecel = Math.max(0.0, prevSpeed - incomingSpeed);

            // Snap when far off, otherwise blend halfway; a position farther than the ship's own motion
            // and 10 blocks more can carry it is not taken
            double distSq = this.m_20275_(x, y, z);
            // At a previous speed of 1.0 the limit is 11 blocks (121 squared). Between 4 and 11
            // blocks the position snaps, and within 4 it moves halfway each update.
            if (distSq > (10.0 + prevSpeed) * (10.0 + prevSpeed)) {
                // The server keeps its own position
            } else if (distSq > 16.0) {
                this.m_6034_(x, y, z);
            } else {
                this.m_6034_(
                    Mth.m_14139_(0.5, this.m_20185_(), x),
                    Mth.m_14139_(0.5, this.m_20186_(), y),
                    Mth.m_14139_(0.5, this.m_20189_(), z)
                );
            }
            // Velocity is taken from the client even when the position was refused.
            this.m_20256_(incomingMotion);

            // Detect Server-Side kinetic impulses
            if (suddenDecel >= 0.30 && prevSpeed >= 0.40) {
                this.handleKineticImpact(suddenDecel, incomingMotion);
            }
        }
    }

    // Variant without position and velocity: keeps the current ones
    public void updatePilotInputs(float throttle, float strafe, float vertical, boolean boosting, float yaw, float pitch, float roll) {
        // Passing the current position and velocity back in means the distance is zero, so they
        // are blended with themselves and no sudden deceleration is detected.
        updatePilotState(throttle, strafe, vertical, boosting, yaw, pitch, roll,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                this.m_20184_().f_82479_, this.m_20184_().f_82480_, this.m_20184_().f_82481_);
    }

    // ── Headlights ────────────────────────────────────────────────────────────
    public void setHeadlightsOn(boolean on) {
        this.f_19804_.m_135381_(HEADLIGHTS, on);
    }

    public void toggleHeadlights() {
        // The sound pitch follows the old state: 1.1 when switching on and 0.9 when switching off.
        boolean current = this.f_19804_.m_135370_(HEADLIGHTS);
        this.f_19804_.m_135381_(HEADLIGHTS, !current);
        // Play dynamic switch sound based on target state (on vs off)
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                ModSounds.SPACE_CRUISER_SWITCH.get(), 
                SoundSource.PLAYERS, 1.0f, current ? 0.9f : 1.1f);
    }

    public boolean isHeadlightsOn() {
        return this.f_19804_.m_135370_(HEADLIGHTS);
    }

    // ── Getters / Setters for synced data ─────────────────────────────────────
    public float getThrottle() { return this.f_19804_.m_135370_(THROTTLE); }
    public void setThrottle(float v) { this.f_19804_.m_135381_(THROTTLE, v); }

    public float getStrafe() { return this.f_19804_.m_135370_(STRAFE); }
    public void setStrafe(float v) { this.f_19804_.m_135381_(STRAFE, v); }

    public float getVertical() { return this.f_19804_.m_135370_(VERTICAL); }
    public void setVertical(float v) { this.f_19804_.m_135381_(VERTICAL, v); }

    public boolean isBoosting() { return this.f_19804_.m_135370_(BOOSTING); }
    public void setBoosting(boolean v) { this.f_19804_.m_135381_(BOOSTING, v); }

    public float getYawVelocity() { return this.yawVelocity; }
    public float getPitchVelocity() { return this.pitchVelocity; }

    public float getRoll() { return this.f_19804_.m_135370_(ROLL); }
    /**
     * partialTicks blends last tick's value with this tick's. Only the client updates these pairs,
     * so on the server they stay at zero.
     */
    public float getInterpolatedRoll(float partialTicks) { 
        return Mth.m_14189_(partialTicks, this.prevRoll, this.clientRoll); 
    }
    public float getInterpolatedFlameIntensity(float partialTicks) {
        return Mth.m_14179_(partialTicks, this.prevFlameIntensity, this.clientFlameIntensity);
    }
    public float getInterpolatedReverseFlame(float partialTicks) {
        return Mth.m_14179_(partialTicks, this.prevReverseFlame, this.clientReverseFlame);
    }
    public float getInterpolatedSteerDiff(float partialTicks) {
        return Mth.m_14179_(partialTicks, this.prevSteerDiff, this.clientSteerDiff);
    }
    public float getInterpolatedBoostIntensity(float partialTicks) {
        return Mth.m_14179_(partialTicks, this.prevBoostIntensity, this.clientBoostIntensity);
    }
    public void setRoll(float v) { this.f_19804_.m_135381_(ROLL, v); }

    public float getHealth() { return this.f_19804_.m_135370_(SHIP_HEALTH); }
    /**
     * The clamp makes any negative damage result read as 0 and caps any heal at 100.
     */
    public void setHealth(float v) { this.f_19804_.m_135381_(SHIP_HEALTH, Mth.m_14036_(v, 0.0f, MAX_HEALTH)); }

    public float getEnergy() { return this.f_19804_.m_135370_(ENERGY); }
    public void setEnergy(float v) { this.f_19804_.m_135381_(ENERGY, Mth.m_14036_(v, 0.0f, MAX_ENERGY)); }

    public boolean isHoverLock() { return this.f_19804_.m_135370_(HOVER_LOCK); }
    /**
     * Refuses to turn on for a broken, crashing or dead ship, but turning off always works. The
     * sound plays only when the value actually changes.
     */
    public void setHoverLock(boolean v) {
        if (v && (this.isBroken() || this.isCrashing() || this.getHealth() <= 0.0f)) return;
        boolean prev = isHoverLock();
        this.f_19804_.m_135381_(HOVER_LOCK, v);
        if (prev != v) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    ModSounds.SPACE_CRUISER_HOVER.get(), 
                    SoundSource.NEUTRAL, 0.9f, v ? 1.1f : 0.85f);
        }
    }

    public boolean isLanded() { return this.f_19804_.m_135370_(LANDED); }
    public void setLanded(boolean v) { this.f_19804_.m_135381_(LANDED, v); }

    public boolean isEngineOn() { return this.f_19804_.m_135370_(ENGINE_ON); }
    /**
     * Turning on a disabled ship writes false instead, so a stale true cannot survive.
     */
    public void setEngineOn(boolean v) { 
        if (v && (this.isBroken() || this.isCrashing() || this.getHealth() <= 0.0f)) {
            this.f_19804_.m_135381_(ENGINE_ON, false);
            return;
        }
        this.f_19804_.m_135381_(ENGINE_ON, v); 
    }
    /**
     * On a disabled ship the toggle forces the engine off instead of flipping it.
     */
    public void toggleEngine() {
        if (!this.isBroken() && !this.isCrashing() && !(this.getHealth() <= 0.0f)) {
            this.setEngineOn(!this.isEngineOn());
        } else {
            this.f_19804_.m_135381_(ENGINE_ON, false);
        }
    }

    public boolean isEngineOverloaded() { return this.f_19804_.m_135370_(ENGINE_OVERLOADED); }

    public boolean isCrashing() { return this.f_19804_.m_135370_(CRASHING); }
    public void setCrashing(boolean v) { this.f_19804_.m_135381_(CRASHING, v); }

    public boolean isBroken() { return this.f_19804_.m_135370_(BROKEN); }
    public void setBroken(boolean v) { this.f_19804_.m_135381_(BROKEN, v); }

    /**
     * The hull's yaw, pitch and roll are applied, so effect points stay attached to the model in
     * any attitude.
     */
    public Vec3 getTransformedThruster(boolean right) {
        Vec3 local = right ? THRUSTER_RIGHT : THRUSTER_LEFT;
        Vec3 rotated = rotateVector(local, this.m_146908_(), this.m_146909_(), this.getRoll());
        return this.m_20182_().m_82549_(rotated);
    }

    public Vec3 getTransformedTrashCanTop(boolean right) {
        Vec3 local = right ? TRASH_CAN_RIGHT_TOP : TRASH_CAN_LEFT_TOP;
        Vec3 rotated = rotateVector(local, this.m_146908_(), this.m_146909_(), this.getRoll());
        return this.m_20182_().m_82549_(rotated);
    }

    public Vec3 getTransformedRearDeck() {
        Vec3 rotated = rotateVector(REAR_HOOD_DECK, this.m_146908_(), this.m_146909_(), this.getRoll());
        return this.m_20182_().m_82549_(rotated);
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (this.m_6673_(source)) return false;
        
        // Config: creative pilot protection
        if (Config.spaceCruiserInvulnerableCreative && this.m_6688_() instanceof Player player && player.m_7500_()) {
            return false;
        }

        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            float newHealth = Math.max(0.0f, this.getHealth() - amount);
            this.setHealth(newHealth);
            
            // Play damage sound
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    ModSounds.SPACE_CRUISER_HURT.get(), 
                    SoundSource.NEUTRAL, 1.0f, 1.0f);

            // At zero health: explosion-type damage or a single hit of 80 or more explodes the
            // ship if configured. Otherwise an airborne ship starts crashing and a grounded one
            // becomes a wreck.
            if (newHealth <= 0.0f) {
                this.setEngineOn(false);
                this.setHoverLock(false);

                // Explosion damage or a single blow of 80 or more destroys the ship outright
                boolean isHeavyExplosive = source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268565_) ||
                                           source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268448_) ||
                                           amount >= 80.0f;

                if (isHeavyExplosive && Config.spaceCruiserExplosionOnDeath &&
                        this.m_9236_() instanceof ServerLevel serverLevel) {
                    handleCatastrophicExplosion(serverLevel);
                    return true;
                }

                // In the air it starts crashing; when parked it just breaks.
                if (!this.m_20096_() && !this.isLanded()) {
                    this.setCrashing(true);
                    this.setBroken(false);
                    this.setLanded(false);
                } else {
                    this.setCrashing(false);
                    this.setBroken(true);
                    this.setLanded(true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Called from updatePilotState with the speed lost between server and client. It turns that
     * loss into hull damage, energy drain, overload and passenger effects.
     */
    public void handleKineticImpact(double impactDeltaV, Vec3 residualMotion) {
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        if (impactDeltaV < 0.25) return; // minor terrain jitters and shallow contact smoothing

        // Skip creative protection
        if (Config.spaceCruiserInvulnerableCreative && this.m_6688_() instanceof Player player && player.m_7500_()) {
            return;
        }

        // Non-linear (quadratic) impact damage curve
        float rawDamage = (float) (Math.pow(impactDeltaV - 0.20, 2.0) * 120.0 * Config.spaceCruiserRamDamageMultiplier);
        
        if (isImpactCushioned()) {
            rawDamage *= 0.25f; // Quarter damage on water or leaves
        }

        // ENERGY SHIELDS & OVERLOAD: energy soaks part of the kinetic impact damage
        float currentEnergy = this.getEnergy();
        float absorbedDamage = 0.0f;
        // With 100 energy and 30 raw damage: absorbMax = 37.5, so 26.25 is absorbed, 3.75 remains,
        // energy falls to 62.5, and overload lasts at least 15 + 14 = 29 ticks.
        if (currentEnergy > 0.0f && rawDamage > 0.0f) {
            float absorbMax = Math.min(currentEnergy, rawDamage * 1.25f);
            absorbedDamage = absorbMax * 0.70f; // 70% absorption factor
            float energySpent = absorbMax; // 1 damage point per 1 charge battery point!
            
            this.setEnergy(Math.max(0.0f, currentEnergy - energySpent));
            
            // Subtract absorbed damage from final health depletion!
            rawDamage = Math.max(0.0f, rawDamage - absorbedDamage);
            
            // Temporarily overload the thrusters
            this.engineOverloadTicks = Math.max(this.engineOverloadTicks, (int) (15.0 + impactDeltaV * 20.0));
        }

        // Server-side impact sound & smoke, heard and seen by all nearby players
        if (impactDeltaV >= 0.70) {
            // Heavy impact sound combo
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    ModSounds.SPACE_CRUISER_CRASH.get(), SoundSource.NEUTRAL, 1.4f, 0.9f);
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.8f, 1.1f);
            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    3, 1.2, 0.5, 1.2, 0.0);
        } else {
            // Low impact bump
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 
                    ModSounds.SPACE_CRUISER_BUMP.get(), SoundSource.NEUTRAL, 1.1f, 1.0f);
            // Slight dust tracking
            serverLevel.m_8767_(ParticleTypes.f_123759_,
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                    12, 1.2, 0.3, 1.2, 0.05);
        }

        // Damage and effects for passengers on hard impacts
        if (impactDeltaV >= 0.45) {
            // A drop of 0.7 hurts each passenger for (0.7 − 0.45) × 22 = 5.5. Effects apply only
            // to living riders.
            float passengerDamage = (float) ((impactDeltaV - 0.45) * 22.0);
            for (Entity passenger : this.m_20197_()) {
                if (passengerDamage > 0.0f) {
                    passenger.m_6469_(this.m_269291_().m_269264_(), passengerDamage);
                }

                if (passenger instanceof LivingEntity living) {
                    // 4 seconds of slowness
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                    // 3 seconds of nausea
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
                }
            }
        }

        // Commit damage deduction, triggering death & exploding if health crosses zero
        if (rawDamage > 0) {
            // This goes through this class's damage override, which may already explode the ship.
            // If so, the removed check in handleCatastrophicExplosion stops a second blast below.
            this.m_6469_(this.m_269291_().m_269515_(), rawDamage);
        }

        // A stronger threshold than the override's: an uncushioned death explodes at a drop of 0.8
        // or more, or while crashing. Otherwise the ship is left as a grounded wreck.
        if (this.getHealth() <= 0.0f) {
            // Explode on a hard uncushioned impact, otherwise break in place
            if (Config.spaceCruiserExplosionOnDeath && !this.isImpactCushioned() && (impactDeltaV >= 0.80 || this.isCrashing())) {
                this.handleCatastrophicExplosion(serverLevel);
            } else {
                this.setCrashing(false);
                this.setBroken(true);
                this.setLanded(true);
                this.setEngineOn(false);
                this.setHoverLock(false);
            }
        }
    }

    /**
     * Cushioned means liquid anywhere in the hitbox grown by 0.6, or leaf-tag blocks with no solid
     * ones. Fragile non-leaf blocks count neither way, and ground under leaves counts as solid.
     */
    public boolean isImpactCushioned() {
        if (this.m_20069_() || this.m_5842_()) return true; // water cushions
        
        AABB box = this.m_20191_().m_82400_(0.6);
        net.minecraft.core.BlockPos min = net.minecraft.core.BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        net.minecraft.core.BlockPos max = net.minecraft.core.BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        int leafCount = 0;
        int waterCount = 0;
        int solidCount = 0;

        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = this.m_9236_().m_8055_(pos);
                    if (!state.m_60795_()) {
                        if (state.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) {
                            leafCount++;
                        } else if (state.m_278721_() || state.m_60713_(net.minecraft.world.level.block.Blocks.f_49990_)) {
                            waterCount++;
                        } else if (!isFragileBlock(state)) {
                            solidCount++;
                        }
                    }
                }
            }
        }
        
        if (waterCount > 0) return true; // Liquid cushion
        if (leafCount > 0 && solidCount == 0) return true; // Soft leaf bush landing cushion!
        return false;
    }

    /**
     * Also rechecks cushioning itself, so every caller gets a wreck instead of a blast when water
     * or leaves soften the landing.
     */
    public void handleCatastrophicExplosion(ServerLevel serverLevel) {
        if (this.m_213877_()) return;

        if (this.isImpactCushioned()) {
            // Cushioned impact: the ship only breaks instead of exploding
            this.setCrashing(false);
            this.setBroken(true);
            this.setLanded(true);
            this.setEngineOn(false);
            this.setHoverLock(false);
            
            // Splash in water, dry impact otherwise
            if (this.m_20069_()) {
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11917_, SoundSource.NEUTRAL, 1.5f, 0.8f);
                serverLevel.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 40, 2.0, 0.5, 2.0, 0.2);
            } else {
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11988_, SoundSource.NEUTRAL, 1.4f, 0.9f);
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SPACE_CRUISER_BUMP.get(), SoundSource.NEUTRAL, 1.2f, 1.0f);
                serverLevel.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 16, 1.5, 0.5, 1.5, 0.05);
            }
            return;
        }

        double ex = this.m_20185_();
        double ey = this.m_20186_() + 0.5;
        double ez = this.m_20189_();

        // Eject passengers before destroying the ship
        List<Entity> passengers = new java.util.ArrayList<>(this.m_20197_());
        this.m_20153_(); // Dismount all passengers

        for (Entity passenger : passengers) {
            if (passenger instanceof LivingEntity living) {
                // 15 damage backlash
                living.m_6469_(this.m_269291_().m_269264_(), 15.0f);
                // Slowness and nausea for 5 seconds
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1));
                
                // Knock them high up into the air and slide them horizontally
                living.m_20334_((this.f_19796_.m_188500_() - 0.5) * 0.8, 0.5 + this.f_19796_.m_188500_() * 0.4, (this.f_19796_.m_188500_() - 0.5) * 0.8);
            }
        }

        // Respect Minecraft's mobGriefing rule (checking the gamerule to determine block destruction)
        boolean canGrief = serverLevel.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_);
        
        // Explosion (strength 3.8F, breaks blocks only if mobGriefing is true)
        serverLevel.m_254849_(this, ex, ey, ez, 3.8F, canGrief ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        serverLevel.m_6263_(null, ex, ey, ez, SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.5f, 0.7f); // Huge explosive blast
        serverLevel.m_6263_(null, ex, ey, ez, ModSounds.SPACE_CRUISER_CRASH.get(), SoundSource.NEUTRAL, 1.8f, 0.8f); // Sharp metal tear
        
        // Spawn the magenta explosion cloud particle at center
        serverLevel.m_8767_(org.VelroTix.ricks_stuff.init.ModParticles.MAGENTA_EXPLOSION_CLOUD.get(), ex, ey, ez, 1, 0.0, 0.0, 0.0, 0.0);
        
        // Spawn the giant green growing plasma shockwave dome
        serverLevel.m_8767_(org.VelroTix.ricks_stuff.init.ModParticles.GREEN_PLASMA_SHOCKWAVE.get(), ex, ey, ez, 1, 0.0, 0.0, 0.0, 0.0);
        
        // Drop salvage: Iron Ingots (3-6), Redstone Dust (2-5), Battery (1), and all inventory items!
        int ironCount = 3 + this.f_19796_.m_188503_(4);
        Containers.m_18992_(serverLevel, ex, ey, ez, new ItemStack(Items.f_42416_, ironCount));
        
        int redstoneCount = 2 + this.f_19796_.m_188503_(4);
        Containers.m_18992_(serverLevel, ex, ey, ez, new ItemStack(Items.f_42451_, redstoneCount));
        
        // Guaranteed 1 Microverse Battery
        Containers.m_18992_(serverLevel, ex, ey, ez, new ItemStack(org.VelroTix.ricks_stuff.init.ModItems.MICROVERSE_BATTERY.get(), 1));
        
        // Spill inventory slots on the ground
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(serverLevel, ex, ey, ez, stack);
            }
        }

        this.m_146870_(); // Remove the entity
    }

    // ── Weapon & Impact Traits ───────────────────────────────────────────────
    @Override
    public boolean m_6087_() { return !this.m_213877_(); }

    @Override
    public boolean m_5829_() { return this.m_6084_(); }

    @Override
    public boolean m_7337_(Entity other) {
        // Collides solidly with other solid or pushable entities that aren't riding with it
        return (other.m_5829_() || other.m_6094_()) && !this.m_20363_(other) && !this.m_20365_(other);
    }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public void m_7334_(Entity entity) {
        if (!this.m_20363_(entity) && !entity.m_20363_(this)) {
            // Push the other entity away horizontally
            if (!entity.f_19794_ && !this.f_19794_) {
                double dx = entity.m_20185_() - this.m_20185_();
                double dz = entity.m_20189_() - this.m_20189_();
                double dist = Mth.m_14005_(dx, dz);
                if (dist >= 0.01) {
                    dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > 0.0) {
                        dx /= dist;
                        dz /= dist;
                        double pushStrength = 0.05;
                        entity.m_5997_(dx * pushStrength, 0.0, dz * pushStrength);
                    }
                }
            }
        }
    }

    // ── NBT ───────────────────────────────────────────────────────────────────
    @Override
    protected void m_7378_(CompoundTag tag) {
        // Health is read before HoverLock and EngineOn, so their guards see the saved health.
        // Crashing and Broken are written directly and come later, so they cannot block those
        // setters during load.
        if (tag.m_128441_("Headlights")) this.f_19804_.m_135381_(HEADLIGHTS, tag.m_128471_("Headlights"));
        if (tag.m_128441_("Health"))     this.setHealth(tag.m_128457_("Health"));
        if (tag.m_128441_("Energy"))     this.setEnergy(tag.m_128457_("Energy"));
        if (tag.m_128441_("HoverLock"))  this.setHoverLock(tag.m_128471_("HoverLock"));
        if (tag.m_128441_("Landed"))     this.setLanded(tag.m_128471_("Landed"));
        if (tag.m_128441_("EngineOn"))   this.setEngineOn(tag.m_128471_("EngineOn"));
        if (tag.m_128441_("Crashing"))   this.f_19804_.m_135381_(CRASHING, tag.m_128471_("Crashing"));
        if (tag.m_128441_("Broken"))     this.f_19804_.m_135381_(BROKEN, tag.m_128471_("Broken"));
        if (tag.m_128441_("Inventory"))  this.inventory.deserializeNBT(tag.m_128469_("Inventory"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Inputs, roll and overload state are not saved, so a reloaded ship starts with no input
        // and no overload.
        tag.m_128379_("Headlights",  this.isHeadlightsOn());
        tag.m_128350_("Health",      this.getHealth());
        tag.m_128350_("Energy",      this.getEnergy());
        tag.m_128379_("HoverLock",   this.isHoverLock());
        tag.m_128379_("Landed",      this.isLanded());
        tag.m_128379_("EngineOn",    this.isEngineOn());
        tag.m_128379_("Crashing",    this.isCrashing());
        tag.m_128379_("Broken",      this.isBroken());
        tag.m_128365_("Inventory",   this.inventory.serializeNBT());
    }

    // ── Packet ────────────────────────────────────────────────────────────────
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        // The Forge network hook builds the spawn packet that custom entity types need to appear
        // on clients.
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }
}
