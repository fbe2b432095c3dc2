package net.tordevel.scp_core.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.tordevel.scp_core.sight.SightSource;

/**
 * Shared vision/line-of-sight checks.
 */
public final class VisionUtil {

    /**
     * Narrow half-angle used by the "looking directly at" checks.
     */
    public static final double CROSSHAIR_CONE_DEGREES = 5.0;

    /**
     * Default half-angle used by {@link #isInView}.
     */
    public static final double NORMAL_FOV_DEGREES = 60.0;

    private VisionUtil() {}

    public static boolean isInViewCone(Vec3 eyePos, Vec3 lookDir, Vec3 targetCenter, double halfFovDegrees) {
        Vec3 look = lookDir.m_82541_();
        Vec3 toTarget = targetCenter.m_82546_(eyePos);
        double len = toTarget.m_82553_();
        if (len < 1.0E-6) return true; // on top of the viewer counts as in view

        // The 1.0E-6 cutoff above also keeps this 1.0 / len scaling from dividing by zero.
        double dot = look.m_82526_(toTarget.m_82490_(1.0 / len));
        // The test compares against the cosine of the half-angle: 60 degrees needs a dot product
        // of at least 0.5, 5 degrees about 0.9962. At 90 degrees the cone becomes the whole front
        // half-space.
        return dot >= Math.cos(Math.toRadians(halfFovDegrees));
    }

    /** True when a straight ray from {@code eyePos} to {@code point} hits no colliding block. */
    public static boolean hasLineOfSight(Level level, Vec3 eyePos, Vec3 point, @Nullable Entity ignoredEntity) {
        // With no level there is nothing to cast against, so the answer is "not visible".
        if (level == null) return false;
        BlockHitResult hit = level.m_45547_(new ClipContext(eyePos, point, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, ignoredEntity));
        // Only a full miss counts as clear. Fluids never block the ray, and only blocks with a
        // collision shape can.
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    // ===== SightSource overloads =====

    /** Angular within-cone test using an arbitrary sight source's eye position and look direction. */
    public static boolean isInViewCone(SightSource viewer, Vec3 targetCenter, double halfFovDegrees) {
        return isInViewCone(viewer.eyePos(), viewer.lookDirection(), targetCenter, halfFovDegrees);
    }

    /** In-cone test measured against an entity's vertical middle. */
    public static boolean isInViewCone(SightSource viewer, Entity target, double halfFovDegrees) {
        // Aims at feet height plus half the entity's height, e.g. +0.9 for a height of 1.8.
        return isInViewCone(viewer, target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), halfFovDegrees);
    }

    /** In-cone test measured against a block's center. */
    public static boolean isInViewCone(SightSource viewer, BlockPos pos, double halfFovDegrees) {
        return isInViewCone(viewer, Vec3.m_82512_(pos), halfFovDegrees);
    }

    /** Line-of-sight ray from an arbitrary source to {@code point}, passing that source as the ignored entity. */
    public static boolean hasLineOfSight(SightSource viewer, Vec3 point) {
        return hasLineOfSight(viewer.level(), viewer.eyePos(), point, viewer.asLivingEntity());
    }

    /** Line-of-sight from the source's eye to an entity's eye position. Prefer
     *  {@link #hasPreciseLineOfSight} when the whole entity bounds should count. */
    public static boolean hasLineOfSight(SightSource viewer, Entity target) {
        return target != null && hasLineOfSight(viewer, target.m_146892_());
    }

    public static boolean hasLineOfSight(SightSource viewer, BlockPos pos) {
        Level level = viewer.level();
        if (level == null || pos == null) return false;
        BlockHitResult hit = level.m_45547_(new ClipContext(viewer.eyePos(), Vec3.m_82512_(pos),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer.asLivingEntity()));
        // The ray ends at the block's center, so it normally strikes the target block first. A hit
        // on pos itself therefore counts as visible, and any other block in between does not.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(pos);
    }

