// Stand-in for Minecraft 1.20.1 (stubs/): the vanilla effects the sources name.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19604_ = new MobEffect("nausea");
    public static final MobEffect f_19610_ = new MobEffect("blindness");

    private MobEffects() {}
}
