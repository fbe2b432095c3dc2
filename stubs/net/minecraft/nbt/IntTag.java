// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT int value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public IntTag m_6426_() {
        return this;
    }
}
