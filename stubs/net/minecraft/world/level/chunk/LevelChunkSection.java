// Stand-in for Minecraft 1.20.1 (stubs/): 16x16x16 block states with a palette of the states present.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Map<BlockState, Integer> palette = new LinkedHashMap<>();

    public LevelChunkSection() {
        BlockState air = Blocks.f_50016_.m_49966_();
        java.util.Arrays.fill(states, air);
        palette.put(air, 4096);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState m_62982_(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        palette.merge(old, -1, Integer::sum);
        if (palette.get(old) == 0) palette.remove(old);
        palette.merge(state, 1, Integer::sum);
        return old;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        for (BlockState s : palette.keySet()) if (!s.m_60795_()) return false;
        return true;
    }

    /** maybeHas: whether any state in the palette matches. */
    public boolean m_63002_(Predicate<BlockState> test) {
        // The game's palette may keep states no longer present; this stub drops a state at count
        // zero, so the answer here is exact.
        for (BlockState s : palette.keySet()) if (test.test(s)) return true;
        return false;
    }
}
