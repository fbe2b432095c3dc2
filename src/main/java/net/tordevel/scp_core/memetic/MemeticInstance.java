package net.tordevel.scp_core.memetic;

/**
 * A single active memetic on a given entity.
 *
 * <p>Mutable so the manager can update the duration/amplifier in place
 * without discarding the object.
 */
public final class MemeticInstance {

    private final Memetic memetic;
    private int duration;
    private int amplifier;

    public MemeticInstance(Memetic memetic, int duration, int amplifier) {
        this.memetic = memetic;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Memetic memetic() { return memetic; }
    public int duration() { return duration; }
    public int amplifier() { return amplifier; }
    /**
     * Any negative duration means indefinite; zero does not.
     */
    public boolean indefinite() { return duration < 0; }

    public void setDuration(int d) { this.duration = d; }
    public void setAmplifier(int a) { this.amplifier = a; }

    /** Decrements duration; returns false if the instance has expired. Indefinite instances never expire. */
    public boolean decrement() {
        if (duration < 0) return true;
        // Pre-decrement: a duration of N expires on the Nth call. For example, 2 gives true, then
        // false.
        return --duration > 0;
    }
}
