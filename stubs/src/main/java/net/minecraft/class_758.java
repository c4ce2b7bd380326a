// Stand-in for Minecraft's class_758 (the fog and sky colour renderer): only the members this mod calls.
package net.minecraft;

public class class_758 {
    /** The fog colour's red, green and blue. */
    private static float field_4034;
    private static float field_4033;
    private static float field_4032;

    /** Which fog is set up. */
    public enum class_4596 {
        /** The sky's fog. */
        field_20945,
        /** The terrain's fog. */
        field_20946
    }

    /** Sets up the fog for the camera. */
    public static void method_3211(class_4184 camera, class_4596 fogType, float viewDistance, boolean thickFog, float tickDelta) {
    }

    /** Sets the fog and clear colour for the camera. */
    public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int renderDistanceChunks, float skyDarkness) {
    }
}
