/*
 * Declares the mod's eight blocks under the scp_core namespace as deferred entries whose
 * constructors run lazily, at registration time rather than at class load. The RegistryObject
 * fields are how ModItems and ModBlockEntities reach the finished blocks. Nothing is registered
 * until register hooks the deferred register onto an event bus.
 */
package net.tordevel.scp_core.registry;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.tordevel.scp_core.block.ACBlock;
import net.tordevel.scp_core.block.GasHazardBlock;
import net.tordevel.scp_core.block.HumeGeneratorBlock;
import net.tordevel.scp_core.block.HumeIndicatorBlock;
import net.tordevel.scp_core.block.LockerBlock;
import net.tordevel.scp_core.block.MemeticHazardBlock;
import net.tordevel.scp_core.block.ObserverBlock;

public final class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "scp_core");

    public static final RegistryObject<Block> OBSERVER_BLOCK =
            BLOCKS.register("observer_block", ObserverBlock::new);

    public static final RegistryObject<Block> LOCKER_BLOCK =
            BLOCKS.register("locker_block", LockerBlock::new);

    public static final RegistryObject<Block> HUME_GENERATOR =
            BLOCKS.register("hume_generator", HumeGeneratorBlock::new);

    public static final RegistryObject<Block> HUME_INDICATOR =
            BLOCKS.register("hume_indicator", HumeIndicatorBlock::new);

    public static final RegistryObject<Block> MEMETIC_HAZARD =
            BLOCKS.register("memetic_hazard", MemeticHazardBlock::new);

    public static final RegistryObject<Block> GAS_HAZARD =
            BLOCKS.register("gas_hazard", GasHazardBlock::new);

    /**
     * The same ACBlock class backs two ids, told apart only by the constructor flag: false here
     * and true for the weak variant below.
     */
    public static final RegistryObject<Block> AC_BLOCK =
            BLOCKS.register("ac_block", () -> new ACBlock(false));

    public static final RegistryObject<Block> WEAK_AC_BLOCK =
            BLOCKS.register("weak_ac_block", () -> new ACBlock(true));

    private ModBlocks() {}

    /**
     * Call this with the mod event bus during setup, because calling get on any field here before
     * registration has run fails.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
