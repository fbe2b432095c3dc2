/*
 * Tests the temperature system on the HostTest game. It covers ambient readings built from biome
 * baselines, heat and cold sources, insulators and fields, sealed-room scans and fill zones, and
 * body temperature from armour. It also covers damage, freezing and the client's heat tint, block
 * reactions, and callbacks to watched blocks, entities and listeners. The static helpers here are
 * shared with TemperatureDevicesTest. After each test the client temperature state and the HUD's
 * private alpha, both reached through static members, are reset.
 */
package net.tordevel.scp_core.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.client.ClientTemperatureState;
import net.tordevel.scp_core.client.TemperatureHud;

/** J11–J18: ambient and body temperature, sources, fields, damage and HUD sync, reactions, watches. */
class TemperatureTest extends HostTest {
    /**
     * RGB of the heat tint fill; tinted masks off the alpha byte before comparing, so a fill at
     * any opacity matches.
     */
    static final int TINT = 0xD80C0C;

    static void set(ServerLevel l, BlockPos p, Block b) { l.m_7731_(p, b.m_49966_(), 3); }

    /**
     * Shorthand for the combined ambient reading at p, in whole degrees.
     */
    static int t(Level l, BlockPos p) { return TemperatureManager.getTemperature(l, p); }

    static void biome(ServerLevel l, BlockPos p, net.minecraft.resources.ResourceKey<Biome> b) { l.setBiome(p, Biomes.holder(b)); }

    /** Fills the box a..b with air inside a one-block shell of the given wall. */
    static void room(ServerLevel l, BlockPos a, BlockPos b, Block wall) {
        // The loops run one block past a and b on every axis, and everything in that box is
        // overwritten. For example, (50,-60,50) to (52,-59,52) gives 18 air blocks inside a 5×4×5
        // shell.
        for (int x = a.m_123341_() - 1; x <= b.m_123341_() + 1; x++)
            for (int y = a.m_123342_() - 1; y <= b.m_123342_() + 1; y++)
                for (int z = a.m_123343_() - 1; z <= b.m_123343_() + 1; z++) {
                    boolean in = x >= a.m_123341_() && x <= b.m_123341_() && y >= a.m_123342_() && y <= b.m_123342_()
                            && z >= a.m_123343_() && z <= b.m_123343_();
                    set(l, new BlockPos(x, y, z), in ? Blocks.f_50016_ : wall);
                }
    }

