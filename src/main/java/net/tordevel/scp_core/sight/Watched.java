package net.tordevel.scp_core.sight;

/**
 * Marker for entities whose sight callbacks are defined per class.
 *
 * <p>Implementations contribute a {@link SightCallbacks} via {@link #sightCallbacks()}.
 */
public interface Watched {
    /**
     * The returned config is immutable, so one shared instance can serve every entity of the
     * class.
     */
    SightCallbacks sightCallbacks();
}
