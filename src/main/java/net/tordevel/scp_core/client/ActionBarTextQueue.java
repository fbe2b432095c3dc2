/*
 * Queues action-bar messages per player and shows them one after another, each for a set number of
 * server ticks. The send methods only append to a per-UUID deque. At the end of each server tick,
 * each online player's current entry is counted down, the next entry is taken when it runs out,
 * and the current text is sent again as an action-bar packet. Logout and server stop drop both
 * queued and active state.
 */
package net.tordevel.scp_core.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.tordevel.scp_core.Config;

public final class ActionBarTextQueue {

    private static final ActionBarTextQueue INSTANCE = new ActionBarTextQueue();

    public static ActionBarTextQueue get() {
        return INSTANCE;
    }

    private final Map<UUID, Deque<Entry>> queues = new ConcurrentHashMap<>();
    /**
     * Holds each player's current entry with its countdown. No entry here means nothing is
     * showing.
     */
    private final Map<UUID, Active>       active = new ConcurrentHashMap<>();

    private ActionBarTextQueue() {}

    public void sendTo(ServerPlayer player, Component text) {
        sendTo(player, text, Config.actionBarDefaultTicks);
    }

    public void sendTo(ServerPlayer player, Component text, int ticks) {
        // A null player or text and non-positive durations are ignored, so every queued entry
        // lasts at least one tick.
        if (player == null || text == null || ticks <= 0) return;
        queues.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>())
              .add(new Entry(text, ticks));
    }

    public void sendToAll(Component text) {
        sendToAll(text, Config.actionBarDefaultTicks);
    }

    public void sendToAll(Component text, int ticks) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        sendToAll(server, text, ticks);
    }

    public void sendToAll(MinecraftServer server, Component text, int ticks) {
        if (server == null || text == null || ticks <= 0) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            sendTo(p, text, ticks);
        }
    }

    public void sendToJson(ServerPlayer player, String json, int ticks) {
        Component c = Component.Serializer.m_130701_(json);
        // A null parse result sends nothing.
        if (c != null) sendTo(player, c, ticks);
    }

    public void sendToAllJson(String json, int ticks) {
        Component c = Component.Serializer.m_130701_(json);
        if (c != null) sendToAll(c, ticks);
    }

    public void sendToLegacy(ServerPlayer player, String legacy, int ticks) {
        sendTo(player, parseLegacy(legacy), ticks);
    }

    public void sendToAllLegacy(String legacy, int ticks) {
        sendToAll(parseLegacy(legacy), ticks);
    }

    /**
     * Turns '&' or '§' codes into styled parts. Text before a code is flushed with the current
     * style, RESET returns to the empty style, and other codes are added to the style. A code char
     * with no known format after it, or at the very end, stays literal, and codes are
     * case-insensitive. Example: "&cHi &lthere" gives "Hi " with c and "there" with c plus l.
     */
    public static Component parseLegacy(String s) {
        if (s == null || s.isEmpty()) return Component.m_237119_();
        MutableComponent out = Component.m_237119_();
        Style style = Style.f_131099_;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            ChatFormatting fmt;
            if ((c == '&' || c == '§')
                && i + 1 < s.length()
                && (fmt = ChatFormatting.m_126645_(Character.toLowerCase(s.charAt(i + 1)))) != null) {
                if (!buf.isEmpty()) {
                    out.m_7220_(Component.m_237113_(buf.toString()).m_130948_(style));
                    buf.setLength(0);
                }
                style = (fmt == ChatFormatting.RESET)
                        ? Style.f_131099_ : style.m_131157_(fmt);
                // Skips the format character consumed with the code.
                i++;
            } else {
                buf.append(c);
            }
        }
        if (!buf.isEmpty()) {
            out.m_7220_(Component.m_237113_(buf.toString()).m_130948_(style));
        }
        return out;
    }

    public void clear(UUID playerId) {
        queues.remove(playerId);
        active.remove(playerId);
    }

    public void clearAll() {
        queues.clear();
        active.clear();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            UUID id = player.m_20148_();
            Active cur = active.get(id);
            // Example countdown: an entry of 3 ticks is taken and sent on the first tick, sent
            // again at 2 and 1, and replaced on the fourth tick when it reaches 0, so it is sent
            // on 3 ticks.
            if (cur == null || --cur.ticksRemaining <= 0) {
                Deque<Entry> q = queues.get(id);
                Entry next = (q != null) ? q.poll() : null;
                if (next == null) {
                    // With nothing queued, the active entry is dropped and no packet goes out this
                    // tick.
                    active.remove(id);
                    continue;
                }
                cur = new Active(next.text, next.ticks);
                active.put(id, cur);
            }
            // The text is re-sent on each tick the entry is active, not only when it starts.
            player.f_8906_.m_9829_(
                new ClientboundSetActionBarTextPacket(cur.text));
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        clearAll();
    }

    private record Entry(Component text, int ticks) {}

    private static final class Active {
        final Component text;
        int ticksRemaining;
        Active(Component text, int ticks) { this.text = text; this.ticksRemaining = ticks; }
    }

}
