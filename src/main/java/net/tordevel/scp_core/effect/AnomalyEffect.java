package net.tordevel.scp_core.effect;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A custom status effect with its own behavior: an {@code AnomalyEffect} runs
 * arbitrary per-tick code against a {@link ServerPlayer}.
 *
 * <p>A subclass can override {@link #shouldTick} to skip {@link #onTick} on
 * ticks it chooses. The remaining duration still counts down on every tick,
 * whether or not {@link #onTick} ran.
 *
 * <p>Effects are registered in {@code AnomalyEffectManager} and applied to a
 * player for a while. A single player can have many effects active at once.
 *
 * @see AnomalyEffectManager
 */
public class AnomalyEffect {

    private final ResourceLocation id;

    public AnomalyEffect(ResourceLocation id) {
        // The id must be non-null because equals, hashCode and the manager's maps all key on it.
        this.id = Objects.requireNonNull(id);
    }

    public ResourceLocation id() {
        return id;
    }

    /** Called once when the effect is first applied to a player (not on refresh). */
    public void onApply(ServerPlayer player, int amplifier) { /* no-op */ }

    /** Called on each tick that {@link #shouldTick} approves. */
    public void onTick(ServerPlayer player, int amplifier, int remainingTicks) { /* no-op */ }

    /**
     * Called once when the effect expires naturally, or is removed/cleared
     * while active. Not called for a player who logs out mid-effect.
     */
    public void onExpire(ServerPlayer player, int amplifier) { /* no-op */ }

    /**
     * Return {@code false} to skip {@link #onTick} for this tick. Default runs
     * every tick.
     */
    public boolean shouldTick(int remainingTicks, int amplifier) {
        // Only decides whether onTick runs. The remaining duration is decremented either way.
        return true;
    }

    /**
     * Whether this effect is dropped on death. Default {@code true}; an effect
     * that should persist through death overrides this to {@code false}.
     *
     * @see AnomalyEffectManager#clearOnDeath(ServerPlayer)
     */
    public boolean resetsOnDeath() {
        return true;
    }

    /** Identity is the id alone. */
    @Override
    public boolean equals(Object other) {
        // Any two effects with the same id are equal, even if they are different subclasses.
        // Registering a second effect under an existing id replaces the first.
        return other instanceof AnomalyEffect that && this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "AnomalyEffect[" + id + "]";
    }
}
