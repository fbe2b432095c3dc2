// Stand-in for Minecraft 1.20.1 (stubs/): an open container screen's server side.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private int broadcasts;

    /** broadcastChanges: sends changed slots to the client (counted here). */
    public void m_38946_() {
        broadcasts++;
    }

    public int broadcastCount() {
        return broadcasts;
    }
}
