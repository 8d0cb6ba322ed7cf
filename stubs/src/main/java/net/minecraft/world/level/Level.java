// Stand-in for Minecraft's Level: blocks in a map (air elsewhere; a redstone block powers its neighbours), block entities and tickers, entities, time, rules, clip, explosions; sounds recorded, particles counted.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<StructureStart> structureStarts = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources();
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);
    public final List<SoundEvent> sounds = new ArrayList<>();
    public int particles;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, dimension.equals(f_46429_) ? DimensionType.NETHER
                : dimension.equals(f_46430_) ? DimensionType.END : DimensionType.OVERWORLD);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, DimensionType dimensionType) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.dimensionType = dimensionType;
        registryAccess.add(new Registry<>(Registries.f_256944_));
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    public MinecraftServer m_7654_() { return null; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public DamageSources m_269111_() { return damageSources; }
    public GameRules m_46469_() { return gameRules; }

    public long m_46467_() { return gameTime; }

    public int m_141937_() { return dimensionType.minY(); }
    public int m_151558_() { return dimensionType.minY() + dimensionType.height(); }
    public int m_143344_() { return dimensionType.logicalHeight(); }
    public BlockPos m_220360_() { return sharedSpawn; }
    /** Host: moves the world spawn. */
    public void hostSetSharedSpawn(BlockPos pos) { this.sharedSpawn = pos.m_7949_(); }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /**
     * Every position inside the build height counts as loaded; Minecraft also requires its chunk
     * to be loaded.
     */
    public boolean m_46749_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }
    /** Whether a neighbour powers pos: here a redstone block beside it. */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) if (m_8055_(pos.m_121945_(d)).m_60713_(Blocks.f_50330_)) return true;
        return false;
    }

    /** Puts state at pos: the old block's onRemove runs, a new EntityBlock gets its block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored and positions outside the build height are not refused;
        // Minecraft's setBlock returns false for those and uses the flags to choose neighbour
        // updates and client sync.
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(at);
        else blocks.put(at, state);
        // onRemove runs on the client as well and the new block's onPlace is never called, whereas
        // Minecraft's chunk runs onRemove only on the server and follows it with onPlace.
        old.m_60734_().m_6810_(old, this, at, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(at);
            if (be != null && !be.m_58901_()) be.m_155250_(state);
            else {
                BlockEntity created = entityBlock.m_142194_(at, state);
                if (created != null) m_151523_(created);
            }
        }
        return true;
    }
    /**
     * Always leaves air, dropping any fluid, and ignores isMoving; Minecraft leaves the fluid's
     * block in place.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    /** Removes the block (fluids stay); with drop, its block item falls where it stood. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_7731_(pos, m_6425_(pos).m_76188_(), 3);
        if (drop && !f_46443_) {
            Item item = state.m_60734_().m_5456_();
            if (item != Items.f_41852_) {
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(item)));
            }
        }
        return true;
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    /**
     * Neighbours are not notified, unlike Minecraft, which calls neighborChanged on each of the
     * six.
     */
    public void m_46717_(BlockPos pos, Block block) { }
    public void m_186469_(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) { }

    // ---- block entities ----
    @Override public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.m_58901_() ? null : be;
    }
    /**
     * The block at the position is not checked; Minecraft's chunk refuses a block entity whose
     * block state has none.
     */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        be.onLoad();
    }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    // ---- entities ----
    /** Adds the entity unless Forge's EntityJoinLevelEvent is canceled. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }
    public List<Entity> hostEntities() { return entities; }
    /** Host: the placed block states and the block entities, for mirroring the server into the client level. */
    public Map<BlockPos, BlockState> hostBlocks() { return blocks; }
    public Map<BlockPos, BlockEntity> hostBlockEntities() { return blockEntities; }
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
    /**
     * Parts of multipart entities are not tested or returned, unlike Forge's Level, which adds
     * matching parts too.
     */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    // ---- heights, chunks and structures ----
    /** The y just above the highest block in the column that blocks motion or holds fluid (leaves skipped for NO_LEAVES). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(pos.m_122178_(x, y, z));
            if (state.m_60795_()) continue;
            if (type == Heightmap.Types.WORLD_SURFACE) return y + 1;
            if (type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && state.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) continue;
            // OCEAN_FLOOR and WORLD_SURFACE_WG fall through to this motion-blocking rule; in
            // Minecraft OCEAN_FLOOR ignores fluids and WORLD_SURFACE_WG counts any block that is
            // not air.
            if (state.m_280555_() || !state.m_60819_().m_76178_()) return y + 1;
        }
        return m_141937_();
    }
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }
    /**
     * Builds a new chunk object on each call and ignores status and create; Minecraft returns the
     * loaded chunk and may give null when create is false.
     */
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean create) { return new LevelChunk(this, chunkX, chunkZ); }
    public LevelChunk m_46865_(BlockPos pos) { return new LevelChunk(this, pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public List<StructureStart> hostStructureStarts() { return structureStarts; }
    /** Host: places a structure start into this level, for the structure search to find. */
    public void hostAddStructureStart(StructureStart start) { structureStarts.add(start); }

    // ---- rays and explosions ----
    /** Walks the ray block by block; the first block (or fluid, if asked) whose shape the ray meets is hit. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int ex = Mth.m_14107_(to.f_82479_), ey = Mth.m_14107_(to.f_82480_), ez = Mth.m_14107_(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        for (int guard = 0; guard < 4096; guard++) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(to, nearest(from.m_82546_(to)), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return null;
        List<AABB> boxes = new ArrayList<>();
        CollisionContext cc = CollisionContext.m_82749_();
        // The shape uses an empty collision context, not one built from the context's entity as in
        // Minecraft.
        VoxelShape shape = ctx.hostBlockMode() == ClipContext.Block.COLLIDER ? state.m_60742_(this, pos, cc) : state.m_60808_(this, pos);
        if (!state.m_278721_()) boxes.addAll(shape.hostBoxesAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        // Any fluid counts as a full cube in either fluid mode; Minecraft tests the fluid's own
        // shape and SOURCE_ONLY skips flowing fluid.
        if (ctx.hostFluidMode() != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_()) boxes.add(new AABB(pos));
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : boxes) {
            Vec3 at = box.m_82371_(from, to).orElse(null);
            if (at == null) continue;
            double dist = at.m_82557_(from);
            if (dist < bestDist) {
                bestDist = dist;
                boolean inside = box.m_82390_(from);
                best = new BlockHitResult(at, inside ? nearest(from.m_82546_(to)) : faceOf(box, at), pos, inside);
            }
        }
        return best;
    }

    private static double frac(double v) { return v - Math.floor(v); }

    private static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        if (ay >= ax && ay >= az) return v.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return v.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        return v.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static Direction faceOf(AABB box, Vec3 at) {
        double e = 1.0E-7;
        if (Math.abs(at.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (Math.abs(at.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(at.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(at.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(at.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** Breaks what the blast overpowers (unless the interaction keeps blocks) and hurts and pushes entities nearby. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        boolean destroy = switch (interaction) {
            case NONE -> false;
            // The game rule is read directly, with no Forge mob-griefing event that could override
            // it.
            case MOB -> gameRules.m_46207_(GameRules.f_46132_);
            case BLOCK, TNT -> true;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, destroy);
        explosion.hostExplode();
        return explosion;
    }

    // ---- sounds and particles: recorded or counted only ----
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { particles++; }
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(sound);
    }

    // ---- ticking ----
    /**
     * Host: one level tick. Advances game and day time, runs each block entity's ticker, ticks each top-level entity
     * (riders through their vehicle), calls entityInside of the blocks each entity stands in, then drops removed entities (EntityLeaveLevelEvent).
     */
    public void hostTick() {
        gameTime++;
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock entityBlock) tickBlockEntity(entityBlock, state, be);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && !e.m_20159_()) e.hostTick();
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) hostCheckInsideBlocks(e);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() && entities.remove(e)) net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(e, this));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    /** Host: calls entityInside of every block whose cell the entity's box (slightly shrunk) overlaps. */
    public void hostCheckInsideBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        int x0 = Mth.m_14107_(box.f_82288_ + 0.001), x1 = Mth.m_14107_(box.f_82291_ - 0.001);
        int y0 = Mth.m_14107_(box.f_82289_ + 0.001), y1 = Mth.m_14107_(box.f_82292_ - 0.001);
        int z0 = Mth.m_14107_(box.f_82290_ + 0.001), z1 = Mth.m_14107_(box.f_82293_ - 0.001);
        for (int bx = x0; bx <= x1; bx++) for (int by = y0; by <= y1; by++) for (int bz = z0; bz <= z1; bz++) {
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && !entity.m_213877_()) state.m_60734_().m_7892_(state, this, pos, entity);
        }
    }
}
