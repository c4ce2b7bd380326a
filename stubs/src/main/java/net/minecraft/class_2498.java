// Stand-in for Minecraft's class_2498 (a block's sound group): only the members this mod calls.
package net.minecraft;

public final class class_2498 {
    /** Volume. */
    public final float field_11540;
    /** Pitch. */
    public final float field_11539;
    private final class_3414 breakSound, stepSound, placeSound, hitSound, fallSound;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound, class_3414 hitSound, class_3414 fallSound) {
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private class_2498(float volume, float pitch, String breakSound) {
        this(volume, pitch, class_3414.method_47908(class_2960.method_60656(breakSound)), null, null, null, null);
    }

    private class_2498() {
        this(1.0f, 1.0f, null, null, null, null, null);
    }

    /** The sound of suspicious sand. */
    public static final class_2498 field_42770 = new class_2498(1.0f, 1.0f, "block.suspicious_sand.break");
    /** The sound of stone, every block's default. */
    public static final class_2498 field_11544 = new class_2498(1.0f, 1.0f, "block.stone.break");
    public static final class_2498 field_11526 = new class_2498();
    public static final class_2498 field_11548 = new class_2498();
    public static final class_2498 field_27197 = new class_2498();

    /** The sound of breaking. */
    public class_3414 method_10595() {
        return breakSound;
    }

    /** Wood. */
    public static final class_2498 field_11547 = new class_2498(1.0f, 1.0f, "block.wood.break");
}
