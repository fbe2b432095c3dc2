package net.tordevel.scp_core.temperature;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Callback fired on a temperature update.
 */
@FunctionalInterface
public interface TemperatureListener {

    /**
     * Fired on a temperature change.
     *
     * @param dimension   Target dimension.
     * @param pos         Change origin.
     * @param oldTemp     Value before the change.
     * @param newTemp     Value after the change.
     */
    void onTemperatureUpdate(ResourceKey<Level> dimension, BlockPos pos, int oldTemp, int newTemp);
}
