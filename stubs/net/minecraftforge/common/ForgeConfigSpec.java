// Stand-in for Forge (stubs/): a config spec built from named values with defaults, loaded by the stand-in loader.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Sets each value from the given text (by name), or to its default, and marks the spec loaded. */
    public void load(Function<String, String> text) {
        // Forge also writes missing or invalid values back to the file; this stub only reads them.
        for (ConfigValue<?> v : values) v.load(text.apply(v.name));
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comment lines are dropped here; Forge writes them into the config file above the value.
         */
        public Builder comment(String... lines) {
            return this;
        }

        /**
         * Names are single keys here; Forge splits a dotted name into nested sections.
         */
        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(name, def));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(new EnumValue<>(name, def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(name, def, min, max));
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public abstract static class ConfigValue<T> {
        final String name;
        final T def;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(String name, T def) {
            this.name = name;
            this.def = def;
        }

        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T v) {
            value = v;
        }

        public String getName() {
            return name;
        }

        void load(String text) {
            T parsed = text == null ? null : parse(text.trim());
            value = parsed != null && valid().test(parsed) ? parsed : def;
        }

        abstract T parse(String text);

        Predicate<T> valid() {
            return v -> true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean def) { super(name, def); }

        @Override Boolean parse(String t) {
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String name, int def, int min, int max) {
            super(name, def);
            this.min = min;
            this.max = max;
        }

        @Override Integer parse(String t) {
            try { return Integer.parseInt(t); } catch (NumberFormatException e) { return null; }
        }

        @Override Predicate<Integer> valid() {
            return v -> v >= min && v <= max;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String name, E def) { super(name, def); }

        /**
         * Names must match exactly here, while Forge's defineEnum by default ignores case.
         */
        @Override E parse(String t) {
            String n = t.startsWith("\"") && t.endsWith("\"") && t.length() > 1 ? t.substring(1, t.length() - 1) : t;
            for (E e : def.getDeclaringClass().getEnumConstants()) if (e.name().equals(n)) return e;
            return null;
        }
    }
}
