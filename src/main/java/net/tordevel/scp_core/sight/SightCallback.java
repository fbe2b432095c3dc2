package net.tordevel.scp_core.sight;

import net.minecraft.world.entity.Entity;

/**
 * Generic callback used by the sight system. Receives the sight source (typically
 * a player or other watcher entity) and the watched entity that these conditions
 * triggered about.
 *
 * <p>The source is handed to you as a {@link SightSource}: unwrap it into a
 * {@link net.minecraft.server.level.ServerPlayer} or
 * {@link net.minecraft.world.entity.LivingEntity} via {@link SightSource#asPlayer()}
 * / {@link SightSource#asLivingEntity()} when you need the concrete type.
 * Don't capture the returned references across ticks.
 */
@FunctionalInterface
public interface SightCallback {
    /**
     * watched is the entity the conditions fired about. source wraps a non-player only when the
     * config allows non-player viewers.
     */
    void invoke(SightSource source, Entity watched);
}
