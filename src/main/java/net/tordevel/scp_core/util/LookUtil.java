package net.tordevel.scp_core.util;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundPlayerLookAtPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers that turn a living entity to face a point.
 *
 * <ul>
 *   <li>{@link ServerPlayer} → smoothed {@link ClientboundPlayerLookAtPacket};</li>
 *   <li>{@link Mob} → its look control;</li>
 *   <li>any other LivingEntity → direct yaw/pitch/head/body rotation write.</li>
 * </ul>
 */
public final class LookUtil {
    private LookUtil() {}

    /**
     * Default per-call interpolation factor for {@link ServerPlayer}
     * targets, in [0, 1]. Slerps from the player's current look
     * direction toward the desired direction by this fraction — so
     * successive calls converge smoothly rather than snapping. Use
     * {@code 1.0} for instant snaps.
     */
    public static final double DEFAULT_PLAYER_LERP = 0.25;

    /** Aim at an entity's eye position. */
    public static void faceEntity(LivingEntity who, Entity target) {
        if (target == null) return;
        faceVec(who, target.m_146892_());
    }

    /** Aim at the centre of a block. */
    public static void faceBlock(LivingEntity who, BlockPos pos) {
        if (pos == null) return;
        faceVec(who, Vec3.m_82512_(pos));
    }

    public static void faceVec(LivingEntity who, Vec3 target) {
        faceVec(who, target, DEFAULT_PLAYER_LERP);
    }

    /** World-space {@code target} → rotation that lands the entity's eye on the point. */
    public static void faceVec(LivingEntity who, Vec3 target, double playerLerpFactor) {
        // Null entity or target leaves everything unchanged.
        if (who == null || target == null) return;

        // Players are turned by a look-at packet. The return keeps the direct rotation writes
        // below from also applying.
        if (who instanceof ServerPlayer sp) {
            sendSmoothPlayerLook(sp, target, playerLerpFactor);
            return;
        }

        if (who instanceof Mob mob) {
            // Mobs are turned through their look control, not by direct writes.
            mob.m_21563_().m_24946_(target.f_82479_, target.f_82480_, target.f_82481_);
            return;
        }

        Vec3 from = who.m_146892_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // A target at the eye gives no direction, so rotation is left as is.
        if (horiz < 1e-6 && Math.abs(dy) < 1e-6) return;

        // Radians to degrees; Minecraft's yaw is offset by -90° from atan2's angle.
        float yaw   = (float)(Math.atan2(dz, dx) *  57.29577951308232) - 90.0f;
        // Negated, so a target above the eye gives a negative pitch.
        float pitch = (float)(-Math.atan2(dy, horiz) * 57.29577951308232);

        who.m_146922_(yaw);
        who.m_146926_(pitch);
        who.m_5616_(yaw);
        who.m_5618_(yaw);
    }

    /** Sends a {@link ClientboundPlayerLookAtPacket} whose direction is
     *  slerped from the player's current look direction toward the
     *  desired direction by {@code t} (0..1), so repeated calls turn the
     *  player smoothly instead of snapping. */
    private static void sendSmoothPlayerLook(ServerPlayer sp, Vec3 target, double t) {
        // Clamped to [0,1] so the turn can't overshoot. t = 0 resends the current direction.
        t = Math.max(0, Math.min(1, t));
        Vec3 eye = sp.m_146892_();
        Vec3 desired = target.m_82546_(eye);
        // A target at the eye has no direction to face.
        if (desired.m_82556_() < 1.0e-8) return;
        desired = desired.m_82541_();

        Vec3 current = sp.m_20154_();
        // A zero look vector can't be normalized, so the player snaps straight to the target.
        if (current.m_82556_() < 1.0e-8) {
            // Zero-vector look — fall back to direct snap.
            sp.f_8906_.m_9829_(new ClientboundPlayerLookAtPacket(
                    EntityAnchorArgument.Anchor.EYES, target.f_82479_, target.f_82480_, target.f_82481_));
            return;
        }
        current = current.m_82541_();

        // Spherical linear interpolation between the two unit vectors.
        // θ = angle between current and desired; sin(θ·t)/sin(θ) is
        // the standard slerp coefficient.
        Vec3 lerpedDir;
        // Clamped so rounding can't push acos outside [-1,1] and return NaN.
        double dot = Math.max(-1, Math.min(1, current.m_82526_(desired)));
        // 0.99995 corresponds to an angle of about 0.57°.
        if (dot > 0.99995) {
            // Already pointing at desired — skip slerp (sin(θ) → 0 divide-by-zero region).
            lerpedDir = desired;
        } else if (dot < -0.99995) {
            // Nearly opposite: fall back to a normalized linear blend.
            lerpedDir = current.m_82549_(desired.m_82546_(current).m_82490_(t)).m_82541_();
        } else {
            // E.g. 90° apart with t 0.25: a = sin 67.5° ≈ 0.924, b = sin 22.5° ≈ 0.383, a 22.5°
            // turn.
            double theta = Math.acos(dot);
            double sinTheta = Math.sin(theta);
            double a = Math.sin((1.0 - t) * theta) / sinTheta;
            double b = Math.sin(t * theta) / sinTheta;
            lerpedDir = current.m_82490_(a).m_82549_(desired.m_82490_(b)).m_82541_();
        }

        // Look-at point 64 blocks down the slerped direction.
        Vec3 lookPoint = eye.m_82549_(lerpedDir.m_82490_(64.0));
        // 64 only sets how far away the look-at point lies. Any positive length gives the same
        // direction.
        sp.f_8906_.m_9829_(new ClientboundPlayerLookAtPacket(
                EntityAnchorArgument.Anchor.EYES, lookPoint.f_82479_, lookPoint.f_82480_, lookPoint.f_82481_));
    }
}