    static List<String> tooltip(ItemStack s) {
        return s.m_41651_(null, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    static boolean tinted(net.minecraftforge.fml.loading.SinglePlayer game) {
        // Looks only at the last frame the client drew, for a fill whose fifth argument carries
        // the tint colour.
        return game.client.lastFrame().draws.stream().anyMatch(d -> d.op().equals("fill") && (d.args()[4] & 0xFFFFFF) == TINT);
    }

    @AfterEach
    void resetClientState() throws ReflectiveOperationException {
        ClientTemperatureState.update(18, true);
        // displayedAlpha is private, so it is zeroed by reflection; if the field were renamed,
        // getDeclaredField would throw and this cleanup would fail in every test.
        var alpha = TemperatureHud.class.getDeclaredField("displayedAlpha");
        alpha.setAccessible(true);
        alpha.setFloat(TemperatureHud.INSTANCE, 0f);
    }

    @Test
    void ambientIsBaselinePlusFieldsAndSourcesAndTheSmallestAbsoluteFieldWins() {
        BlockPos p = new BlockPos(20, -60, 20);
        // With nothing nearby, the reading is the 15 baseline.
        assertEquals(15, t(level, p));
        set(level, p.m_7918_(2, 0, 0), Blocks.f_50683_);             // lit campfire, 22 over 5: 22 * 3/5 = 13
        assertEquals(28, t(level, p));
        // The same campfire with its f_61443_ property set to false adds no heat.
        level.m_7731_(p.m_7918_(2, 0, 0), Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, false), 3);
        assertEquals(15, t(level, p));
        TemperatureField warm = TemperatureManager.addField(TemperatureField.builder().at(level, p).sphere(3).delta(10).build());
        // A delta field adds to the baseline: 15 + 10 = 25.
        assertEquals(25, t(level, p));
        TemperatureField big = TemperatureManager.addField(TemperatureField.builder().inDimension(level)
                .box(p.m_7918_(-5, -5, -5), p.m_7918_(5, 5, 5)).absolute(-5).build());
        // Both absolute fields cover p, but the radius-2 sphere is smaller than the 11-block box
        // and wins, and its 900 is capped to 500.
        TemperatureField small = TemperatureManager.addField(TemperatureField.builder().at(level, p).sphere(2).absolute(900).build());
        assertEquals(500, t(level, p));
        TemperatureManager.removeField(small);
        // With an absolute field in force the warm delta no longer adds, so the box gives -5 at p
        // and also 4 blocks east, outside the warm sphere.
        assertEquals(-5, t(level, p));
        assertEquals(-5, t(level, p.m_7918_(4, 0, 0)));
        TemperatureManager.removeField(big);
        TemperatureManager.removeField(warm);
        assertEquals(15, t(level, p));
    }

    @Test
    void biomeBaselineFollowsTheBiomeOverridesAndAltitude() {
        BlockPos p = new BlockPos(30, -60, 30);
        biome(level, p, Biomes.f_48182_);
        // This biome's baseline is -20, and with nothing else around, the ambient reading equals
        // it.
        assertEquals(-20, TemperatureManager.biomeBaseline(level, p));
        assertEquals(-20, t(level, p));
        BlockPos high = new BlockPos(0, 63 + 35, 0);
        // At 35 blocks above 63, the default baseline of 15 drops by 3 to 12.
        assertEquals(12, TemperatureManager.biomeBaseline(level, high));
        TemperatureManager.setBiomeBaselineOverride(Level.f_46428_, 600);
        // Overrides are clamped to 500, and the altitude drop of 3 still applies on top, giving
        // 497.
        assertEquals(500, TemperatureManager.getBiomeBaselineOverride(Level.f_46428_));
        assertEquals(497, TemperatureManager.biomeBaseline(level, high));
        // Passing null clears the override.
        TemperatureManager.setBiomeBaselineOverride(Level.f_46428_, null);
        assertEquals(15, TemperatureManager.biomeBaseline(level, p.m_7918_(1, 0, 0)));

        ServerLevel nether = game.server.m_129880_(Level.f_46429_), end = game.server.m_129880_(Level.f_46430_);
        nether.setDefaultBiome(Holder.m_205709_(new Biome(2.0f)));
        end.setDefaultBiome(Holder.m_205709_(new Biome(0.8f)));
        assertEquals(100, TemperatureManager.biomeBaseline(nether, high));   // 15 + 25 + 60, no lapse
        assertEquals(20, TemperatureManager.biomeBaseline(end, high));       // 25 - 5
    }

    @Test
    void sourcesFadeWithDistanceAndInsulatorsAttenuateThem() {
        BlockPos p = new BlockPos(40, -60, 40);
        set(level, p.m_7918_(3, 0, 0), Blocks.f_49991_);             // lava 40 over 4: 40 * 1/4 = 10
        assertEquals(25, t(level, p));
        set(level, p.m_7918_(2, 0, 0), Blocks.f_50041_);             // wool 0.7 in the path
        // A 0.7 insulator lets 0.3 of the source through: 10 × 0.3 = 3, so the reading is 18.
        assertEquals(18, t(level, p));
        set(level, p.m_7918_(1, 0, 0), Blocks.f_50041_);             // 10 * 0.3 * 0.3 = 0.9
        assertEquals(16, t(level, p));
        set(level, p.m_7918_(1, 0, 0), Blocks.f_50075_);             // a 1.0 insulator stops it all
        assertEquals(15, t(level, p));
        // a face-adjacent insulator does not stand between
        assertEquals(15 + 40 - 10, t(level, p.m_7918_(4, 0, 0)));
        // nor does an insulator on a diagonal attenuate its own path, whichever side the lava is on
        BlockPos o = new BlockPos(60, -60, 60);
        set(level, o, Blocks.f_50080_);
        set(level, o.m_7918_(-1, 0, -1), Blocks.f_49991_);
        // The lava on the diagonal is √2 away, so 15 + 40 × (4 − √2)/4 ≈ 40.9 rounds to 41; the
        // block at o takes nothing off.
        assertEquals(41, t(level, o));
        set(level, o.m_7918_(-1, 0, -1), Blocks.f_50016_);
        set(level, o.m_7918_(1, 0, 1), Blocks.f_49991_);
        assertEquals(41, t(level, o));

        // Block item tooltips state each role with its numbers: an insulator's 0.7 as 70% per
        // block, and each source's delta and range.
        assertTrue(tooltip(new ItemStack(new BlockItem(Blocks.f_50041_, new Item.Properties())))
                .contains("Thermal insulator: 70% per block"));
        assertTrue(tooltip(new ItemStack(new BlockItem(Blocks.f_50683_, new Item.Properties())))
                .contains("Heat source: +22°C over 5b"));
        assertTrue(tooltip(new ItemStack(new BlockItem(Blocks.f_50568_, new Item.Properties())))
                .contains("Cold source: -28°C over 6b"));
    }

    @Test
    void fillZoneAndSealedScanFindClosedRoomsOnly() {
        BlockPos a = new BlockPos(50, -60, 50), b = new BlockPos(52, -59, 52);
        room(level, a, b, Blocks.f_50069_);
        // 4096 is the most interior blocks the scan may take. This room has 18, bounded by a and
        // b, and every wall block insulates 0.7, so the average is 0.7.
        SealedAreaScan.Result r = SealedAreaScan.scan(level, a, 4096);
        assertEquals(18, r.interior().size());
        assertEquals(a, r.min());
        assertEquals(b, r.max());
        assertEquals(0.7, r.avgInsulation(), 1e-9);
        // A limit of 17 is one short of the room, and the scan then gives null rather than a
        // partial room.
        assertNull(SealedAreaScan.scan(level, a, 17));

        // fillZone scans from a and puts an absolute -10 field, tagged "freezer", over the
        // interior only; two blocks east of b is outside the wall.
        TemperatureManager.fillZone(level, a, -10, "freezer");
        assertEquals(-10, t(level, b));
        assertEquals(15, t(level, b.m_7918_(2, 0, 0)));
        // removeFieldsBySource returns how many fields carried the tag.
        assertEquals(1, TemperatureManager.removeFieldsBySource("freezer"));
        assertEquals(15, t(level, b));

        set(level, b.m_7918_(1, 0, 0), Blocks.f_50016_);               // a hole in the wall
        // The hole leaves no closed room, so both the scan and fillZone give null.
        assertNull(SealedAreaScan.scan(level, a, 4096));
        assertNull(TemperatureManager.fillZone(level, a, -10, "freezer"));

        BlockPos c = new BlockPos(45, -60, 50), d = new BlockPos(47, -59, 52);
        room(level, c, d, Blocks.f_50069_);
        // The room spans x 45 to 47 and z 50 to 52, so its east wall at x 48 lies in chunk 3,3.
        // With that chunk unloaded the scan gives null, and the m_46749_ check on the wall
        // position is still false after both calls.
        level.unloadChunk(3, 3);                                        // its east wall's chunk
        assertNull(SealedAreaScan.scan(level, c, 4096));
        assertNull(TemperatureManager.fillZone(level, c, -10, "freezer"));
        assertFalse(level.m_46749_(d.m_7918_(1, 0, 0)));
    }

    @Test
    void bodyTemperatureAddsArmourThenStabilizesAndTooltipsSayHow() {
        assertEquals(15, TemperatureManager.getBodyTemperature(player));
        for (EquipmentSlot s : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET })
            player.m_8061_(s, new ItemStack(Items.f_42407_));
        // Four +5 pieces give 15 + 20 = 35.
        assertEquals(35, TemperatureManager.getBodyTemperature(player));
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
        assertEquals(23, TemperatureManager.getBodyTemperature(player));  // 25 pulled half way to 20: 22.5
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        // With all four pieces replaced, the body reaches 20.
        assertEquals(20, TemperatureManager.getBodyTemperature(player));

        // Tooltip index 0 is skipped; the next two lines are the worn header and the +5 bonus.
        assertEquals(List.of("When worn:", "+5°C temperature"), tooltip(new ItemStack(Items.f_42407_)).subList(1, 3));
        assertTrue(tooltip(new ItemStack(Items.f_42476_)).contains("-7°C temperature"));
        assertTrue(tooltip(new ItemStack(Items.f_42480_)).contains("+25% temperature stabilize"));
    }

