// Stand-in for Minecraft's class_1059 (a sprite atlas texture): only the members this mod calls.
package net.minecraft;

public class class_1059 {
    /** The block atlas's id. */
    public static final class_2960 field_5275 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
}
