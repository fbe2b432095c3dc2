// Stand-in for Minecraft 1.20.1 (stubs/): an immutable NBT byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public ByteTag m_6426_() {
        return this;
    }
}
