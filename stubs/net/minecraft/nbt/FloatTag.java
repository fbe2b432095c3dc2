// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    @Override
    public FloatTag m_6426_() {
        return this;
    }
}
