// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public DoubleTag m_6426_() {
        return this;
    }
}
