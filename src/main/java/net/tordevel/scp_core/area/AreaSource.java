package net.tordevel.scp_core.area;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * The "owner" of an area check — either a moving {@link Entity} (e.g. SCP-173)
 * or a fixed {@link ServerLevel} + {@link BlockPos} (e.g. a wall-mounted emitter).
 */
public sealed interface AreaSource permits AreaSource.OfEntity, AreaSource.OfBlock {

    /**
     * OfEntity casts the entity's m_9236_() result to ServerLevel, so call this only for entities
     * in server levels.
     */
    ServerLevel level();

    /**
     * Exactly one of these is non-null, depending on which record implements the source.
     */
    @Nullable default Entity  asEntity() { return null; }
    @Nullable default BlockPos asBlock()  { return null; }

    static AreaSource of(Entity e) { return new OfEntity(e); }
    /**
     * Stores pos.m_7949_(), the same form AreaTracker uses for its block keys and watches.
     */
    static AreaSource of(ServerLevel level, BlockPos pos) { return new OfBlock(level, pos.m_7949_()); }

    record OfEntity(Entity entity) implements AreaSource {
        @Override public ServerLevel level() { return (ServerLevel) entity.m_9236_(); }
        @Override public Entity asEntity()   { return entity; }
    }

    record OfBlock(ServerLevel level, BlockPos pos) implements AreaSource {
        @Override public BlockPos asBlock() { return pos; }
    }
}
