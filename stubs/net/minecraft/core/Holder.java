// Stand-in for Minecraft 1.20.1 (stubs/): a value, with its registry key when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class Holder<T> {
    private final T value;
    private final ResourceKey<T> key;

    private Holder(T value, ResourceKey<T> key) {
        this.value = value;
        this.key = key;
    }

    public static <T> Holder<T> m_205709_(T value) {
        return new Holder<>(value, null);
    }

    public static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Holder<>(value, key);
    }

    public T m_203334_() {
        return value;
    }

    public Optional<ResourceKey<T>> m_203543_() {
        return Optional.ofNullable(key);
    }
}
