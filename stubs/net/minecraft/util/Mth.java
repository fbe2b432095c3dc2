// Stand-in for Minecraft 1.20.1 (stubs/): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static int m_14165_(double v) { return (int) Math.ceil(v); }
}
