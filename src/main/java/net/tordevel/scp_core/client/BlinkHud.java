/*
 * Draws the blink overlay each frame from ClientBlinkController state. While a blink is active, it
 * covers the whole screen in black and draws a 15-by-15 icon at the centre. Otherwise, when the
 * rule is enabled and both player checks pass, it draws an outlined bar in the bottom-left corner
 * with one segment per charge.
 */
package net.tordevel.scp_core.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class BlinkHud implements IGuiOverlay {

    public static final BlinkHud INSTANCE = new BlinkHud();

    private static final int BORDER_COLOR = 0xFFFFFFFF;
    private static final int CHARGE_COLOR = 0xFFFFFFFF;
    private static final int BLACK        = 0xFF000000;
    private static final ResourceLocation VANILLA_ICONS =
            new ResourceLocation("textures/gui/icons.png");

    private static final int OUTER_W  = 84;
    private static final int OUTER_H  = 10;
    private static final int MARGIN   = 8;
    private static final int PADDING  = 3;
    private static final int GAP      = 2;

    private BlinkHud() {}

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics,
                       float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;

        if (ClientBlinkController.isBlinking()) {
            graphics.m_280168_().m_85836_();
            // The z offset of 1000 applies only between the push and pop, so later draws are not
            // shifted.
            graphics.m_280168_().m_252880_(0f, 0f, 1000f);
            graphics.m_280509_(0, 0, screenWidth, screenHeight, BLACK);
            graphics.m_280218_(VANILLA_ICONS,
                    (screenWidth  - 15) / 2,
                    (screenHeight - 15) / 2, 0, 0, 15, 15);
            graphics.m_280168_().m_85849_();
            return;
        }

        if (!ClientBlinkController.isRuleEnabled()) return;
        if (mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) return;

        int outerX = MARGIN;
        // Example: on a 240-pixel-high screen, outerY is 240 - 8 - 10 = 222, so the box spans rows
        // 222 to 231, eight pixels above the bottom.
        int outerY = screenHeight - MARGIN - OUTER_H;

        graphics.m_280509_(outerX, outerY,
                outerX + OUTER_W, outerY + 1, BORDER_COLOR);
        graphics.m_280509_(outerX, outerY + OUTER_H - 1,
                outerX + OUTER_W, outerY + OUTER_H, BORDER_COLOR);
        graphics.m_280509_(outerX, outerY,
                outerX + 1, outerY + OUTER_H, BORDER_COLOR);
        graphics.m_280509_(outerX + OUTER_W - 1, outerY,
                outerX + OUTER_W, outerY + OUTER_H, BORDER_COLOR);

        int innerX = outerX + PADDING;
        int innerY = outerY + PADDING;
        int innerW = OUTER_W - 2 * PADDING;
        int innerH = OUTER_H - 2 * PADDING;

        // With innerW = 84 - 6 = 78, chargeW = (78 - 4) / 3 = 24, which leaves room for two
        // 2-pixel gaps.
        int chargeW = (innerW - 2 * GAP) / ClientBlinkController.MAX_CHARGES;
        float charges = ClientBlinkController.getChargesRemaining();

        for (int i = 0; i < ClientBlinkController.MAX_CHARGES; i++) {
            // Example with 1.5 charges: segment 0 gets fraction 1 and 24 pixels, and segment 1
            // gets 0.5 and ceil(12) = 12. Segment 2 clamps to 0 and is skipped. Using ceil makes
            // any positive fraction at least one pixel wide.
            float fraction = Math.max(0f, Math.min(1f, charges - i));
            if (fraction <= 0f) continue;
            int x = innerX + i * (chargeW + GAP);
            int filled = (int) Math.ceil(chargeW * fraction);
            graphics.m_280509_(x, innerY, x + filled, innerY + innerH, CHARGE_COLOR);
        }
    }

}
