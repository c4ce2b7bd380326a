// Stand-in for Minecraft's class_1271 (the result of using an item, with the stack): only the members this mod calls.
package net.minecraft;

public record class_1271<T>(class_1269 comp_0, T comp_1) {
    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    public static <T> class_1271<T> method_22428(T value) {
        return new class_1271<>(class_1269.field_5812, value);
    }

    public static <T> class_1271<T> method_22431(T value) {
        return new class_1271<>(class_1269.field_5814, value);
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    // Added for the thrown Hoopa Ring.
    /** Success on the client, consume on the server. */
    public static <T> class_1271<T> method_29237(T value, boolean client) {
        return new class_1271<>(client ? class_1269.field_5812 : class_1269.field_21466, value);
    }
}
