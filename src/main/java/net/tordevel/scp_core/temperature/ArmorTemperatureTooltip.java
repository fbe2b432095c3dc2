/*
 * Client-side tooltip handler that reads an item's worn temperature delta, its stabilization
 * percent and its protection amounts for every registered kind. If any of these applies, it
 * appends a gray "When worn:" header and then, in order, the temperature line, the stabilize line
 * and the protection lines. Items with none of them get no extra lines.
 */
package net.tordevel.scp_core.temperature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.ClientConfig;
import net.tordevel.scp_core.armor.ProtectionKind;
import net.tordevel.scp_core.armor.ProtectionRegistry;

/**
 * Tooltip lines for an item's worn temperature delta, stabilization and protections.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class ArmorTemperatureTooltip {
    private ArmorTemperatureTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Item item = event.getItemStack().m_41720_();

        int tempDelta = ArmorTemperature.get(item);
        int stabilize = ArmorStabilization.get(item);

        List<Component> protLines = new ArrayList<>();
        for (ProtectionKind kind : ProtectionRegistry.allKinds()) {
            int amount = ProtectionRegistry.getItemDefault(kind, item);
            // Only a positive default amount produces a line, and a kind whose formatTooltip
            // returns null is skipped.
            if (amount <= 0) continue;
            Component line = kind.formatTooltip(amount);
            if (line == null) continue;
            protLines.add(line);
        }

        boolean hasTemp = tempDelta != 0;
        boolean hasStable = stabilize > 0;
        boolean hasProt = !protLines.isEmpty();
        // Returning here means an item with no temperature effect shows no header at all.
        if (!hasTemp && !hasStable && !hasProt) {
            return;
        }

        event.getToolTip().add(Component.m_237113_("When worn:").m_130940_(ChatFormatting.GRAY));

        if (hasTemp) {
            TemperatureUnit unit = ClientConfig.temperatureUnit;
            // Only the 9/5 scale is applied, with no +32 offset, because this is a temperature
            // difference; -7 becomes -12.6 and rounds to -13.
            int displayDelta = unit == TemperatureUnit.FAHRENHEIT
                ? Math.round(tempDelta * 9.0f / 5.0f)
                : tempDelta;
            // Negative values already carry their own minus sign, and zero never reaches this
            // point. Red marks a warming item and aqua a cooling one.
            String sign = tempDelta > 0 ? "+" : "";
            ChatFormatting color = tempDelta > 0 ? ChatFormatting.RED : ChatFormatting.AQUA;
            event.getToolTip().add(
                Component.m_237113_(sign + displayDelta + unit.suffix() + " temperature").m_130940_(color));
        }
        if (hasStable) {
            event.getToolTip().add(
                Component.m_237113_("+" + stabilize + "% temperature stabilize").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        for (Component line : protLines) {
            event.getToolTip().add(line);
        }
    }
}
