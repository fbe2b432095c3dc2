package net.tordevel.scp_core.hume;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Callback invoked when the Hume value at a specific position changes.
 */
@FunctionalInterface
public interface HumeListener {

    /**
     * @param dimension dimension of the position
     * @param pos       the position whose Hume changed
     * @param oldVal    previous Hume value
     * @param newVal    current Hume value
     */
    void onHumeUpdate(ResourceKey<Level> dimension,
                      BlockPos pos,
                      int oldVal,
                      int newVal);
}
