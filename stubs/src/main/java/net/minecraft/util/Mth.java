// Stand-in for Minecraft 1.20.1's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** floor */
    public static int m_14107_(double value) { return (int) Math.floor(value); }

    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** wrapDegrees: into [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** clamp */
    public static float m_14036_(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    /** lerp */
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    /** rotLerp: the short way round. */
    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }
}
