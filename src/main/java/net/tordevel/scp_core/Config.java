/*
 * Declares one common setting, how many ticks an action bar text stays up by default, and copies
 * its value into a plain static field whenever Forge loads this config, so readers use the field
 * rather than the spec.
 */
package net.tordevel.scp_core;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Common config. Values are mirrored to plain static fields on load.
 */
@Mod.EventBusSubscriber(modid = "scp_core", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.IntValue ACTION_BAR_DEFAULT_TICKS = BUILDER
            .comment("How many ticks an action bar text stays up when the sender gives no duration.")
            .defineInRange("actionBarDefaultTicks", 60, 1, Integer.MAX_VALUE);

    /**
     * Built after every define; a value defined on BUILDER after this line would not be part of
     * SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /** Default action bar display time, in ticks. */
    public static int actionBarDefaultTicks = 60;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Skips load events for the mod's other config, the client spec registered in Scp_core, by
        // comparing spec instances.
        if (event.getConfig().getSpec() != SPEC) return;
        // Until this runs the field keeps 60, the spec default; the spec limits loaded values to 1
        // through Integer.MAX_VALUE.
        actionBarDefaultTicks = ACTION_BAR_DEFAULT_TICKS.get();
    }
}
