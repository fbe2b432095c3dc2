/*
 * Defines a Forge client config spec with a temperature display unit and a heat-tint toggle, and
 * copies both values into public static fields whenever a config event for this spec arrives, so
 * display code can read plain fields instead of config handles.
 */
package net.tordevel.scp_core;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.tordevel.scp_core.temperature.TemperatureUnit;

/**
 * Client-side config for visual preferences.
 * Values are mirrored to plain static fields on load.
 */
@Mod.EventBusSubscriber(modid = "scp_core", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientConfig {

    /**
     * Both value definitions below must be chained on this builder before SPEC is built, because
     * static initialisers run in textual order.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // --- temperature HUD ---

    private static final ForgeConfigSpec.EnumValue<TemperatureUnit> TEMPERATURE_UNIT = BUILDER
            .comment("Unit used when displaying temperature readouts (thermometer, HUDs).",
                     "Internal values and damage thresholds are always in Celsius.")
            .defineEnum("temperatureUnit", TemperatureUnit.CELSIUS);

    private static final ForgeConfigSpec.BooleanValue SHOW_HEAT_TINT = BUILDER
            .comment("Whether the full-screen red heat-tint overlay is drawn when you're",
                     "in the burn-damage range. Damage still applies \u2014 this only disables the visual.")
            .define("showHeatTint", true);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /** Current temperature display unit. */
    public static TemperatureUnit temperatureUnit = TemperatureUnit.CELSIUS;
    /** Whether the heat-tint overlay renders. Default on. */
    public static boolean showHeatTint = true;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Skips events for any other spec, so another config loading cannot trigger these reads.
        if (event.getConfig().getSpec() != SPEC) return;
        // Until the first matching event, the static fields keep their initialisers, which equal
        // the spec defaults.
        temperatureUnit = TEMPERATURE_UNIT.get();
        showHeatTint    = SHOW_HEAT_TINT.get();
    }
}
