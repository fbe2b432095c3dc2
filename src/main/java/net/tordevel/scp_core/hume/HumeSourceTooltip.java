/*
 * Appends a line to client item tooltips for block items whose block is registered in
 * NaturalHumeSources with a non-zero delta, showing the signed delta and radius in colour.
 */
package net.tordevel.scp_core.hume;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only tooltip hook. A block item whose block is registered with
 * {@link NaturalHumeSources} gets an extra line naming the Hume contribution.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class HumeSourceTooltip {

    private HumeSourceTooltip() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // Non-block items get no extra line.
        if (!(event.getItemStack().m_41720_() instanceof BlockItem bi)) return;
        NaturalHumeSources.Source src = NaturalHumeSources.get(bi.m_40614_());
        // Unregistered blocks and zero deltas add nothing.
        if (src == null || src.delta() == 0) return;

        int delta = src.delta();
        // Negative values already carry their minus sign, so only positives get "+". For example,
        // delta -4 and radius 3 read "Hume source: -4 over 3b" in red.
        String sign = delta > 0 ? "+" : "";
        ChatFormatting color = delta > 0
                ? ChatFormatting.AQUA
                : ChatFormatting.RED;
        event.getToolTip().add(Component.m_237113_("Hume source: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(sign + delta + " over " + src.radius() + "b")
                        .m_130940_(color)));
    }
}
