// Stand-in for Minecraft's class_290 (the vertex formats): only the members this mod calls.
package net.minecraft;

public final class class_290 {
    /** Position and colour. */
    public static final class_293 field_1576 = new class_293("position_color");
    /** Position, colour, texture, overlay, light and normal. */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");

    private class_290() {}

    // Added for the Entralink world display boards.
    /** Position, colour and light. */
    public static final class_293 field_21468 = new class_293("position_color_light");
    /** Position, colour, texture and light. */
    public static final class_293 field_20888 = new class_293("position_color_texture_light");

    // Added for the party overlay cache.
    /** Position and texture. */
    public static final class_293 field_1585 = new class_293("position_texture");
    // Added for the blood moon sky pass and the distortion dome.
    public static final class_293 field_1592 = new class_293("position");
    public static final class_293 field_1590 = new class_293("position_color_texture_light_normal");

    // Added for the radar portraits.
    public static final class_293 field_1575 = new class_293("position_texture_color");
}
