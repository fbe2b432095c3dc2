/*
 * Mod entry point: the constructor attaches the block, item, block entity, entity and creative tab
 * registers to the mod event bus, adds the game rules, registers the client and common configs,
 * and puts the gameplay managers on the Forge game bus. Work that needs registered objects waits
 * for common setup, which registers the network messages, touches ProtectionKinds and Memetics,
 * and fills the default tables. A nested client-only subscriber adds the HUD overlays, the blink
 * key and the entity renderers, and StartTest checks each of these steps after loading.
 */
package net.tordevel.scp_core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.TippableArrowRenderer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.tordevel.scp_core.area.AreaTracker;
import net.tordevel.scp_core.armor.ProtectionKinds;
import net.tordevel.scp_core.armor.ProtectionRegistry;
import net.tordevel.scp_core.blink.BlinkRules;
import net.tordevel.scp_core.client.ActionBarTextQueue;
import net.tordevel.scp_core.client.BlinkHud;
import net.tordevel.scp_core.client.ClientBlinkController;
import net.tordevel.scp_core.client.TemperatureHud;
import net.tordevel.scp_core.dispersal.DispersalManager;
import net.tordevel.scp_core.effect.AnomalyEffectManager;
import net.tordevel.scp_core.event.CacheEventHandler;
import net.tordevel.scp_core.focus.FocusManager;
import net.tordevel.scp_core.hume.HumeManager;
import net.tordevel.scp_core.hume.NaturalHumeSources;
import net.tordevel.scp_core.item.DebugHelmetItem;
import net.tordevel.scp_core.memetic.MemeticManager;
import net.tordevel.scp_core.memetic.Memetics;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.registry.ModBlockEntities;
import net.tordevel.scp_core.registry.ModBlocks;
import net.tordevel.scp_core.registry.ModCreativeTabs;
import net.tordevel.scp_core.registry.ModEntities;
import net.tordevel.scp_core.registry.ModItems;
import net.tordevel.scp_core.sight.SightTracker;
import net.tordevel.scp_core.spawn.SpawnManager;
import net.tordevel.scp_core.temperature.ArmorStabilization;
import net.tordevel.scp_core.temperature.ArmorTemperature;
import net.tordevel.scp_core.temperature.BiomeTemperatures;
import net.tordevel.scp_core.temperature.BlockReactions;
import net.tordevel.scp_core.temperature.Insulators;
import net.tordevel.scp_core.temperature.TemperatureManager;
import net.tordevel.scp_core.temperature.TemperatureRules;
import net.tordevel.scp_core.temperature.TemperatureSources;

@Mod("scp_core")
public class Scp_core {

    public static final Logger LOGGER = LoggerFactory.getLogger("scp_core");

    public Scp_core() {
        // All five registers and the two setup listeners below hang off this bus; the gameplay
        // handlers go on MinecraftForge.EVENT_BUS instead.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModEntities.register(modBus);
        ModCreativeTabs.register(modBus);

        // Game rules must exist before any world loads.
        BlinkRules.register();
        TemperatureRules.register();

        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, this::commonSetup);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, this::registerAttributes);

        // Each manager is registered as the object its get() returns, while CacheEventHandler is a
        // fresh instance; StartTest asserts that each of these eleven classes has listeners on
        // this bus.
        MinecraftForge.EVENT_BUS.register(SightTracker.get());
        MinecraftForge.EVENT_BUS.register(FocusManager.get());
        MinecraftForge.EVENT_BUS.register(AreaTracker.get());
        MinecraftForge.EVENT_BUS.register(HumeManager.get());
        MinecraftForge.EVENT_BUS.register(TemperatureManager.get());
        MinecraftForge.EVENT_BUS.register(MemeticManager.get());
        MinecraftForge.EVENT_BUS.register(DispersalManager.get());
        MinecraftForge.EVENT_BUS.register(AnomalyEffectManager.get());
        MinecraftForge.EVENT_BUS.register(SpawnManager.get());
        MinecraftForge.EVENT_BUS.register(ActionBarTextQueue.get());
        MinecraftForge.EVENT_BUS.register(new CacheEventHandler());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Runs first in setup; StartTest pins the order in which ModNetwork registers its six
        // messages.
        ModNetwork.register();
        // Both touch calls run before the gas mask default below reads ProtectionKinds.GAS_MASK.
        ProtectionKinds.touch();
        Memetics.touch();
        // The tables are filled here rather than in the constructor, after registration, since
        // ModItems.DEBUG_HELMET.get() at the end needs the registered item.
        Insulators.registerDefaults();
        BiomeTemperatures.registerDefaults();
        TemperatureSources.registerDefaults();
        BlockReactions.registerDefaults();
        ArmorStabilization.registerDefaults();
        ArmorTemperature.registerDefaults();
        NaturalHumeSources.registerDefaults();
        // Gives every debug helmet a gas mask amount by default; ProtectionTest reads it back as
        // the tooltip line "+5 gas mask filter" and as a total of 5.
        ProtectionRegistry.setItemDefault(ProtectionKinds.GAS_MASK, ModItems.DEBUG_HELMET.get(),
                DebugHelmetItem.GAS_MASK_PROTECTION);
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        // The hollow creeper takes the attribute set built from the Creeper class; StartTest
        // creates one in a running world to check the entry is there.
        event.put(ModEntities.HOLLOW_CREEPER.get(), Creeper.m_32318_().m_22265_());
    }

    /**
     * Subscribed only on the client dist and on the mod bus, so these handlers are not registered
     * on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "scp_core", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientModEvents {
        private ClientModEvents() {}

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // Both overlays draw above all others; StartTest expects exactly these two.
            event.registerAboveAll("temperature", TemperatureHud.INSTANCE);
            event.registerAboveAll("blink", BlinkHud.INSTANCE);
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // The same key object BlinkTest presses through ClientBlinkController.BLINK_KEY to
            // drive blinking.
            event.register(ClientBlinkController.BLINK_KEY);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // One renderer per mod entity type, three in all as StartTest checks; both arrow types
            // share the tipped-arrow renderer.
            event.registerEntityRenderer(ModEntities.HOLLOW_CREEPER.get(), CreeperRenderer::new);
            event.registerEntityRenderer(ModEntities.DISPERSAL_ARROW.get(), TippableArrowRenderer::new);
            event.registerEntityRenderer(ModEntities.HUME_FIELD_ARROW.get(), TippableArrowRenderer::new);
        }
    }
}
