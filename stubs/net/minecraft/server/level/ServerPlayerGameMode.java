// Stand-in for Minecraft 1.20.1 (stubs/): a server player's game mode and item/block use.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType m_9290_() { return gameType; }

    public void setGameType(GameType type) { this.gameType = type; }

    /** useItem: right-click with the held item; the hand gets the result stack. */
    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        // No spectator, cooldown or Forge right-click event checks happen here, unlike the game's
        // useItem.
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack out = r.m_19095_();
        player.m_21008_(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return r.m_19089_();
    }

    /** useItemOn: the block's use first (unless sneaking with an item), then the item's useOn. */
    public static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        BlockState state = level.m_8055_(hit.m_82425_());
        // Only this hand's stack counts for the sneak bypass; the game skips the block's use when
        // either hand holds an item.
        if (!(player.m_6144_() && !stack.m_41619_())) {
            InteractionResult r = state.m_60734_().m_6227_(state, level, hit.m_82425_(), player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResult r = stack.m_41720_().m_6225_(new UseOnContext(level, player, hand, stack, hit));
        if (stack.m_41613_() <= 0) player.m_21008_(hand, ItemStack.f_41583_);
        return r;
    }
}
