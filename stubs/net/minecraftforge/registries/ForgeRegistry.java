// Stand-in for Forge (stubs/): an insertion-ordered registry; one id and one value each, as Forge enforces.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<Registry<T>> getRegistryKey() { return key; }

    @Override
    public synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        if (ids.containsKey(value)) throw new IllegalStateException("Object registered twice in " + key + ": " + id);
        byId.put(id, value);
        ids.put(value, id);
    }

    /**
     * An unknown id gives null in every registry here, while Forge gives the default entry, such
     * as air, for defaulted registries like blocks and items.
     */
    @Override public T getValue(ResourceLocation id) { return byId.get(id); }

    @Override public ResourceLocation getKey(T value) { return ids.get(value); }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Collection<T> getValues() { return byId.values(); }
}
