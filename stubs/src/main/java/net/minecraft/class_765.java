// Stand-in for Minecraft's class_765 (the light map): only the members this mod calls.
package net.minecraft;

public class class_765 {
    public class_765() {}

    /** Turns the light map on for drawing: GL, does nothing here. */
    public void method_3316() {
    }

    /** Turns the light map off: GL, does nothing here. */
    public void method_3315() {
    }

    /** Packs block and sky light into the light coordinates. */
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }

    /** The block light of packed light coordinates. */
    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    /** The sky light of packed light coordinates. */
    public static int method_24187(int packed) {
        return packed >> 20 & 0xFFFF;
    }

    private class_2960 field_4136 = class_2960.method_60656("dynamic/light_map_1");
    private float field_21528;
    private boolean field_4135;

    /** A light map of the game renderer. */
    public class_765(class_757 renderer, class_310 client) {
    }

    /** Updates the light map for the frame: GL, so only the dirty flag is cleared. */
    public void method_3313(float delta) {
        field_4135 = false;
    }
}
