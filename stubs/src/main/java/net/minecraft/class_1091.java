// Stand-in for Minecraft's class_1091 (the id of a model variant): only the members this mod calls.
package net.minecraft;

public record class_1091(class_2960 id, String variant) {
    /** The item's inventory model. */
    public static class_1091 method_61078(class_2960 id) {
        return new class_1091(id, "inventory");
    }
}
