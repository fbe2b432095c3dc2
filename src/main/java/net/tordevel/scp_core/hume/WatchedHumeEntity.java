package net.tordevel.scp_core.hume;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Marks a {@link net.minecraft.world.entity.Entity} as a registered Hume
 * listener and (optionally) as a Hume emitter. The manager wires this up via
 * {@code EntityJoinLevelEvent}, polls it at the requested cadence, and fires
 * {@link #onHumeUpdate} when the sampled value changes.
 *
 * <p>Implementations may also push a {@link HumeField} into the manager via
 * {@link #emitHumeField} — the manager adds it when the entity is watched and
 * removes it when the entity is unwatched or no longer alive.
 */
public interface WatchedHumeEntity {

    default int humeTickInterval() {
        // The manager treats values below 1 as 1, and the poll phase is staggered per entity.
        return 10;
    }

    /** See {@link WatchedHumeBlock#onHumeUpdate}. */
    void onHumeUpdate(ResourceKey<Level> dim, BlockPos pos, int oldValue, int newValue);

    /**
     * Optional: return a {@link HumeField} the manager should register on
     * behalf of this entity when it starts watching it, then remove when the
     * entity is unwatched. Returning {@code null} (the default) means the
     * entity acts as an environment reader only, not a source.
     */
    default HumeField emitHumeField() {
        // Called each time the entity is watched, which happens on every level join. The returned
        // field's id is what the manager later removes.
        return null;
    }
}
