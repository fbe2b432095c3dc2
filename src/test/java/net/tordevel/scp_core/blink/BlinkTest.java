/*
 * Drives blinking end to end in a single-player game: the test presses the client blink key or
 * changes the doBlinking rule, ticks the game, and checks BlinkManager on the server and the fill
 * calls of the last rendered frame. The blackout is an exact full-screen fill at depth 1000, and
 * the charge bar is three segments on one row whose filled widths are measured.
 */
package net.tordevel.scp_core.blink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.loading.SinglePlayer;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.client.ClientBlinkController;

class BlinkTest extends HostTest {
    // the GUI is 427 x 240; the charge bar's inner row sits at y 225..229, segments from x 11, 37 and 63
    static final int[] BLACKOUT = { 0, 0, 427, 240, 0xFF000000 };

    @AfterEach
    void releaseKeyAndRule() {
        // Released after every test so a pressed key is not carried into the next one.
        ClientBlinkController.BLINK_KEY.m_7249_(false);
        ClientBlinkController.applyRuleState(true); // the client keeps the flag across worlds
    }

    List<GuiGraphics.Draw> draws() {
        return game.client.lastFrame().draws;
    }

    /** Widths of the filled charge segments drawn in the last frame. */
    List<Integer> segments() {
        List<Integer> out = new ArrayList<>();
        for (GuiGraphics.Draw d : draws()) {
            int[] a = d.args();
            // A filled segment's width is x2 minus x1; a full segment is 24 wide.
            if (d.op().equals("fill") && a[1] == 225 && a[3] == 229) out.add(a[2] - a[0]);
        }
        return out;
    }

    boolean blackedOut() {
        return draws().stream().anyMatch(d -> d.op().equals("fill") && java.util.Arrays.equals(d.args(), BLACKOUT) && d.z() == 1000);
    }

    /** Presses B for a tick and waits the blink out: charges full, draining from the next tick. */
    void blinkOnce() {
        ClientBlinkController.BLINK_KEY.m_7249_(true);
        game.tick();
        ClientBlinkController.BLINK_KEY.m_7249_(false);
        while (ClientBlinkController.isBlinking()) game.tick();
    }

    @Test
    void holdingTheBlinkKeyShutsTheEyesOnTheServerAndBlacksOutTheScreen() {
        ClientBlinkController.BLINK_KEY.m_7249_(true);
        // Two ticks with the key down are enough for the server to see the eyes closed.
        game.tick(2);
        assertTrue(BlinkManager.isBlinking(player));
        assertTrue(blackedOut());
        assertEquals(List.of(), segments());
        ClientBlinkController.BLINK_KEY.m_7249_(false);
        game.tick(10);
        assertFalse(BlinkManager.isBlinking(player));
        assertFalse(blackedOut());
        // Ten ticks after release the eyes are open again and all three segments are full.
        assertEquals(List.of(24, 24, 24), segments());
    }

    @Test
    void openEyesDrainThreeChargesThenBlinkOnTheirOwnButNotInCreative() {
        blinkOnce();
        game.tick(150);
        List<Integer> half = segments();
        assertEquals(24, half.get(0));
        assertEquals(2, half.size());
        // After 150 ticks 1.5 of 3 segments remain, 36 of 72 pixels, so a full charge lasts about
        // 300 ticks; the third segment is gone and the second half empty.
        assertTrue(half.get(1) >= 12 && half.get(1) <= 13, half.toString());
        int open = 0;
        while (!BlinkManager.isBlinking(player) && open < 200) { game.tick(); open++; }
        // The automatic blink comes about 150 ticks later, near the 300-tick mark.
        assertTrue(open >= 148 && open <= 154, "blinked after " + (150 + open));
        assertTrue(blackedOut());
        int closed = 0;
        while (BlinkManager.isBlinking(player)) { game.tick(); closed++; }
        // An automatic blink keeps the eyes shut for exactly 19 ticks.
        assertEquals(19, closed);

        player.m_143403_(GameType.CREATIVE);
        for (int t = 0; t < 400; t++) {
            game.tick();
            assertFalse(BlinkManager.isBlinking(player));
        }
        assertEquals(List.of(), segments());
    }

    @Test
    void doBlinkingFalseReachesTheClientStopsTheDrainAndHidesTheBar() {
        GameRules.BooleanValue rule = game.server.m_129900_().m_46170_(BlinkRules.DO_BLINKING);
        rule.m_46246_(false, game.server); // /gamerule doBlinking false
        // 400 ticks, longer than a full charge, pass without a blink while the rule is off.
        for (int t = 0; t < 400; t++) {
            game.tick();
            assertFalse(BlinkManager.isBlinking(player));
        }
        assertFalse(ClientBlinkController.isRuleEnabled());
        assertEquals(List.of(), segments());
        rule.m_46246_(true, game.server);
        game.tick();
        // One tick after the rule returns, the bar is drawn again and full.
        assertEquals(List.of(24, 24, 24), segments());
    }

    @Test
    void aPlayerWhoJoinsANewWorldIsSentItsDoBlinking() {
        game.server.m_129900_().m_46170_(BlinkRules.DO_BLINKING).m_46246_(false, game.server);
        game.tick();
        game.close();
        game = SinglePlayer.open(new MinecraftServer.Storage()); // doBlinking is true here
        game.tick(40);
        assertTrue(ClientBlinkController.isRuleEnabled());
        // The new world starts with the rule on; after 40 ticks 63 of 72 pixels remain, about 9
        // drained.
        assertEquals(List.of(24, 24, 15), segments());
    }
}
