// Stand-in for Minecraft 1.20.1 (stubs/): NBT compound, an ordered map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keys iterate in insertion order here; Minecraft's CompoundTag uses a hash map, so the order
     * of the key set differs there.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Returns the tag previously under the key, or null. */
    @Nullable
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** The compound under the key, or a new empty one (not inserted) when absent or of another kind. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public int m_128451_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    public double m_128459_(String key) {
        Number n = number(key);
        return n == null ? 0.0 : n.doubleValue();
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public boolean m_128471_(String key) {
        Number n = number(key);
        return n != null && n.byteValue() != 0;
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Nullable
    private Number number(String key) {
        Tag t = tags.get(key);
        return t == null ? null : NbtOps.f_128958_.getNumberValue(t).result().orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
