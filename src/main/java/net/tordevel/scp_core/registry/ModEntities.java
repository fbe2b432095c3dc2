/*
 * Declares the mod's three entity types through a deferred register: two in the MISC category and
 * one in MONSTER. Each builder chain runs inside a supplier at registration time, not at class
 * load. ModItems hands the MONSTER entry to its spawn egg. Registration happens only after
 * register is called with an event bus.
 */
package net.tordevel.scp_core.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.tordevel.scp_core.entity.DispersalArrowEntity;
import net.tordevel.scp_core.entity.HollowCreeperEntity;
import net.tordevel.scp_core.entity.HumeFieldArrowEntity;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "scp_core");

    /**
     * The two MISC types are built with identical values and differ only in constructor and in the
     * string passed last, which repeats the registry id.
     */
    public static final RegistryObject<EntityType<DispersalArrowEntity>> DISPERSAL_ARROW =
            ENTITIES.register("dispersal_arrow", () ->
                    EntityType.Builder.<DispersalArrowEntity>m_20704_(DispersalArrowEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(4)
                            .m_20717_(20)
                            .m_20712_("dispersal_arrow"));

    public static final RegistryObject<EntityType<HumeFieldArrowEntity>> HUME_FIELD_ARROW =
            ENTITIES.register("hume_field_arrow", () ->
                    EntityType.Builder.<HumeFieldArrowEntity>m_20704_(HumeFieldArrowEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(4)
                            .m_20717_(20)
                            .m_20712_("hume_field_arrow"));

    /**
     * This type uses its own numeric values and leaves out the m_20717_ call that both MISC types
     * make.
     */
    public static final RegistryObject<EntityType<HollowCreeperEntity>> HOLLOW_CREEPER =
            ENTITIES.register("hollow_creeper", () ->
                    EntityType.Builder.<HollowCreeperEntity>m_20704_(HollowCreeperEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f)
                            .m_20702_(8)
                            .m_20712_("hollow_creeper"));

    private ModEntities() {}

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
