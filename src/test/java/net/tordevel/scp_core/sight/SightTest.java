/*
 * Tests SightTracker's seen and looked-at tracking for watched entities and blocks, with the
 * player, watcher entities and block viewers as sources. Callbacks from logging() add one line per
 * transition to log and count the while callbacks in whiles, so each test compares log with the
 * transitions it expects. The server judges sight by its own view cone and rays, but a fresh
 * SightReportPacket from a subscribed client overrides that until the report goes stale, which is
 * why many steps tick 65 or 70 ticks. The player is made creative before each test.
 */
package net.tordevel.scp_core.sight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.blink.BlinkManager;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.network.SightReportPacket;

class SightTest extends HostTest {
    static final BlockState STONE = Blocks.f_50069_.m_49966_(), AIR = Blocks.f_50016_.m_49966_(), TORCH = Blocks.f_50081_.m_49966_();
    final List<String> log = new ArrayList<>();
    /**
     * whiles[0] counts whileSeen calls and whiles[1] whileLookedAt calls.
     */
    final int[] whiles = new int[2];

    @BeforeEach
    void creative() {
        // a creative player never blinks on its own, so long runs see without gaps
        player.m_143403_(GameType.CREATIVE);
    }

    /** Logs each transition with who caused it: "" for the player, "mob" for an entity, "block" for a block viewer. */
    SightCallbacks logging() {
        // allowNonPlayerViewers(true) lets watcher entities and block viewers trigger these
        // callbacks as well as players.
        return SightCallbacks.builder()
                .onSeen((s, e) -> log.add("seen" + who(s))).onUnseen((s, e) -> log.add("unseen" + who(s)))
                .onLookedAt((s, e) -> log.add("look" + who(s))).onLookAway((s, e) -> log.add("away" + who(s)))
                .whileSeen((s, e) -> whiles[0]++).whileLookedAt((s, e) -> whiles[1]++)
                .allowNonPlayerViewers(true).build();
    }

    static String who(SightSource s) {
        // A player source gives "", a block viewer " block", and any other source " mob " with its
        // field of view, such as " mob 30.0".
        return s.asPlayer() != null ? "" : s.asBlockPos() != null ? " block" : " mob " + s.fovDegrees();
    }

    /**
     * Not static, so sightCallbacks can call logging() and write into this test's log.
     */
    class WatchedVillager extends Villager implements Watched {
        WatchedVillager(ServerLevel level) { super(EntityType.VILLAGER, level); }
        /**
         * Implementing Watched is enough: once spawned, the villager counts as watched.
         */
        @Override public SightCallbacks sightCallbacks() { return logging(); }
    }

    static class WatchingVillager extends Villager implements Watcher {
        boolean watching = true;
        WatchingVillager(ServerLevel level) { super(EntityType.VILLAGER, level); }
        /**
         * A 30-degree field of view, shown in logs as "mob 30.0"; canWatch lets a test pause the
         * watcher.
         */
        @Override public double watchFovDegrees() { return 30; }
        @Override public boolean canWatch() { return watching; }
    }

    @Test
    void watchedEntityIsSeenLookedAtHiddenByAWallAndClosedAtLogout() {
        WatchedVillager v = Scene.spawn(level, new WatchedVillager(level), 0.5, -60, 10.5);
        // No watchEntity call was made; spawning the Watched entity registered it.
        assertTrue(SightTracker.isWatched(v));
        game.tick(4);
        assertEquals(List.of("seen", "look"), log);
        assertTrue(whiles[0] > 0 && whiles[1] > 0);

        // A stone wall across z = 5, between the player and the villager at z 10.5.
        Scene.fill(level, -1, -60, 5, 1, -57, 5, STONE);
        game.tick(70); // the client's report decides first, the server's own ray once that report is stale
        assertEquals(List.of("seen", "look", "unseen", "away"), log);

        Scene.fill(level, -1, -60, 5, 1, -57, 5, AIR);
        game.tick(4);
        game.server.m_6846_().remove(player);
        // With the wall gone, seen and look return; logout then closes both, away before unseen.
        assertEquals(List.of("seen", "look", "unseen", "away", "seen", "look", "away", "unseen"), log);
    }

