// Stand-in for Minecraft 1.20.1 (stubs/): a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos, int minBuildHeight, int sectionCount) {
        super(pos, minBuildHeight, sectionCount);
    }

    /**
     * A y outside the sections throws here, whereas the game returns air.
     */
    public BlockState getBlockState(BlockPos p) {
        return sections[(p.m_123342_() - minBuildHeight) >> 4].m_62982_(p.m_123341_() & 15, (p.m_123342_() - minBuildHeight) & 15, p.m_123343_() & 15);
    }

    public BlockState setBlockState(BlockPos p, BlockState state) {
        return sections[(p.m_123342_() - minBuildHeight) >> 4].setBlockState(p.m_123341_() & 15, (p.m_123342_() - minBuildHeight) & 15, p.m_123343_() & 15, state);
    }
}
