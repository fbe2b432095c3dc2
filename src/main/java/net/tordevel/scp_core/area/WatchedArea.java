package net.tordevel.scp_core.area;

/**
 * Implemented by any {@link net.minecraft.world.entity.Entity} that should be
 * tracked for area-of-effect callbacks. The {@code AreaTracker} auto-registers
 * entities that join the level and implement this interface, then unregisters
 * them on level-leave — no manual lifecycle bookkeeping for consumers.
 *
 * <p>Example (SCP-173 entity):
 *
 * <pre>{@code
 * public AreaCallbacks areaCallbacks() {
 *     return AreaCallbacks.builder()
 *         .zone("primary", 25).zone("danger", 10).zone("ground", 5)
 *         .tickInterval(4)
 *         .onEnter  ("primary", (e,z,s) -> grantSpeedDebuff(e))
 *         .whileInside("danger", (e,z,s) -> applyConfusion(e))
 *         .whileInside("ground", (e,z,s) -> applyBlindness(e))
 *         .onExit  ("primary", (e,z,s) -> restoreSpeed(e))
 *         .build();
 * }
 * }</pre>
 */
public interface WatchedArea {
    /**
     * Read once when the entity joins a server level, and kept for that watch's lifetime. A null
     * return registers nothing.
     */
    AreaCallbacks areaCallbacks();
}
