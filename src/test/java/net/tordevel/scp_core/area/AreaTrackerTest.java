/*
 * Tests area zones around a mob that carries its own callbacks, a block watched by a direct
 * AreaTracker call, and a block whose class supplies callbacks. Each callback appends a string to
 * a shared log while the player is moved between ticks, and take() returns and clears the log, so
 * each assertion covers only the ticks since the last one.
 */
package net.tordevel.scp_core.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.tordevel.scp_core.HostTest;

class AreaTrackerTest extends HostTest {
    private final List<String> log = new ArrayList<>();

    private AreaCallback note(String what) {
        // Logs "what:zone", plus the entity's class name when the entity is not the test player;
        // for example "enter:far".
        return (e, zone, source) -> log.add(what + ":" + zone + (e == player ? "" : ":" + e.getClass().getSimpleName()));
    }

    private List<String> take() {
        List<String> out = List.copyOf(log);
        log.clear();
        return out;
    }

    private void moveTo(double x, double z) {
        // The y of -60 equals that of the sentry and the blocks, so only x and z change the
        // distance.
        player.m_6034_(x, -60, z);
    }

    /** A mob of another mod with zones around itself. */
    static final class Sentry extends Villager implements WatchedArea {
        private final AreaCallbacks callbacks;

        Sentry(Level level, AreaCallbacks callbacks) {
            super(EntityType.VILLAGER, level);
            this.callbacks = callbacks;
        }

        @Override
        public AreaCallbacks areaCallbacks() { return callbacks; }
    }

    /** A block of another mod with a zone around itself. */
    static final class Beacon extends Block implements WatchedAreaBlock {
        private final AreaCallbacks callbacks;

        Beacon(AreaCallbacks callbacks) {
            super(BlockBehaviour.Properties.m_284310_());
            this.callbacks = callbacks;
        }

        @Override
        public AreaCallbacks areaCallbacks() { return callbacks; }
    }

    @Test
    void aWatchedEntityReportsTargetsEnteringStayingAndLeavingItsZones() {
        Sentry sentry = new Sentry(level, AreaCallbacks.builder().zone("far", 6).zone("near", 2)
                .onEnter("far", note("enter")).onExit("far", note("exit")).whileInside("near", note("inside")).build());
        // The sentry stands at z 8.5; moving the player to z 4.5 puts it 4 away, inside far (6)
        // but outside near (2).
        sentry.m_6034_(0.5, -60, 8.5);
        level.m_7967_(sentry);
        game.tick(4);
        assertEquals(List.of(), take());
        moveTo(0.5, 4.5);
        game.tick(4);
        assertEquals(List.of("enter:far"), take());
        // At z 7.5 the player is 1 away, inside near, which has only whileInside; eight ticks give
        // two calls at the default tick interval.
        moveTo(0.5, 7.5);
        game.tick(8);
        assertEquals(List.of("inside:near", "inside:near"), take());
        // At z 0.5 the player is 8 away, beyond far's 6, so far's exit runs once.
        moveTo(0.5, 0.5);
        game.tick(4);
        assertEquals(List.of("exit:far"), take());

        sentry.m_146870_();
        moveTo(0.5, 7.5);
        game.tick(8);
        assertEquals(List.of(), take());
    }

    @Test
    void zonesRunInDeclarationOrderEnterExitThenInsideSpecificBeforeAny() {
        BlockPos post = new BlockPos(0, -60, 6);
        level.m_7731_(post, Blocks.f_50069_.m_49966_(), 3);
        AreaTracker.watchBlock(level, post, AreaCallbacks.builder().zone("outer", 10).zone("inner", 2)
                .onEnter("outer", note("enter")).onEnter("inner", note("enter")).onEnter(note("enterAny"))
                .onExit("inner", note("exit")).onExit(note("exitAny"))
                .whileInside("outer", note("inside")).whileInside("inner", note("inside")).whileInside(note("insideAny"))
                .tickInterval(0).build());
        moveTo(0.5, -10);
        game.tick();
        assertEquals(List.of(), take());
        moveTo(0.5, 6.5);
        game.tick();
        // For each zone in declaration order: its onEnter, the any-zone onEnter, its whileInside,
        // then the any-zone whileInside.
        assertEquals(List.of("enter:outer", "enterAny:outer", "inside:outer", "insideAny:outer",
                "enter:inner", "enterAny:inner", "inside:inner", "insideAny:inner"), take());
        moveTo(0.5, 2.5);
        game.tick();
        // At z 2.5 the player is 3.5 from the post, still inside outer (10) but outside inner (2),
        // so outer's inside callbacks run before inner's exits.
        assertEquals(List.of("inside:outer", "insideAny:outer", "exit:inner", "exitAny:inner"), take());

        AreaTracker.unwatchBlock(level, post);
        moveTo(0.5, 6.5);
        game.tick();
        assertEquals(List.of(), take());

        assertThrows(IllegalStateException.class, () -> AreaCallbacks.builder().onEnter(note("x")).build());
        assertThrows(NullPointerException.class, () -> AreaCallbacks.builder().zone("z", 1).onExit("z", null).build());
        // A repeated id adds no zone and keeps its first place, giving b before a.
        assertEquals(List.of("b", "a"), AreaCallbacks.builder().zone("b", 1).zone("a", 1).zone("b", 9).build()
                .zones.stream().map(AreaCallbacks.Zone::id).toList());
    }

    @Test
    void aWatchedBlockIsFoundWhenItsChunkLoadsAndDroppedWhenBroken() {
        BlockPos at = new BlockPos(165, -60, 5);
        level.m_7731_(at, new Beacon(AreaCallbacks.builder().zone("z", 3).onEnter(note("enter")).build()).m_49966_(), 3);
        // The block at x 165 lies in chunk x 10 (165 / 16 rounded down), so it must be found again
        // when that chunk loads.
        level.unloadChunk(10, 0);
        moveTo(165.5, 7.5);
        game.tick(4);
        assertEquals(List.of("enter:z"), take());

        // Replacing the block with Blocks.f_50016_ drops the watch: leaving and coming back logs
        // nothing.
        level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        moveTo(175.5, 7.5);
        game.tick(4);
        moveTo(165.5, 7.5);
        game.tick(8);
        assertEquals(List.of(), take());
    }
}
