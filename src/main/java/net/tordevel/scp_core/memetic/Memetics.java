/*
 * Defines the built-in memetics and registers each one with MemeticManager while the class
 * initialises; calling touch() forces that initialisation, so HALLUCINATION is registered before
 * anything looks it up. HALLUCINATION applies vanilla mob effects once on apply and again on every
 * tick interval, and also sends a server player an action-bar notice. jitter is a separate helper
 * that nudges a non-player entity's horizontal velocity by a small random amount.
 */
package net.tordevel.scp_core.memetic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.client.ActionBarTextQueue;

/**
 * Built-in memetic definitions, registered with {@link MemeticManager} on class load.
 */
public final class Memetics {

    /**
     * Hallucination: vanilla visual effects refreshed every tick interval, stronger from amplifier 1
     * up, plus an action-bar notice for players when applied.
     */
    public static final Memetic HALLUCINATION = MemeticManager.register(new Memetic(
            new ResourceLocation("scp_core", "hallucination"),
            true,
            false,
            true) {

        @Override
        public void onApply(LivingEntity target, int amplifier) {
            // The effects are applied at once, so the target does not wait for the first tick
            // interval.
            applyVanillaEffects(target, amplifier);
            if (target instanceof ServerPlayer sp) {
                // Clears this player's queued action-bar text, keyed by m_20148_, before the
                // notice is sent.
                ActionBarTextQueue.get().clear(sp.m_20148_());
                ActionBarTextQueue.get().sendTo(sp,
                        Component.m_237113_("You see something move out of the corner of your eye.")
                                .m_130940_(ChatFormatting.DARK_PURPLE), 40);
            }
        }

        @Override
        public void onTick(LivingEntity target, int amplifier, int remainingTicks) {
            applyVanillaEffects(target, amplifier);
        }

        @Override
        public int tickInterval() {
            // The first effect lasts 100 ticks, which is longer than this 40-tick interval, so
            // each refresh lands before it ends. The second effect lasts 40 ticks, the same as the
            // interval.
            return 40; // every 2s
        }

        private void applyVanillaEffects(LivingEntity target, int amplifier) {
            // The arguments after the effect are duration, amplifier, ambient and visible, so
            // visible=false applies the effect without particles.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, amplifier, true, false));
            // Amplifier 0 gives only the first effect. Amplifier 1 or higher adds the second
            // effect, always at level 0.
            if (amplifier >= 1) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, true, false));
            }
        }
    });

    /**
     * Players are skipped. Other entities get an offset of (Math.random() - 0.5) * 0.15, which
     * lies in [-0.075, 0.075), on the first and third velocity components; the middle component is
     * left unchanged.
     */
    public static void jitter(LivingEntity target) {
        if (target instanceof Player) return;
        Vec3 v = target.m_20184_();
        target.m_20334_(v.f_82479_ + (Math.random() - 0.5) * 0.15, v.f_82480_,
                v.f_82481_ + (Math.random() - 0.5) * 0.15);
    }

    private Memetics() {}

    /** Force static init. */
    public static void touch() {}
}
