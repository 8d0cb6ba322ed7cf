// Stand-in for Minecraft's Mth: the maths helpers the mod calls (clamp, lerp, wrap/rotLerp, approach, floor, sin/cos).
package net.minecraft.util;

/**
 * Sine and cosine here call Math.sin and Math.cos directly, unlike Minecraft's Mth, which reads a
 * lookup table, so results can differ slightly.
 */
public final class Mth {
    private Mth() {}

    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double m_14175_(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }

    public static float m_14121_(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? m_14036_(value + step, value, target) : m_14036_(value - step, target, value);
    }

    public static double m_14005_(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }
}
