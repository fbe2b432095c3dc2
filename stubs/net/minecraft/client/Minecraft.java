// Stand-in for Minecraft 1.20.1 (stubs/): the single-player client: level view, local player, options, HUD, camera; one tick = client tick plus one frame.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerLookAtPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements ClientGamePacketListener {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    public final Options f_91066_ = new Options();
    public final net.minecraft.client.renderer.GameRenderer f_91063_ = new net.minecraft.client.renderer.GameRenderer();
    public final ForgeGui f_91065_ = new ForgeGui();
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    /**
     * The GUI scale is fixed at 2, so overlays always get 427 by 240. Minecraft picks the scale
     * from its options and the window size.
     */
    private final Window window = new Window(854, 480, 2);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private GuiGraphics lastFrame;

    public static Minecraft m_91087_() { return INSTANCE; }

    public Window m_91268_() { return window; }

    @Nullable
    public ServerPlayer serverPlayer() {
        return f_91074_ == null ? null : f_91074_.serverPlayer();
    }

    /** The GUI draws of the last frame. */
    @Nullable
    public GuiGraphics lastFrame() { return lastFrame; }

    /** Runs the task on the client thread, at the start of the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Joins the server as the given player: a level view, a local player and a connection. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        player.f_8906_.attach(this, this::execute);
        player.m_20194_().respawnHook = (old, fresh) -> execute(() -> {
            f_91073_ = new ClientLevel(fresh.m_284548_());
            f_91074_ = new LocalPlayer(f_91073_, fresh);
        });
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91073_ = null;
        f_91074_ = null;
        tasks.clear();
    }

    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        if (f_91074_ != null) f_91074_.pullFromServer(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // Exactly one frame follows each client tick, whereas Minecraft does not tie frames to
        // ticks one to one.
        renderFrame();
        if (f_91074_ != null) f_91074_.pushToServer();
    }

    private void renderFrame() {
        if (f_91073_ == null || f_91074_ == null) return;
        // The partial tick is fixed at 1 for every frame. Minecraft passes the part of the current
        // tick that has elapsed when the frame is drawn.
        float partial = 1F;
        Camera camera = f_91063_.m_109153_();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partial, f_91074_.m_146908_(), f_91074_.m_146909_(), 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setup(f_91074_.m_146892_(), angles.getYaw(), angles.getPitch());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, partial));
        }
        GuiGraphics graphics = new GuiGraphics();
        for (IGuiOverlay overlay : overlays.values()) {
            overlay.render(f_91065_, graphics, partial, window.m_85445_(), window.m_85446_());
        }
        lastFrame = graphics;
    }

    /** Right-click on a block: the client side runs at once, the server side on the server's next tick. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        f_91074_.pullFromServer(false);
        InteractionResult r = ServerPlayerGameMode.useItemOn(f_91074_, f_91073_, hand, hit);
        ServerPlayer sp = serverPlayer();
        sp.m_20194_().execute(() -> ServerPlayerGameMode.useItemOn(sp, sp.m_9236_(), hand, hit));
        return r;
    }

    /** Right-click in the air, both sides as useItemOn. */
    public InteractionResult useItem(InteractionHand hand) {
        f_91074_.pullFromServer(false);
        InteractionResult r = ServerPlayerGameMode.useItem(f_91074_, f_91073_, hand);
        ServerPlayer sp = serverPlayer();
        sp.m_20194_().execute(() -> ServerPlayerGameMode.useItem(sp, sp.m_9236_(), hand));
        return r;
    }

    @Override
    public void m_7053_(ClientboundSetActionBarTextPacket packet) {
        f_91065_.m_93063_(packet.text(), false);
    }

    @Override
    public void m_7530_(ClientboundPlayerLookAtPacket packet) {
        if (f_91074_ != null) f_91074_.m_7618_(packet.anchor(), packet.target());
    }
}
