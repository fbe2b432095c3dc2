/*
 * Exercises HumeManager as a host world sees it: baselines per dimension, HumeField values stacked
 * on top, natural block sources, and callbacks to watched blocks and entities. Each test builds
 * fields with HumeField.builder(), registers them through HumeManager.addField and reads the
 * result with HumeManager.getHume, so the builder, the manager and the shape maths are checked
 * together. HumeManager and NaturalHumeSources keep static state, so tests that switch natural
 * sources on or swap the source table undo that in a finally block. Every read shown stays within
 * 0 to 1000, with values outside that range clamped.
 */
package net.tordevel.scp_core.hume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.registry.ModItems;

class HumeManagerTest extends HostTest {
    /**
     * Shared anchor for most fields; with nothing added it reads the plain baseline of 32 in the
     * dimension of level.
     */
    static final BlockPos AT = new BlockPos(3, -60, 3);

    /** A block of another mod that listens to Hume. */
    static final class Lamp extends Block implements WatchedHumeBlock {
        /**
         * Each callback is stored as "x:old->new", using the x coordinate of the reported
         * position, so a test can tell which lamp heard which change.
         */
        final List<String> heard = new ArrayList<>();

        Lamp() { super(BlockBehaviour.Properties.m_284310_()); }

        @Override
        public void onHumeUpdate(ResourceKey<Level> dim, BlockPos pos, int oldValue, int newValue) {
            heard.add(pos.m_123341_() + ":" + oldValue + "->" + newValue);
        }
    }

    /** An entity of another mod that reads Hume and carries a +5 field around itself. */
    static final class Reader extends Villager implements WatchedHumeEntity {
        /**
         * Stored as "old->new" for each Hume change this entity is told of.
         */
        final List<String> heard = new ArrayList<>();

        Reader(Level level) { super(EntityType.VILLAGER, level); }

        @Override
        public void onHumeUpdate(ResourceKey<Level> dim, BlockPos pos, int oldValue, int newValue) {
            heard.add(oldValue + "->" + newValue);
        }

        @Override
        public HumeField emitHumeField() {
            // Anchored with on(this), so the field moves with the entity and goes when the entity
            // is removed: in the watched test it lifts a baseline of 50 to 55 at its own block.
            return HumeField.builder().on(this).sphere(2).delta(5).build();
        }
    }

    @Test
    void baselinesPerDimensionCanBeOverriddenAndAreClamped() {
        // Default baselines differ per dimension: 32 for the dimension of level, 79 and 12 for the
        // two other keys.
        assertEquals(32, HumeManager.getHume(level, AT));
        assertEquals(79, HumeManager.getHume(game.server.m_129880_(Level.f_46429_), AT));
        assertEquals(12, HumeManager.getHume(game.server.m_129880_(Level.f_46430_), AT));
        // 5000 lies above the 1000 ceiling, so the stored baseline and the read value both come
        // back as 1000.
        HumeManager.setBaseline(Level.f_46428_, 5000);
        assertEquals(1000, HumeManager.getBaseline(Level.f_46428_));
        assertEquals(1000, HumeManager.getHume(level, AT));
        // Passing null drops the override, and the default of 32 returns.
        HumeManager.setBaseline(Level.f_46428_, null);
        assertEquals(32, HumeManager.getHume(level, AT));
    }

    @Test
    void fieldsAndNaturalSourcesAddToTheBaseline() {
        // addField returns the field, kept here so it alone can be removed later.
        HumeField a = HumeManager.addField(HumeField.builder().at(level, AT).sphere(4).delta(20).source("mine").build());
        HumeManager.addField(HumeField.builder().at(level, AT).sphere(4).delta(-5).source("mine").build());
        HumeManager.addField(HumeField.builder().on(player).sphere(1).delta(100).build());
        // Both "mine" spheres reach AT: 32 + 20 - 5 = 47; the point 5 blocks off lies outside both
        // radius-4 spheres and stays at 32.
        assertEquals(47, HumeManager.getHume(level, AT));
        assertEquals(32, HumeManager.getHume(level, AT.m_7918_(5, 0, 0)));
        // The +100 field rides on the player, so the player's own block reads 32 + 100 = 132, and
        // the spheres around AT do not reach it.
        assertEquals(132, HumeManager.getHume(level, player.m_20183_()));
        HumeManager.removeField(a);
        // With the +20 field gone only the -5 remains: 32 - 5 = 27; removeFieldsBySource then
        // reports the one remaining "mine" field it took away.
        assertEquals(27, HumeManager.getHume(level, AT));
        assertEquals(1, HumeManager.removeFieldsBySource("mine"));
        assertEquals(32, HumeManager.getHume(level, AT));

        level.m_7731_(AT.m_7918_(1, 0, 0), Blocks.f_50197_.m_49966_(), 3); // +4 over 3
        // A natural source block adds nothing while natural sources are off for the dimension.
        assertEquals(32, HumeManager.getHume(level, AT));
        HumeManager.setNaturalSourcesEnabled(Level.f_46428_, true);
        try {
            // The +4 source one block away adds 3 at AT and its full 4 on its own block, which
            // gives 36.
            assertEquals(35, HumeManager.getHume(level, AT));
            assertEquals(36, HumeManager.getHume(level, AT.m_7918_(1, 0, 0)));
            // Reading by dimension key and point, without the level, leaves the natural source out
            // and returns the bare baseline.
            assertEquals(32, HumeManager.getHume(Level.f_46428_, Vec3.m_82512_(AT)));
        } finally {
            // The setting is static, so it is turned off even when an assertion fails, which keeps
            // later tests on the plain baseline.
            HumeManager.setNaturalSourcesEnabled(Level.f_46428_, false);
        }
    }

