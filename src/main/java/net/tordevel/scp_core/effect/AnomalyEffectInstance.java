package net.tordevel.scp_core.effect;

/**
 * Mutable application state for a single active {@link AnomalyEffect} on a
 * specific player. Holds the amplifier and the remaining duration in ticks.
 *
 * @see AnomalyEffectManager
 */
public final class AnomalyEffectInstance {
    private final AnomalyEffect effect;
    private int duration;
    private int amplifier;

    public AnomalyEffectInstance(AnomalyEffect effect, int duration, int amplifier) {
        this.effect = effect;
        // Negative duration and amplifier are clamped to 0. A duration of 0 expires on the first
        // tick.
        this.duration = Math.max(0, duration);
        this.amplifier = Math.max(0, amplifier);
    }

    public AnomalyEffect effect() { return effect; }
    public int duration() { return duration; }
    public int amplifier() { return amplifier; }

    void setDuration(int duration) { this.duration = Math.max(0, duration); }
    void setAmplifier(int amplifier) { this.amplifier = Math.max(0, amplifier); }

    /** Decrements by one; returns {@code true} if still active afterward. */
    boolean decrement() {
        // Stays at 0 once there. With duration N, the effect gets N ticks: duration 1 gets one
        // onTick and then expires.
        if (this.duration > 0) this.duration--;
        return this.duration > 0;
    }
}