    /**
     * A villager whose affectedByTemperature answer is fixed when it is built, so the test can
     * check that only mobs answering true take damage.
     */
    static class Sensitive extends Villager implements TemperatureSensitive {
        final boolean affected;
        Sensitive(Level level, boolean affected) { super(EntityType.VILLAGER, level); this.affected = affected; }
        @Override public boolean affectedByTemperature(int body) { return affected; }
    }

    @Test
    void hotBodiesBurnEveryTwentyTicksAndTheClientTintsRed() throws InterruptedException {
        biome(level, player.m_20183_(), Biomes.f_48175_);             // 110
        Sensitive hurt = new Sensitive(level, true), spared = new Sensitive(level, false);
        hurt.m_6034_(30.5, -60, 0.5);
        spared.m_6034_(31.5, -60, 0.5);
        for (Sensitive s : List.of(hurt, spared)) {
            biome(level, s.m_20183_(), Biomes.f_48175_);
            level.m_7967_(s);
        }
        // One 20-tick cycle costs the player and the affected villager 1 health each, while the
        // spared villager in the same biome keeps 20.
        game.tick(20);
        assertEquals(19f, player.m_21223_());
        assertEquals(19f, hurt.m_21223_());
        assertEquals(20f, spared.m_21223_());
        // The body temperature reaches the client state as 110.
        assertEquals(110, ClientTemperatureState.get());
        // frames lets the HUD draw before the tint is checked.
        frames(2);
        assertTrue(tinted(game));

        // Turning DO_TEMPERATURE_DAMAGE off reaches the client after one tick, and the next full
        // cycle deals no damage, so health stays at 19.
        level.m_46469_().m_46170_(TemperatureRules.DO_TEMPERATURE_DAMAGE).m_46246_(false, game.server);
        game.tick(1);
        assertFalse(ClientTemperatureState.isDamageRuleOn());
        game.tick(20);
        assertEquals(19f, player.m_21223_());
    }

