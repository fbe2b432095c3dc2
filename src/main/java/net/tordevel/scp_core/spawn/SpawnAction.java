package net.tordevel.scp_core.spawn;

/**
 * Imperative spawn logic. Returning {@code true} means a spawn happened; the
 * manager currently ignores the return value.
 *
 * <p>Prefer {@link SpawnEntry.Builder#entity(net.minecraft.world.entity.EntityType)}
 * when you just want "sometimes spawn X": it handles player picking, distance,
 * ground-finding, and the level cap. Use a hand-written {@code SpawnAction} when
 * you need custom behaviour.
 */
@FunctionalInterface
public interface SpawnAction {
    /**
     * Called once per due level, after all conditions and the cap pass. Exceptions are not caught
     * and propagate into the server tick.
     */
    boolean run(SpawnContext ctx);
}
