// Stand-in for Minecraft's class_2975 (a configured world feature): only the members this mod calls.
package net.minecraft;

public class class_2975<FC, F extends class_3031<?>> {

    /** Places the feature at the position; true when anything was placed. The stand-in registry holds no features to place. */
    public boolean method_12862(class_3218 level, class_2794 generator, class_5819 random, class_2338 pos) {
        return false;
    }

    private F feature;
    private FC config;

    public class_2975() {
    }

    /** The feature with its configuration. */
    public class_2975(F feature, FC config) {
        this.feature = feature;
        this.config = config;
    }

    public F comp_332() {
        return feature;
    }

    public FC comp_333() {
        return config;
    }

    /** Places the feature with its configuration into the region at the position; true when anything was placed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean method_12862(class_5281 level, class_2794 generator, class_5819 random, class_2338 pos) {
        return ((class_3031) feature).method_13151(new class_5821(level, generator, random, pos, (class_3037) config));
    }

    /** Configured features written as their feature's id and their configuration by the feature's codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final com.mojang.serialization.Codec<class_2975<?, ?>> field_25833 = com.mojang.serialization.Codec.of(configured -> {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("type", class_7923.field_41144.method_10221((class_3031<?>) configured.comp_332()).toString());
        map.put("config", ((com.mojang.serialization.Codec) ((class_3031<?>) configured.comp_332()).codec()).encode(configured.comp_333()));
        return map;
    }, data -> {
        throw new UnsupportedOperationException("Configured features are read from data packs the stand-in does not load");
    });
}
