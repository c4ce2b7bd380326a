// Stand-in for Minecraft's class_7923 (the built-in registries): only the members this mod calls.
// The vanilla blocks and items are registered once the registries exist.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    /** Blocks; an unknown id gives air. */
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_2960.method_60656("air"));
    /** Items; an unknown id gives air. */
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_2960.method_60656("air"));
    /** Creative tabs. */
    public static final class_2378<class_1761> field_44687 = new class_2370<>(null, class_2960.method_60656("item_group"));
    /** Block entity types. */
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>(null, class_2960.method_60656("block_entity_type"));
    /** Menu types. */
    public static final class_2378<class_3917<?>> field_41187 = new class_2370<>(null, class_2960.method_60656("menu"));
    /** Entity types. */
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>(null, class_2960.method_60656("entity_type"));

    /** Data component types. */
    public static final class_2378<class_9331<?>> field_49658 = new class_2370<>(null, class_2960.method_60656("data_component_type"));

    /** Particle types. */
    public static final class_2378<class_2400> field_41180 = new class_2370<>(null);

    static {
        class_2246.bootstrap();
        class_1802.bootstrap();
    }

    /** The world features. */
    public static final class_2378<class_3031<?>> field_41144 = new class_2370<>(null, class_2960.method_60656("worldgen/feature"));

    /** The kinds of trunk placers. */
    public static final class_2378<class_5142<?>> field_41151 = new class_2370<>(null, class_2960.method_60656("worldgen/trunk_placer_type"));
    /** The kinds of foliage placers. */
    public static final class_2378<class_4648<?>> field_41150 = new class_2370<>(null, class_2960.method_60656("worldgen/foliage_placer_type"));
    /** The kinds of tree decorators. */
    public static final class_2378<class_4663<?>> field_41153 = new class_2370<>(null, class_2960.method_60656("worldgen/tree_decorator_type"));

    static {
        class_2378.method_10230(field_41144, class_2960.method_60656("tree"), class_3031.field_24134);
    }

    public static final class_2378<class_7151<?>> field_41147 = new class_2370<>(null, class_2960.method_60656("worldgen/structure_type"));

    /** The kinds of biome sources, by the codec each is read with. */
    public static final class_2378<com.mojang.serialization.MapCodec<? extends class_1966>> field_41156 = new class_2370<>(null, class_2960.method_60656("worldgen/biome_source"));
    /** The kinds of density functions, by the codec each is read with. */
    public static final class_2378<com.mojang.serialization.MapCodec<? extends class_6910>> field_41160 = new class_2370<>(null, class_2960.method_60656("worldgen/density_function_type"));
}
