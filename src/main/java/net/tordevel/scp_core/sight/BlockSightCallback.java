package net.tordevel.scp_core.sight;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Callback fired when a block observer's view changes. Receives the viewer (a
 * {@link SightSource}, since block observers can be triggered by non-player
 * eyes once {@link BlockSightCallbacks.Builder#allowNonPlayerViewers(boolean)}
 * is set), the level and the block position.
 *
 * <p>Unlike {@link SightCallback} this does not receive an
 * {@link net.minecraft.world.entity.Entity} — the "target" is a block.
 *
 * <p>For a player viewer, use {@link SightSource#asPlayer()}; for a mob viewer,
 * {@link SightSource#asLivingEntity()}. Don't hold on to either.
 */
@FunctionalInterface
public interface BlockSightCallback {
    /**
     * The viewer is a non-player source only if the block's config enabled allowNonPlayerViewers;
     * pos is the observed block in the given level.
     */
    void invoke(SightSource viewer, ServerLevel level, BlockPos pos);
}
