// Stand-in for Minecraft 1.20.1 (stubs/): an item type and the hooks players trigger.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** use: right-click in the air. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes; the game's Item.use first starts eating an edible item, which this stub
        // cannot.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn: right-click on a block. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public Component getName() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237115_(id == null ? "item.unknown" : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public String toString() {
        var id = ForgeRegistries.ITEMS.getKey(this);
        // Gives the full namespace:path id, whereas the game's Item.toString gives only the path.
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
