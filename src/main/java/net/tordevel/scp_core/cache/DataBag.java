/*
 * Stores typed values under string ids, with each Key supplying the id, a runtime class for
 * casting and an optional Codec. Keys built with a codec register themselves in a static table,
 * which saveToTag and loadFromTag use to find the codec for each stored id. Codec-less transient
 * keys stay in memory only. Every mutator that actually changes the map runs the onChange hook,
 * while loading replaces the contents without running it.
 */
package net.tordevel.scp_core.cache;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class DataBag {

    /**
     * Maps an id to its persistent key. Transient keys are never added, so their entries are
     * skipped on save and load.
     */
    private static final Map<String, Key<?>> KEY_REGISTRY = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private Runnable onChange = () -> {};

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        Object v = values.get(key.id);
        // Two keys with the same id share one slot, so reading a value stored under another type
        // throws ClassCastException.
        return v == null ? null : key.type.cast(v);
    }

    public <T> T getOr(Key<T> key, T fallback) {
        T v = get(key);
        return v != null ? v : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T computeIfAbsent(Key<T> key, Supplier<T> supplier) {
        Object existing = values.get(key.id);
        if (existing != null) return key.type.cast(existing);
        T created = supplier.get();
        // The supplier may run on several threads at once. putIfAbsent picks one winner, the
        // losers return its value, and only the winner fires onChange. A null from the supplier
        // makes putIfAbsent throw NullPointerException.
        Object prev = values.putIfAbsent(key.id, created);
        if (prev != null) return key.type.cast(prev);
        onChange.run();
        return created;
    }

    public <T> void put(Key<T> key, T value) {
        // Stored values are never null: passing null removes the entry instead, and fires onChange
        // only if something was there.
        if (value == null) {
            if (values.remove(key.id) != null) onChange.run();
            return;
        }
        Object prev = values.put(key.id, value);
        // Comparison is by identity: put(k, 5) twice fires once, because autoboxing reuses the
        // cached Integer 5, while put(k, 1000) twice fires both times.
        if (prev != value) onChange.run();
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(Key<T> key) {
        Object v = values.remove(key.id);
        if (v != null) onChange.run();
        return v == null ? null : key.type.cast(v);
    }

    public boolean has(Key<?> key) {
        return values.containsKey(key.id);
    }

    public void clear() {
        if (!values.isEmpty()) {
            values.clear();
            onChange.run();
        }
    }

    public int size() { return values.size(); }

    void setOnChange(Runnable r) {
        this.onChange = r == null ? () -> {} : r;
    }

    /**
     * Writes into the given tag and returns it. Entries with no registered persistent key, or
     * whose encoding yields no result, are omitted.
     */
    public CompoundTag saveToTag(CompoundTag tag) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Key<?> key = KEY_REGISTRY.get(e.getKey());
            if (key == null || key.codec == null) continue;
            writeOne(tag, key, e.getValue());
        }
        return tag;
    }

    public CompoundTag saveToTag() {
        return saveToTag(new CompoundTag());
    }

    public void loadFromTag(CompoundTag tag) {
        // Clearing first makes the tag the complete new content. Ids with no persistent key and
        // tags the codec cannot parse are dropped, and onChange is not called.
        values.clear();
        for (String id : tag.m_128431_()) {
            Key<?> key = KEY_REGISTRY.get(id);
            if (key == null || key.codec == null) continue;
            Tag t = tag.m_128423_(id);
            if (t == null) continue;
            key.codec.parse(NbtOps.f_128958_, t)
                     .result()
                     .ifPresent(v -> values.put(id, v));
        }
    }

    private static void writeOne(CompoundTag tag, Key<?> key, Object value) {
        @SuppressWarnings("unchecked")
        Key<Object> k = (Key<Object>) key;
        k.codec.encodeStart(NbtOps.f_128958_, value)
                          .result()
                          .ifPresent(t -> tag.m_128365_(k.id, t));
    }

    public static final class Key<T> {
        final String id;
        final Class<T> type;
        final Codec<T> codec;

        private Key(String id, Class<T> type, Codec<T> codec) {
            this.id = id;
            this.type = type;
            this.codec = codec;
            if (codec != null) {
                Key<?> existing = KEY_REGISTRY.putIfAbsent(id, this);
                // Persistent ids are process-wide, so creating a second persistent key with a
                // registered id throws, even when the same call simply runs twice. A transient key
                // may reuse any id.
                if (existing != null && existing != this && existing.codec != null) {
                    throw new IllegalStateException(
                            "Duplicate persistent DataBag.Key id: " + id);
                }
            }
        }

        public String id()    { return id; }
        public Class<T> type() { return type; }

        public static <T> Key<T> of(String id, Class<T> type, Codec<T> codec) {
            return new Key<>(id, type, codec);
        }

        public static <T> Key<T> transient_(String id, Class<T> type) {
            return new Key<>(id, type, null);
        }

        public static Key<Integer> ofInt(String id) {
            return of(id, Integer.class, Codec.INT);
        }

        public static Key<Long> ofLong(String id) {
            return of(id, Long.class, Codec.LONG);
        }

        public static Key<Float> ofFloat(String id) {
            return of(id, Float.class, Codec.FLOAT);
        }

        public static Key<Double> ofDouble(String id) {
            return of(id, Double.class, Codec.DOUBLE);
        }

        public static Key<Boolean> ofBool(String id) {
            return of(id, Boolean.class, Codec.BOOL);
        }

        public static Key<String> ofString(String id) {
            return of(id, String.class, Codec.STRING);
        }
    }
}
