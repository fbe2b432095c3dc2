package net.tordevel.scp_core.area;

import net.minecraft.world.entity.Entity;

/**
 * Fired per-target when it enters / exits / stays in a zone.
 *
 * @param target the Entity inside the zone
 * @param zoneId which zone the event is for — use this to dispatch custom effects
 * @param source who owns the area trigger (the entity, or the block's level+pos)
 */
@FunctionalInterface
public interface AreaCallback {
    /**
     * Runs during the server tick for each affected target. zoneId names the declared zone whose
     * membership caused the call.
     */
    void invoke(Entity target, String zoneId, AreaSource source);
}
