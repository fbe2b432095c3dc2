/*
 * Exercises SpawnManager on the HostTest game: entries are built with SpawnEntry builders,
 * registered through a helper that keeps their ids, and unregistered after each test so none
 * carries into the next. Most entries log each run as "dimension@gameTime" in a shared map. After
 * ticking, the tests compare those logs to show in which dimension and on which tick each entry
 * ran, and the first test counts the villagers an entry placed.
 */
package net.tordevel.scp_core.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.tordevel.scp_core.HostTest;

class SpawnTest extends HostTest {

    /**
     * Ids of the entries the current test registered; unregister removes each of them after the
     * test.
     */
    private final List<ResourceLocation> registered = new ArrayList<>();
    /**
     * Run logs keyed by entry name; recording creates each list and the entry's action appends to
     * it, so a test can read it back after ticking.
     */
    private final Map<String, List<String>> runs = new HashMap<>();

    @AfterEach
    void unregister() {
        registered.forEach(SpawnManager::unregister);
    }

    /**
     * Returns the id the manager's entry carries, so a test can switch that entry off later.
     */
    private ResourceLocation register(SpawnEntry.Builder builder) {
        SpawnEntry e = SpawnManager.register(builder.build());
        registered.add(e.id);
        return e.id;
    }

    /** A custom entry that runs every tick and notes "dimension@gameTime" for each run. */
    private SpawnEntry.Builder recording(String name, SpawnCondition... conditions) {
        // computeIfAbsent lets a test fetch the same list before registering, as the "capped" case
        // does to count its own runs.
        List<String> log = runs.computeIfAbsent(name, k -> new ArrayList<>());
        SpawnEntry.Builder b = SpawnEntry.builder(new ResourceLocation("spawntest", name)).interval(1)
                .action(ctx -> log.add(ctx.level().m_46472_().m_135782_().m_135815_() + "@" + ctx.gameTime()));
        // Each condition goes in through its own when call, and the "aged" case shows that all of
        // them must hold together.
        for (SpawnCondition c : conditions) b.when(c);
        return b;
    }

