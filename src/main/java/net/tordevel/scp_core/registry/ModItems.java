/*
 * Declares the mod's items under the scp_core namespace. These are block items wrapping ModBlocks
 * entries, standalone item classes, and a spawn egg for the MONSTER entity type. Every constructor
 * runs inside a supplier, so ModBlocks entries are read only during item registration, which Forge
 * runs after blocks. ModCreativeTabs reads these fields to fill its tab. Nothing here is
 * registered until register is called with an event bus.
 */
package net.tordevel.scp_core.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.tordevel.scp_core.item.AmnesticStickItem;
import net.tordevel.scp_core.item.DebugHelmetItem;
import net.tordevel.scp_core.item.FrozenTestItem;
import net.tordevel.scp_core.item.HolyWaterGrenadeItem;
import net.tordevel.scp_core.item.HumeStickItem;
import net.tordevel.scp_core.item.ScrantonRealityAnchorItem;
import net.tordevel.scp_core.item.ThermometerItem;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "scp_core");

    /**
     * Each block item reuses its block's id, which is allowed because items and blocks sit in
     * separate registries. It wraps the block with default item properties.
     */
    public static final RegistryObject<Item> OBSERVER_BLOCK_ITEM =
            ITEMS.register("observer_block", () -> new BlockItem(ModBlocks.OBSERVER_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> LOCKER_BLOCK_ITEM =
            ITEMS.register("locker_block", () -> new BlockItem(ModBlocks.LOCKER_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> HUME_GENERATOR_ITEM =
            ITEMS.register("hume_generator", () -> new BlockItem(ModBlocks.HUME_GENERATOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> HUME_INDICATOR_ITEM =
            ITEMS.register("hume_indicator", () -> new BlockItem(ModBlocks.HUME_INDICATOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> HUME_STICK =
            ITEMS.register("hume_stick", HumeStickItem::new);

    public static final RegistryObject<Item> HOLY_WATER_GRENADE =
            ITEMS.register("holy_water_grenade", HolyWaterGrenadeItem::new);

    public static final RegistryObject<Item> SCRANTON_REALITY_ANCHOR =
            ITEMS.register("scranton_reality_anchor", ScrantonRealityAnchorItem::new);

    /**
     * The entity type is passed as its RegistryObject rather than through get, so the egg resolves
     * it lazily, since entity types are registered after items. The two hex values are the egg's
     * colours.
     */
    public static final RegistryObject<Item> HOLLOW_CREEPER_SPAWN_EGG =
            ITEMS.register("hollow_creeper_spawn_egg", () -> new ForgeSpawnEggItem(
                    ModEntities.HOLLOW_CREEPER, 0x0DA70B, 0x000000,
                    new Item.Properties()));

    public static final RegistryObject<Item> MEMETIC_HAZARD_ITEM =
            ITEMS.register("memetic_hazard", () -> new BlockItem(ModBlocks.MEMETIC_HAZARD.get(), new Item.Properties()));

    public static final RegistryObject<Item> GAS_HAZARD_ITEM =
            ITEMS.register("gas_hazard", () -> new BlockItem(ModBlocks.GAS_HAZARD.get(), new Item.Properties()));

    public static final RegistryObject<Item> AMNESTIC_STICK =
            ITEMS.register("amnestic_stick", AmnesticStickItem::new);

    public static final RegistryObject<Item> THERMOMETER =
            ITEMS.register("thermometer", ThermometerItem::new);

    public static final RegistryObject<Item> DEBUG_HELMET =
            ITEMS.register("debug_helmet", DebugHelmetItem::new);

    /**
     * The two AC block items wrap separate ModBlocks entries that share one class, so they remain
     * distinct items with their own ids.
     */
    public static final RegistryObject<Item> AC_BLOCK_ITEM =
            ITEMS.register("ac_block", () -> new BlockItem(ModBlocks.AC_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> WEAK_AC_BLOCK_ITEM =
            ITEMS.register("weak_ac_block", () -> new BlockItem(ModBlocks.WEAK_AC_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> FROZEN_TEST =
            ITEMS.register("frozen_test", FrozenTestItem::new);

    private ModItems() {}

    /**
     * Call this once with the mod event bus during setup, alongside the other registries' register
     * methods, since each deferred register hooks only its own registry.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
