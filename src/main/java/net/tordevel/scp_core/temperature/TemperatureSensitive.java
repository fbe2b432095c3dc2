package net.tordevel.scp_core.temperature;

/**
 * Implemented by anything that can opt out of temperature effects.
 */
public interface TemperatureSensitive {
    /**
     * Returns {@code true} (default) to participate in the temperature
     * system, {@code false} to be skipped.
     */
    default boolean affectedByTemperature(int currentBodyTempC) { return true; }
}
