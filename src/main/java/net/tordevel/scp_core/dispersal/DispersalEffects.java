package net.tordevel.scp_core.dispersal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of {@link DispersalEffect}s. Other mods can add their own via
 * {@link #register}. The base mod registers a few general examples.
 */
public final class DispersalEffects {

    private DispersalEffects() {}

    private static final Map<ResourceLocation, DispersalEffect> REGISTRY =
            new ConcurrentHashMap<>();

    public static DispersalEffect register(ResourceLocation id) {
        // computeIfAbsent makes registering idempotent and thread-safe: a repeated id returns the
        // instance already stored, so callers always get the same object per id.
        return REGISTRY.computeIfAbsent(id, DispersalEffect::new);
    }

    public static DispersalEffect register(String namespace, String path) {
        return register(new ResourceLocation(namespace, path));
    }

    /**
     * Null when no effect was registered under this id.
     */
    @Nullable
    public static DispersalEffect get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    // General examples.
    public static final DispersalEffect HOLY_WATER = register("scp_core", "holy_water");
    public static final DispersalEffect SALT       = register("scp_core", "salt");
    public static final DispersalEffect RADIATION  = register("scp_core", "radiation");
}
