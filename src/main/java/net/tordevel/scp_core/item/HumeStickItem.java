/*
 * Item that, on the server side, shows the hume value at the player's block position in the action
 * bar. The value is colored by comparing it with the baseline HumeManager gives for the current
 * dimension. The message also carries the dimension name, that baseline, and a fixed max 1000 note
 * in gray.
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
import net.tordevel.scp_core.client.ActionBarTextQueue;
import net.tordevel.scp_core.hume.HumeManager;

/**
 * Right-click to show the hume level at the user's position in their action
 * bar, colored against the dimension's baseline (baseline = yellow,
 * below = red, above = aqua).
 */
public class HumeStickItem extends Item {

    public HumeStickItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // The reading is taken at the player's block position, while the baseline depends only
            // on the dimension key.
            int hume = HumeManager.getHume(level, player.m_20183_());
            int baseline = HumeManager.getBaseline(level.m_46472_());
            ChatFormatting color;
            // For example, with a baseline of 100, a reading of 80 is red, 100 is yellow and 130
            // is aqua.
            if (hume < baseline)       color = ChatFormatting.RED;
            else if (hume > baseline)  color = ChatFormatting.AQUA;
            else                       color = ChatFormatting.YELLOW;
            String dimName = level.m_46472_().m_135782_().m_135815_();
            // The max 1000 in the suffix is literal text and is not read from HumeManager.
            Component msg = Component.m_237113_("Hume: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(Integer.toString(hume)).m_130940_(color))
                .m_7220_(Component.m_237113_(" (" + dimName + " baseline " + baseline + ", max 1000)")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            // As with the other stick items, the player's queued entries are cleared by UUID
            // before the 60-duration message is sent.
            ActionBarTextQueue.get().clear(sp.m_20148_());
            ActionBarTextQueue.get().sendTo(sp, msg, 60);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
