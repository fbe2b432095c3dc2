// Stand-in for Minecraft 1.20.1 (stubs/): named game rules; registered types, one value set per server.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

/**
 * Rule types live in one static table, and each GameRules instance makes a fresh value for every
 * type registered before it. Setting a boolean rule runs its change callback even when the server
 * passed in is null, where Minecraft skips the callback without a server.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public enum Category { PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING }

    public GameRules() {
        TYPES.forEach((k, t) -> rules.put(k, t.create()));
    }

    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        T v = (T) rules.get(key);
        if (v == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key.name);
        return v;
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** The rule's value by name, as /gamerule lists it. */
    public Value<?> byName(String name) {
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) if (e.getKey().name.equals(name)) return e.getValue();
        return null;
    }

    public static final class Key<T extends Value<T>> {
        final String name;
        final Category category;

        Key(String name, Category category) {
            this.name = name;
            this.category = category;
        }

        public String m_46328_() { return name; }

        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.name.equals(name); }

        @Override public int hashCode() { return name.hashCode(); }

        @Override public String toString() { return name; }
    }

    public static final class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> factory;

        Type(java.util.function.Supplier<T> factory) {
            this.factory = factory;
        }

        T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_();

        /** Sets the rule from text, as /gamerule does, and runs its change callback. */
        public abstract void setFromText(String text, MinecraftServer server);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        private final BiConsumer<MinecraftServer, BooleanValue> callback;

        BooleanValue(boolean value, BiConsumer<MinecraftServer, BooleanValue> callback) {
            this.value = value;
            this.callback = callback;
        }

        public static Type<BooleanValue> m_46252_(boolean def, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(() -> new BooleanValue(def, callback));
        }

        public static Type<BooleanValue> m_46250_(boolean def) {
            return m_46252_(def, (s, v) -> {});
        }

        public boolean m_46223_() { return value; }

        /** set: changes the value and runs the change callback. */
        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
            callback.accept(server, this);
        }

        @Override public String m_5831_() { return Boolean.toString(value); }

        @Override public void setFromText(String text, MinecraftServer server) { m_46246_(Boolean.parseBoolean(text), server); }
    }
}