    /**
     * Sampled line-of-sight test against the supplied world-space bounds.
     *
     * <p>Casts a ray to each corner and the center of the box and treats any unobstructed sample
     * as visible.</p>
     */
    public static boolean hasAnySampleLineOfSight(SightSource viewer, AABB box) {
        if (viewer == null || box == null) return false;
        Level level = viewer.level();
        if (level == null) return false;

        Vec3 eye = viewer.eyePos();
        Entity ignored = viewer.asLivingEntity();
        // Returns on the first visible sample, so at most nine rays are cast per call.
        for (Vec3 p : sampleAabb(box)) {
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, p, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, ignored));
            if (hit.m_6662_() == HitResult.Type.MISS) {
                return true;
            }
            // If the first hit along this ray is inside the box, the sample is not occluded by
            // anything outside it.
            if (box.m_82390_(hit.m_82450_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Conservative sampled LOS: every sample of the supplied bounds must be visible.
     */
    public static boolean hasFullSampleLineOfSight(SightSource viewer, AABB box) {
        if (viewer == null || box == null) return false;
        Level level = viewer.level();
        if (level == null) return false;

        Vec3 eye = viewer.eyePos();
        Entity ignored = viewer.asLivingEntity();
        // There are always nine samples, so this never passes by having nothing to check.
        for (Vec3 p : sampleAabb(box)) {
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, p, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, ignored));
            // A hit inside the box counts like a miss, as in the any-sample variant. The target's
            // own contents never occlude a sample.
            if (hit.m_6662_() != HitResult.Type.MISS && !box.m_82390_(hit.m_82450_())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any sample of the entity's bounding box is visible to the source.
     */
    public static boolean hasPreciseLineOfSight(SightSource viewer, Entity target) {
        return target != null && hasAnySampleLineOfSight(viewer, target.m_20191_());
    }

    /**
     * True when any sample of the block's shape bounds is visible to the source. An empty shape
     * falls back to the full block.
     */
    public static boolean hasPreciseLineOfSight(SightSource viewer, Level level, BlockPos pos) {
        // The shape is read from this level, but the rays are cast in viewer.level(). Callers
        // should pass the viewer's own level.
        if (level == null || pos == null) return false;
        VoxelShape shape = level.m_8055_(pos).m_60808_(level, pos);
        if (shape.m_83281_()) {
            return hasAnySampleLineOfSight(viewer, new AABB(pos));
        }

        AABB box = shape.m_83215_().m_82338_(pos);
        return hasAnySampleLineOfSight(viewer, box);
    }

    /**
     * The eight corners come first and the center last. A zero-size box yields nine identical
     * points.
     */
    private static Vec3[] sampleAabb(AABB b) {
        // Eight corners plus the center.
        return new Vec3[]{
                new Vec3(b.f_82288_, b.f_82289_, b.f_82290_),
                new Vec3(b.f_82291_, b.f_82289_, b.f_82290_),
                new Vec3(b.f_82288_, b.f_82292_, b.f_82290_),
                new Vec3(b.f_82291_, b.f_82292_, b.f_82290_),
                new Vec3(b.f_82288_, b.f_82289_, b.f_82293_),
                new Vec3(b.f_82291_, b.f_82289_, b.f_82293_),
                new Vec3(b.f_82288_, b.f_82292_, b.f_82293_),
                new Vec3(b.f_82291_, b.f_82292_, b.f_82293_),
                b.m_82399_()
        };
    }

    // ===== Combined helpers =====

    /** In the viewer's cone and in line of sight. */
    public static boolean isLookingAt(SightSource viewer, Entity target, double halfFovDegrees) {
        return isInViewCone(viewer, target, halfFovDegrees) && hasLineOfSight(viewer, target);
    }

    public static boolean isLookingAt(SightSource viewer, BlockPos pos, double halfFovDegrees) {
        return isInViewCone(viewer, pos, halfFovDegrees) && hasLineOfSight(viewer, pos);
    }

    /** Staring at an entity — within the narrow crosshair cone and with clear LOS. */
    public static boolean isLookingDirectlyAt(SightSource viewer, Entity target) {
        return isLookingAt(viewer, target, CROSSHAIR_CONE_DEGREES);
    }

    public static boolean isLookingDirectlyAt(SightSource viewer, BlockPos pos) {
        return isLookingAt(viewer, pos, CROSSHAIR_CONE_DEGREES);
    }

    /**
     * True when the viewer's look ray passes through a centered block-shaped box, regardless of
     * whether the block itself is currently visible.
     *
     * <p>{@code sizeFraction} is the box size as a fraction of one full block, clamped to [0, 1].
     * For example, {@code 0.5} checks a centered half-block-sized volume.</p>
     */
    public static boolean lookRayIntersectsBlock(SightSource viewer, BlockPos pos,
                                                 double sizeFraction, double maxDistance) {
        if (viewer == null || pos == null) return false;

        Vec3 eye = viewer.eyePos();
        Vec3 look = viewer.lookDirection().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));

        Vec3 center = Vec3.m_82512_(pos);
        // sizeFraction is clamped before halving. For example, 0.5 gives half = 0.25, a box
        // spanning center ± 0.25. Values above 1 act as a full block, and negatives collapse the
        // box to a point.
        double half = Math.max(0.0, Math.min(1.0, sizeFraction)) * 0.5;
        AABB box = new AABB(
                center.f_82479_ - half, center.f_82480_ - half, center.f_82481_ - half,
                center.f_82479_ + half, center.f_82480_ + half, center.f_82481_ + half);

        // Only the look ray and the box are compared, so blocks in between do not prevent a match.
        return box.m_82371_(eye, end).isPresent();
    }

    /** Generic over any LivingEntity viewer — uses the entity's current eye position and look vector. */
    public static boolean isInViewCone(LivingEntity viewer, Entity target, double halfFovDegrees) {
        // A null viewer or target is never in view.
        if (viewer == null || target == null) return false;
        // The target point is the same vertical middle used by the SightSource overload, so both
        // cone tests agree.
        return isInViewCone(viewer.m_146892_(), viewer.m_20154_(),
                target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), halfFovDegrees);
    }

