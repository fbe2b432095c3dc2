package net.tordevel.scp_core.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.tordevel.scp_core.ClientConfig;
import net.tordevel.scp_core.temperature.Temperature;

/**
 * Hot-temperature screen tint. Two cues:
 *  - alpha grows with how far over 32 degrees the body is;
 *  - at 37+ the tint pulses instead of staying a flat red film.
 *
 * Hidden when the server's temperature-damage rule is disabled, when the
 * player opts out via {@link ClientConfig#showHeatTint}, when no world is
 * loaded, when F1 hides the HUD, or when the player is creative/spectator.
 *
 * Alpha is smoothed frame-over-frame so the pulse doesn't snap.
 */
public final class TemperatureHud implements IGuiOverlay {

    public static final TemperatureHud INSTANCE = new TemperatureHud();

    private static final float TINT_R = 0.85f;
    private static final float TINT_G = 0.05f;
    private static final float TINT_B = 0.05f;

    private static final float ALPHA_AT_THRESHOLD = 0.18f;
    private static final float ALPHA_PER_DEGREE   = 0.020f;
    private static final float ALPHA_MAX          = 0.55f;

    private static final int   PULSE_TRIGGER_OVER = 5;

    private static final float SMOOTHING_PER_SECOND = 4.0f;

    private float displayedAlpha = 0f;
    /**
     * 0 means no frame has been drawn yet.
     */
    private long lastFrameMs = 0;

    private TemperatureHud() {}

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();
        // The first frame assumes 1/60 s. dt is capped at 0.1 s so a stall doesn't make the alpha
        // jump.
        float dt = lastFrameMs == 0 ? 1f / 60f : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;

        Minecraft mc = Minecraft.m_91087_();
        float targetAlpha = 0f;

        boolean canDraw = mc.f_91073_ != null
                && mc.f_91074_ != null
                && !mc.f_91066_.f_92062_
                && !mc.f_91074_.m_7500_()
                && !mc.f_91074_.m_5833_()
                && ClientTemperatureState.isDamageRuleOn()
                && ClientConfig.showHeatTint;

        if (canDraw) {
            int body = ClientTemperatureState.get();
            if (body >= Temperature.BURN_THRESHOLD) {
                int over = body - Temperature.BURN_THRESHOLD;
                // Body 40 gives over = 8 and alpha 0.18 + 0.16 = 0.34. The 0.55 cap is reached at
                // over 18.5.
                float base = Math.min(ALPHA_MAX, ALPHA_AT_THRESHOLD + ALPHA_PER_DEGREE * over);
                targetAlpha = base;
                if (over >= PULSE_TRIGGER_OVER) {
                    // Period is 2π·240 ms ≈ 1.5 s. The pulse adds up to 0.08 but never exceeds
                    // ALPHA_MAX.
                    float pulse = 0.5f + 0.5f * (float) Math.sin(now / 240.0);
                    targetAlpha = Math.min(ALPHA_MAX, base + 0.08f * pulse);
                }
            }
        }

        // At 60 fps t ≈ 0.067, so each frame closes about 7% of the gap.
        float t = Math.min(1f, dt * SMOOTHING_PER_SECOND);
        displayedAlpha += (targetAlpha - displayedAlpha) * t;

        // Snapping to zero ends the tail of the fade and skips drawing.
        if (displayedAlpha < 0.005f) {
            displayedAlpha = 0f;
            return;
        }

        int a = ((int) (displayedAlpha * 255f)) & 0xFF;
        int r = (int) (TINT_R * 255f);
        int g = (int) (TINT_G * 255f);
        int b = (int) (TINT_B * 255f);
        // The colour is packed as ARGB: alpha in the top byte, then red, green and blue.
        int color = (a << 24) | (r << 16) | (g << 8) | b;

        graphics.m_280509_(0, 0, screenWidth, screenHeight, color);
    }
}