    void frames(int n) throws InterruptedException {
        // Each tick follows 20 ms of wall-clock time.
        for (int i = 0; i < n; i++) { Thread.sleep(20); game.tick(); }
    }

    @Test
    void coldBodiesFreezeUntilTheyTakeFreezeDamage() {
        // Twenty ticks in the -20 biome raise the m_146891_ value; 200 more make m_146890_ true
        // and bring health below 20.
        biome(level, player.m_20183_(), Biomes.f_48182_);             // -20
        game.tick(20);
        assertTrue(player.m_146891_() > 0);
        game.tick(200);
        assertTrue(player.m_146890_());
        assertTrue(player.m_21223_() < 20f);
    }

    @Test
    void damageThresholdsAre32AndMinus12() {
        // Each pair is a body temperature and whether one 20-tick cycle should harm: 31 and -11 do
        // not, 32 and -12 do. With no armour, the baseline override sets the body directly.
        int[][] cases = { { 31, 0 }, { 32, 1 }, { -11, 0 }, { -12, 1 } };
        for (int[] c : cases) {
            TemperatureManager.setBiomeBaselineOverride(Level.f_46428_, c[0]);
            // Health and the m_146917_ value are reset for each case, so harm from one case is not
            // counted in the next.
            player.m_21153_(20f);
            player.m_146917_(0);
            game.tick(20);
            boolean hit = player.m_21223_() < 20f || player.m_146891_() > 0;
            assertEquals(c[1] == 1, hit, "body " + c[0]);
        }
    }

