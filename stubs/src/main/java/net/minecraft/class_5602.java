// Stand-in for Minecraft's class_5602 (the vanilla entity model layers): only the members this mod calls.
package net.minecraft;

public final class class_5602 {
    /** The player model with wide arms. */
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60656("player"), "main");
    /** The player model with slim arms. */
    public static final class_5601 field_27581 = new class_5601(class_2960.method_60656("player_slim"), "main");

    private class_5602() {
    }
}
