package net.tordevel.scp_core.dispersal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * A single dispersal impact delivered to a {@link DispersalListener}.
 *
 * @param effect   what was dispersed
 * @param level    server level where it happened
 * @param center   world point where the dispersal landed (epicentre)
 * @param radius   radius that was swept
 * @param strength 1.0 at the epicentre, falling toward 0 at the rim
 *                 (if the dispersal used linear falloff), or 1.0 if
 *                 flattened (no fall-off) for flat-impact effects
 * @param listenerPos block position of the listener receiving this event
 * @param source   originating entity/block/etc, or {@code null}
 */
public record DispersalEvent(
        DispersalEffect effect,
        ServerLevel level,
        Vec3 center,
        double radius,
        double strength,
        BlockPos listenerPos,
        @Nullable Object source
) {
}
