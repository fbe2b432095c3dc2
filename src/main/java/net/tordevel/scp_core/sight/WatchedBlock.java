package net.tordevel.scp_core.sight;

/**
 * Interface a {@link net.minecraft.world.level.block.Block} implements to
 * provide its {@link BlockSightCallbacks} — the block observer configuration.
 */
public interface WatchedBlock {
    /**
     * Configs are immutable, so one instance per block class can be returned on every call.
     */
    BlockSightCallbacks blockSightCallbacks();
}
