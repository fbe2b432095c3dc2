package net.tordevel.scp_core.hume;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Marks a block as a registered Hume listener. The {@link HumeManager}
 * tracks every loaded instance of a block that implements this interface and
 * fires {@link #onHumeUpdate} when Hume at the block's position changes.
 *
 * <p>The manager only fires this callback when the sampled value differs from
 * the previous sample; the first sample after the watch is registered does
 * not fire.
 *
 * <p>Block authors implement this directly on their block class:
 *
 * <pre>{@code
 * public class HumeLampBlock extends Block implements WatchedHumeBlock {
 *     @Override
 *     public void onHumeUpdate(ResourceKey<Level> dim, BlockPos pos,
 *                              int oldValue, int newValue) {
 *         lit = newValue < 15;
 *     }
 * }
 * }</pre>
 */
public interface WatchedHumeBlock {
    /**
     * Interval between Hume polls for this block, in server ticks. The
     * manager samples watched blocks at this cadence, not every tick.
     *
     * <p>Defaults to 10 ticks.
     */
    default int humeTickInterval() {
        // The manager treats values below 1 as 1. Poll phases are staggered per position, so
        // blocks sharing an interval do not all poll on the same tick. Values passed to
        // onHumeUpdate are already clamped.
        return 10;
    }

    /**
     * Called when the Hume value at this block has changed.
     *
     * @param dim      the dimension the block lives in
     * @param pos      the block position
     * @param oldValue the previous Hume value
     * @param newValue the new Hume value
     */
    void onHumeUpdate(ResourceKey<Level> dim, BlockPos pos, int oldValue, int newValue);
}
