// Stand-in for Minecraft's class_1802 (the vanilla items): only the items this mod or its data files
// name, registered under their vanilla ids. Block items come with class_2246.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }

    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8615 = register("structure_void", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8803 = register("egg", new class_1792(new class_1792.class_1793().method_7889(16)));

    static {
        register("raw_iron", new class_1792(new class_1792.class_1793()));
        register("iron_ingot", new class_1792(new class_1792.class_1793()));
        register("iron_nugget", new class_1792(new class_1792.class_1793()));
    }

    /** Loads the vanilla items into the registry. */
    static void bootstrap() {
    }

}
