// Stand-in for Minecraft 1.20.1 (stubs/): who used which stack on which block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Holds the level, player, hand, stack and hit of one block use; the clicked position is the hit's
 * block position.
 */
public record UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
    public Level m_43725_() { return level; }

    public Player m_43723_() { return player; }

    public ItemStack m_43722_() { return stack; }

    public BlockPos m_8083_() { return hit.m_82425_(); }
}
