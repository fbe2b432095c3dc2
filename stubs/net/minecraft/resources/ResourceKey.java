// Stand-in for Minecraft 1.20.1 (stubs/): interned (registry, location) key.
package net.minecraft.resources;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    private static final ConcurrentMap<Pair, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private record Pair(ResourceLocation registry, ResourceLocation location) {}

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) {
        return intern(registry.location, loc);
    }

    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation loc) {
        return intern(ROOT, loc);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation loc) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(new Pair(registry, loc), p -> new ResourceKey<>(p.registry(), p.location()));
    }

    public ResourceLocation m_135782_() { return location; }

    public ResourceLocation m_211136_() { return registryName; }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
