// Stand-in for Minecraft 1.20.1 (stubs/): spawns its entity type on the clicked block face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public abstract class SpawnEggItem extends Item {
    protected SpawnEggItem(Properties properties) {
        super(properties);
    }

    public abstract EntityType<?> m_43228_(net.minecraft.nbt.CompoundTag tag);

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // Clicking a spawner does not set its mob here, and the spawn point is always beside the
        // clicked face.
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.hit().m_82434_());
        Entity e = m_43228_(ctx.m_43722_().m_41783_()).m_20615_(server);
        if (e == null) return InteractionResult.PASS;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, server.f_46441_.m_188501_() * 360F, 0F);
        server.m_7967_(e);
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_7500_()) ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
