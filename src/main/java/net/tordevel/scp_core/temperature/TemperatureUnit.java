package net.tordevel.scp_core.temperature;

/**
 * Display unit for temperature readouts. Values are given in Celsius
 * (degrees, integer) and converted via {@link #format(int)} or
 * {@link #convertFromCelsius(int)}.
 */
public enum TemperatureUnit {
    CELSIUS("°C") {
        @Override public int convertFromCelsius(int c) { return c; }
    },
    FAHRENHEIT("°F") {
        // Absolute conversion. E.g. 20 → 36 + 32 = 68; halves round up.
        @Override public int convertFromCelsius(int c) {
            // Rounded to the nearest integer.
            return Math.round(c * 9f / 5f) + 32;
        }
    };

    private final String suffix;

    TemperatureUnit(String suffix) {
        this.suffix = suffix;
    }

    public String suffix() {
        return suffix;
    }

    /** Convert a Celsius value to this unit's number scale. */
    public abstract int convertFromCelsius(int c);

    /** "20°C" / "68°F" — convenience for direct readouts. */
    public String format(int celsius) {
        // The number is converted first, then this unit's suffix is appended.
        return convertFromCelsius(celsius) + suffix;
    }
}
