// Stand-in for Minecraft 1.20.1 (stubs/): blocks by position in loaded chunks, block entities, entities, biomes, time and ray clips.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Reads and writes blocks, block entities, entities, biomes, time and weather through a
 * WorldState, and makes a missing chunk at once from that state's flat layers. Unlike Minecraft,
 * build height is always -64 to 320 and sea level 63 in every dimension. Positions above or below
 * that range read as plain air rather than void air. Scheduled ticks do nothing, and setBlock
 * honours only flag 1, for neighbour updates. Clips ignore fluids and test each block only by its
 * shape's bounding box, so a stair stops the ray where its full box would. A miss reports UP,
 * where Minecraft gives the face nearest the reversed ray.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final WorldState state;
    private final DamageSources damageSources = new DamageSources();

    protected Level(WorldState state, boolean clientSide) {
        this.state = state;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return state.dimension; }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public int m_141937_() { return -64; }

    public int m_151558_() { return 320; }

    public int m_5736_() { return 63; }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    /** The chunk at chunk coordinates, loaded (and generated) if it is not. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk c = state.chunks.get(new ChunkPos(x, z).m_45588_());
        return c != null ? c : loadChunk(x, z);
    }

    protected LevelChunk loadChunk(int x, int z) {
        LevelChunk saved = state.savedChunks.remove(new ChunkPos(x, z).m_45588_());
        if (saved != null) {
            state.chunks.put(saved.m_7697_().m_45588_(), saved);
            return saved;
        }
        LevelChunk c = new LevelChunk(new ChunkPos(x, z), m_141937_(), (m_151558_() - m_141937_()) >> 4);
        for (int y = 0; y < state.layers.length; y++)
            for (int dx = 0; dx < 16; dx++)
                for (int dz = 0; dz < 16; dz++)
                    c.setBlockState(new BlockPos(x * 16 + dx, m_141937_() + y, z * 16 + dz), state.layers[y]);
        state.chunks.put(c.m_7697_().m_45588_(), c);
        return c;
    }

    /** isLoaded */
    public boolean m_46749_(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && state.chunks.containsKey(new ChunkPos(pos).m_45588_());
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.f_50016_.m_49966_();
        return getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).getBlockState(pos);
    }

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** setBlock: replaces the state, runs the old block's onRemove and the new one's onPlace, keeps block entities, then updates neighbours (flag 1). */
    public boolean m_7731_(BlockPos pos, BlockState newState, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = chunk.setBlockState(pos, newState);
        if (old == newState) return false;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, newState, false);
        if (!f_46443_) newState.m_60734_().m_6807_(newState, this, pos, old, false);
        if (newState.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = state.blockEntities.get(pos);
            if (be == null) {
                be = eb.m_142194_(pos, newState);
                if (be != null) addBlockEntity(be);
            } else {
                be.setBlockState(newState);
            }
        }
        if ((flags & 1) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.m_121945_(d);
                BlockState ns = m_8055_(n);
                ns.m_60734_().neighborChanged(ns, this, n, newState.m_60734_(), pos, false);
            }
        }
        return true;
    }

    public void addBlockEntity(BlockEntity be) {
        be.setLevel(this);
        state.blockEntities.put(be.m_58899_(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = state.blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return state.blockEntities.get(pos);
    }

    /** The redstone signal the block at pos emits toward the given side. */
    public int getSignal(BlockPos pos, Direction side) {
        BlockState s = m_8055_(pos);
        return s.m_60734_().m_6378_(s, this, pos, side);
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return state.biomes.getOrDefault(pos.m_7949_(), state.defaultBiome);
    }

    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        state.biomes.put(pos.m_7949_(), biome);
    }

    public void setDefaultBiome(Holder<Biome> biome) {
        state.defaultBiome = biome;
    }

    public long m_46467_() { return state.gameTime; }

    public long m_46468_() { return state.dayTime; }

    public void setDayTime(long t) { state.dayTime = t; }

    public boolean m_46471_() { return state.raining; }

    public void setRaining(boolean raining) { state.raining = raining; }

    public abstract GameRules m_46469_();

    @Nullable
    public abstract MinecraftServer m_7654_();

    public abstract List<? extends Player> m_6907_();

    public DamageSources m_269111_() { return damageSources; }

    /** clip: walks the blocks the segment passes through and stops at the first shape it hits. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int endX = Mth.m_14107_(to.f_82479_), endY = Mth.m_14107_(to.f_82480_), endZ = Mth.m_14107_(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_;
        double tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_;
        double tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = m_8055_(pos);
            VoxelShape shape = ctx.blockMode().get(s, this, pos);
            if (!shape.m_83281_()) {
                AABB box = shape.m_83215_().m_82338_(pos);
                Vec3 hit = box.m_82390_(from) ? from : box.m_82371_(from, to).orElse(null);
                if (hit != null) return new BlockHitResult(hit, faceOf(box, hit, d), pos, false);
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1) break;
                z += sz;
                tz += tdz;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
    }

    private static Direction faceOf(AABB box, Vec3 hit, Vec3 d) {
        double e = 1e-7;
        if (Math.abs(hit.f_82479_ - box.f_82288_) < e && d.f_82479_ > 0) return Direction.WEST;
        if (Math.abs(hit.f_82479_ - box.f_82291_) < e && d.f_82479_ < 0) return Direction.EAST;
        if (Math.abs(hit.f_82480_ - box.f_82289_) < e && d.f_82480_ > 0) return Direction.DOWN;
        if (Math.abs(hit.f_82480_ - box.f_82292_) < e && d.f_82480_ < 0) return Direction.UP;
        if (Math.abs(hit.f_82481_ - box.f_82290_) < e && d.f_82481_ > 0) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** getEntities: entities whose box meets the area, other than except, passing the filter. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(state.entities.values())) {
            if (e != except && e.m_20191_().m_82381_(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(state.entities.values())) {
            if (cls.isInstance(e) && e.m_20191_().m_82381_(area) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }

    @Nullable
    public Entity m_6815_(int id) {
        return state.entities.get(id);
    }

    /** addFreshEntity */
    public abstract boolean m_7967_(Entity entity);

    public abstract void removeEntity(Entity entity);

    /** scheduleTick */
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }
}