    @Test
    void viewConeLookConeRangeAndBlinkingDecideWhatThePlayerSees() {
        Villager v = Scene.villager(level, 0.5, -60, 10.5);
        SightTracker.watchEntity(v, logging());
        // 65 ticks a step: the client's report, then the server's own verdict once the report is stale
        List<String> expected = new ArrayList<>();
        // Each step ticks 65 and compares the whole log, so a step that adds nothing to expected
        // checks that no transition fired.
        Runnable step = () -> { game.tick(65); assertEquals(expected, log); };
        expected.addAll(List.of("seen", "look"));
        step.run();
        Scene.look(20, 0); // inside the 60° view, outside the 5° look cone
        expected.add("away");
        step.run();
        Scene.look(80, 0);
        expected.add("unseen");
        step.run();
        Scene.look(0, 0);
        BlinkManager.setBlinking(player.m_20148_(), true); // eyes shut on the server: even a fresh client report counts for nothing
        step.run();
        BlinkManager.setBlinking(player.m_20148_(), false);
        expected.addAll(List.of("seen", "look"));
        step.run();
        v.m_6034_(0.5, -60, 33.5); // past the default 32-block range
        expected.addAll(List.of("unseen", "away"));
        step.run();
        // Unwatching fires no callbacks, and moving the villager back into view afterwards logs
        // nothing.
        SightTracker.unwatchEntity(v);
        assertFalse(SightTracker.isWatched(v));
        v.m_6034_(0.5, -60, 10.5);
        step.run();

        SightTracker.watchEntity(v, logging());
        expected.addAll(List.of("seen", "look"));
        step.run();
        ServerLevel nether = game.server.m_129880_(Level.f_46429_);
        level.removeEntity(player); // to the nether and back, as a portal takes him
        nether.m_7967_(player);
        // Leaving for the other dimension closes both states, and coming back opens them again.
        expected.addAll(List.of("unseen", "away"));
        step.run();
        nether.removeEntity(player);
        level.m_7967_(player);
        expected.addAll(List.of("seen", "look"));
        step.run();
        player.m_143403_(GameType.SURVIVAL);
        player.m_6469_(level.m_269111_().m_269425_(), 1000); // dead, not yet respawned
        expected.addAll(List.of("unseen", "away"));
        step.run();
    }

    @Test
    void watchedBlockIsLookedAtOnlyThroughItsCentredBoxAndHiddenByAWall() {
        BlockPos pos = new BlockPos(0, -59, 10);
        level.m_7731_(pos, STONE, 3);
        SightTracker.watchBlock(level, pos, BlockSightCallbacks.builder().lookSize(0.3)
                .onSeen((s, l, p) -> log.add("seen")).onUnseen((s, l, p) -> log.add("unseen"))
                .onLookedAt((s, l, p) -> log.add("look")).onLookAway((s, l, p) -> log.add("away"))
                .whileSeen((s, l, p) -> whiles[0]++).whileLookedAt((s, l, p) -> whiles[1]++).build());
        // Pitch down to the block's centre: the angle whose tangent is the eye height above that
        // centre over the 10 blocks to the block.
        float atCentre = (float) Math.toDegrees(Math.atan((player.m_20188_() - (pos.m_123342_() + 0.5)) / 10));
        Scene.look(0, atCentre);
        game.tick(65);
        assertEquals(List.of("seen", "look"), log);
        assertTrue(whiles[0] > 0 && whiles[1] > 0);
        Scene.look(1.5F, atCentre); // 0.26 off the centre at 10 blocks: outside a 0.3-wide box, still on the block
        game.tick(65);
        assertEquals(List.of("seen", "look", "away"), log);
        Scene.fill(level, -1, -60, 5, 1, -57, 5, STONE);
        game.tick(65);
        assertEquals(List.of("seen", "look", "away", "unseen"), log);
        Scene.fill(level, -1, -60, 5, 1, -57, 5, AIR);
        // Unwatching the block fires nothing, so the log stays as it was after the wall.
        SightTracker.unwatchBlock(level, pos);
        game.tick(65);
        assertEquals(List.of("seen", "look", "away", "unseen"), log);
    }

