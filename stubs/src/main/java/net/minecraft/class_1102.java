// Stand-in for Minecraft's class_1102 (a sound instance with its settings): only the members this
// mod calls.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    private final class_3414 sound;
    private final class_3419 category;
    /** Volume. */
    protected float field_5442 = 1.0f;
    /** Pitch. */
    protected float field_5441 = 1.0f;
    /** How it fades with distance. */
    protected class_1113.class_1114 field_5440;
    /** Whether it plays relative to the listener. */
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
    }
}
