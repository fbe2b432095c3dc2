package net.tordevel.scp_core.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.tordevel.scp_core.network.LookLockPacket;

/**
 * Client-side stateful look-lock, set by {@link net.tordevel.scp_core.network.LookLockPacket}.
 * Mode 0 leaves the camera alone. Mode 1 (entity) or 2 (block) makes
 * {@link ViewportEvent.ComputeCameraAngles} ease the player's view direction
 * toward the target's current position.
 *
 * Camera pitch and yaw are written directly on the LocalPlayer so first-
 * person and third-person stay consistent, and the event's angles are set
 * to the same values.
 */
@Mod.EventBusSubscriber(modid = "scp_core", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientLookLock {

    private ClientLookLock() {}

    /**
     * All lock state is static, so only one target is held at a time and each packet replaces it
     * entirely. MODE_CLEAR means unlocked.
     */
    private static byte   mode            = LookLockPacket.MODE_CLEAR;
    private static int    targetEntityId  = 0;
    private static BlockPos targetBlockPos = null;
    private static float  lerpFactor      = 0.4f;

    public static void apply(LookLockPacket pkt) {
        mode = pkt.mode;
        targetEntityId = pkt.entityId;
        targetBlockPos = pkt.blockPos();
        // Clamped to [0, 1]. At 0 the view never moves, at 1 it snaps in one frame, and values
        // above 1 would overshoot the target.
        lerpFactor = Math.max(0f, Math.min(1f, pkt.lerpFactor));
    }

    public static boolean isLocked() { return mode != LookLockPacket.MODE_CLEAR; }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (mode == LookLockPacket.MODE_CLEAR) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) return;

        Vec3 target = resolveTarget(level);
        // Clearing the mode keeps the lock off until another packet arrives, even if the target
        // comes back.
        if (target == null) { mode = LookLockPacket.MODE_CLEAR; return; } // target vanished — release
        Vec3 eye = player.m_20299_((float) event.getPartialTick());
        double dx = target.f_82479_ - eye.f_82479_;
        double dy = target.f_82480_ - eye.f_82480_;
        double dz = target.f_82481_ - eye.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // With the target at the eye, atan2(0, 0) would yield a meaningless direction. This frame
        // is skipped but the lock is kept.
        if (horiz < 1e-6 && Math.abs(dy) < 1e-6) return;

        // Yaw 0 faces +z. A target at +z (dx=0, dz=1) gives atan2 = 90°, so yaw is 0. A target at
        // −x gives 180 − 90 = 90°.
        float targetYaw   = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        // Negative pitch looks up. dy=1 with horiz=1 gives −45°.
        float targetPitch = (float) (-Math.atan2(dy, horiz) * (180.0 / Math.PI));

        float curYaw   = player.m_146908_();
        float curPitch = player.m_146909_();

        // Shortest-path delta for yaw.
        float dYaw = Mth.m_14177_(targetYaw - curYaw);
        float dPitch = targetPitch - curPitch; // pitch has no wrap problem

        // Easing is applied per frame. At 0.4 the remaining error drops to 60% each frame, so 30°
        // becomes 18° after one frame.
        float newYaw   = curYaw   + dYaw   * lerpFactor;
        float newPitch = curPitch + dPitch * lerpFactor;

        player.m_146922_(newYaw);
        player.m_146926_(newPitch);
        player.m_5616_(newYaw);
        // Set the event angles too so this frame's camera uses the new values.
        event.setYaw(newYaw);
        event.setPitch(newPitch);
    }

    private static Vec3 resolveTarget(Level level) {
        if (mode == LookLockPacket.MODE_ENTITY) {
            Entity e = level.m_6815_(targetEntityId);
            return (e != null && e.m_6084_()) ? e.m_146892_() : null;
        }
        if (mode == LookLockPacket.MODE_BLOCK && targetBlockPos != null) {
            if (level.m_8055_(targetBlockPos).m_60795_()) return null;
            return Vec3.m_82512_(targetBlockPos);
        }
        return null;
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids and block positions belong to the world being left, so the lock must not
        // carry into the next one.
        mode = LookLockPacket.MODE_CLEAR;
    }
}
