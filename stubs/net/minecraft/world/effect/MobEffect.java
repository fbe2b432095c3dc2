// Stand-in for Minecraft 1.20.1 (stubs/): a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
