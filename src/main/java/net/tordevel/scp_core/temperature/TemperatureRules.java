package net.tordevel.scp_core.temperature;

import net.minecraft.world.level.GameRules;

/**
 * Gamerules for the temperature channel. Two toggles split by intent:
 *
 * <ul>
 *   <li>{@link #DO_TEMPERATURE_DAMAGE} — gates the freezing / burning
 *       damage consequences of temperature.</li>
 *   <li>{@link #DO_TEMPERATURE_UPDATES} — master switch for temperature
 *       updates.</li>
 * </ul>
 *
 * <p>Both default {@code true}.
 */
public final class TemperatureRules {

    /**
     * Both keys stay null until register() has run, so reading either one before that yields null.
     */
    public static GameRules.Key<GameRules.BooleanValue> DO_TEMPERATURE_DAMAGE;
    public static GameRules.Key<GameRules.BooleanValue> DO_TEMPERATURE_UPDATES;

    public static void register() {
        DO_TEMPERATURE_DAMAGE = GameRules.m_46189_(
                "doTemperatureDamage",
                GameRules.Category.MOBS,
                GameRules.BooleanValue.m_46250_(true));
        DO_TEMPERATURE_UPDATES = GameRules.m_46189_(
                "doTemperatureUpdates",
                GameRules.Category.UPDATES,
                GameRules.BooleanValue.m_46250_(true));
    }

    private TemperatureRules() {}
}
