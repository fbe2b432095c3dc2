package net.tordevel.scp_core.memetic;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Base class for a "memetic" effect, identified by a {@link ResourceLocation}.
 * Active instances are tracked per entity UUID; some memetics persist through
 * death. Subclasses supply behavior by overriding the callbacks.
 *
 * <p>Register instances via {@link MemeticManager#register}.
 */
public abstract class Memetic {

    private final ResourceLocation id;
    private final boolean cancelable;
    private final boolean persistsThroughDeath;
    private final boolean curableByAmnestic;

    /**
     * id must be non-null. All three flags are fixed at construction.
     */
    protected Memetic(ResourceLocation id, boolean cancelable, boolean persistsThroughDeath, boolean curableByAmnestic) {
        this.id = Objects.requireNonNull(id, "id");
        this.cancelable = cancelable;
        this.persistsThroughDeath = persistsThroughDeath;
        this.curableByAmnestic = curableByAmnestic;
    }

    public final ResourceLocation id() { return id; }
    /**
     * Checked only by MemeticManager.cancel; forceRemove ignores it.
     */
    public final boolean cancelable() { return cancelable; }
    /**
     * On death, memetics with this set keep their instance and remaining duration; others are
     * wiped.
     */
    public final boolean persistsThroughDeath() { return persistsThroughDeath; }
    /**
     * Checked by both cure and the amnestic pass.
     */
    public final boolean curableByAmnestic() { return curableByAmnestic; }

    /** Called once when the memetic is first applied to the target. */
    public void onApply(LivingEntity target, int amplifier) {}

    /** Called every {@link #tickInterval()} ticks for the life of this instance on the target. */
    public void onTick(LivingEntity target, int amplifier, int remainingTicks) {}

    /** Called when the memetic expires, is cancelled, is cured, or is wiped on death. */
    public void onExpire(LivingEntity target, int amplifier, MemeticManager.RemovalReason reason) {}

    /** @return Natural tick interval used by {@link MemeticManager#onServerTick}. Defaults to 20. */
    public int tickInterval() { return 20; }

    /**
     * Identity is the id alone and the flags are ignored. Two memetics sharing an id are equal and
     * collide in sets and maps.
     */
    @Override
    public boolean equals(Object o) { return o instanceof Memetic m && m.id.equals(id); }
    @Override
    public int hashCode() { return id.hashCode(); }
    @Override
    public String toString() { return "Memetic[" + id + "]"; }
}
