// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT string value.
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value);
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }
}
