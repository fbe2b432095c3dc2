/*
 * Test item whose stack NBT records the temperature of the block container holding it and whether
 * that reading counts as frozen. Every 20 server ticks, Updater looks at each online player's open
 * menu and reflectively fetches the container behind it. When that container is a block entity,
 * Updater reads the temperature at its position and writes both tags onto every FrozenTestItem
 * stack inside. The tooltip reads the same tags back, so a stack that was never seen this way
 * shows an unknown state.
 */
package net.tordevel.scp_core.item;

import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.ClientConfig;
import net.tordevel.scp_core.temperature.Temperature;
import net.tordevel.scp_core.temperature.TemperatureManager;
import net.tordevel.scp_core.temperature.TemperatureUnit;

public class FrozenTestItem extends Item {

    /**
     * These keys are shared by the tick updater, which writes them, and the tooltip, which reads
     * them, so both sides must use the same strings.
     */
    private static final String NBT_TEMP = "scp_core_temp";
    private static final String NBT_FROZEN = "scp_core_frozen";

    public FrozenTestItem() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag tag = stack.m_41783_();
        // A missing frozen key means the updater has never written to this stack, whether or not
        // other NBT exists.
        if (tag == null || !tag.m_128441_(NBT_FROZEN)) {
            tooltip.add(Component.m_237113_("Unknown — place in a chest to check").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        boolean frozen = tag.m_128471_(NBT_FROZEN);
        tooltip.add(frozen
            ? Component.m_237113_("Frozen").m_130940_(ChatFormatting.AQUA)
            : Component.m_237113_("Not Frozen").m_130940_(ChatFormatting.RED));
        if (tag.m_128441_(NBT_TEMP)) {
            int temp = tag.m_128451_(NBT_TEMP);
            // The stored value is the raw integer from TemperatureManager, so changing the
            // configured unit changes only the display and not the NBT.
            TemperatureUnit unit = ClientConfig.temperatureUnit;
            tooltip.add(Component.m_237113_("Last reading: " + unit.format(temp))
                .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Mod.EventBusSubscriber(modid = "scp_core")
    public static final class Updater {
        private Updater() {}

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server = event.getServer();
            if (server == null) return;
            // The scan runs only on ticks that are multiples of 20, such as 0, 20 and 40, not on
            // ticks like 21.
            if (server.m_129921_() % 20 != 0) return;

            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.f_36096_ == null) continue;
                Container inv = tryGetBlockBackedContainer(p);
                // A container that is not a block entity has no level or position to sample, so it
                // is skipped.
                if (inv == null || !(inv instanceof BlockEntity be)) continue;
                Level level = be.m_58904_();
                if (level == null) continue;
                BlockPos pos = be.m_58899_();
                int temp = TemperatureManager.getTemperature(level, pos);
                // The comparison is inclusive, so a reading exactly equal to FREEZE_THRESHOLD
                // marks the stack frozen.
                boolean frozen = temp <= Temperature.FREEZE_THRESHOLD;
                boolean anyChanged = false;
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack stack = inv.m_8020_(i);
                    if (!(stack.m_41720_() instanceof FrozenTestItem)) continue;
                    CompoundTag tag = stack.m_41784_();
                    // Tags are rewritten only when a key is absent or differs, so an unchanged
                    // reading leaves anyChanged false.
                    if (!tag.m_128441_(NBT_TEMP) || tag.m_128451_(NBT_TEMP) != temp
                        || !tag.m_128441_(NBT_FROZEN) || tag.m_128471_(NBT_FROZEN) != frozen) {
                        tag.m_128405_(NBT_TEMP, temp);
                        tag.m_128379_(NBT_FROZEN, frozen);
                        anyChanged = true;
                    }
                }
                // Only when at least one stack changed are m_6596_ called on the container and
                // m_38946_ on the player's open menu.
                if (anyChanged) {
                    inv.m_6596_();
                    p.f_36096_.m_38946_();
                }
            }
        }

        /** Finds the container behind the open menu through a reflective getContainer() lookup. */
        @Nullable
        private static Container tryGetBlockBackedContainer(ServerPlayer player) {
            try {
                // getMethod finds only public methods, including inherited ones. A menu without a
                // public no-argument getContainer throws, the exception is caught, and the method
                // returns null; a result that is not a Container also returns null.
                Method m = player.f_36096_.getClass().getMethod("getContainer");
                Object c = m.invoke(player.f_36096_);
                if (c instanceof Container) return (Container) c;
            } catch (ReflectiveOperationException ignored) {}
            return null;
        }
    }
}
