package net.tordevel.scp_core.area;

/**
 * Block-level counterpart to {@link WatchedArea}. Blocks implementing this
 * report to {@link AreaTracker} on chunk load and their contribution is
 * dropped on chunk unload.
 */
public interface WatchedAreaBlock {
    /**
     * Read for every matching block on each chunk load. A null return registers nothing.
     */
    AreaCallbacks areaCallbacks();
}