    @Test
    void aRadiusZeroSourceCountsAtItsOwnPosition() {
        // The whole source table is set aside here and rebuilt in the finally block, so only the
        // radius-0 entry registered below can contribute.
        List<NaturalHumeSources.Source> saved = NaturalHumeSources.all();
        saved.forEach(s -> NaturalHumeSources.unregister(s.block()));
        // The arguments are the block, the delta and the radius, in the same order used to restore
        // the table.
        NaturalHumeSources.register(Blocks.f_50197_, 7, 0);
        HumeManager.setNaturalSourcesEnabled(Level.f_46428_, true);
        try {
            level.m_7731_(AT, Blocks.f_50197_.m_49966_(), 3);
            // Radius 0 still covers the source's own block: 32 + 7 = 39, while AT.m_7494_() keeps
            // 32.
            assertEquals(39, HumeManager.getHume(level, AT));
            assertEquals(32, HumeManager.getHume(level, AT.m_7494_()));
        } finally {
            HumeManager.setNaturalSourcesEnabled(Level.f_46428_, false);
            // Each saved source is registered again with its own delta and radius.
            saved.forEach(s -> NaturalHumeSources.register(s.block(), s.delta(), s.radius()));
        }
    }

    @Test
    void naturalSourceBlockItemsNameTheirContribution() {
        List<String> lines = new ArrayList<>();
        // Two block items for registered natural sources and the indicator item; only tooltip
        // lines starting with "Hume" are collected, in loop order.
        for (Item item : List.of(new BlockItem(Blocks.f_50443_, new Item.Properties()), new BlockItem(Blocks.f_50197_, new Item.Properties()),
                ModItems.HUME_INDICATOR_ITEM.get())) {
            for (Component line : new ItemStack(item).m_41651_(game.client.f_91074_, TooltipFlag.f_256752_)) {
                if (line.getString().startsWith("Hume")) lines.add(line.getString());
            }
        }
        // Each source block states its delta and radius, and the indicator item adds no such line.
        assertEquals(List.of("Hume source: -4 over 3b", "Hume source: +4 over 3b"), lines);
    }

    @Test
    void watchedBlocksAndEntitiesHearChangesAndCarryTheirFields() {
        Lamp lamp = new Lamp();
        // 165, -60, 5 lies in chunk (10, 0), the chunk unloaded on the next line.
        BlockPos far = new BlockPos(165, -60, 5);
        level.m_7731_(far, lamp.m_49966_(), 3);
        level.unloadChunk(10, 0);
        level.m_8055_(far); // loaded again from the save: the chunk-load scan finds the lamp
        // The test ticks before adding the field and again before reading heard; the lamp has
        // recorded its change by then.
        game.tick(20);
        HumeManager.addField(HumeField.builder().at(level, far).sphere(3).delta(-10).build());
        game.tick(10);
        // The -10 sphere at the lamp turns 32 into 22, reported once with the lamp's x of 165.
        assertEquals(List.of("165:32->22"), lamp.heard);
        level.m_7731_(far, Blocks.f_50016_.m_49966_(), 3);
        HumeManager.setBaseline(Level.f_46428_, 50);
        game.tick(20);
        // Once the lamp is replaced, the baseline change to 50 no longer reaches it, so heard
        // keeps its single entry.
        assertEquals(1, lamp.heard.size());

        Reader reader = new Reader(level);
        reader.m_6034_(8.5, -60, 8.5);
        level.m_7967_(reader);
        // Baseline 50 plus the reader's own +5 field.
        assertEquals(55, HumeManager.getHume(level, reader.m_20183_()));
        game.tick(20);
        HumeManager.addField(HumeField.builder().at(level, reader.m_20183_()).sphere(1).delta(10).build());
        game.tick(10);
        // The +10 field adds to 55, so the reader hears 55->65.
        assertEquals(List.of("55->65"), reader.heard);
        reader.m_146870_();
        // With the reader removed its +5 goes too: 50 + 10 = 60.
        assertEquals(60, HumeManager.getHume(level, reader.m_20183_()));
    }

