// Stand-in for Minecraft 1.20.1 (stubs/): the integrated server: three levels, players, game rules, tasks and the tick loop.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    /** What a world keeps on disk between runs: saved data and players' data. */
    public static class Storage {
        public final Map<String, CompoundTag> savedData = new HashMap<>();
        public final Map<UUID, CompoundTag> players = new HashMap<>();
    }

    private final Storage storage;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    public BiConsumer<ServerPlayer, ServerPlayer> respawnHook = (a, b) -> {};

    public MinecraftServer(Storage storage) {
        this.storage = storage;
        this.playerList = new PlayerList(this, storage.players);
        add(new WorldState(Level.f_46428_, Blocks.f_50752_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50493_.m_49966_(), Blocks.f_50440_.m_49966_()));
        add(new WorldState(Level.f_46429_));
        add(new WorldState(Level.f_46430_));
    }

    private void add(WorldState state) {
        levels.put(state.dimension, new ServerLevel(this, state, storage.savedData));
    }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public PlayerList m_6846_() { return playerList; }

    public GameRules m_129900_() { return gameRules; }

    public int m_129921_() { return tickCount; }

    /** Runs the task on the server thread, at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queues, even when called on the server thread, where Minecraft runs the task at
        // once.
        tasks.add(task);
    }

    public void tickServer() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void onRespawn(ServerPlayer old, ServerPlayer fresh) {
        respawnHook.accept(old, fresh);
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new java.util.ArrayList<>(playerList.m_11314_())) playerList.remove(p);
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
