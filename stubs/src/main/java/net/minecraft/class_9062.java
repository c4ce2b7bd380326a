// Stand-in for Minecraft's class_9062 (the result of using an item on a block): only the members this mod calls.
package net.minecraft;

public enum class_9062 {
    field_47728, field_47729, field_47731, field_47733;

    /** Success, swinging the hand on the client side only. */
    public static class_9062 method_55644(boolean client) {
        return client ? field_47728 : field_47729;
    }
}
