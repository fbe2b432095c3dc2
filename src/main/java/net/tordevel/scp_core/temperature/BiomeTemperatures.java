/*
 * Maps biome keys to base temperatures in a concurrent map. Every stored value first passes
 * through Temperature.clamp. get resolves a biome holder to its optional key and looks that key
 * up. It returns null when the holder has no key or the key has no entry, so callers can tell
 * "unset" apart from a configured 0. registerDefaults seeds many biome keys with values from -28
 * to 110 before clamping.
 */
package net.tordevel.scp_core.temperature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Biome base temperature map. Entries may be overridden at runtime via
 * {@link #set(ResourceKey, int)}; stored values are clamped with {@link Temperature#clamp}.
 */
public final class BiomeTemperatures {

    private static final ConcurrentMap<ResourceKey<Biome>, Integer> REGISTRY = new ConcurrentHashMap<>();

    private BiomeTemperatures() {}

    public static void set(ResourceKey<Biome> biome, int temperature) {
        if (biome == null) return;
        // Clamping happens on write, so an out-of-range default such as 110 is stored as whatever
        // Temperature.clamp returns for it.
        REGISTRY.put(biome, Temperature.clamp(temperature));
    }

    public static void clear(ResourceKey<Biome> biome) {
        if (biome == null) return;
        REGISTRY.remove(biome);
    }

    @Nullable
    public static Integer get(Holder<Biome> biome) {
        if (biome == null) return null;
        // An empty key optional, or a key with no entry (the map lookup yields null, so
        // Optional.map gives empty), both end as null.
        return biome.m_203543_()
            .map(REGISTRY::get)
            .orElse(null);
    }

    /**
     * Each call overwrites any earlier entry for the same key. Running this after runtime
     * overrides therefore replaces them, and biomes not listed stay unset.
     */
    public static void registerDefaults() {
        set(Biomes.f_48202_, 15);
        set(Biomes.f_48176_, 17);
        set(Biomes.f_48205_, 12);
        set(Biomes.f_48179_, 14);
        set(Biomes.f_48149_, 10);
        set(Biomes.f_186762_, 9);
        set(Biomes.f_48151_, 10);
        set(Biomes.f_48207_, 20);
        set(Biomes.f_220595_, 25);
        set(Biomes.f_186754_, 10);
        set(Biomes.f_271432_, 13);
        set(Biomes.f_48215_, 16);
        set(Biomes.f_48208_, 12);
        set(Biomes.f_48217_, 22);
        set(Biomes.f_186760_, 8);
        set(Biomes.f_48203_, 35);
        set(Biomes.f_48157_, 25);
        set(Biomes.f_48158_, 24);
        set(Biomes.f_186768_, 23);
        set(Biomes.f_48159_, 30);
        set(Biomes.f_48194_, 32);
        set(Biomes.f_186753_, 28);
        set(Biomes.f_48222_, 27);
        set(Biomes.f_48197_, 26);
        set(Biomes.f_186769_, 26);
        set(Biomes.f_48206_, 3);
        set(Biomes.f_186763_, 2);
        set(Biomes.f_186764_, 1);
        set(Biomes.f_186767_, 6);
        set(Biomes.f_186765_, 5);
        set(Biomes.f_186766_, 4);
        set(Biomes.f_186759_, 2);
        set(Biomes.f_186761_, -8);
        set(Biomes.f_48182_, -20);
        set(Biomes.f_48148_, -3);
        set(Biomes.f_48152_, -10);
        set(Biomes.f_186756_, -15);
        set(Biomes.f_186757_, -28);
        set(Biomes.f_186758_, -22);
        set(Biomes.f_186755_, -5);
        set(Biomes.f_48212_, -2);
        set(Biomes.f_48174_, 14);
        set(Biomes.f_48225_, 10);
        set(Biomes.f_48168_, 5);
        set(Biomes.f_48171_, 3);
        set(Biomes.f_48211_, -2);
        set(Biomes.f_48172_, -4);
        set(Biomes.f_48167_, 22);
        set(Biomes.f_48170_, 20);
        set(Biomes.f_48166_, 28);
        set(Biomes.f_151784_, 11);
        set(Biomes.f_151785_, 17);
        set(Biomes.f_220594_, 10);
        set(Biomes.f_48209_, 80);
        set(Biomes.f_48200_, 75);
        set(Biomes.f_48201_, 55);
        set(Biomes.f_48199_, 45);
        set(Biomes.f_48175_, 110);

        set(Biomes.f_48210_, -20);
        set(Biomes.f_48164_, -20);
        set(Biomes.f_48163_, -20);
        set(Biomes.f_48165_, -20);
        set(Biomes.f_48162_, -20);
        set(Biomes.f_48173_, 15);
    }
}
