package net.tordevel.scp_core.memetic;

import net.minecraft.world.entity.LivingEntity;

/**
 * Callback fired when a memetic's state changes on an entity.
 */
@FunctionalInterface
public interface MemeticUpdateListener {
    /**
     * Single abstract method, so listeners can be lambdas; called with the memetic's amplifier and
     * the kind of change.
     */
    void onMemeticUpdate(LivingEntity target, Memetic memetic, int amplifier, MemeticManager.UpdateKind kind);
}
