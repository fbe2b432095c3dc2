// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT long value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public LongTag m_6426_() {
        return this;
    }
}
