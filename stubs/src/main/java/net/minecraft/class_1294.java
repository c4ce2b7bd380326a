// Stand-in for Minecraft's class_1294 (the vanilla status effects): only the effects this mod names.
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }

    public static final class_1291 field_5922 = new class_1291();

    public static final class_1291 field_5916 = new class_1291();

    // Added for the blood moon sky pass and the cave lightmap.
    public static final class_1291 field_5919 = new class_1291();
    public static final class_1291 field_38092 = new class_1291();
    public static final class_1291 field_5925 = new class_1291();
    public static final class_1291 field_5927 = new class_1291();
}
