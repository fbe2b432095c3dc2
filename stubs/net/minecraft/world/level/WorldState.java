// Stand-in for Minecraft 1.20.1 (stubs/): what a server level and its client view share: chunks, entities, block entities, biomes, time, weather.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class WorldState {
    public final ResourceKey<Level> dimension;
    /** Layers from the bottom of the world up; empty for a void world. */
    public final BlockState[] layers;
    public final Map<Long, LevelChunk> chunks = new HashMap<>();
    /** Unloaded chunks as saved, loaded again from here. */
    public final Map<Long, LevelChunk> savedChunks = new HashMap<>();
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    public final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    public Holder<Biome> defaultBiome = Biomes.holder(Biomes.f_48202_);
    public long gameTime;
    public long dayTime;
    public boolean raining;

    public WorldState(ResourceKey<Level> dimension, BlockState... layers) {
        this.dimension = dimension;
        this.layers = layers;
    }
}
