package net.tordevel.scp_core.sight;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Something that can "see" — a viewing origin with a direction and a field
 * of view.
 *
 * <h2>Permits</h2>
 * Sealed: the three kinds are players, living entities, and fixed blocks.
 *
 * <h2>Entity-state staleness</h2>
 * A {@code SightSource} wraps a reference that can point to a despawned
 * entity or a broken block. Use {@link #isValid()} to check.
 */
public sealed interface SightSource
        permits SightSource.OfPlayer, SightSource.OfEntity, SightSource.OfBlock {

    /** The level this source lives in. */
    Level level();

    /** Eye position; a block's center for {@link OfBlock}. */
    Vec3 eyePos();

    /** Look direction. */
    Vec3 lookDirection();

    /** FOV in degrees. */
    double fovDegrees();

    /** Human-readable name. */
    String displayName();

    /**
     * {@code false} once the underlying source is gone (entity removed or dead,
     * block broken).
     */
    boolean isValid();

    /** Non-null for {@link OfPlayer}, and for {@link OfEntity} wrapping a player. */
    @Nullable
    default ServerPlayer asPlayer() {
        // Overridden by the records that can supply a player; OfBlock keeps this null.
        return null;
    }

    /** Non-null for {@link OfPlayer} and {@link OfEntity}. Null for block observers. */
    @Nullable
    default LivingEntity asLivingEntity() {
        // Both entity-backed records override this; OfBlock keeps the default null.
        return null;
    }

    /** Non-null only for {@link OfBlock}. */
    @Nullable
    default BlockPos asBlockPos() {
        // Only OfBlock overrides this.
        return null;
    }

    // ----- factories ------------------------------------------------------

    static SightSource of(ServerPlayer player) {
        return new OfPlayer(player);
    }

    static SightSource of(LivingEntity entity) {
        // Defaults to 60°, the same value OfPlayer reports.
        return new OfEntity(entity, 60.0);
    }

    static SightSource of(LivingEntity entity, double fovDegrees) {
        return new OfEntity(entity, fovDegrees);
    }

    /**
     * Build a block observer. The {@code lookDirection} is fixed at
     * construction and normalized; the block's center is the "eye".
     */
    static SightSource ofBlock(Level level, BlockPos pos, Vec3 lookDirection, double fovDegrees) {
        // fovDegrees is kept as given, with no clamping.
        return new OfBlock(level, pos.m_7949_(), lookDirection.m_82541_(), fovDegrees);
    }

    // ----- implementations ------------------------------------------------

    record OfPlayer(ServerPlayer player) implements SightSource {

        @Override public Level level()                  { return player.m_9236_(); }
        @Override public Vec3 eyePos()                  { return player.m_146892_(); }
        @Override public Vec3 lookDirection()           { return player.m_20154_(); }
        /**
         * Fixed at 60 for every player; nothing per player changes it.
         */
        @Override public double fovDegrees()            { return 60.0; }
        @Override public String displayName()           { return player.m_36316_().getName(); }
        @Override public boolean isValid()              { return player.m_6084_() && !player.m_213877_(); }
        @Override public ServerPlayer asPlayer()        { return player; }
        @Override public LivingEntity asLivingEntity()  { return player; }
    }

    /**
     * fovDegrees is the record component itself, so the value passed to of(entity, fov) is
     * reported unchanged.
     */
    record OfEntity(LivingEntity entity, double fovDegrees) implements SightSource {

        @Override public Level level()                  { return entity.m_9236_(); }
        @Override public Vec3 eyePos()                  { return entity.m_146892_(); }
        @Override public Vec3 lookDirection()           { return entity.m_20154_(); }
        @Override public String displayName()           { return entity.m_7755_().getString(); }
        @Override public boolean isValid()              { return entity.m_6084_() && !entity.m_213877_(); }
        @Override public LivingEntity asLivingEntity()  { return entity; }
        @Override public ServerPlayer asPlayer() {
            // A wrapped ServerPlayer is still exposed as a player. Callbacks then see the same
            // result whether the source came from of(ServerPlayer) or of(LivingEntity).
            return (entity instanceof ServerPlayer sp) ? sp : null;
        }
    }

    /**
     * level and lookDirection are record components, so they satisfy the interface accessors
     * without overrides. The direction never changes after construction.
     */
    record OfBlock(Level level, BlockPos pos, Vec3 lookDirection, double fovDegrees)
            implements SightSource {

        @Override
        public Vec3 eyePos() {
            // The eye is the block's center, not its top face.
            return Vec3.m_82512_(pos);
        }

        @Override
        public String displayName() {
            return "block@" + pos.m_123344_();
        }

        @Override
        public boolean isValid() {
            // A block observer is "dead" when the block it's attached to has
            // been broken (i.e. the position is now air).
            return !level.m_8055_(pos).m_60795_();
        }

        @Override
        public BlockPos asBlockPos() {
            return pos;
        }
    }
}
