// Stand-in for Minecraft's Entity: id, UUID, level, position, old position, rotation, motion, box from its size, synced data, passengers, block collision, removal and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final EntityDataAccessor<Integer> DATA_SHARED_FLAGS_ID = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final int FLAG_SHIFT_KEY_DOWN = 1;

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean m_146965_() { return destroy; }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    public boolean f_19794_, f_19850_, f_19862_, f_19812_, f_19864_;
    private boolean onGround, verticalCollision, wasTouchingWater;
    public float f_19789_;
    private RemovalReason removalReason;
    private List<Entity> passengers = List.of();
    private Entity vehicle;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.dimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(DATA_SHARED_FLAGS_ID, 0);
        this.f_19804_.m_135372_(DATA_AIR_SUPPLY_ID, this.m_6062_());
        this.f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = this.m_6380_(pose, dimensions);
    }

    protected void m_8097_() { }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }
    public void m_7350_(EntityDataAccessor<?> key) { }

    // ---- identity and world ----
    /** Host: the type, to make a client mirror of the entity. */
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    /** Host: gives a client mirror the server entity's id. */
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    /** Host: the synced data (the client mirror copies it with copyFrom). */
    public SynchedEntityData m_20088_() { return f_19804_; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    /** Forge: data kept with the entity that mods may write freely. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; this.bb = m_142242_(); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = this.f_19790_ = x; this.f_19855_ = this.f_19791_ = y; this.f_19856_ = this.f_19792_ = z;
        this.m_146922_(yRot); this.m_146926_(xRot);
        this.f_19859_ = this.yRot; this.f_19860_ = this.xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : passengers) m_7332_(p);
    }

    /** Client: remembers the position the server sent (nothing to encode here). */
    public void m_217006_(double x, double y, double z) { }

    /** Client: a position update from the server; plain entities just take it. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_19915_(yRot, xRot);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- rotation and eyes ----
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * Minecraft's setXRot stores any finite pitch as given; this stub takes it modulo 360 and
     * clamps it to -90..90, so 120 becomes 90.
     */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F)); }
    protected void m_19915_(float yRot, float xRot) { m_146922_(yRot % 360.0F); m_146926_(xRot % 360.0F); }
    public void m_5616_(float yHeadRot) { }

    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    private static Vec3 viewVector(float xRot, float yRot) {
        double f = xRot * (Math.PI / 180.0), g = -yRot * (Math.PI / 180.0);
        double cg = Math.cos(g), sg = Math.sin(g), cf = Math.cos(f), sf = Math.sin(f);
        return new Vec3(sg * cf, -sf, cg * cf);
    }

    public float m_20192_() { return eyeHeight; }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }
    /** The eye height for a pose and size (overridable; 85% of the height by default). */
    protected float m_6380_(Pose pose, EntityDimensions dims) { return dims.f_20378_ * 0.85F; }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); this.f_19812_ = true; }

    // ---- size and box ----
    public AABB m_20191_() { return bb; }
    protected AABB m_142242_() { return dimensions.box(x, y, z); }
    public EntityDimensions m_6972_(Pose pose) { return type.dimensions(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }

    /** Works out the size again from the pose (posting Forge's EntityEvent.Size) and rebuilds the box. */
    public void m_6210_() {
        EntityDimensions dims = m_6972_(pose);
        EntityEvent.Size event = new EntityEvent.Size(this, dims, m_6380_(pose, dims));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        this.bb = m_142242_();
    }

    // ---- state flags ----
    public boolean m_20096_() { return onGround; }
    public boolean m_20068_() { return f_19804_.m_135370_(DATA_NO_GRAVITY); }
    /**
     * Minecraft keeps shared flags in a byte and tests flag index 1 (bit value 2) for sneaking;
     * this stub uses the int's lowest bit, so raw flag values differ.
     */
    public boolean m_6144_() { return (f_19804_.m_135370_(DATA_SHARED_FLAGS_ID) & FLAG_SHIFT_KEY_DOWN) != 0; }
    /** Host: a player starts or stops sneaking. */
    public void m_20260_(boolean down) {
        int flags = f_19804_.m_135370_(DATA_SHARED_FLAGS_ID);
        f_19804_.m_135381_(DATA_SHARED_FLAGS_ID, down ? flags | FLAG_SHIFT_KEY_DOWN : flags & ~FLAG_SHIFT_KEY_DOWN);
    }
    public int m_20146_() { return f_19804_.m_135370_(DATA_AIR_SUPPLY_ID); }
    public void m_20301_(int air) { f_19804_.m_135381_(DATA_AIR_SUPPLY_ID, air); }
    public int m_6062_() { return 300; }
    /**
     * Both are empty here, unlike Minecraft, where setTicksFrozen stores the frozen ticks in
     * synced data and clearFire puts out the fire.
     */
    public void m_146917_(int ticks) { }
    public void m_20095_() { }
    public void m_183634_() { this.f_19789_ = 0.0F; }

    public boolean m_20069_() { return wasTouchingWater; }
    /**
     * Tests the fluid at the eye's block directly, where Minecraft reads an eye-in-water state
     * refreshed each tick; isInLava likewise scans the box rather than reading tick-time fluid
     * heights.
     */
    public boolean m_5842_() { return level != null && isWater(level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z))); }
    public boolean m_20077_() { return touches(false); }

    private boolean touches(boolean water) {
        if (level == null) return false;
        for (BlockPos pos : blocksIn(bb.m_82400_(-0.001))) {
            FluidState fluid = level.m_6425_(pos);
            if (water ? isWater(fluid) : fluid.m_205070_(FluidTags.f_13132_)) return true;
        }
        return false;
    }
    private static boolean isWater(FluidState fluid) { return fluid.m_76152_() == Fluids.f_76193_ || fluid.m_76152_() == Fluids.f_76192_; }

    // ---- how it meets other entities ----
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) return;
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!m_20160_() && m_6094_()) m_5997_(-dx, 0.0, -dz);
        if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx, 0.0, dz);
    }
    public boolean m_6097_() { return true; }
    public boolean m_7313_(Entity attacker) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Only removal makes an entity invulnerable here; Minecraft also honours the invulnerable
     * flag, fire immunity and fall-damage-immune entity types.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_(); }
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        this.f_19864_ = true;
        return false;
    }
    /** Fall damage; plain entities take none. */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Minecraft skips the sound when the entity is silent and uses the entity's own sound
        // source; this stub always plays it, as NEUTRAL.
        if (level != null) level.m_6263_(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }

    // ---- ticking ----
    /** Host: one level tick of a top-level entity: old position, tick count, tick(), then its passengers. */
    public void hostTick() {
        if (m_213877_()) return;
        setOldPosAndRot();
        f_19797_++;
        m_8119_();
        for (Entity p : passengers) p.hostRideTick(this);
    }

    private void hostRideTick(Entity vehicle) {
        if (m_213877_() || this.vehicle != vehicle) return;
        setOldPosAndRot();
        f_19797_++;
        rideTick();
        for (Entity p : passengers) p.hostRideTick(this);
    }

    private void setOldPosAndRot() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public void m_8119_() {
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        wasTouchingWater = touches(true);
        if (wasTouchingWater) f_19789_ = 0.0F;
        // Minecraft discards an entity 64 blocks below the level's minimum build height; this stub
        // uses a fixed -128 and does none of the base tick's fire, portal or freezing work.
        if (y < -128.0) m_142687_(RemovalReason.DISCARDED);
    }

    /** A passenger's tick: still, then placed on its seat by the vehicle. */
    private void rideTick() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    // ---- moving against blocks ----
    public void m_6478_(MoverType mover, Vec3 motion) {
        if (f_19794_) {
            m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
            return;
        }
        // Unlike Minecraft, collide has no step-up over low ledges and ignores the world border,
        // so a walking entity stops against any block face in its way.
        Vec3 moved = collide(motion);
        m_6034_(x + moved.f_82479_, y + moved.f_82480_, z + moved.f_82481_);
        boolean hitX = !close(motion.f_82479_, moved.f_82479_), hitZ = !close(motion.f_82481_, moved.f_82481_);
        this.f_19862_ = hitX || hitZ;
        this.verticalCollision = motion.f_82480_ != moved.f_82480_;
        this.onGround = verticalCollision && motion.f_82480_ < 0.0;
        checkFall(moved.f_82480_, onGround);
        if (hitX || hitZ || verticalCollision) {
            m_20334_(hitX ? 0.0 : deltaMovement.f_82479_, verticalCollision ? 0.0 : deltaMovement.f_82480_, hitZ ? 0.0 : deltaMovement.f_82481_);
        }
    }

    private static boolean close(double a, double b) { return Math.abs(a - b) < 1.0E-5; }

    private void checkFall(double dy, boolean onGround) {
        if (onGround) {
            if (f_19789_ > 0.0F) {
                // Minecraft routes this through the landed-on block's fallOn, so blocks such as
                // hay bales or slime can change the damage; here fall damage is always called
                // directly.
                m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            }
            m_183634_();
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    private Vec3 collide(Vec3 motion) {
        if (level == null) return motion;
        AABB box = bb;
        List<AABB> solids = solidBoxes(expandTowards(box, motion));
        double dy = motion.f_82480_, dx = motion.f_82479_, dz = motion.f_82481_;
        dy = clip(solids, box, 1, dy);
        box = box.m_82386_(0, dy, 0);
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        if (xFirst) { dx = clip(solids, box, 0, dx); box = box.m_82386_(dx, 0, 0); }
        dz = clip(solids, box, 2, dz); box = box.m_82386_(0, 0, dz);
        if (!xFirst) { dx = clip(solids, box, 0, dx); }
        return new Vec3(dx, dy, dz);
    }

    private static AABB expandTowards(AABB b, Vec3 m) {
        return new AABB(Math.min(b.f_82288_, b.f_82288_ + m.f_82479_), Math.min(b.f_82289_, b.f_82289_ + m.f_82480_), Math.min(b.f_82290_, b.f_82290_ + m.f_82481_),
                Math.max(b.f_82291_, b.f_82291_ + m.f_82479_), Math.max(b.f_82292_, b.f_82292_ + m.f_82480_), Math.max(b.f_82293_, b.f_82293_ + m.f_82481_));
    }

    private List<AABB> solidBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        CollisionContext ctx = CollisionContext.m_82750_(this);
        for (BlockPos pos : blocksIn(area)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            out.addAll(state.m_60742_(level, pos, ctx).hostBoxesAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        }
        return out;
    }

    /** True if a solid block box lies on the segment (sampled every 0.05 blocks). */
    boolean blockedBetween(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(d.m_82553_() / 0.05));
        CollisionContext ctx = CollisionContext.m_82750_(this);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(p);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            for (AABB b : state.m_60742_(level, pos, ctx).hostBoxesAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
                if (p.f_82479_ >= b.f_82288_ && p.f_82479_ <= b.f_82291_ && p.f_82480_ >= b.f_82289_ && p.f_82480_ <= b.f_82292_
                        && p.f_82481_ >= b.f_82290_ && p.f_82481_ <= b.f_82293_) return true;
            }
        }
        return false;
    }

    private static List<BlockPos> blocksIn(AABB a) {
        List<BlockPos> out = new ArrayList<>();
        int x0 = Mth.m_14107_(a.f_82288_), x1 = Mth.m_14107_(a.f_82291_), y0 = Mth.m_14107_(a.f_82289_), y1 = Mth.m_14107_(a.f_82292_);
        int z0 = Mth.m_14107_(a.f_82290_), z1 = Mth.m_14107_(a.f_82293_);
        for (int bx = x0; bx <= x1; bx++) for (int by = y0; by <= y1; by++) for (int bz = z0; bz <= z1; bz++) out.add(new BlockPos(bx, by, bz));
        return out;
    }

    /** How far the box may go along one axis (0 x, 1 y, 2 z) before touching a solid box. */
    private static double clip(List<AABB> solids, AABB box, int axis, double d) {
        if (d == 0.0) return 0.0;
        for (AABB s : solids) {
            if (!overlaps(box, s, (axis + 1) % 3) || !overlaps(box, s, (axis + 2) % 3)) continue;
            if (d > 0.0 && max(box, axis) <= min(s, axis) + 1.0E-7) d = Math.min(d, min(s, axis) - max(box, axis));
            else if (d < 0.0 && min(box, axis) >= max(s, axis) - 1.0E-7) d = Math.max(d, max(s, axis) - min(box, axis));
        }
        return d;
    }

    private static boolean overlaps(AABB a, AABB b, int axis) { return min(a, axis) < max(b, axis) - 1.0E-7 && max(a, axis) > min(b, axis) + 1.0E-7; }
    private static double min(AABB b, int axis) { return axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_; }

    // ---- passengers and vehicle ----
    public List<Entity> m_20197_() { return passengers; }
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    private Entity rootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean m_20365_(Entity e) { return rootVehicle() == e.rootVehicle(); }
    public LivingEntity m_6688_() { return null; }

    /** True when this side moves the entity: the server unless a local player steers it. */
    public boolean m_6109_() {
        LivingEntity pilot = m_6688_();
        if (pilot instanceof Player p) return p.m_7578_();
        return !level.f_46443_;
    }

    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    protected boolean m_7341_(Entity vehicle) { return !m_6144_(); }

    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }
    /** Rides the vehicle; force skips canRide / canAddPassenger (the host's client mirror uses it). */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v.vehicle == this) return false;
        if (!force && (!m_7341_(vehicle) || !vehicle.m_7310_(this))) return false;
        if (m_20159_()) m_8127_();
        this.pose = Pose.STANDING;
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.m_7332_(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            Entity old = vehicle;
            this.vehicle = null;
            old.removePassenger(this);
        }
    }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }

    private void addPassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        // Minecraft puts a player at the front of a server-side passenger list when the first
        // passenger is not a player, and rejects a passenger whose vehicle is another entity; this
        // stub only appends.
        list.add(passenger);
        passengers = List.copyOf(list);
    }
    private void removePassenger(Entity passenger) {
        List<Entity> list = new ArrayList<>(passengers);
        list.remove(passenger);
        passengers = List.copyOf(list);
    }

    public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (!m_20363_(passenger)) return;
        move.m_20372_(passenger, x, y + dimensions.f_20378_ * 0.75, z);
    }

    // ---- removal ----
    public void m_142687_(RemovalReason reason) { setRemoved(reason); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    private void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Minecraft also tells the level's entity callback about the removal so the level drops
        // the entity; here only the reason is recorded and riders, plus the vehicle for destroying
        // reasons, are unlinked.
        if (reason.m_146965_()) m_8127_();
        m_20153_();
    }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }

    // ---- saving ----
    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft saves Pos, Motion and Rotation as list tags, with more fields such as Fire;
        // these separate scalar keys mean tags from one side do not load in the other.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", m_20068_());
        tag.m_128405_("Air", m_20146_());
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        f_19804_.m_135381_(DATA_NO_GRAVITY, tag.m_128471_("NoGravity"));
        if (tag.m_128441_("Air")) m_20301_(tag.m_128451_("Air"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
        this.bb = m_142242_();
    }


    // ---- changing level ----
    /** Forge: moves this (non-player) entity to another level through the teleporter; returns the new entity there. */
    public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        m_20153_();
        m_8127_();
        Entity moved = teleporter.placeEntity(this, from, dest, yRot, spawnPortal -> {
            Entity copy = type.m_20615_(dest);
            if (copy == null) return null;
            copy.m_20258_(m_20240_(new CompoundTag()));
            copy.m_7678_(x, y, z, yRot, xRot);
            copy.m_20256_(deltaMovement);
            dest.m_7967_(copy);
            return copy;
        });
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    /**
     * Minecraft builds a ClientboundAddEntityPacket here by default; this stub returns null.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", x=" + String.format("%.2f", x) + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
