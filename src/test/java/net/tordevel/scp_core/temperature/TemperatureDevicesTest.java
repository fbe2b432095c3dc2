/*
 * Drives the temperature devices through the simulated client on the HostTest game. Helpers click
 * blocks or use items and then tick, so that the server's reply reaches the client's action bar,
 * which the tests read as text. The tests cover an AC and a weak AC holding a sealed room near a
 * target, the thermometer readout, and a frozen-test item that takes a reading only while its
 * chest is open. A last test has a client config file switch the unit to Fahrenheit and turn the
 * heat tint off. Rooms, readings and tooltips come from TemperatureTest's static helpers.
 */
package net.tordevel.scp_core.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Loader;
import net.tordevel.scp_core.ClientConfig;
import net.tordevel.scp_core.HostTest;
import net.tordevel.scp_core.block.ACBlockEntity;
import net.tordevel.scp_core.client.ClientTemperatureState;
import net.tordevel.scp_core.registry.ModItems;

/** J19–J22: AC blocks, thermometer, frozen test item, client config. */
class TemperatureDevicesTest extends HostTest {

    /**
     * Sends a use of the main-hand item from the client on the top face of p, then ticks twice so
     * that the server handles it and its action-bar reply arrives.
     */
    void click(BlockPos p) {
        game.client.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false));
        game.tick(2);
    }

    String actionBar() {
        return game.client.f_91065_.overlayMessage().getString();
    }

    void hold(net.minecraft.world.item.Item item) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    @Test
    void acHoldsASealedRoomAtItsTargetAndKeepsTheTargetThroughAChunkReload() {
        BlockPos a = new BlockPos(20, -60, 20), b = new BlockPos(22, -59, 22);
        TemperatureTest.room(level, a, b, Blocks.f_50069_);
        // Clicking a while holding the AC item places the AC inside the room at a, as the block
        // entity check below confirms.
        hold(ModItems.AC_BLOCK_ITEM.get());
        click(a);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertTrue(level.m_7702_(a) instanceof ACBlockEntity);
        // A new AC holds the sealed room at its default target of 20, above the outside 15.
        assertEquals(20, TemperatureTest.t(level, b));
        // With the m_20260_ flag set, a bare-handed click raises the target by 5, from 20 to 25.
        player.m_20260_(true);
        click(a);
        assertEquals("AC: target 25°C", actionBar());
        assertEquals(25, TemperatureTest.t(level, b));

        // a at x 20, z 20 lies in chunk 1,1, so unloading that chunk takes the AC away and the
        // room falls back to the 15 baseline until the chunk returns.
        level.unloadChunk(1, 1);
        assertEquals(15, TemperatureTest.t(level, b));
        game.tick();                                                   // the chunk loads again around the player
        // The target of 25 survives the reload instead of going back to the default 20.
        assertEquals(25, ((ACBlockEntity) level.m_7702_(a)).getTargetTemp());
        assertEquals(25, TemperatureTest.t(level, b));

        player.m_20260_(false);
        TemperatureTest.set(level, b.m_7918_(0, 1, 0), Blocks.f_50016_);   // open the roof
        // With the flag cleared, the click lowers the target to 20, and the AC reports the open
        // roof and stops holding the room.
        click(a);
        assertEquals("AC: target 20°C — not sealed", actionBar());
        assertEquals(15, TemperatureTest.t(level, b));
        TemperatureTest.set(level, b.m_7918_(0, 1, 0), Blocks.f_50069_);
        game.tick(100);                                                // rescans every 5 seconds
        assertEquals(20, TemperatureTest.t(level, b));
        // Replacing the AC block removes its field at once, without waiting for the next rescan.
        TemperatureTest.set(level, a, Blocks.f_50069_);                // the AC is gone, and its field too
        assertEquals(15, TemperatureTest.t(level, b));
    }

    @Test
    void weakAcMixesItsTargetWithTheOutsideByTheWallsInsulation() {
        BlockPos a = new BlockPos(20, -60, 20), b = new BlockPos(22, -59, 22);
        TemperatureTest.room(level, a, b, Blocks.f_50069_);
        level.setDefaultBiome(Biomes.holder(Biomes.f_48205_));         // 12 outside
        hold(ModItems.WEAK_AC_BLOCK_ITEM.get());
        // The 0.7 weight on the target matches the 0.7 average insulation that TemperatureTest's
        // sealed scan reports for this wall block.
        click(a);
        assertEquals(18, TemperatureTest.t(level, b));                 // 20 * 0.7 + 12 * 0.3 = 17.6
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // A plain click with the flag cleared lowers the weak AC's target by 5, from 20 to 15.
        click(a);
        assertEquals("Weak AC: target 15°C", actionBar());
        assertEquals(14, TemperatureTest.t(level, b));                 // 10.5 + 3.6
        level.setDefaultBiome(Biomes.holder(Biomes.f_48157_));         // 25 outside: it follows within a second
        // Twenty ticks are enough for the mix to pick up the new outside value of 25.
        game.tick(20);
        assertEquals(18, TemperatureTest.t(level, b));                 // 10.5 + 7.5
    }

    @Test
    void thermometerShowsAmbientBodyAndBiome() {
        // The head piece adds 5 to body temperature, so Body reads 20 while the ambient and biome
        // values stay at 15.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        hold(ModItems.THERMOMETER.get());
        game.client.useItem(InteractionHand.MAIN_HAND);
        game.tick(2);
        assertEquals("Ambient: 15°C  Body: 20°C  (biome 15°C)", actionBar());
    }

    @Test
    void frozenTestItemInAnOpenColdChestReadsFrozen() {
        BlockPos p = new BlockPos(3, -60, 0);
        TemperatureTest.set(level, p, Blocks.CHEST);
        // This biome gives a -20 baseline, which is cold enough to read as frozen.
        level.setBiome(p, Biomes.holder(Biomes.f_48182_));
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(p);
        ItemStack stack = new ItemStack(ModItems.FROZEN_TEST.get());
        chest.m_6836_(4, stack);
        assertTrue(TemperatureTest.tooltip(stack).contains("Unknown — place in a chest to check"));
        // Forty ticks with the chest closed leave the stack untouched: its m_41782_ check stays
        // false and no reading has been taken.
        game.tick(40);
        assertFalse(stack.m_41782_());
        // Clicking the chest opens a ChestMenu, and the reading is taken while that menu is open.
        click(p);
        assertTrue(player.f_36096_ instanceof ChestMenu);
        game.tick(20);
        List<String> lines = stack.m_41651_(game.client.f_91074_, net.minecraft.world.item.TooltipFlag.f_256752_)
                .stream().map(c -> c.getString()).toList();
        assertTrue(lines.containsAll(List.of("Frozen", "Last reading: -20°C")), lines.toString());
        // A broadcastCount above zero shows that the open menu sent updates to the client.
        assertTrue(player.f_36096_.broadcastCount() > 0);
        // Moving the chest into a 15 biome flips the reading to Not Frozen within 20 ticks.
        level.setBiome(p, Biomes.holder(Biomes.f_48202_));
        game.tick(20);
        assertTrue(TemperatureTest.tooltip(stack).containsAll(List.of("Not Frozen", "Last reading: 15°C")));
    }

    @Test
    void clientConfigSwitchesToFahrenheitAndHidesTheTint() throws Exception {
        Path dir = Files.createTempDirectory("scp-config");
        String old = System.getProperty(Loader.CONFIG_DIR_PROPERTY);
        // The config directory property points at a new temporary directory, and the old value is
        // kept so the finally block can restore it.
        System.setProperty(Loader.CONFIG_DIR_PROPERTY, dir.toString());
        Path file = dir.resolve("scp_core-client.toml");
        try {
            Files.writeString(file, "temperatureUnit = \"FAHRENHEIT\"\nshowHeatTint = false\n");
            // configFileChanged reloads the file, and ClientConfig takes up both settings.
            Loader.configFileChanged(file.getFileName().toString());
            assertEquals(TemperatureUnit.FAHRENHEIT, ClientConfig.temperatureUnit);
            hold(ModItems.THERMOMETER.get());
            game.client.useItem(InteractionHand.MAIN_HAND);
            game.tick(2);
            // 15°C is 15 × 9/5 + 32 = 59°F, and with no armour the body also reads 15.
            assertEquals("Ambient: 59°F  Body: 59°F  (biome 59°F)", actionBar());
            // Deltas convert without the 32 offset: +5°C × 9/5 gives +9°F, and -7°C × 9/5 gives
            // -12.6, shown as -13°F.
            assertTrue(TemperatureTest.tooltip(new ItemStack(Items.f_42407_)).contains("+9°F temperature"));
            assertTrue(TemperatureTest.tooltip(new ItemStack(Items.f_42476_)).contains("-13°F temperature"));

            // A body of 45 is pushed to the client, and three ticks with 20 ms before each give
            // the HUD frames to draw; none of them contains a fill in the tint colour.
            ClientTemperatureState.update(45, true);
            for (int i = 0; i < 3; i++) { Thread.sleep(20); game.tick(); }
            assertFalse(TemperatureTest.tinted(game));
        } finally {
            // The cleanup runs in finally so that a failed assertion still restores the client
            // state, the config file and the property. The file is deleted before the reload so
            // the settings fall back to their defaults, and the directory is deleted last because
            // it must be empty.
            ClientTemperatureState.update(18, true);
            Files.delete(file);
            Loader.configFileChanged(file.getFileName().toString());
            if (old == null) System.clearProperty(Loader.CONFIG_DIR_PROPERTY);
            else System.setProperty(Loader.CONFIG_DIR_PROPERTY, old);
            Files.delete(dir);
        }
        // With the file gone, the reload has brought back Celsius and the tint.
        assertEquals(TemperatureUnit.CELSIUS, ClientConfig.temperatureUnit);
        assertTrue(ClientConfig.showHeatTint);
        assertEquals("-40°F", TemperatureUnit.FAHRENHEIT.format(-40));
        // 37 × 9/5 + 32 = 98.6, shown as 99; -23 gives -9.4, shown as -9; -40 reads the same on
        // both scales.
        assertEquals("99°F", TemperatureUnit.FAHRENHEIT.format(37));
        assertEquals("-9°F", TemperatureUnit.FAHRENHEIT.format(-23));
    }
}
