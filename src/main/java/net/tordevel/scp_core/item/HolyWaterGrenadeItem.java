/*
 * Item that, when used, throws a dispersal arrow carrying the holy water effect in the direction
 * the player faces and takes one item from the used stack.
 */
package net.tordevel.scp_core.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.dispersal.DispersalEffects;
import net.tordevel.scp_core.entity.DispersalArrowEntity;
import net.tordevel.scp_core.registry.ModEntities;

/**
 * Thrown along the player's look. The dispersal arrow it throws pulses holy water once landed.
 */
public class HolyWaterGrenadeItem extends Item {
    public HolyWaterGrenadeItem() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The arrow is made and added only when f_46443_ is false; the stack change below runs
        // either way.
        if (!level.f_46443_) {
            DispersalArrowEntity arrow = new DispersalArrowEntity(ModEntities.DISPERSAL_ARROW.get(), player, level);
            // Set before m_7967_ adds the arrow, so the arrow is never in the level without its
            // effect.
            arrow.setEffect(DispersalEffects.HOLY_WATER);
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.5F, 1.0F);
            level.m_7967_(arrow);
        }
        if (!player.m_7500_()) stack.m_41774_(1);
        // The result flag is the same f_46443_ value the spawn check reads.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
