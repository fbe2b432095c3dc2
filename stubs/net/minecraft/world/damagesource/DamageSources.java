// Stand-in for Minecraft 1.20.1 (stubs/): the damage sources of a level.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource freeze = new DamageSource("freeze");
    private final DamageSource onFire = new DamageSource("onFire");

    public DamageSource m_269425_() { return generic; }

    public DamageSource m_269109_() { return freeze; }

    public DamageSource m_269549_() { return onFire; }
}
