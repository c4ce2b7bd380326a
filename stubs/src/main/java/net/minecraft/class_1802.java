// Stand-in for Minecraft's class_1802 (the vanilla items): only the members this mod calls. Each is
// registered in the item registry under its id.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8407 = register("paper");

    private class_1802() {
    }

    private static class_1792 register(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1792());
    }
}
