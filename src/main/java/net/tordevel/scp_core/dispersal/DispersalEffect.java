/*
 * Wraps a ResourceLocation as a value whose equality and hash depend only on that id, so separate
 * instances with the same id match in maps and sets.
 */
package net.tordevel.scp_core.dispersal;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** An identifier for a kind of dispersal effect ({@code scp_core:holy_water}). */
public final class DispersalEffect {

    private final ResourceLocation id;

    /**
     * Package-private, so code outside this package cannot construct instances; a null id throws
     * NullPointerException.
     */
    DispersalEffect(ResourceLocation id) {
        this.id = Objects.requireNonNull(id);
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DispersalEffect d && d.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "DispersalEffect[" + id + "]";
    }
}
