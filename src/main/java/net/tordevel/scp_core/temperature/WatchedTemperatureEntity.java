package net.tordevel.scp_core.temperature;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Interface for entities whose location's temperature is polled on an
 * interval, with {@link #onTemperatureUpdate} as the change hook.
 */
public interface WatchedTemperatureEntity {
    /** Ticks between temperature scans. Default 20 (1 second). */
    default int temperatureTickInterval() { return 20; }

    /** Called with the previous and the new temperature at {@code pos}. */
    void onTemperatureUpdate(ResourceKey<Level> dimension, BlockPos pos,
                             int oldTemperature, int newTemperature);

    /**
     * The temperature field this entity emits, or {@code null} (default)
     * for entities that don't bring their own field.
     */
    default TemperatureField emitTemperatureField() { return null; }
}
