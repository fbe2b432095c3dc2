/*
 * Item that, on the server side, shows the player three readings in the action bar: the ambient
 * temperature at their block position, their body temperature, and the biome baseline there. All
 * three are formatted in the configured unit, and the ambient and body values share one color.
 */
package net.tordevel.scp_core.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.ClientConfig;
import net.tordevel.scp_core.client.ActionBarTextQueue;
import net.tordevel.scp_core.temperature.Temperature;
import net.tordevel.scp_core.temperature.TemperatureManager;
import net.tordevel.scp_core.temperature.TemperatureUnit;

public class ThermometerItem extends Item {

    public ThermometerItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            int ambient = TemperatureManager.getTemperature(level, player.m_20183_());
            int body = TemperatureManager.getBodyTemperature(player);
            int baseline = TemperatureManager.biomeBaseline(level, player.m_20183_());
            // The color depends on the body value alone: below FREEZE_THRESHOLD is aqua, above
            // BURN_THRESHOLD is red, and anything else is yellow. A body exactly at
            // FREEZE_THRESHOLD is therefore yellow, unlike FrozenTestItem's inclusive test. An
            // extreme ambient reading still shows yellow if the body value sits between the
            // thresholds.
            ChatFormatting tone = body < Temperature.FREEZE_THRESHOLD ? ChatFormatting.AQUA
                : body > Temperature.BURN_THRESHOLD ? ChatFormatting.RED
                : ChatFormatting.YELLOW;
            // All three readings use ClientConfig.temperatureUnit, which is read inside this
            // server-side branch.
            TemperatureUnit unit = ClientConfig.temperatureUnit;
            Component msg = Component.m_237113_("Ambient: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(unit.format(ambient)).m_130940_(tone))
                .m_7220_(Component.m_237113_("  Body: ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(unit.format(body)).m_130940_(tone))
                .m_7220_(Component.m_237113_("  (biome " + unit.format(baseline) + ")").m_130940_(ChatFormatting.DARK_GRAY));
            // The player's entries are cleared by UUID before the message is sent with duration
            // 60, the same order the stick items use.
            ActionBarTextQueue.get().clear(sp.m_20148_());
            ActionBarTextQueue.get().sendTo(sp, msg, 60);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
