package net.tordevel.scp_core.sight;

/**
 * Marker for entities that participate in watching logic.
 *
 * <p>Implementors decide their field of view and when they are currently able
 * to watch.
 */
public interface Watcher {
    /**
     * FOV cone in degrees around the watcher's look direction. Defaults to 60°.
     */
    default double watchFovDegrees() {
        return 60.0;
    }

    /**
     * Whether the watcher is currently "watching". Defaults to true.
     */
    default boolean canWatch() {
        // Returning false pauses watching without changing the FOV; the default never pauses.
        return true;
    }
}
