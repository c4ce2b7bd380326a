// Stand-in for Minecraft's class_2246 (the vanilla blocks): only the blocks this mod or its data
// files name, registered with an item each under their vanilla ids.
package net.minecraft;

public final class class_2246 {
    private class_2246() {
    }

    private static class_2248 register(String id, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
        if (!id.equals("air")) {
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), new class_1747(block, new class_1792.class_1793()));
        }
        return block;
    }

    private static class_4970.class_2251 settings() {
        return class_4970.class_2251.method_9637();
    }

    public static final class_2248 field_10124 = register("air", new class_2248(settings()));
    public static final class_2248 field_10212 = register("iron_ore", new class_2248(settings()));
    public static final class_2248 field_29027 = register("deepslate_iron_ore", new class_2248(settings()));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(settings()));
    public static final class_2248 field_33508 = register("raw_iron_block", new class_2248(settings()));

    public static final class_2248 field_42728 = register("suspicious_sand", new class_2248(settings()));

    /** Loads the vanilla blocks into the registry. */
    static void bootstrap() {
    }
}