    @Test
    void theSmallestAbsoluteFieldWinsOverEverythingElse() {
        HumeManager.addField(HumeField.builder().at(level, AT).sphere(3).delta(50).build());
        HumeManager.addField(HumeField.builder().inDimension(level).box(AT.m_7918_(-1, -1, -1), AT.m_7918_(2, 2, 2)).absolute(100).build());
        // An absolute field replaces the sum of baseline and deltas, so the +50 field is ignored
        // and 100 is read.
        assertEquals(100, HumeManager.getHume(level, AT));
        HumeManager.addField(HumeField.builder().at(level, AT).sphere(3).absolute(700).build()); // 27 < 64
        assertEquals(700, HumeManager.getHume(level, AT));
        HumeManager.addField(HumeField.builder().at(level, AT).sphere(3).absolute(900).build()); // tie: earlier stays
        assertEquals(700, HumeManager.getHume(level, AT));
        HumeManager.addField(HumeField.builder().at(level, AT).sphere(1).absolute(5000).build());
        // The radius-1 sphere is now the smallest field and wins with 5000, which is clamped to
        // 1000.
        assertEquals(1000, HumeManager.getHume(level, AT));
        HumeManager.addField(HumeField.builder().at(level, AT.m_7918_(9, 0, 0)).sphere(1).delta(-500).build());
        // 32 - 500 falls below zero and is clamped to 0.
        assertEquals(0, HumeManager.getHume(level, AT.m_7918_(9, 0, 0)));
        // absolute and delta exclude each other and the later call wins, so delta(3) clears
        // absolute(5).
        HumeField switched = HumeField.builder().at(level, AT).sphere(1).absolute(5).delta(3).build();
        assertNull(switched.absolute);
        assertEquals(3, switched.delta);
    }

    @Test
    void fadeAndShapesDecideTheContribution() {
        Vec3 c = Vec3.m_82512_(AT);
        HumeField up = HumeField.builder().at(level, AT).sphere(4).delta(5).fade(true).build();
        HumeField down = HumeField.builder().at(level, AT).sphere(4).delta(-5).fade(true).build();
        // Fading scales the delta with distance; halfway out, 2.5 and -2.5 come out as 3 and -2,
        // both rounded upward.
        assertEquals(3, up.effectiveDeltaAt(c.m_82520_(2, 0, 0)));
        assertEquals(-2, down.effectiveDeltaAt(c.m_82520_(2, 0, 0)));
        assertEquals(5, up.effectiveDeltaAt(c));
        // At the radius the faded delta reaches 0, yet contains still counts the point at exactly
        // 4 as inside and excludes 4.01.
        assertEquals(0, up.effectiveDeltaAt(c.m_82520_(4, 0, 0)));
        assertTrue(up.contains(c.m_82520_(0, 4, 0)));
        assertFalse(up.contains(c.m_82520_(0, 4.01, 0)));

        // The corners may come in any order; the box covers whole blocks from x 0 to 3, so its
        // centre is 1.5, 0.5, 0.5.
        HumeField box = HumeField.builder().inDimension(level).box(new BlockPos(2, 0, 0), new BlockPos(0, 0, 0)).delta(7).fade(true).build();
        assertEquals(new Vec3(1.5, 0.5, 0.5), box.center());
        // On the far corner the full 7 still applies, so fading does not lower a box at its edge;
        // 0.01 past x = 3 or below y = 0 is outside.
        assertEquals(7, box.effectiveDeltaAt(new Vec3(3, 1, 1)));
        assertEquals(0, box.effectiveDeltaAt(new Vec3(3.01, 1, 1)));
        assertEquals(0, box.effectiveDeltaAt(new Vec3(1, -0.01, 0)));
    }

    @Test
    void theBuilderRefusesFieldsWithoutShapeOrAnchor() {
        // Without a shape build throws NullPointerException; a sphere with only a dimension, or
        // with no anchor at all, throws IllegalStateException.
        assertThrows(NullPointerException.class, () -> HumeField.builder().at(level, AT).delta(1).build());
        assertThrows(IllegalStateException.class, () -> HumeField.builder().inDimension(level).sphere(2).build());
        assertThrows(IllegalStateException.class, () -> HumeField.builder().sphere(2).build());
        // Calling inDimension after at keeps the position given to at.
        HumeField kept = HumeField.builder().at(level, AT).inDimension(level).sphere(2).delta(4).build();
        assertEquals(Vec3.m_82512_(AT), kept.center());
        // addField returns a field whose staticPos is AT, where the sphere adds 4: 32 + 4 = 36.
        assertEquals(36, HumeManager.getHume(level, HumeManager.addField(kept).staticPos));
    }
}
