/*
 * Checks that values stored under DataBag keys are written, restored or wiped as a hosted
 * single-player game ticks, logs out, dies, respawns and reloads. The world tests reopen from the
 * in-memory disk first and again later, so each check reads what went through saving rather than
 * what is still live. Player, character and world caches share the same keys, and the last test
 * pins down which keys reach a bare DataBag's tag.
 */
package net.tordevel.scp_core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.SinglePlayer;
import net.tordevel.scp_core.HostTest;

class DataCacheTest extends HostTest {

    static final DataBag.Key<Integer> POINTS = DataBag.Key.ofInt("datacachetest_points");
    static final DataBag.Key<String> NAME = DataBag.Key.ofString("datacachetest_name");
    /**
     * A transient key: the tests expect it never to reach a saved tag and never to come back after
     * a reload.
     */
    static final DataBag.Key<Object> SCRATCH = DataBag.Key.transient_("datacachetest_scratch", Object.class);

    /**
     * Lives for one test method, so every reopen in that test reads back what the previous game
     * wrote.
     */
    private final MinecraftServer.Storage disk = new MinecraftServer.Storage();

    /** Closes the world and opens it again from {@link #disk}, as quitting and reloading a save does. */
    private void reopen() {
        // Closing first writes the world before it is read again; level and player are then
        // refreshed because the old ones belong to the closed game.
        game.close();
        game = SinglePlayer.open(disk);
        level = game.server.m_129783_();
        player = game.player();
    }

    private static CompoundTag persisted(CompoundTag data, String tag) {
        return data.m_128469_(tag);
    }

    @Test
    void playerAndCharacterDataAreFlushedPeriodicallyAndAtLogoutAndRestoredAtLogin() {
        reopen();
        PlayerDataCache.of(player).put(POINTS, 7);
        PlayerDataCache.of(player).put(SCRATCH, new Object());
        CharacterDataCache.of(player).put(NAME, "D-9341");

        // The flush is periodic: after 1199 ticks the player tag is still missing and the 1200th
        // tick writes it.
        game.tick(1199);
        assertFalse(player.getPersistentData().m_128441_(PlayerDataIO.PLAYER_DATA_TAG));
        game.tick();
        CompoundTag flushed = persisted(player.getPersistentData(), PlayerDataIO.PLAYER_DATA_TAG);
        // Only POINTS is flushed: SCRATCH is transient and NAME went to the character cache.
        assertEquals(Set.of(POINTS.id()), flushed.m_128431_());
        assertEquals(7, flushed.m_128451_(POINTS.id()));

        PlayerDataCache.of(player).put(POINTS, 8);
        // Removing the player from the list is a logout; it writes the value 8, set after the
        // periodic flush, into the disk's record for the player's UUID.
        game.server.m_6846_().remove(player);
        assertEquals(8, persisted(disk.players.get(player.m_20148_()), PlayerDataIO.PLAYER_DATA_TAG).m_128451_(POINTS.id()));

        reopen();
        assertEquals(8, PlayerDataCache.of(player).get(POINTS));
        assertFalse(PlayerDataCache.of(player).has(SCRATCH));
        assertEquals("D-9341", CharacterDataCache.of(player).get(NAME));
    }

    @Test
    void deathWipesCharacterDataWhilePlayerDataComesThroughRespawnAsItStood() {
        reopen();
        PlayerDataCache.of(player).put(POINTS, 1);
        CharacterDataCache.of(player).put(NAME, "D-1");
        // A flush with POINTS at 1 happens here, then POINTS becomes 2 in memory only, so seeing 2
        // after respawn shows the live value is carried over, not the flushed one.
        game.tick(1200);
        PlayerDataCache.of(player).put(POINTS, 2);

        player.m_6469_(player.m_269291_().m_269425_(), 1000F);
        assertNull(CharacterDataCache.of(player).get(NAME));
        ServerPlayer fresh = game.server.m_6846_().m_11236_(player, false);
        game.tick();
        assertSame(fresh, game.player());
        assertEquals(2, PlayerDataCache.of(fresh).get(POINTS));
        assertNull(CharacterDataCache.of(fresh).get(NAME));

        reopen();
        assertEquals(2, PlayerDataCache.of(player).get(POINTS));
        assertNull(CharacterDataCache.of(player).get(NAME));
    }

    @Test
    void worldDataIsKeptPerLevelInItsSavedData() {
        reopen();
        WorldDataCache.of(level).put(POINTS, 5);
        WorldDataCache.of(level).put(SCRATCH, new Object());
        WorldDataCache.of(Level.f_46429_).put(POINTS, 6);
        WorldDataCache.of(Level.f_46430_).put(NAME, "end");

        reopen();
        assertEquals(5, WorldDataCache.of(level).get(POINTS));
        assertFalse(WorldDataCache.of(level).has(SCRATCH));
        assertEquals(6, WorldDataCache.of(Level.f_46429_).get(POINTS));
        assertEquals("end", WorldDataCache.of(Level.f_46430_).get(NAME));
        assertNull(WorldDataCache.of(Level.f_46430_).get(POINTS));

        // Dropping a level's cache removes its saved data too: after a reload it is empty while
        // the other level keeps its value.
        WorldDataCache.drop(Level.f_46429_);
        reopen();
        assertEquals(0, WorldDataCache.of(Level.f_46429_).size());
        assertEquals(5, WorldDataCache.of(level).get(POINTS));
        assertThrows(IllegalStateException.class, () -> WorldDataCache.of(game.client.f_91073_));
    }

    @Test
    void savedTagsHoldOnlyCodecKeysAndLoadingDropsUnknownOrUnreadableIds() {
        DataBag bag = new DataBag();
        bag.put(POINTS, 3);
        bag.put(NAME, "x");
        bag.put(SCRATCH, new Object());
        CompoundTag tag = bag.saveToTag();
        assertEquals(Set.of(POINTS.id(), NAME.id()), tag.m_128431_());

        tag.m_128405_("datacachetest_unknown", 9);
        CompoundTag unreadable = tag.m_6426_();
        unreadable.m_128359_(POINTS.id(), "three");
        DataBag loaded = new DataBag();
        loaded.put(SCRATCH, new Object());
        // Loading replaces the contents: the SCRATCH put before is gone, and the unknown id and
        // the string under the int key POINTS are skipped, leaving only NAME.
        loaded.loadFromTag(unreadable);
        assertEquals(1, loaded.size());
        assertEquals("x", loaded.get(NAME));
        loaded.loadFromTag(tag);
        assertEquals(3, loaded.get(POINTS));
        assertEquals(2, loaded.size());

        // An id can be registered once only, even with another value type.
        assertThrows(IllegalStateException.class, () -> DataBag.Key.ofLong(POINTS.id()));
    }
}
