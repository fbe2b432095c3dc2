/*
 * Keeps a set of sight watches that SightWatchPacket adds or removes, and once per rendered frame
 * tests each against the camera. For each watch it builds the target's box, culls it by range,
 * checks nine sample points against the view frustum with a raycast, then decides "looked at" with
 * an angle cone or, for blocks, a ray-box test. LAST_STATE holds the last state sent per watch, so
 * publish sends a SightReportPacket only when seen or looked-at changes. While the player is
 * blinking every watch reports unseen, and logging out clears both maps.
 */
package net.tordevel.scp_core.client;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.network.SightReportPacket;
import net.tordevel.scp_core.network.SightWatchPacket;

import org.joml.Vector3f;

/**
 * Client-only line-of-sight detector. Tracks current watches, casts 9-point
 * rays per rendered frame, and sends the seen/looked-at state to the server
 * only on state change. Camera frustum uses the vertical FOV option with an
 * aspect-correct horizontal half-angle.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT)
public final class ClientSightTracker {

    private ClientSightTracker() {}

    /**
     * LAST_STATE gets an entry only after a watch is first published, so a missing entry means
     * nothing has been sent for that key yet.
     */
    private static final Map<Key, Watch> WATCHES = new HashMap<>();
    private static final Map<Key, State> LAST_STATE = new HashMap<>();

    public static void apply(SightWatchPacket pkt) {
        // Key.of zeroes whichever field the kind does not use, so packets for the same entity
        // match even if their block positions differ.
        Key k = Key.of(pkt.kind, pkt.entityId, pkt.blockPos);
        // MODE_ADD adds or replaces a watch and any other mode removes it. A replacement keeps the
        // last state, so no report is sent unless the state changes.
        if (pkt.mode == SightWatchPacket.MODE_ADD) {
            WATCHES.put(k, new Watch(
                    pkt.kind, pkt.entityId, pkt.blockPos,
                    pkt.fovConeDeg, pkt.lookConeDeg, pkt.lookSize, pkt.range));
        } else {
            WATCHES.remove(k);
            // Dropping the last state means a later re-add reports its first state even if it
            // equals the old one.
            LAST_STATE.remove(k);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        WATCHES.clear();
        LAST_STATE.clear();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage runs the checks, so rays are cast once per frame and not
        // once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (WATCHES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        Camera cam = mc.f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();
        Vector3f lookF = cam.m_253058_();
        Vector3f upF   = cam.m_253028_();

        double fx = lookF.x(), fy = lookF.y(), fz = lookF.z();
        double ux =  upF.x(),   uy =  upF.y(),  uz =  upF.z();
        // Renormalise the camera vectors.
        double fLen = Math.sqrt(fx * fx + fy * fy + fz * fz);
        // A near-zero vector is left unscaled instead of being divided by about zero.
        if (fLen > 1e-9) { fx /= fLen; fy /= fLen; fz /= fLen; }
        double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        if (uLen > 1e-9) { ux /= uLen; uy /= uLen; uz /= uLen; }

        // Right vector: forward × up = (fy·uz − fz·uy, fz·ux − fx·uz, fx·uy − fy·ux).
        double rx = fy * uz - fz * uy;
        double ry = fz * ux - fx * uz;
        double rz = fx * uy - fy * ux;
        double rLen = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (rLen > 1e-9) { rx /= rLen; ry /= rLen; rz /= rLen; }

        // Frustum half-tangents.
        double fovV = mc.f_91066_.m_231837_().m_231551_();
        Window win = mc.m_91268_();
        // The height is floored at 1 so a window of height 0 cannot divide by zero.
        double aspect = (double) win.m_85441_() / Math.max(1, win.m_85442_());
        double tanV = Math.tan(Math.toRadians(fovV) * 0.5);
        double tanH = tanV * aspect;

        double cpx = camPos.f_82479_, cpy = camPos.f_82480_, cpz = camPos.f_82481_;
        // While blinking, seen and lookedAt stay false for every watch.
        boolean blinking = ClientBlinkController.isBlinking();

        // Look-cone value the cosine was last computed for, so consecutive
        // watches with the same cone skip the recomputation.
        double cosLookCache = -2.0;
        // NaN never equals any float, so the first cone-based watch always computes the cosine.
        float lastLookCone = Float.NaN;

        for (Map.Entry<Key, Watch> e : WATCHES.entrySet()) {
            Key key = e.getKey();
            Watch w = e.getValue();

            AABB box = computeAABB(mc, w);
            if (box == null) {
                // Target entity not present on the client. Report "unseen".
                publish(key, w, false, false);
                continue;
            }
            // The box centre is used for the range cull and the look cone.
            double cxC = (box.f_82288_ + box.f_82291_) * 0.5;
            double cyC = (box.f_82289_ + box.f_82292_) * 0.5;
            double czC = (box.f_82290_ + box.f_82293_) * 0.5;

            // Range cull with some slack so edge hits aren't lost.
            double dxC = cxC - cpx, dyC = cyC - cpy, dzC = czC - cpz;
            double distSqCenter = dxC * dxC + dyC * dyC + dzC * dzC;
            // Example: range 16 culls a target whose centre is over 20 blocks away; squared
            // distances avoid a square root.
            double slack = w.range + 4.0;
            if (distSqCenter > slack * slack) {
                publish(key, w, false, false);
                continue;
            }

            // 9-point frustum + ray. Early-exit on first visible sample.
            boolean seen = false;
            boolean lookedAt = false;
            if (!blinking) {
                seen = isVisible(mc, cpx, cpy, cpz, fx, fy, fz, ux, uy, uz, rx, ry, rz,
                                 tanH, tanV, box);
                if (seen) {
                    // Blocks with a positive lookSize use the look-ray box test; entities and
                    // blocks with lookSize 0 use the angle cone around the box centre.
                    if (w.kind == SightWatchPacket.KIND_BLOCK && w.lookSize > 0f) {
                        lookedAt = lookRayHitsBlockAabb(cpx, cpy, cpz, fx, fy, fz,
                                BlockPos.m_122022_(w.blockPos), w.lookSize, w.range);
                    } else {
                        if (w.lookConeDeg != lastLookCone) {
                            cosLookCache = Math.cos(Math.toRadians(w.lookConeDeg));
                            lastLookCone = w.lookConeDeg;
                        }
                        double tcLen = Math.sqrt(distSqCenter);
                        // If the camera sits at the centre, lookedAt stays false.
                        if (tcLen > 1e-9) {
                            // dot is the cosine of the angle between forward and the centre
                            // direction; with lookConeDeg 10, cos ≈ 0.985, so the centre must lie
                            // within 10° of forward.
                            double dot = (fx * dxC + fy * dyC + fz * dzC) / tcLen;
                            lookedAt = dot >= cosLookCache;
                        }
                    }
                }
            }
            publish(key, w, seen, lookedAt);
        }
    }

    private static void publish(Key key, Watch w, boolean seen, boolean lookedAt) {
        State last = LAST_STATE.get(key);
        // A missing entry never matches, so the first publish for a key always sends.
        if (last != null && last.seen == seen && last.lookedAt == lookedAt) return;
        LAST_STATE.put(key, new State(seen, lookedAt));
        // Entity reports carry the id, and block reports carry the position decoded from the
        // packed long.
        SightReportPacket out = (w.kind == SightWatchPacket.KIND_ENTITY)
                ? SightReportPacket.entity(w.entityId, seen, lookedAt)
                : SightReportPacket.block(BlockPos.m_122022_(w.blockPos), seen, lookedAt);
        ModNetwork.CHANNEL.sendToServer(out);
    }

    private static AABB computeAABB(Minecraft mc, Watch w) {
        if (w.kind == SightWatchPacket.KIND_ENTITY) {
            Entity ent = mc.f_91073_.m_6815_(w.entityId);
            // Null when the entity is not in the client level; the caller then reports unseen.
            return ent == null ? null : ent.m_20191_();
        }
        BlockPos pos = BlockPos.m_122022_(w.blockPos);
        VoxelShape shape = mc.f_91073_.m_8055_(pos).m_60808_(mc.f_91073_, pos);
        // An empty shape falls back to the full block cube so the position still has a box;
        // otherwise the shape's bounds are moved to the block position.
        if (shape.m_83281_()) return new AABB(pos);
        return shape.m_83215_().m_82338_(pos);
    }

    /** 9-point frustum test, each sample confirmed by a raycast. */
    private static boolean isVisible(Minecraft mc,
            double cpx, double cpy, double cpz,
            double fx, double fy, double fz,
            double ux, double uy, double uz,
            double rx, double ry, double rz,
            double tanH, double tanV, AABB box) {
        double cxC = (box.f_82288_ + box.f_82291_) * 0.5;
        double cyC = (box.f_82289_ + box.f_82292_) * 0.5;
        double czC = (box.f_82290_ + box.f_82293_) * 0.5;

        // Samples 0 to 7 are corners chosen by bits (bit 0 picks x, bit 1 y, bit 2 z, clear means
        // min); sample 8 is the centre. Example: i = 5 gives max x, min y, max z.
        for (int i = 0; i < 9; i++) {
            double px, py, pz;
            if (i == 8) { px = cxC; py = cyC; pz = czC; }
            else {
                px = (i & 1) == 0 ? box.f_82288_ : box.f_82291_;
                py = (i & 2) == 0 ? box.f_82289_ : box.f_82292_;
                pz = (i & 4) == 0 ? box.f_82290_ : box.f_82293_;
            }
            double relx = px - cpx, rely = py - cpy, relz = pz - cpz;
            double depth = relx * fx + rely * fy + relz * fz;
            // Points on or behind the camera plane are skipped.
            if (depth <= 0) continue;
            double sideX = relx * rx + rely * ry + relz * rz;
            double sideY = relx * ux + rely * uy + relz * uz;
            // A point is inside the frustum when its sideways and vertical offsets are within the
            // half-tangent times its depth.
            if (Math.abs(sideX) > tanH * depth) continue;
            if (Math.abs(sideY) > tanV * depth) continue;

            // The ray stops on block collision shapes, ignores fluids and uses the player as the
            // clip context entity.
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                new Vec3(cpx, cpy, cpz), new Vec3(px, py, pz),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_));
            // A miss means nothing blocks the segment to the sample point.
            if (hit.m_6662_() == HitResult.Type.MISS) return true;
            // The ray stopped on the target's own box, so it is visible.
            if (box.m_82390_(hit.m_82450_())) return true;
        }
        return false;
    }

    /** Stricter look-at for blocks: the look ray must hit a box scaled by sizeFraction around the block centre. */
    private static boolean lookRayHitsBlockAabb(
            double cpx, double cpy, double cpz,
            double fx, double fy, double fz,
            BlockPos pos, double sizeFraction, double maxDistance) {
        // The look ray runs from the camera for maxDistance along the normalised forward vector.
        double ex = cpx + fx * maxDistance, ey = cpy + fy * maxDistance, ez = cpz + fz * maxDistance;
        // sizeFraction is clamped to 0..1, so the box is at most one block wide; 0.5 gives half =
        // 0.25, a box from centre −0.25 to +0.25 on each axis.
        double half = Math.max(0, Math.min(1, sizeFraction)) * 0.5;
        double bcx = pos.m_123341_() + 0.5, bcy = pos.m_123342_() + 0.5, bcz = pos.m_123343_() + 0.5;
        AABB lookBox = new AABB(bcx - half, bcy - half, bcz - half,
                                bcx + half, bcy + half, bcz + half);
        // clip returns a point only if the segment enters the box.
        return lookBox.m_82371_(new Vec3(cpx, cpy, cpz), new Vec3(ex, ey, ez)).isPresent();
    }

    /**
     * Record equality on all three fields makes Key usable as a map key.
     */
    private record Key(byte kind, int entityId, long blockPos) {
        static Key of(byte kind, int entityId, long blockPos) {
            return kind == SightWatchPacket.KIND_ENTITY
                ? new Key(kind, entityId, 0L)
                : new Key(kind, 0, blockPos);
        }
    }

    /**
     * fovConeDeg is stored with the watch, while the frustum test takes its angles from the camera
     * FOV.
     */
    private record Watch(byte kind, int entityId, long blockPos,
                         float fovConeDeg, float lookConeDeg, float lookSize, float range) {}

    /**
     * The last seen and looked-at values sent to the server for a watch.
     */
    private record State(boolean seen, boolean lookedAt) {}
}
