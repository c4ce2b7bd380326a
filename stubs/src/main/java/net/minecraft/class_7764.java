// Stand-in for Minecraft's class_7764 (a sprite's contents): only the members this mod calls.
package net.minecraft;

public class class_7764 {
    private class_2960 field_40536;
    private int field_40537;
    private int field_40538;
    private class_1011 field_40539;
    private class_1011[] field_40540;

    /** The frame width. */
    public int method_45807() {
        return field_40537;
    }

    /** The frame height. */
    public int method_45815() {
        return field_40538;
    }

    /** The sprite's id. */
    public class_2960 method_45816() {
        return field_40536;
    }

    public class_7764() {
    }

    /** Contents with this id (the sprites of baked quads). */
    public class_7764(class_2960 id) {
        this.field_40536 = id;
    }
}
