package net.tordevel.scp_core.client;

/**
 * Client-side mirror of the local player's reported body temperature and the
 * server's damage rule. Read by {@link TemperatureHud}.
 */
public final class ClientTemperatureState {

    private ClientTemperatureState() {}

    /**
     * Volatile so render-thread reads see updates. The two fields are set separately, so a reader
     * may briefly see a new temperature with the old rule. The default of 18 is below the tint
     * threshold.
     */
    private static volatile int bodyTempCelsius = 18;
    private static volatile boolean damageRuleOn = true;

    public static void update(int celsius, boolean ruleOn) {
        bodyTempCelsius = celsius;
        damageRuleOn = ruleOn;
    }

    public static int get() { return bodyTempCelsius; }
    public static boolean isDamageRuleOn() { return damageRuleOn; }
}