    @Test
    void blocksReactEveryFortyTicksAroundPlayersMarksFieldsAndAlwaysReactPositions() {
        // The water at x 3 sits in a -20 biome and should become f_50126_; the water at x -3 sits
        // in a 110 biome and should become air, with particles sent.
        BlockPos nearCold = new BlockPos(3, -60, 0), nearHot = new BlockPos(-3, -60, 0);
        biome(level, nearCold, Biomes.f_48182_);
        biome(level, nearHot, Biomes.f_48175_);
        set(level, nearCold, Blocks.f_49990_);
        set(level, nearHot, Blocks.f_49990_);
        // These three lie 200 blocks from the player, so each reacts only through its own route: a
        // mark next to it, an always-react position, or a -40 delta field giving 15 − 40 = -25.
        BlockPos marked = new BlockPos(200, -60, 200), always = new BlockPos(-200, -60, 200), fielded = new BlockPos(200, -60, -200);
        for (BlockPos p : List.of(marked, always, fielded)) set(level, p, Blocks.f_49990_);
        biome(level, marked, Biomes.f_48182_);
        biome(level, always, Biomes.f_48182_);
        // Marking the block one east of marked is enough to make marked itself react.
        TemperatureManager.markBlock(level, marked.m_7918_(1, 0, 0));
        TemperatureManager.alwaysReactAt(level, always);
        TemperatureManager.addField(TemperatureField.builder().at(level, fielded).sphere(2).delta(-40).build());
        // Reactions run every 40 ticks, so one cycle is enough.
        game.tick(40);
        assertSame(Blocks.f_50126_, level.m_8055_(nearCold).m_60734_());
        assertSame(Blocks.f_50016_, level.m_8055_(nearHot).m_60734_());
        assertTrue(level.sentParticles.stream().anyMatch(sp -> sp.options() == ParticleTypes.f_123796_));
        for (BlockPos p : List.of(marked, always, fielded)) assertSame(Blocks.f_50126_, level.m_8055_(p).m_60734_(), p.toString());

        // With DO_TEMPERATURE_UPDATES off, moving the ice into a 15 biome leaves it as it is, even
        // though ice thaws from -11 upward.
        level.m_46469_().m_46170_(TemperatureRules.DO_TEMPERATURE_UPDATES).m_46246_(false, game.server);
        biome(level, nearCold, Biomes.f_48202_);
        game.tick(40);
        assertSame(Blocks.f_50126_, level.m_8055_(nearCold).m_60734_());
    }

    @Test
    void alwaysReactBlocksAreFoundByChunkScansNearAnAnchor() {
        // near lies in chunk 2 and far in chunk 25, both in a -20 biome.
        BlockPos near = new BlockPos(40, -60, 0), far = new BlockPos(400, -60, 0);
        for (BlockPos p : List.of(near, far)) {
            set(level, p, Blocks.f_49990_);
            biome(level, p, Biomes.f_48182_);
        }
        TemperatureManager.alwaysReactBlock(Blocks.f_49990_);
        try {
            // Each chunk is unloaded and then read again, which loads it back and has it scanned
            // for always-react blocks.
            level.unloadChunk(2, 0);
            level.unloadChunk(25, 0);
            level.m_8055_(near);
            level.m_8055_(far);
            game.tick(40);
            // After one cycle only near has frozen, because chunk 25 is too far from the player at
            // the start.
            assertSame(Blocks.f_50126_, level.m_8055_(near).m_60734_());
            assertSame(Blocks.f_49990_, level.m_8055_(far).m_60734_());
            player.m_6034_(352.5, -60, 0.5);                            // three chunks away, out of the player sweep
            game.tick(80);
            assertSame(Blocks.f_50126_, level.m_8055_(far).m_60734_());
        } finally {
            // The registration is cleared in finally, so water does not keep reacting in later
            // tests even if an assertion fails.
            TemperatureManager.clearAlwaysReactBlock(Blocks.f_49990_);
        }
    }