    /**
     * Compares the type with ==, so only entities of exactly that type are returned.
     */
    private static List<Entity> ofType(ServerLevel level, EntityType<?> type) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) if (e.m_6095_() == type) out.add(e);
        return out;
    }

    @Test
    void typedEntryPlacesMobsOnTheGroundNearAPlayerUpToItsCap() {
        // A second player floats in the End, which has no ground anywhere.
        ServerLevel end = game.server.m_129880_(Level.f_46430_);
        ServerPlayer other = new ServerPlayer(game.server, end, new GameProfile(UUID.randomUUID(), "Other"));
        other.m_7678_(0.5, 0, 0.5, 0F, 0F);
        game.server.m_6846_().placeNewPlayer(other);

        register(SpawnEntry.builder(new ResourceLocation("spawntest", "villagers")).entity(EntityType.VILLAGER).interval(1));
        // Twelve runs at interval 1 give twelve chances, yet only 5 villagers appear, so the
        // entry's cap is what stops it.
        game.tick(12);

        List<Entity> spawned = ofType(level, EntityType.VILLAGER);
        assertEquals(5, spawned.size());
        for (Entity v : spawned) {
            // Each villager must sit at -60.0 and between 23.2 and 64.8 blocks horizontally from
            // the main player, a ring around that player.
            assertEquals(-60.0, v.m_20186_());
            double d = Math.hypot(v.m_20185_() - player.m_20185_(), v.m_20189_() - player.m_20189_());
            assertTrue(d >= 23.2 && d <= 64.8, "distance " + d);
        }
        // The End player gets no villagers, because nothing in the End gives the entry ground to
        // place them on.
        assertEquals(List.of(), ofType(end, EntityType.VILLAGER));
    }

    @Test
    void conditionsCapsAndTheSwitchDecideWhereAnEntryRuns() {
        // Day time 13000 with rain leaves the night entry passing and the day-and-dry entry
        // failing in the overworld.
        level.setDayTime(13000);
        level.setRaining(true);
        List<String> evaluated = new ArrayList<>();
        register(recording("overworld", SpawnCondition.inDimension(Level.f_46428_)));
        register(recording("players", SpawnCondition.minPlayers(1)));
        register(recording("night", SpawnCondition.nightOnly()));
        register(recording("day", SpawnCondition.dayOnly().and(SpawnCondition.raining().not())));
        register(recording("nether or rain", SpawnCondition.inDimension(Level.f_46429_).or(SpawnCondition.raining())));
        register(recording("aged", SpawnCondition.afterWorldAge(2), SpawnCondition.beforeWorldAge(3)));
        register(recording("never", SpawnCondition.chance(0)));
        // The lambda returns !add, which is false once the add succeeds, so this condition always
        // fails; its log shows it is tested only after the End check before it passes, once per
        // tick.
        register(recording("first fails", SpawnCondition.inDimension(Level.f_46430_),
                ctx -> !evaluated.add(ctx.level().m_46472_().m_135782_().m_135815_())));
        List<String> capped = runs.computeIfAbsent("capped", k -> new ArrayList<>());
        // The counter reads the entry's own log, so after two runs it equals the cap of 2 and the
        // entry stops.
        register(recording("capped", SpawnCondition.inDimension(Level.f_46428_)).cap(2).counter(ctx -> capped.size()));
        ResourceLocation off = register(recording("off"));
        SpawnManager.setEnabled(off, false);

        // Four ticks give game times 1 to 4, and each entry is tried in all three dimensions on
        // each tick.
        game.tick(4);

        assertEquals(List.of("overworld@1", "overworld@2", "overworld@3", "overworld@4"), runs.get("overworld"));
        assertEquals(runs.get("overworld"), runs.get("players"));
        assertEquals(runs.get("overworld"), runs.get("night"));
        // Eight runs with none in the overworld means the day-and-dry condition held in the other
        // two dimensions on all four ticks.
        assertEquals(8, runs.get("day").size());
        assertTrue(runs.get("day").stream().noneMatch(r -> r.startsWith("overworld")));
        assertEquals(8, runs.get("nether or rain").size());
        // After 2 and before 3 leaves only game time 2, and the order of this list shows the
        // overworld, nether and End running in that order within a tick.
        assertEquals(List.of("overworld@2", "the_nether@2", "the_end@2"), runs.get("aged"));
        assertEquals(List.of(), runs.get("never"));
        assertEquals(List.of(), runs.get("first fails"));
        assertEquals(List.of("the_end", "the_end", "the_end", "the_end"), evaluated);
        assertEquals(List.of("overworld@1", "overworld@2"), capped);
        assertEquals(List.of(), runs.get("off"));
        assertFalse(SpawnManager.isEnabled(off));
    }

    @Test
    void entriesOfOneIntervalRunOncePerIntervalOnTicksSpreadByTheirIds() {
        // Two entries with the same 100-tick interval each run three times in 300 ticks, exactly
        // 100 ticks apart, starting on a tick from 1 to 100 that differs between them.
        register(recording("a", SpawnCondition.inDimension(Level.f_46428_)).interval(100));
        register(recording("b", SpawnCondition.inDimension(Level.f_46428_)).interval(100));
        game.tick(300);

        List<Long> a = times(runs.get("a")), b = times(runs.get("b"));
        assertEquals(3, a.size());
        assertEquals(3, b.size());
        for (List<Long> t : List.of(a, b)) {
            assertTrue(t.get(0) >= 1 && t.get(0) <= 100);
            assertEquals(List.of(t.get(0), t.get(0) + 100, t.get(0) + 200), t);
        }
        assertNotEquals(a.get(0), b.get(0));
    }

    /**
     * Takes the number after '@' in each log line, so "overworld@37" gives 37.
     */
    private static List<Long> times(List<String> log) {
        return log.stream().map(r -> Long.parseLong(r.substring(r.indexOf('@') + 1))).toList();
    }
}
