// Stand-in for Minecraft 1.20.1 (stubs/): draws of one frame's GUI, kept so they can be read back (there is no renderer).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One draw: "fill" with x1, y1, x2, y2, colour; or "blit" with texture, x, y, u, v, w, h; z is the pose offset. */
    public record Draw(String op, ResourceLocation texture, int[] args, float z) {}

    private final PoseStack pose = new PoseStack();
    public final List<Draw> draws = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", null, new int[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color }, pose.offset().z));
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
        draws.add(new Draw("blit", texture, new int[] { x, y, u, v, w, h }, pose.offset().z));
    }
}
