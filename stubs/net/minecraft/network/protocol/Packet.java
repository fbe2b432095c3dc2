// Stand-in for Minecraft 1.20.1 (stubs/): a game packet handled by a listener of the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void m_5797_(T handler);
}
