// Stand-in for Minecraft 1.20.1 (stubs/): a count of an item with an optional NBT tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? null : item;
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public void m_41774_(int amount) { this.count -= amount; }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!(root.m_128423_(key) instanceof CompoundTag)) root.m_128365_(key, new CompoundTag());
        return (CompoundTag) root.m_128423_(key);
    }

    @Nullable
    public CompoundTag m_41737_(String key) {
        Tag t = tag == null ? null : tag.m_128423_(key);
        return t instanceof CompoundTag c ? c : null;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = (CompoundTag) tag.m_6426_();
        return copy;
    }

    /** getTooltipLines: the name, the item's own lines, then ItemTooltipEvent listeners. */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        if (m_41619_()) return lines;
        // Only the item's name is added, not a custom name from the tag or Minecraft's
        // enchantment, attribute and advanced lines.
        lines.add(item.getName());
        item.m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + item;
    }
}
