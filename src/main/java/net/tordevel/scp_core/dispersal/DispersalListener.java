package net.tordevel.scp_core.dispersal;

/**
 * Anything that wants to react when a {@link DispersalEffect} sweeps
 * across it.
 *
 * <p>Implementations should:</p>
 * <ul>
 *   <li>Check {@link #listensFor(DispersalEffect)} cheaply — the method
 *       runs on every nearby dispersal event, and most listeners care
 *       about a small subset.</li>
 *   <li>Be idempotent-ish: a single block can be hit by multiple
 *       dispersals over its lifetime.</li>
 * </ul>
 */
public interface DispersalListener {

    /** True if this listener is interested in {@code effect}. */
    boolean listensFor(DispersalEffect effect);

    /**
     * Called when a dispersal lands within {@code event.radius()} of this
     * listener's anchor. Always called on the server.
     */
    void onDispersed(DispersalEvent event);
}
