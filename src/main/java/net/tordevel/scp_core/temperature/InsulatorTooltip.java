/*
 * Client-side tooltip handler for block items: it looks up the item's block in Insulators and, if
 * there is an entry, adds a gray label followed by the strength as a gold percent per block.
 */
package net.tordevel.scp_core.temperature;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tooltip line that describes a block item's {@link Insulators} per-block strength.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class InsulatorTooltip {
    private InsulatorTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof BlockItem bi)) {
            return;
        }
        Insulators.Insulator ins = Insulators.lookup(bi.m_40614_());
        // Non-block items and blocks without an Insulators entry get no line.
        if (ins == null) {
            return;
        }
        // Strength is read as a fraction and rounded after scaling, so 0.25 shows 25 and 0.125
        // shows 13.
        int percent = (int) Math.round(ins.strength() * 100.0);
        event.getToolTip().add(
            Component.m_237113_("Thermal insulator: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(percent + "% per block").m_130940_(ChatFormatting.GOLD)));
    }
}
