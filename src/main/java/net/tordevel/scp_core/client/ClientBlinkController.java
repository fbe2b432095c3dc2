/*
 * Runs the client-side blink timer each client tick and tells the server, through
 * BlinkStatePacket, whenever the blinking state changes. Charges drain while automatic depletion
 * is allowed, and holding the key or running out starts a blink and refills them. BlinkHud reads
 * this static state to draw. applyRuleState switches depletion on or off.
 */
package net.tordevel.scp_core.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.network.BlinkStatePacket;
import net.tordevel.scp_core.network.ModNetwork;

@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class ClientBlinkController {

    public static final KeyMapping BLINK_KEY = new KeyMapping(
            "key.scp_core.blink",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.scp_core");

    public static final int MAX_CHARGES       = 3;
    public static final int TICKS_PER_CHARGE  = 100;
    public static final int FORCED_BLINK_TICKS = 20;
    public static final int MANUAL_BLINK_TICKS = 8;

    private static float chargesRemaining = MAX_CHARGES;
    private static int   blinkTicksRemaining = 0;
    private static boolean lastSentBlinking = false;
    private static boolean ruleEnabled = true;

    private ClientBlinkController() {}

    public static boolean isBlinking() {
        return blinkTicksRemaining > 0;
    }

    public static float getChargesRemaining() {
        return chargesRemaining;
    }

    public static boolean isRuleEnabled() {
        return ruleEnabled;
    }

    public static void applyRuleState(boolean enabled) {
        ruleEnabled = enabled;
        // Turning the rule off refills the charges, so the bar starts full when the rule comes
        // back.
        if (!enabled) {
            chargesRemaining = MAX_CHARGES;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            reset();
            return;
        }
        // For a player failing this check, the timer resets, and a false state is sent once if the
        // server was last told true.
        if (!mc.f_91074_.m_6084_()) {
            chargesRemaining   = MAX_CHARGES;
            blinkTicksRemaining = 0;
            if (lastSentBlinking) {
                ModNetwork.CHANNEL.sendToServer(new BlinkStatePacket(false));
                lastSentBlinking = false;
            }
            return;
        }

        boolean keyDown    = BLINK_KEY.m_90857_();
        boolean autoDepleteAllowed = ruleEnabled
                && !mc.f_91074_.m_7500_()
                && !mc.f_91074_.m_5833_();

        if (keyDown) {
            // Holding the key keeps the blink at 8 before the decrement below, so it reads 7 at
            // the end of each held tick. After release it stays true for six more ticks, counting
            // 6 down to 1.
            if (blinkTicksRemaining < MANUAL_BLINK_TICKS) blinkTicksRemaining = MANUAL_BLINK_TICKS;
            chargesRemaining = MAX_CHARGES;
        } else if (autoDepleteAllowed && blinkTicksRemaining == 0) {
            // Draining 1/100 per tick takes about 300 ticks to go from 3 full charges to a forced
            // blink. That blink then reports blinking for 19 ticks, because the decrement runs on
            // the same tick.
            chargesRemaining -= 1f / TICKS_PER_CHARGE;
            if (chargesRemaining <= 0f) {
                blinkTicksRemaining = FORCED_BLINK_TICKS;
                chargesRemaining    = MAX_CHARGES;
            }
        } else if (!autoDepleteAllowed) {
            chargesRemaining = MAX_CHARGES;
        }

        if (blinkTicksRemaining > 0) blinkTicksRemaining--;

        boolean nowBlinking = blinkTicksRemaining > 0 || keyDown;
        if (nowBlinking != lastSentBlinking) {
            ModNetwork.CHANNEL.sendToServer(new BlinkStatePacket(nowBlinking));
            lastSentBlinking = nowBlinking;
        }
    }

    private static void reset() {
        chargesRemaining   = MAX_CHARGES;
        blinkTicksRemaining = 0;
        lastSentBlinking   = false;
    }

}
