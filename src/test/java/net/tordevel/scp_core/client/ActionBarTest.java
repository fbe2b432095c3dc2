/*
 * Drives ActionBarTextQueue on a hosted game and reads what the client's action bar showed, one
 * overlayHistory entry per displayed tick. Each queued text is shown for its own tick count before
 * the next starts; sending to all players reaches a second player, read through its recorded
 * packets. Tests that change the common config go through setConfigText and restore it in a
 * finally block.
 */
package net.tordevel.scp_core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.Loader;
import net.tordevel.scp_core.Config;
import net.tordevel.scp_core.HostTest;

class ActionBarTest extends HostTest {

    private static final ActionBarTextQueue QUEUE = ActionBarTextQueue.get();
    private static final Style GREEN = Style.f_131099_.m_131157_(ChatFormatting.GREEN);

    /** Edits the common config file's value and lets Forge reload it. */
    private static void setConfigText(Function<String, String> text) {
        // The function maps a config value name to its text; the reloading event then goes only to
        // the config whose spec is Config.SPEC.
        Config.SPEC.load(text);
        for (ModConfig c : ModLoadingContext.get().configs()) {
            if (c.getSpec() == Config.SPEC) Loader.modBus().post(new ModConfigEvent.Reloading(c));
        }
    }

    private static String texts(List<? extends Component> shown) {
        return String.join(",", shown.stream().map(Component::getString).toList());
    }

    @Test
    void queuedTextsAreShownInOrderEachForItsTicks() {
        List<Component> shown = game.client.f_91065_.overlayHistory;
        int from = shown.size();
        setConfigText(name -> name.equals("actionBarDefaultTicks") ? "4" : null);
        try {
            QUEUE.sendTo(player, Component.m_237113_("A"), 3);
            QUEUE.sendToLegacy(player, "&aB", 2);
            QUEUE.sendToJson(player, "{\"text\":\"C\",\"bold\":true}", 1);
            QUEUE.sendTo(player, Component.m_237113_("D"));
            // Zero ticks and the JSON text null are never shown, so the trace is A for 3, B for 2,
            // C for 1 and D for the default 4: ten entries in fifteen ticks.
            QUEUE.sendTo(player, Component.m_237113_("never"), 0);
            QUEUE.sendToJson(player, "null", 5);
            game.tick(15);
        } finally {
            setConfigText(name -> null);
        }
        List<Component> got = shown.subList(from, shown.size());
        assertEquals("A,A,A,B,B,C,D,D,D,D", texts(got));
        // Entry 3 is the first B; its first sibling carries the green from &a.
        assertEquals(GREEN, got.get(3).m_7360_().get(0).m_7383_());
        assertEquals(Style.f_131099_.m_131157_(ChatFormatting.BOLD), got.get(5).m_7383_());
    }

    @Test
    void sendToAllQueuesForEveryPlayerAndClearDropsWhatIsLeft() {
        ServerPlayer other = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        game.server.m_6846_().placeNewPlayer(other);
        List<Component> shown = game.client.f_91065_.overlayHistory;
        int from = shown.size();
        QUEUE.sendToAllLegacy("&cAll", 2);
        QUEUE.sendToAllJson("\"Json\"", 1);
        QUEUE.sendTo(player, Component.m_237113_("Later"), 5);
        game.tick(3);
        // Clearing after three ticks drops Later, which was still waiting behind All and Json.
        QUEUE.clear(player.m_20148_());
        game.tick(3);

        assertEquals("All,All,Json", texts(shown.subList(from, shown.size())));
        List<Component> toOther = new ArrayList<>();
        // The second player's action bar texts are read from the packets its connection recorded.
        for (Packet<?> p : other.f_8906_.sent) if (p instanceof ClientboundSetActionBarTextPacket a) toOther.add(a.text());
        assertEquals("All,All,Json", texts(toOther));
    }

    @Test
    void legacyCodesStyleTheTextAfterThemAndUnknownCodesStayText() {
        // &a sets green, §L adds bold with the green kept, &r resets, and the unknown &z and the
        // trailing & stay as text.
        List<Component> parts = ActionBarTextQueue.parseLegacy("&aHi \u00a7LBold&rX &zY&").m_7360_();
        assertEquals("Hi ,Bold,X &zY&", texts(parts));
        assertEquals(List.of(GREEN, GREEN.m_131157_(ChatFormatting.BOLD), Style.f_131099_),
                parts.stream().map(Component::m_7383_).toList());
    }
}
