package net.tordevel.scp_core.armor;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One kind of armour protection. Get instances through {@link ProtectionRegistry#kind}, which keeps
 * one per id.
 */
public final class ProtectionKind {

    @FunctionalInterface
    public interface Formatter {
        Component format(int amount, ResourceLocation id);
    }

    private final ResourceLocation id;
    private volatile Formatter formatter;

    ProtectionKind(ResourceLocation id) {
        this.id = Objects.requireNonNull(id);
    }

    public ResourceLocation id() {
        return id;
    }

    /** Sets the tooltip line this kind shows for an amount. */
    public ProtectionKind formatter(Formatter formatter) {
        this.formatter = formatter;
        return this;
    }

    /** The tooltip line for this amount, or null when the kind has no formatter. */
    @Nullable
    public Component formatTooltip(int amount) {
        Formatter f = formatter;
        return f == null ? null : f.format(amount, id);
    }

    @Override
    public String toString() {
        return "ProtectionKind[" + id + "]";
    }
}
