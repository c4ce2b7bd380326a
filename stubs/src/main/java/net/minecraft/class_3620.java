// Stand-in for Minecraft's class_3620 (a block's colour on maps): only the members this mod calls.
package net.minecraft;

/**
 * Constants here carry no id or RGB colour, unlike Minecraft's, which carry both.
 */
public final class class_3620 {
    private class_3620() {
    }

    /** Sand-coloured. */
    public static final class_3620 field_15986 = new class_3620();

    public static final class_3620 field_15978 = new class_3620();
    public static final class_3620 field_15994 = new class_3620();
    public static final class_3620 field_16010 = new class_3620();
    public static final class_3620 field_16014 = new class_3620();
    public static final class_3620 field_16016 = new class_3620();
    public static final class_3620 field_16020 = new class_3620();
    public static final class_3620 field_16022 = new class_3620();
    public static final class_3620 field_16023 = new class_3620();
    public static final class_3620 field_16024 = new class_3620();
}
