// Stand-in for Minecraft 1.20.1 (stubs/): a column of sections at a chunk position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos pos;
    protected final LevelChunkSection[] sections;
    protected final int minBuildHeight;

    protected ChunkAccess(ChunkPos pos, int minBuildHeight, int sectionCount) {
        this.pos = pos;
        this.minBuildHeight = minBuildHeight;
        this.sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos m_7697_() { return pos; }

    public int m_141937_() { return minBuildHeight; }

    public LevelChunkSection[] m_7103_() { return sections; }
}
