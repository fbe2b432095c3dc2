// Stand-in for Minecraft 1.20.1 (stubs/): an item that places its block against the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        if (!level.m_8055_(pos).m_60795_()) pos = pos.m_121945_(ctx.hit().m_82434_());
        if (!level.m_8055_(pos).m_60795_()) return InteractionResult.FAIL;
        if (!level.f_46443_) {
            // The block's default state is always placed, with no survival or entity-collision
            // check, unlike Minecraft's placement.
            level.m_7731_(pos, block.m_49966_(), 3);
            if (ctx.m_43723_() == null || !ctx.m_43723_().m_7500_()) ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
