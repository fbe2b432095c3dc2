// Stand-in for Minecraft 1.20.1 (stubs/): result of a ray test.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 m_82450_() { return location; }

    public abstract Type m_6662_();
}
