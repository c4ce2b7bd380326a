// Stand-in for Minecraft's class_2498 (a block's sound group): only the members this mod calls.
package net.minecraft;

public final class class_2498 {
    /** Volume. */
    public final float field_11540;
    /** Pitch. */
    public final float field_11539;
    private final class_3414 breakSound;

    private class_2498(float volume, float pitch, String breakSound) {
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.breakSound = class_3414.method_47908(class_2960.method_60656(breakSound));
    }

    /** The sound of suspicious sand. */
    public static final class_2498 field_42770 = new class_2498(1.0f, 1.0f, "block.suspicious_sand.break");
    /** The sound of stone, every block's default. */
    public static final class_2498 field_11544 = new class_2498(1.0f, 1.0f, "block.stone.break");

    /** The sound of breaking. */
    public class_3414 method_10595() {
        return breakSound;
    }
}
