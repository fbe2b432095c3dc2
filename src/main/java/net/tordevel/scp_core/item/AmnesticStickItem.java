/*
 * Item that, when used by a ServerPlayer and while level.f_46443_ is false, calls
 * MemeticManager.amnestic on that player. That call removes each active memetic whose
 * curableByAmnestic flag is set. The item then sends the cure count to the player's action bar,
 * gray when nothing was cured and green otherwise.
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
import net.tordevel.scp_core.memetic.MemeticManager;

/**
 * A stick that cures all memetics on the user that are curable by amnestics,
 * and reports the count in the action bar.
 */
public class AmnesticStickItem extends Item {

    public AmnesticStickItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // The count covers only instances that were actually removed, so a player whose
            // memetics are all non-curable gets 0 and those memetics stay active.
            int cured = MemeticManager.amnestic(player);
            Component msg = cured == 0
                ? Component.m_237113_("No curable memetics active.").m_130940_(ChatFormatting.DARK_GRAY)
                : Component.m_237113_("Amnestic applied: cured " + cured + " memetic(s)")
                    .m_130940_(ChatFormatting.GREEN);
            // The entries for this player's UUID are cleared before the new message is sent, with
            // a duration argument of 60.
            ActionBarTextQueue.get().clear(sp.m_20148_());
            ActionBarTextQueue.get().sendTo(sp, msg, 60);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
