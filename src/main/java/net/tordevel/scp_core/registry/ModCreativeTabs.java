/*
 * Builds the mod's one creative-mode tab from a builder chain that takes a translation-key title,
 * a stack supplier and a callback that passes sixteen ModItems entries to its output. Every lookup
 * sits inside a lambda, so item entries are read only when the tab is built, after item
 * registration. The tab itself is registered through a deferred register once register is given an
 * event bus.
 */
package net.tordevel.scp_core.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "scp_core");

    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.scp_core.main"))
                    .m_257737_(() -> ModItems.OBSERVER_BLOCK_ITEM.get().m_7968_())
                    .m_257501_((params, output) -> {
                        // Each item is passed with one call, in this order. An item registered in
                        // ModItems but left out of this list is not added by this tab.
                        output.m_246326_(ModItems.OBSERVER_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.LOCKER_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.HUME_GENERATOR_ITEM.get());
                        output.m_246326_(ModItems.HUME_INDICATOR_ITEM.get());
                        output.m_246326_(ModItems.HUME_STICK.get());
                        output.m_246326_(ModItems.HOLY_WATER_GRENADE.get());
                        output.m_246326_(ModItems.SCRANTON_REALITY_ANCHOR.get());
                        output.m_246326_(ModItems.HOLLOW_CREEPER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.MEMETIC_HAZARD_ITEM.get());
                        output.m_246326_(ModItems.GAS_HAZARD_ITEM.get());
                        output.m_246326_(ModItems.AMNESTIC_STICK.get());
                        output.m_246326_(ModItems.THERMOMETER.get());
                        output.m_246326_(ModItems.DEBUG_HELMET.get());
                        output.m_246326_(ModItems.AC_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.WEAK_AC_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.FROZEN_TEST.get());
                    })
                    .m_257652_()
    );

    private ModCreativeTabs() {}

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
