/*
 * Client-only tooltip handler that appends one line to a block item's tooltip when its block is
 * registered in TemperatureSources with a nonzero delta. The line shows the signed delta in the
 * player's configured unit and the source's radius in blocks. Its label and colour follow the sign
 * of the delta.
 */
package net.tordevel.scp_core.temperature;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.ClientConfig;

/**
 * Adds a "Heat source" / "Cold source" tooltip line to any registered temperature-source
 * block item. Reads from {@link TemperatureSources}, so blocks added via
 * {@code TemperatureSources.register(...)} get tooltip lines automatically.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class TemperatureSourceTooltip {
    private TemperatureSourceTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof BlockItem bi)) return;
        TemperatureSources.Source src = TemperatureSources.lookup(bi.m_40614_());
        // A zero delta is skipped, so every later branch sees a value that is strictly positive or
        // strictly negative.
        if (src == null || src.delta() == 0) return;

        int delta = src.delta();
        TemperatureUnit unit = ClientConfig.temperatureUnit;
        // Only the 9/5 scale is applied, with no +32, because this is a temperature difference
        // rather than a reading; for example, a delta of 22 gives round(39.6) = 40.
        int displayDelta = unit == TemperatureUnit.FAHRENHEIT
                ? Math.round(delta * 9f / 5f)
                : delta;
        String label = delta > 0 ? "Heat source: " : "Cold source: ";
        // Negative numbers already print with their own minus sign, so only positive values need
        // an explicit "+".
        String signed = delta > 0 ? "+" : "";
        ChatFormatting color = delta > 0 ? ChatFormatting.RED : ChatFormatting.AQUA;

        event.getToolTip().add(
                Component.m_237113_(label).m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(signed + displayDelta + unit.suffix() + " over " + src.radius() + "b")
                                .m_130940_(color))
        );
    }
}
