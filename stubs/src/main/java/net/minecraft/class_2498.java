// Stand-in for Minecraft's class_2498 (a block's sound group): only the members this mod calls.
package net.minecraft;

public final class class_2498 {
    private class_2498() {
    }

    /** The sound of suspicious sand. */
    public static final class_2498 field_42770 = new class_2498();

    private class_3414 breakSound, stepSound, placeSound, hitSound, fallSound;
    private float volume, pitch;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound, class_3414 hitSound, class_3414 fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    public static final class_2498 field_11526 = new class_2498();
    public static final class_2498 field_11548 = new class_2498();
    public static final class_2498 field_27197 = new class_2498();
}
