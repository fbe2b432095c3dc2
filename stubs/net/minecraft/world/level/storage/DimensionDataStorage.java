// Stand-in for Minecraft 1.20.1 (stubs/): a level's saved data by name, loaded from and saved to the world's storage.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /**
     * Saved data lives in this in-memory map keyed by prefix plus name, not in files as in the
     * game.
     */
    private final Map<String, CompoundTag> disk;
    private final String prefix;

    public DimensionDataStorage(Map<String, CompoundTag> disk, String prefix) {
        this.disk = disk;
        this.prefix = prefix;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag saved = disk.get(prefix + name);
            d = saved != null ? loader.apply((CompoundTag) saved.m_6426_()) : factory.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    public void save() {
        cache.forEach((name, d) -> {
            if (!d.m_77764_()) return;
            disk.put(prefix + name, d.m_7176_(new CompoundTag()));
            d.m_77760_(false);
        });
    }
}
