// Stand-in for Minecraft 1.20.1 (stubs/): access to a level's loaded chunks.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

public interface ChunkSource {
    /** getChunkNow: the chunk if it is loaded, else null. */
    @Nullable
    LevelChunk m_7131_(int x, int z);
}
