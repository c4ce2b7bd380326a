// Stand-in for Minecraft's class_1109 (a positioned sound instance): only the members this mod calls.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float pitch;
    private final float volume;

    private class_1109(class_3414 sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
        this.field_5442 = volume;
    }

    /** A UI sound with pitch and volume. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }


    /** A UI sound at this pitch and full volume. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, pitch, 1.0f);
    }

    /** A UI sound from a registry entry, at this pitch and full volume. */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349(), pitch, 1.0f);
    }

    /** Whether the sound repeats. */
    protected boolean field_5446;
    /** Whether the position is relative to the listener. */
    protected boolean field_18936;
    /** How the sound fades with distance. */
    protected class_1113.class_1114 field_5440;
    /** The current volume. */
    protected float field_5442;
    private class_3419 category;

    /** A sound in a category at a volume, pitch and position. */
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        this(sound, pitch, volume);
        this.category = category;
    }

    /** The current volume. */
    public float method_4781() {
        return field_5442;
    }
}
