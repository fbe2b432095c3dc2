/*
 * Declares the mod's one block entity type, tied to both AC blocks, through a deferred register
 * that does nothing until register is called with an event bus.
 */
package net.tordevel.scp_core.registry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.tordevel.scp_core.block.ACBlockEntity;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "scp_core");

    /**
     * The supplier calls get on both AC block entries, so it can only run once blocks are
     * registered, which Forge does before block entity types.
     */
    public static final RegistryObject<BlockEntityType<ACBlockEntity>> AC =
            BLOCK_ENTITIES.register("ac_block", () ->
                    BlockEntityType.Builder.m_155273_(ACBlockEntity::new,
                            ModBlocks.AC_BLOCK.get(), ModBlocks.WEAK_AC_BLOCK.get()
                    ).m_58966_(null));

    private ModBlockEntities() {}

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
