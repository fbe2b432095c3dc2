// Stand-in for Minecraft 1.20.1 (stubs/): a server level: ticks time, scheduled block ticks, block entities and entities; fires join/leave and chunk events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    public record SentParticle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    public final List<SentParticle> sentParticles = new ArrayList<>();
    /** Block entities of unloaded chunks, saved as NBT and loaded again with their chunk. */
    private final Map<BlockPos, CompoundTag> savedBlockEntities = new java.util.HashMap<>();

    public ServerLevel(MinecraftServer server, WorldState state, Map<String, CompoundTag> disk) {
        super(state, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(disk, state.dimension.m_135782_() + "/");
    }

    public WorldState worldState() { return state; }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public GameRules m_46469_() { return server.m_129900_(); }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : state.entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    protected LevelChunk loadChunk(int x, int z) {
        LevelChunk c = super.loadChunk(x, z);
        for (BlockPos p : new ArrayList<>(savedBlockEntities.keySet())) {
            if ((p.m_123341_() >> 4) != x || (p.m_123343_() >> 4) != z) continue;
            CompoundTag tag = savedBlockEntities.remove(p);
            BlockState s = c.getBlockState(p);
            BlockEntity be = s.m_60734_() instanceof EntityBlock eb ? eb.m_142194_(p, s) : null;
            if (be == null) continue;
            be.m_142466_(tag);
            addBlockEntity(be);
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(c, this));
        return c;
    }

    /** Unloads a chunk: its block entities are saved as NBT and removed, and ChunkEvent.Unload fires. */
    public void unloadChunk(int x, int z) {
        LevelChunk c = state.chunks.remove(new ChunkPos(x, z).m_45588_());
        if (c == null) return;
        state.savedChunks.put(c.m_7697_().m_45588_(), c);
        for (BlockEntity be : new ArrayList<>(state.blockEntities.values())) {
            BlockPos p = be.m_58899_();
            if ((p.m_123341_() >> 4) != x || (p.m_123343_() >> 4) != z) continue;
            savedBlockEntities.put(p, be.saveWithoutMetadata());
            removeBlockEntity(p);
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(c, this));
    }

    public ChunkSource m_7726_() {
        return (x, z) -> state.chunks.get(new ChunkPos(x, z).m_45588_());
    }

    /** getHeight: one above the highest block with a collision shape, or the world floor if there is none. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and every type counts only blocks with collision;
        // Minecraft's types differ, e.g. WORLD_SURFACE counts any non-air block, so a column
        // holding only a flower reads as the floor here.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (m_8055_(new BlockPos(x, y, z)).m_60734_().hasCollision()) return y + 1;
        }
        return m_141937_();
    }

    /** sendParticles: records them (there is no renderer). */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Returns the requested count; Minecraft returns how many players the particles were sent
        // to, so with no players it gives 0 where this gives count.
        sentParticles.add(new SentParticle(options, x, y, z, count, dx, dy, dz, speed));
        return count;
    }

    @Nullable
    public Entity m_8791_(java.util.UUID id) {
        return state.entitiesByUuid.get(id);
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(state.entities.values());
    }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    public boolean m_7967_(Entity entity) {
        // Duplicates are found by entity id only; an entity with a new id but a known UUID is
        // added and replaces the UUID entry, whereas Minecraft refuses an entity whose UUID is
        // already present.
        if (state.entities.containsKey(entity.m_19879_())) return false;
        entity.setLevel(this);
        state.entities.put(entity.m_19879_(), entity);
        state.entitiesByUuid.put(entity.m_20148_(), entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        if (state.entities.remove(entity.m_19879_()) == null) return;
        state.entitiesByUuid.remove(entity.m_20148_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // Every call adds a tick, so two calls for the same position and block run the block
        // twice; Minecraft ignores a tick already scheduled for that position and block.
        scheduled.add(new ScheduledTick(pos.m_7949_(), block, state.gameTime + delay));
    }

    public void tick() {
        state.gameTime++;
        // Day time advances every tick here; Minecraft advances it only while the doDaylightCycle
        // game rule is on.
        state.dayTime++;
        for (ServerPlayer p : m_6907_()) {
            ChunkPos cp = p.m_146902_();
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) getChunk(cp.f_45578_ + dx, cp.f_45579_ + dz);
        }
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduled.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= state.gameTime) { due.add(t); it.remove(); }
        }
        for (ScheduledTick t : due) {
            BlockState s = m_8055_(t.pos);
            if (s.m_60713_(t.block)) t.block.m_213897_(s, this, t.pos, f_46441_);
        }
        for (BlockEntity be : new ArrayList<>(state.blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState s = m_8055_(be.m_58899_());
            if (s.m_60734_() instanceof EntityBlock eb) tickBlockEntity(eb, s, be);
        }
        for (Entity e : new ArrayList<>(state.entities.values())) {
            if (!e.m_213877_()) e.m_8119_();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState s, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, s, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.m_58899_(), s, be);
    }
}
