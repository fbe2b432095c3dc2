/*
 * Keeps one DataBag as level saved data. get asks the level's data storage for the STORAGE_KEY
 * entry, loading it from a tag or creating it empty, and m_7176_ writes the bag's persistent
 * entries back.
 */
package net.tordevel.scp_core.cache;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ScpWorldData extends SavedData {

    public static final String STORAGE_KEY = "scp_core_world_data";

    private final DataBag bag = new DataBag();

    public ScpWorldData() {
        // Every real change to the bag now runs m_77762_.
        bag.setOnChange(this::m_77762_);
    }

    public DataBag bag() {
        return bag;
    }

    public static ScpWorldData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                ScpWorldData::load,
                ScpWorldData::new,
                STORAGE_KEY);
    }

    private static ScpWorldData load(CompoundTag tag) {
        ScpWorldData d = new ScpWorldData();
        d.bag.loadFromTag(tag);
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return bag.saveToTag(tag);
    }

}