    @Test
    void reactionRulesLeaveAGapBetweenFreezingAndThawing() {
        var water = Blocks.f_49990_.m_49966_();
        // Water freezes at -16 and below and ice thaws at -11 and above, so from -15 to -12
        // neither changes; water becomes air at 39 and above.
        assertSame(Blocks.f_50126_, BlockReactions.find(water, -16).result());
        assertNull(BlockReactions.find(water, -15));
        assertNull(BlockReactions.find(water, 38));
        assertSame(Blocks.f_50016_, BlockReactions.find(water, 39).result());
        assertNull(BlockReactions.find(Blocks.f_50126_.m_49966_(), -12));
        assertSame(Blocks.f_49990_, BlockReactions.find(Blocks.f_50126_.m_49966_(), -11).result());
        // Lava turns to f_50080_ at 29 and below, and f_50080_ becomes lava again only at 80 and
        // above, so nothing changes from 30 to 79.
        assertSame(Blocks.f_50080_, BlockReactions.find(Blocks.f_49991_.m_49966_(), 29).result());
        assertNull(BlockReactions.find(Blocks.f_49991_.m_49966_(), 30));
        assertNull(BlockReactions.find(Blocks.f_50080_.m_49966_(), 79));
        assertSame(Blocks.f_49991_, BlockReactions.find(Blocks.f_50080_.m_49966_(), 80).result());
    }

    /**
     * A block that records each old and new reading it is told about.
     */
    static class Probe extends Block implements WatchedTemperatureBlock {
        final List<int[]> seen = new ArrayList<>();
        Probe() { super(BlockBehaviour.Properties.m_284310_()); }
        @Override public void onTemperatureUpdate(net.minecraft.resources.ResourceKey<Level> d, BlockPos p, int o, int n) { seen.add(new int[] { o, n }); }
    }

    /**
     * A villager that records its readings and carries a +50 field of radius 2 on itself.
     */
    static class Heater extends Villager implements WatchedTemperatureEntity {
        final List<int[]> seen = new ArrayList<>();
        Heater(Level level) { super(EntityType.VILLAGER, level); }
        @Override public void onTemperatureUpdate(net.minecraft.resources.ResourceKey<Level> d, BlockPos p, int o, int n) { seen.add(new int[] { o, n }); }
        @Override public TemperatureField emitTemperatureField() { return TemperatureField.builder().on(this).sphere(2).delta(50).build(); }
    }

    @Test
    void watchedBlocksEntitiesAndListenersHearChanges() {
        Probe probe = new Probe();
        // The watched block type is registered before the probe is placed, and the chunk is then
        // unloaded and read again so that its scan finds the probe.
        TemperatureManager.markWatchedBlockTypeRegistered();
        BlockPos p = new BlockPos(40, -60, 40);
        set(level, p, probe);
        level.unloadChunk(2, 2);
        level.m_8055_(p);                                               // chunk loads again and is scanned
        List<int[]> heard = new ArrayList<>();
        TemperatureListener l = (d, pos, o, n) -> { if (pos.equals(p)) heard.add(new int[] { o, n }); };
        TemperatureManager.addUpdateListener(l);
        try {
            // 256 ticks with an unchanged reading bring no callback, because callbacks come only
            // when the reading changes.
            game.tick(256);
            assertTrue(probe.seen.isEmpty());
            // A -30 field takes p from 15 to -15, which the probe hears once and the listener,
            // filtered to p, hears once.
            TemperatureManager.addField(TemperatureField.builder().at(level, p).sphere(1).delta(-30).build());
            game.tick(20);
            assertEquals(List.of("15>-15"), probe.seen.stream().map(s -> s[0] + ">" + s[1]).toList());
            assertEquals(1, heard.size());

            Heater h = new Heater(level);
            h.m_6034_(60.5, -60, 60.5);
            level.m_7967_(h);
            // The heater's own field gives 15 + 50 = 65 where it stands.
            assertEquals(65, t(level, h.m_20183_()));
            game.tick(20);
            // An absolute -5 sphere of radius 0.5 covers only the heater's block, so the heater
            // hears 65 to -5 while the block beside it stays at 65 from the +50 field.
            TemperatureManager.addField(TemperatureField.builder().at(level, h.m_20183_()).sphere(0.5).absolute(-5).build());
            game.tick(20);
            assertEquals(List.of("65>-5"), h.seen.stream().map(s -> s[0] + ">" + s[1]).toList());
            BlockPos beside = new BlockPos(60, -60, 61);
            assertEquals(65, t(level, beside));
            // After m_146870_ the reading beside drops back to 15, so the heater's field ends with
            // that call.
            h.m_146870_();
            assertEquals(15, t(level, beside));
        } finally {
            TemperatureManager.removeUpdateListener(l);
        }
    }
}