    @Test
    void registeredEntityAndBlockViewersOnlyLookAt() {
        Villager target = Scene.villager(level, 0.5, -60, -10.5); // behind the player
        SightTracker.watchEntity(target, logging());
        WatchingVillager watcher = Scene.spawn(level, new WatchingVillager(level), 0.5, -60, -5.5);
        watcher.m_5616_(180); // facing the target's middle
        // Pitch aims at 0.35 of the target's height over the 5 blocks between watcher and target.
        watcher.m_146926_((float) Math.toDegrees(Math.atan(target.m_20206_() * 0.35 / 5)));
        BlockPos torch = new BlockPos(3, -60, -8);
        level.m_7731_(torch, TORCH, 3);
        Vec3 middle = target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0);
        // The torch viewer looks along the vector from the torch's centre to the target's middle,
        // with a 60-degree field.
        SightTracker.registerBlockViewer(level, torch, middle.m_82546_(Vec3.m_82512_(torch)), 60);
        game.tick(4);
        // Non-player viewers only produce looked-at transitions: no seen is logged and whiles[0]
        // stays 0.
        assertEquals(List.of("look mob 30.0", "look block"), log);
        assertEquals(0, whiles[0]);

        watcher.watching = false; // a paused watcher is skipped, its state kept; a gone block viewer looks away
        SightTracker.unregisterBlockViewer(level, torch);
        int looking = whiles[1];
        game.tick(4);
        assertEquals(List.of("look mob 30.0", "look block", "away block"), log);
        // The paused watcher runs no whileLookedAt and logs no look-away until it is active again
        // and turned.
        assertEquals(looking, whiles[1]);
        watcher.watching = true;
        watcher.m_5616_(0);
        game.tick(4);
        assertEquals(List.of("look mob 30.0", "look block", "away block", "away mob 30.0"), log);

        BlockPos far = new BlockPos(100, -60, 100); // chunk (6, 6), past the player's loaded ring
        level.m_7731_(far, TORCH, 3);
        SightTracker.registerBlockViewer(level, far, new Vec3(1, 0, 0), 60);
        level.unloadChunk(6, 6);
        game.tick(4);
        // Registering a viewer in an unloaded chunk does not load that chunk again.
        assertFalse(level.m_46749_(far), "a viewer's unloaded chunk stays unloaded");
    }

    @Test
    void freshClientReportsOverrideTheServerUntilStaleAndOnlyFromSubscribers() {
        // 45° above the eyes: inside the server's 60° cone, above the client's 35° half-height screen
        Villager above = Scene.villager(level, 0.5, player.m_20188_() + 6 - 0.975, 6.5);
        SightTracker.watchEntity(above, logging());
        game.tick(50);
        assertEquals(List.of("seen", "unseen"), log, "the server's cone until the client's report came: off screen");
        game.tick(20);
        assertEquals(List.of("seen", "unseen", "seen"), log, "the report went stale, the server's cone decides again");

        // behind a wall: the server sees nothing, a report from a subscribed client says otherwise
        Villager hidden = Scene.villager(level, 5.5, -60, 10.5);
        Scene.fill(level, 1, -60, 7, 7, -57, 7, STONE);
        SightTracker.watchEntity(hidden, logging());
        ModNetwork.CHANNEL.sendToServer(SightReportPacket.entity(hidden.m_19879_(), true, false)); // before the ADD: not subscribed yet
        game.tick(4);
        assertEquals(List.of("seen", "unseen", "seen"), log);
        ModNetwork.CHANNEL.sendToServer(SightReportPacket.entity(hidden.m_19879_(), true, false));
        game.tick(4);
        // Now subscribed, the same report is taken and logs seen, though the wall hides the
        // villager from the server.
        assertEquals(List.of("seen", "unseen", "seen", "seen"), log);
    }
}
