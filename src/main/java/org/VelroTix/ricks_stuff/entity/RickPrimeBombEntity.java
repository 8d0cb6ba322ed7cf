/*
 * Implements a placed bomb entity that rolls and bounces under its own physics, can be picked back
 * up as an item, and blows up on a timed fuse, on ignition, on certain damage, or when primed TNT
 * comes near. Four synched values (fuse, flashing, state, armed) carry the countdown to the
 * client, where the renderer reads them through getSphereRadius and the interpolated roll getters.
 * Each tick runs physics first, then the TNT proximity check, then the fuse stages: a
 * beep-and-flash phase, then a charging sphere, then detonate. detonate is the single end point
 * for every trigger: it plays effects, carves blocks, damages entities and then removes the bomb.
 * The hasExploded flag keeps the triggers from running detonate twice.
 */
package org.VelroTix.ricks_stuff.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModEntities;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModParticles;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.RickPrimeBombRemoteItem;

public class RickPrimeBombEntity extends Entity {

    /**
     * Synched data keys, registered once per class; their defaults are set in m_8097_ and their
     * values are saved and loaded by the two tag methods at the end.
     */
    private static final EntityDataAccessor<Integer> FUSE = SynchedEntityData.m_135353_(RickPrimeBombEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_FLASHING = SynchedEntityData.m_135353_(RickPrimeBombEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(RickPrimeBombEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_ARMED = SynchedEntityData.m_135353_(RickPrimeBombEntity.class, EntityDataSerializers.f_135035_);

    // Animation timings
    public static final int FUSE_BEEP_END = 60;      // End of beep sequence (3 seconds)
    public static final int FUSE_SPHERE_END = 70;    // End of expanding sphere (0.5 seconds)
    public static final int MAX_FUSE = 70;

    /**
     * Current and previous-tick roll values, kept in pairs so the getters below can interpolate
     * between ticks using partialTicks.
     */
    private float rollAngle = 0.0F;
    private float prevRollAngle = 0.0F;

    private float rollYaw = 0.0F;
    private float prevRollYaw = 0.0F;

    /**
     * Local guard set before each detonate call so that later triggers in the same life are
     * ignored.
     */
    private boolean hasExploded = false;

    public RickPrimeBombEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19850_ = true;
    }

    public RickPrimeBombEntity(Level level, double x, double y, double z) {
        this(ModEntities.RICK_PRIME_BOMB.get(), level);
        this.m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FUSE, 0);
        this.f_19804_.m_135372_(IS_FLASHING, false);
        this.f_19804_.m_135372_(STATE, 0); // 0 = idle, 1 = charging sphere, 2 = exploding
        this.f_19804_.m_135372_(IS_ARMED, false);
    }

    public int getFuse() {
        return this.f_19804_.m_135370_(FUSE);
    }

    public void setFuse(int fuse) {
        this.f_19804_.m_135381_(FUSE, fuse);
    }

    public boolean isFlashing() {
        return this.f_19804_.m_135370_(IS_FLASHING);
    }

    public void setFlashing(boolean flashing) {
        this.f_19804_.m_135381_(IS_FLASHING, flashing);
    }

    public int getState() {
        return this.f_19804_.m_135370_(STATE);
    }

    public void setState(int state) {
        this.f_19804_.m_135381_(STATE, state);
    }

    public boolean isArmed() {
        return this.f_19804_.m_135370_(IS_ARMED);
    }

    public void setArmed(boolean armed) {
        this.f_19804_.m_135381_(IS_ARMED, armed);
    }

    public boolean isSphereExpanding() {
        int fuse = getFuse();
        return isArmed() && fuse >= FUSE_BEEP_END && fuse < FUSE_SPHERE_END;
    }

    /**
     * Returns 0 before the charge phase and 2 after it; in between it eases from 0.2 to 2 along a
     * quarter sine. Example: fuse 65, partialTicks 0 gives progress 0.5, sin(π/4)≈0.707, and a
     * radius of 0.2+1.8·0.707≈1.47.
     */
    public float getSphereRadius(float partialTicks) {
        if (!isArmed()) return 0.0F;
        float fuseTime = getFuse() + partialTicks;
        if (fuseTime < FUSE_BEEP_END) return 0.0F;
        if (fuseTime >= FUSE_SPHERE_END) return 2.0F;

        float progress = (fuseTime - FUSE_BEEP_END) / (FUSE_SPHERE_END - FUSE_BEEP_END);

        return 0.2F + (2.0F - 0.2F) * (float) Math.sin(progress * Math.PI * 0.5);
    }

    /**
     * Linear blend of the previous and current tick values; partialTicks 0 gives the previous
     * value and 1 gives the current one.
     */
    public float getRollAngle(float partialTicks) {
        return this.prevRollAngle + (this.rollAngle - this.prevRollAngle) * partialTicks;
    }

    public float getRollYaw(float partialTicks) {
        return this.prevRollYaw + (this.rollYaw - this.prevRollYaw) * partialTicks;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_7313_(Entity attacker) {
        return false;
    }

    /**
     * Damage handling runs in this order: invulnerable sources are refused, tagged damage types
     * detonate the bomb, a player sneaking while it is unarmed picks it up, any other player hit
     * knocks it away, and every remaining source goes to the default handling.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) return false;

        // Still returns true when hasExploded is already set, so a repeated hit counts as handled
        // without a second detonate.
        if (source.m_269533_(DamageTypeTags.f_268415_)) {
            if (!this.hasExploded) {
                this.hasExploded = true;
                detonate();
            }
            return true;
        }

        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            if (player.m_6144_() && !isArmed()) {
                if (!this.m_9236_().m_5776_()) {
                    // Give the bomb back as an item bound to this entity's id
                    ItemStack bombItem = new ItemStack(ModItems.RICK_PRIME_BOMB.get());
                    CompoundTag tag = bombItem.m_41784_();
                    tag.m_128362_("BombId", this.m_20148_());

                    // When the stack is not accepted by m_36356_, m_36176_ is used instead so the
                    // bomb item is never lost.
                    if (!player.m_36356_(bombItem)) {
                        player.m_36176_(bombItem, false);
                    }

                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    // Removal and the pickup itself happen only on the server; the client still
                    // returns true so the hit is consumed.
                    this.m_146870_();
                }
                return true;
            }

            // Pushes the bomb along the attacker's look direction with a lift. The force is 0.65
            // plus a tenth of the damage, capped at 0.55 extra (range 0.65–1.2): a 3-point hit
            // gives 0.95. The vertical part is raised by 0.22 and held at 0.12 or more before
            // normalizing, so even a downward look lifts it.
            Vec3 look = attacker.m_20154_();
            double force = 0.65 + Math.min(amount * 0.1, 0.55);
            Vec3 impulse = new Vec3(look.f_82479_, Math.max(0.12, look.f_82480_ + 0.22), look.f_82481_).m_82541_().m_82490_(force);

            this.m_20256_(this.m_20184_().m_82549_(impulse));
            this.f_19812_ = true;
            this.f_19864_ = true;

            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11669_, SoundSource.NEUTRAL, 0.6F, 1.8F);
            return true;
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (player.m_6144_() && !isArmed()) {
            if (!this.m_9236_().m_5776_()) {
                ItemStack bombItem = new ItemStack(ModItems.RICK_PRIME_BOMB.get());
                CompoundTag tag = bombItem.m_41784_();
                tag.m_128362_("BombId", this.m_20148_());

                if (!player.m_36356_(bombItem)) {
                    player.m_36176_(bombItem, false);
                }

                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0F, 1.0F);

                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
            if (!this.m_9236_().m_5776_()) {

                // Flint and steel loses one durability and a fire charge is used up, each only
                // when the m_150110_().f_35937_ flag is false. The detonation follows whatever the
                // item outcome.
                if (stack.m_41720_() instanceof FlintAndSteelItem && !player.m_150110_().f_35937_) {
                    stack.m_41622_(1, player, p -> p.m_21190_(hand));
                } else if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11942_, SoundSource.PLAYERS, 1.0F, 1.0F);
                this.hasExploded = true;
                detonate();
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (stack.m_41720_() instanceof RickPrimeBombRemoteItem) {
            if (!this.m_9236_().m_5776_()) {
                // Binds the remote by the bomb's UUID and removes any stored BombX/BombY/BombZ
                // keys, so the remote's tag keeps only this binding.
                CompoundTag tag = stack.m_41784_();
                tag.m_128362_("BoundBomb", this.m_20148_());
                tag.m_128473_("BombX");
                tag.m_128473_("BombY");
                tag.m_128473_("BombZ");
                this.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.UI_DIAL.get(), SoundSource.PLAYERS, 1.0F, 1.2F);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // An empty hand picks up an unarmed bomb. The sneak branch above already covers the same
        // action with any held item.
        if (stack.m_41619_() && !isArmed()) {
            if (!this.m_9236_().m_5776_()) {
                ItemStack bombItem = new ItemStack(ModItems.RICK_PRIME_BOMB.get());
                CompoundTag tag = bombItem.m_41784_();
                tag.m_128362_("BombId", this.m_20148_());

                if (!player.m_36356_(bombItem)) {
                    player.m_36176_(bombItem, false);
                }

                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0F, 1.0F);

                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        return super.m_6096_(player, hand);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Adds 0.04 of downward speed per tick unless m_20068_ reports true.
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }

        Vec3 prevMotion = this.m_20184_();
        this.m_6478_(MoverType.SELF, prevMotion);
        Vec3 curMotion = this.m_20184_();

        // On a horizontal collision, an axis that lost more than 0.001 of speed bounces back at
        // 55%: prev x 0.4 becoming 0 after the move gives −0.22. Axes that didn't lose speed keep
        // their post-move value.
        if (this.f_19862_) {
            double bounceX = Math.abs(prevMotion.f_82479_) > Math.abs(curMotion.f_82479_) + 0.001 ? -prevMotion.f_82479_ * 0.55 : curMotion.f_82479_;
            double bounceZ = Math.abs(prevMotion.f_82481_) > Math.abs(curMotion.f_82481_) + 0.001 ? -prevMotion.f_82481_ * 0.55 : curMotion.f_82481_;
            curMotion = new Vec3(bounceX, curMotion.f_82480_, bounceZ);
            this.m_20256_(curMotion);
        }

        if (this.m_20096_()) {
            double vy = curMotion.f_82480_;
            // Landing faster than 0.08 downward bounces at 42% (−0.5 becomes +0.21). Slower
            // landings stop vertical motion, which keeps the bomb from jittering while it rests.
            if (prevMotion.f_82480_ < -0.08) {
                vy = -prevMotion.f_82480_ * 0.42;
            } else {
                vy = 0.0;
            }
            double rollFriction = 0.82;

            double vx = curMotion.f_82479_ * rollFriction;
            double vz = curMotion.f_82481_ * rollFriction;

            // Snaps tiny horizontal speeds to zero so ground friction ends in a full stop rather
            // than an endless creep.
            if (Math.abs(vx) < 0.004) vx = 0;
            if (Math.abs(vz) < 0.004) vz = 0;

            this.m_20256_(new Vec3(vx, vy, vz));
        } else {
            // While airborne all three axes lose 2% per tick.
            this.m_20256_(curMotion.m_82542_(0.98, 0.98, 0.98));
        }

        Vec3 motion = this.m_20184_();
        double hSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);

        this.prevRollAngle = this.rollAngle;
        this.prevRollYaw = this.rollYaw;
        if (hSpeed > 0.002) {
            // Treats the bomb as a ball of radius 0.5: the distance travelled divided by the
            // radius gives the turn in radians, which is then converted to degrees. For example
            // hSpeed 0.1 gives 0.2 rad ≈ 11.5° per tick. The yaw follows the travel direction and
            // is left unchanged while the bomb is still.
            double dTheta = (hSpeed / 0.5) * (180.0 / Math.PI);
            this.rollAngle += dTheta;
            this.rollYaw = (float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_));
        }

        // Server-only chain reaction: any primed TNT inside the bounding box grown by 4.5 blocks
        // detonates the bomb right away, whether it is armed or not.
        if (!this.m_9236_().m_5776_() && !this.hasExploded) {
            java.util.List<net.minecraft.world.entity.item.PrimedTnt> primedTnts =
                    this.m_9236_().m_45976_(net.minecraft.world.entity.item.PrimedTnt.class, this.m_20191_().m_82400_(4.5));
            if (!primedTnts.isEmpty()) {
                this.hasExploded = true;
                detonate();
                return;
            }
        }

        // An unarmed bomb leaves its fuse where it is and is forced not to flash.
        if (!isArmed()) {
            setFlashing(false);
            return;
        }

        int currentFuse = getFuse() + 1;
        setFuse(currentFuse);

        if (currentFuse < FUSE_BEEP_END) {
            int interval;
            int flashDuration;
            float pitch;

            // The beep gets faster in four bands (every 8, 5, 3, then 2 ticks) while the pitch
            // rises. Example: fuse 30 falls in the second band, pitch 1.35+(6/18)·0.3=1.45. It
            // beeps because 30 % 5 == 0, and it flashes on ticks 30 and 31 because the remainder
            // is below 2.
            if (currentFuse < 24) {
                interval = 8; flashDuration = 2; pitch = 1.0F + (currentFuse / 60.0F) * 0.3F;
            } else if (currentFuse < 42) {
                interval = 5; flashDuration = 2; pitch = 1.35F + ((currentFuse - 24) / 18.0F) * 0.3F;
            } else if (currentFuse < 54) {
                interval = 3; flashDuration = 1; pitch = 1.75F;
            } else {
                interval = 2; flashDuration = 1; pitch = 2.2F;
            }

            boolean isBeepTick = (currentFuse % interval == 0);
            if (isBeepTick && !this.m_9236_().m_5776_()) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.BOMB_BEEP.get(), SoundSource.NEUTRAL, 1.2F, pitch);
            }

            boolean isFlashingTick = (currentFuse % interval) < flashDuration;
            setFlashing(isFlashingTick);

            // The client draws sparks around a point 0.532 above the entity's position on about
            // 40% of beep-phase ticks.
            if (this.m_9236_().m_5776_() && this.f_19796_.m_188501_() < 0.4F) {
                double rx = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.4;
                double ry = this.m_20186_() + 0.532 + (this.f_19796_.m_188500_() - 0.5) * 0.3;
                double rz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.4;
                this.m_9236_().m_7106_(ModParticles.MAGENTA_DIMENSIONAL_SPARK.get(),
                        rx, ry, rz,
                        (this.f_19796_.m_188500_() - 0.5) * 0.05,
                        (this.f_19796_.m_188500_() * 0.05),
                        (this.f_19796_.m_188500_() - 0.5) * 0.05);
            }
        } else if (currentFuse == FUSE_BEEP_END) {
            setFlashing(true);
            setState(1);
            if (!this.m_9236_().m_5776_()) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.BOMB_CHARGE.get(), SoundSource.NEUTRAL, 2.5F, 1.0F);
            }
        } else if (currentFuse < FUSE_SPHERE_END) {
            setFlashing(true);
            setState(1);

            if (this.m_9236_().m_5776_()) {
                spawnSphereParticles();
            }
        } else {
            // Reaching MAX_FUSE sets state 2 and detonates. This branch runs on both sides, so the
            // client also calls detonate, but everything in it except the final removal is skipped
            // there.
            if (!this.hasExploded) {
                this.hasExploded = true;
                setState(2);
                detonate();
            }
        }
    }

    /**
     * Places 8 sparks per call at random points on a shell 0.8–1.2 times the current radius around
     * the bomb's center. Each moves inward at 14% of its offset per tick, so the particles close
     * toward the middle.
     */
    private void spawnSphereParticles() {
        float radius = getSphereRadius(0.0F);

        for (int i = 0; i < 8; ++i) {
            double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double phi = (this.f_19796_.m_188500_() - 0.5) * Math.PI;
            double dist = radius * (0.8 + this.f_19796_.m_188500_() * 0.4);

            double sx = this.m_20185_() + dist * Math.cos(phi) * Math.cos(theta);
            double sy = this.m_20186_() + 0.532 + dist * Math.sin(phi);
            double sz = this.m_20189_() + dist * Math.cos(phi) * Math.sin(theta);

            double vx = (this.m_20185_() - sx) * 0.14;
            double vy = (this.m_20186_() + 0.532 - sy) * 0.14;
            double vz = (this.m_20189_() - sz) * 0.14;

            this.m_9236_().m_7106_(ModParticles.MAGENTA_DIMENSIONAL_SPARK.get(), sx, sy, sz, vx, vy, vz);
        }
    }

    /**
     * The center sits 0.532 above the entity's position and is used for the sound, the particles
     * and the damage falloff. Block breaking instead centers on the entity's block position.
     */
    private void detonate() {
        double cx = this.m_20185_();
        double cy = this.m_20186_() + 0.532;
        double cz = this.m_20189_();

        if (!this.m_9236_().m_5776_()) {
            this.m_9236_().m_6263_(null, cx, cy, cz,
                    ModSounds.BOMB_EXPLODE.get(), SoundSource.NEUTRAL, 4.0F, 1.0F);

            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                // Explosion Cloud
                for (int i = 0; i < 75; ++i) {
                    double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
                    double phi = (this.f_19796_.m_188500_() - 0.5) * Math.PI;
                    double speed = 0.35 + this.f_19796_.m_188500_() * 0.55;

                    double vx = Math.cos(phi) * Math.cos(theta) * speed;
                    double vy = Math.sin(phi) * speed + 0.06;
                    double vz = Math.cos(phi) * Math.sin(theta) * speed;

                    // Each send uses count 0 with speed 1.0, so every particle moves with exactly
                    // the velocity computed above instead of spreading at random.
                    serverLevel.m_8767_(ModParticles.MAGENTA_EXPLOSION_CLOUD.get(), cx, cy, cz, 0, vx, vy, vz, 1.0);
                }

                // Shockwave
                for (int i = 0; i < 18; ++i) {
                    serverLevel.m_8767_(ModParticles.MAGENTA_PLASMA_SHOCKWAVE.get(), cx, this.m_20186_() + 0.05, cz, 0, 0.0, 0.0, 0.0, 1.0);
                }

                // Vortex beams shooting upwards and outwards
                for (int i = 0; i < 36; ++i) {
                    double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
                    // Shifting the random offset by 0.35 instead of 0.5 puts phi between −0.35π
                    // and 0.65π, which tilts most beams upward.
                    double phi = (this.f_19796_.m_188500_() - 0.35) * Math.PI;
                    double speed = 0.7 + this.f_19796_.m_188500_() * 0.8;

                    double vx = Math.cos(phi) * Math.cos(theta) * speed;
                    double vy = Math.sin(phi) * speed + 0.08;
                    double vz = Math.cos(phi) * Math.sin(theta) * speed;

                    serverLevel.m_8767_(ModParticles.MAGENTA_VORTEX_BEAM.get(), cx, cy, cz, 0, vx, vy, vz, 1.0);
                }

                // Explosion Burning Shrapnel
                for (int i = 0; i < 60; ++i) {
                    double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
                    // phi spans 0.15π to 0.55π, so every shrapnel piece leaves upward.
                    double phi = (this.f_19796_.m_188500_() * 0.4 + 0.15) * Math.PI;
                    double speed = 0.6 + this.f_19796_.m_188500_() * 0.95;
                    double vx = Math.cos(phi) * Math.cos(theta) * speed;
                    double vy = Math.sin(phi) * speed;
                    double vz = Math.cos(phi) * Math.sin(theta) * speed;

                    serverLevel.m_8767_(ModParticles.MAGENTA_BURNING_SHRAPNEL.get(), cx, cy, cz, 0, vx, vy, vz, 1.0);
                }

                // Explosion Dimensional Sparks
                for (int i = 0; i < 110; ++i) {
                    double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
                    double phi = (this.f_19796_.m_188500_() - 0.5) * Math.PI;
                    double speed = 0.6 + this.f_19796_.m_188500_() * 0.8;
                    double vx = Math.cos(phi) * Math.cos(theta) * speed;
                    double vy = Math.sin(phi) * speed + 0.1;
                    double vz = Math.cos(phi) * Math.sin(theta) * speed;

                    serverLevel.m_8767_(ModParticles.MAGENTA_DIMENSIONAL_SPARK.get(), cx, cy, cz, 0, vx, vy, vz, 1.0);
                }

                // Explosion Smoke plumes
                for (int i = 0; i < 35; ++i) {
                    double driftX = (this.f_19796_.m_188500_() - 0.5) * 0.04;
                    double driftZ = (this.f_19796_.m_188500_() - 0.5) * 0.04;
                    double upSpeed = 0.16 + this.f_19796_.m_188500_() * 0.10;

                    // Each pass emits a pair of smoke particles from the same random drift; the
                    // second drifts 1.5 times wider and rises at 85% of the speed.
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123778_, cx, cy, cz, 0, driftX, upSpeed, driftZ, 1.0);
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123777_, cx, cy, cz, 0, driftX * 1.5, upSpeed * 0.85, driftZ * 1.5, 1.0);
                }
            }

            if (Config.rickPrimeBombBreakBlocks) {
                double blockRadius = Config.rickPrimeBombRadius;
                BlockPos centerPos = this.m_20183_();
                // Scans the cube ceil(radius) wide in each direction and keeps offsets inside the
                // sphere. With radius 3.5, r is 4 and 9³=729 positions are checked, but only those
                // with dx²+dy²+dz² ≤ 12.25 are considered. Air is skipped, and anything else must
                // pass shouldDestroyBlock.
                int r = (int) Math.ceil(blockRadius);
                for (int dx = -r; dx <= r; dx++) {
                    for (int dy = -r; dy <= r; dy++) {
                        for (int dz = -r; dz <= r; dz++) {
                            if (dx * dx + dy * dy + dz * dz <= blockRadius * blockRadius) {
                                BlockPos targetPos = centerPos.m_7918_(dx, dy, dz);
                                BlockState state = this.m_9236_().m_8055_(targetPos);
                                if (!state.m_60795_() && shouldDestroyBlock(state)) {
                                    this.m_9236_().m_46961_(targetPos, true);
                                }
                            }
                        }
                    }
                }
            }

            // The damage reach is 15% wider than the block radius. The entity query uses a box, so
            // the distance test below removes the box corners that lie outside the sphere.
            double blastRadius = Config.rickPrimeBombRadius * 1.15;
            net.minecraft.world.phys.AABB damageArea = this.m_20191_().m_82400_(blastRadius);
            java.util.List<LivingEntity> victims = this.m_9236_().m_45976_(LivingEntity.class, damageArea);

            DamageSource damageSource = this.m_269291_().m_269036_(this, null);
            Vec3 bombCenter = new Vec3(cx, cy, cz);

            for (LivingEntity victim : victims) {
                double dist = victim.m_20182_().m_82554_(bombCenter);
                if (dist <= blastRadius) {
                    if (Config.rickPrimeBombDisintegrateEntities) {
                        // Players for which m_7500_ returns true are not disintegrated; they fall
                        // through to normal damage and knockback.
                        if (!(victim instanceof Player player && player.m_7500_())) {
                            // A player dies and respawns; anything else vanishes
                            if (victim instanceof Player) {
                                victim.m_6074_();
                            } else {
                                victim.m_146870_();
                            }
                            continue;
                        }
                    }

                    // Damage falls linearly from 130 at the center to 25 at the edge. Example:
                    // blastRadius 4.6 and dist 2.3 give 105·0.5+25=77.5.
                    float damage = (float) (105.0 * (1.0 - (dist / blastRadius)) + 25.0);
                    victim.m_6469_(damageSource, damage);

                    Vec3 knockbackDir = victim.m_20182_().m_82546_(bombCenter);
                    // A victim exactly at the center has no direction to normalize, so it is
                    // pushed straight up.
                    if (knockbackDir.m_82556_() < 0.0001) {
                        knockbackDir = new Vec3(0.0, 1.0, 0.0);
                    } else {
                        knockbackDir = knockbackDir.m_82541_();
                    }

                    // The push falls from 6.4 at the center to 1.2 at the edge, with 0.65 of
                    // upward speed added. At the half-radius example it is 2.6+1.2=3.8.
                    double force = (1.0 - (dist / blastRadius)) * 5.2 + 1.2;
                    Vec3 velocity = knockbackDir.m_82490_(force).m_82520_(0.0, 0.65, 0.0);

                    victim.m_20256_(victim.m_20184_().m_82549_(velocity));
                    victim.f_19812_ = true;
                }
            }
        }
        // Runs on both sides and for every trigger, so the bomb is always removed after
        // detonating.
        this.m_146870_();
    }

    /**
     * Decides which non-air blocks the blast may break. It returns true on the first match among
     * m_247087_, several block tags, glass checks by tag and by class, and a final block class
     * list, and otherwise false.
     */
    private boolean shouldDestroyBlock(BlockState state) {
        if (state.m_247087_()) return true;
        if (state.m_204336_(BlockTags.f_278394_) || state.m_204336_(BlockTags.f_278411_)) return true;
        if (state.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS) ||
                state.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS_PANES) ||
                state.m_204336_(net.minecraftforge.common.Tags.Blocks.STAINED_GLASS) ||
                state.m_204336_(net.minecraftforge.common.Tags.Blocks.STAINED_GLASS_PANES) ||
                state.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS_COLORLESS) ||
                state.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS_TINTED) ||
                state.m_204336_(BlockTags.f_13049_) ||
                state.m_60734_() instanceof net.minecraft.world.level.block.AbstractGlassBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.StainedGlassBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.TintedGlassBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.GlassBlock ||
                (state.m_60734_() instanceof net.minecraft.world.level.block.IronBarsBlock && state.m_60734_().m_7705_().contains("glass"))) return true;
        if (state.m_204336_(BlockTags.f_13041_) || state.m_204336_(BlockTags.f_13040_) || state.m_204336_(BlockTags.f_13037_)) return true;
        if (state.m_204336_(BlockTags.f_13073_) || state.m_204336_(BlockTags.f_13104_) || state.m_204336_(BlockTags.f_13035_)) return true;
        if (state.m_204336_(BlockTags.f_260523_) || state.m_204336_(BlockTags.f_13028_) || state.m_204336_(BlockTags.f_13087_) || state.m_204336_(BlockTags.f_144265_)) return true;
        net.minecraft.world.level.block.Block block = state.m_60734_();
        if (block instanceof net.minecraft.world.level.block.TorchBlock ||
                block instanceof net.minecraft.world.level.block.LanternBlock ||
                block instanceof net.minecraft.world.level.block.WebBlock ||
                block instanceof net.minecraft.world.level.block.BushBlock ||
                block instanceof net.minecraft.world.level.block.CarpetBlock ||
                block instanceof net.minecraft.world.level.block.FlowerPotBlock ||
                block instanceof net.minecraft.world.level.block.SnowLayerBlock) return true;
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Fuse")) setFuse(tag.m_128451_("Fuse"));
        if (tag.m_128441_("IsFlashing")) setFlashing(tag.m_128471_("IsFlashing"));
        if (tag.m_128441_("State")) setState(tag.m_128451_("State"));
        if (tag.m_128441_("IsArmed")) setArmed(tag.m_128471_("IsArmed"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuse", getFuse());
        tag.m_128379_("IsFlashing", isFlashing());
        tag.m_128405_("State", getState());
        tag.m_128379_("IsArmed", isArmed());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
