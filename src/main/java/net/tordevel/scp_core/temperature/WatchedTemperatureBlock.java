package net.tordevel.scp_core.temperature;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Block companion to {@link WatchedTemperatureEntity}: a block whose
 * temperature is polled on an interval, with {@link #onTemperatureUpdate}
 * as the change hook.
 */
public interface WatchedTemperatureBlock {
    /**
     * Ticks between temperature scans. Default 20 (matches
     * {@link WatchedTemperatureEntity}).
     */
    default int temperatureTickInterval() { return 20; }

    /** Called with the previous and the new temperature at {@code pos}. */
    void onTemperatureUpdate(ResourceKey<Level> dimension, BlockPos pos,
                             int oldTemperature, int newTemperature);
}