    /** Whether {@code viewer}'s {@link #NORMAL_FOV_DEGREES normal-FOV} cone contains {@code target},
     *  regardless of obstructions. */
    public static boolean isInView(LivingEntity viewer, Entity target) {
        return isInViewCone(viewer, target, NORMAL_FOV_DEGREES);
    }

    public static boolean isLookingAt(Player player, Entity target, double halfFovDegrees) {
        return isInViewCone(player, target, halfFovDegrees) && hasLineOfSight(player, target);
    }

    /** Stricter than {@link #isLookingAt}: uses the narrow crosshair cone. */
    public static boolean isLookingDirectlyAt(Player player, Entity target) {
        return isLookingAt(player, target, CROSSHAIR_CONE_DEGREES);
    }

    /** Player crosshair is on the block within {@code maxDistance} blocks. */
    public static boolean isLookingAtBlock(Player player, BlockPos pos, double maxDistance) {
        if (player == null || pos == null) return false;

        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(maxDistance));
        // OUTLINE clips against block outlines rather than collision shapes. Only the first block
        // the ray reaches is reported, so a block hidden behind another never matches.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));

        // Requires an exact position match. A miss or any other block returns false.
        return hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos);
    }

    // ===== Entity-vs-entity LOS conveniences (eye to eye) =====

    public static boolean hasLineOfSight(Entity from, Entity to) {
        // Entities in different levels are never in sight of each other, and no ray is cast.
        if (from == null || to == null || from.m_9236_() != to.m_9236_()) return false;
        return hasLineOfSight(from.m_9236_(), from.m_146892_(), to.m_146892_(), from);
    }

    public static boolean hasLineOfSight(Entity from, Vec3 point) {
        if (from == null || point == null) return false;
        return hasLineOfSight(from.m_9236_(), from.m_146892_(), point, from);
    }

    /** First entity struck along the player's look ray within {@code maxDistance} blocks, or null. */
    @Nullable
    public static Entity getLookedAtEntity(Player player, double maxDistance) {
        if (player == null) return null;

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        AABB box = player.m_20191_().m_82369_(look.m_82490_(maxDistance)).m_82400_(1.0D);

        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, box,
                entity -> !entity.m_5833_() && entity.m_6087_(), maxDistance * maxDistance);
        // Null when no entity along the ray passes the filter.
        return hit == null ? null : hit.m_82443_();
    }

    /** Block position where the player's look ray meets a block within {@code maxDistance}, or null. */
    @Nullable
    public static BlockPos getLookedAtBlock(Player player, double maxDistance) {
        if (player == null) return null;
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(maxDistance));
        // This ray clips only against blocks, so entities standing in front of the block do not
        // stop it.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A miss yields null rather than the ray's end position.
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
    }
}
