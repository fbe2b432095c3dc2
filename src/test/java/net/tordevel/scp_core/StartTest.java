/*
 * One end-to-end test loads the mod the way Forge does and checks what its constructor, setup and
 * client handlers left behind: registry counts, the creative tab, network message order and
 * encoding, game rules, game-bus listeners, the config default, overlays, key, renderers, and that
 * the hollow creeper can be created in a world. Unlike HostTest subclasses it opens its own world,
 * and only at the end.
 */
package net.tordevel.scp_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.Loader;
import net.minecraftforge.fml.loading.SinglePlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.tordevel.scp_core.area.AreaTracker;
import net.tordevel.scp_core.client.ActionBarTextQueue;
import net.tordevel.scp_core.dispersal.DispersalManager;
import net.tordevel.scp_core.effect.AnomalyEffectManager;
import net.tordevel.scp_core.event.CacheEventHandler;
import net.tordevel.scp_core.focus.FocusManager;
import net.tordevel.scp_core.hume.HumeManager;
import net.tordevel.scp_core.memetic.MemeticManager;
import net.tordevel.scp_core.network.BlinkRuleStatePacket;
import net.tordevel.scp_core.network.BlinkStatePacket;
import net.tordevel.scp_core.network.LookLockPacket;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.network.SightReportPacket;
import net.tordevel.scp_core.network.SightWatchPacket;
import net.tordevel.scp_core.network.TemperatureSyncPacket;
import net.tordevel.scp_core.registry.ModCreativeTabs;
import net.tordevel.scp_core.registry.ModEntities;
import net.tordevel.scp_core.registry.ModItems;
import net.tordevel.scp_core.sight.SightTracker;
import net.tordevel.scp_core.spawn.SpawnManager;
import net.tordevel.scp_core.temperature.TemperatureManager;

class StartTest {

    /**
     * Counts registry values whose key gives "scp_core" from m_135827_(), leaving out vanilla and
     * other mods' entries.
     */
    private static <T> long ours(IForgeRegistry<T> registry) {
        return registry.getValues().stream().filter(v -> registry.getKey(v).m_135827_().equals("scp_core")).count();
    }

    @Test
    void loadingTheModRegistersEverythingAndHooksItsHandlers() {
        Loader.load();
        assertTrue(Loader.mods().get(0) instanceof Scp_core);

        assertEquals(8, ours(ForgeRegistries.BLOCKS));
        assertEquals(16, ours(ForgeRegistries.ITEMS));
        // Three entity types, matching the three renderers counted further down.
        assertEquals(3, ours(ForgeRegistries.ENTITY_TYPES));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation("scp_core", "ac_block")));
        List<ItemStack> tab = ModCreativeTabs.MAIN.get().m_261235_();
        // Sixteen distinct items in the main tab, the same count as the items registered above.
        assertEquals(16, tab.stream().map(ItemStack::m_41720_).distinct().count());
        assertEquals(ModItems.OBSERVER_BLOCK_ITEM.get(), ModCreativeTabs.MAIN.get().m_40787_().m_41720_());

        List<Class<?>> order = new ArrayList<>();
        for (SimpleChannel.Message<?> m : ModNetwork.CHANNEL.messages()) order.add(m.type());
        // Pins the registration order of the six messages; moving a register call in ModNetwork
        // fails here.
        assertEquals(List.of(LookLockPacket.class, SightWatchPacket.class, SightReportPacket.class, BlinkStatePacket.class,
                BlinkRuleStatePacket.class, TemperatureSyncPacket.class), order);
        // Samples include negative coordinates, both block and entity variants and both boolean
        // values, so each field is carried through encode and decode.
        for (Object msg : List.of(LookLockPacket.block(new BlockPos(-5, 70, 9), 0.4f), LookLockPacket.entity(42, 1f),
                SightWatchPacket.addBlock(new BlockPos(1, -2, 3), 60f, 5f, 0.85f, 32f), SightWatchPacket.removeEntity(7),
                SightReportPacket.entity(300, true, false), SightReportPacket.block(new BlockPos(-1, 0, 1), true, true),
                new BlinkStatePacket(true), new BlinkRuleStatePacket(false), new TemperatureSyncPacket(-40, true))) {
            // Compares the public instance fields as name=value strings rather than the message
            // objects themselves.
            assertEquals(publicFields(msg), publicFields(ModNetwork.CHANNEL.toWireAndBack(msg)));
        }

        GameRules rules = new GameRules();
        // These names must be known to a fresh GameRules, which the two rule registration calls in
        // the mod constructor provide.
        for (String rule : List.of("doBlinking", "doTemperatureDamage", "doTemperatureUpdates")) assertNotNull(rules.byName(rule));

        for (Class<?> handler : List.of(SightTracker.class, FocusManager.class, AreaTracker.class, HumeManager.class,
                TemperatureManager.class, MemeticManager.class, DispersalManager.class, AnomalyEffectManager.class,
                SpawnManager.class, ActionBarTextQueue.class, CacheEventHandler.class)) {
            // The class name is the failure message, naming the handler that has no listener.
            assertFalse(MinecraftForge.EVENT_BUS.listenedBy(handler).isEmpty(), handler.getSimpleName());
        }
        assertEquals(60, Config.actionBarDefaultTicks);
        assertEquals(2, Minecraft.m_91087_().overlays.size());
        assertTrue(Minecraft.m_91087_().f_91066_.keyMappings.contains(net.tordevel.scp_core.client.ClientBlinkController.BLINK_KEY));
        // Counts only renderers whose entity type belongs to this mod.
        assertEquals(3, Loader.RENDERERS.keySet().stream().filter(t -> ForgeRegistries.ENTITY_TYPES.getKey(t).m_135827_().equals("scp_core")).count());

        SinglePlayer game = SinglePlayer.open(new MinecraftServer.Storage());
        // The finally block closes the world even when the assertion fails, since this test has no
        // HostTest teardown.
        try {
            assertNotNull(ModEntities.HOLLOW_CREEPER.get().m_20615_(game.server.m_129783_()));
        } finally {
            game.close();
        }
    }

    /**
     * Collects "name=value" for each public non-static field of the object's class, inherited ones
     * included; static fields are skipped so shared constants stay out of the comparison.
     */
    private static List<Object> publicFields(Object o) {
        List<Object> out = new ArrayList<>();
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                out.add(f.getName() + "=" + f.get(o));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }
}
