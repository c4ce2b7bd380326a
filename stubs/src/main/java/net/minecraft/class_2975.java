// Stand-in for Minecraft's class_2975 (a configured world feature): only the members this mod calls.
package net.minecraft;

public class class_2975<FC, F extends class_3031<?>> {

    /** Places the feature at the position in the server world; true when anything was placed. */
    public boolean method_12862(class_3218 level, class_2794 generator, class_5819 random, class_2338 pos) {
        return method_12862((class_5281) level, generator, random, pos);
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

    /** Configured features written as their feature's id and their configuration by the feature's codec, and read back
     * the same way. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final com.mojang.serialization.Codec<class_2975<?, ?>> field_25833 = com.mojang.serialization.Codec.of(configured -> {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("type", class_7923.field_41144.method_10221((class_3031<?>) configured.comp_332()).toString());
        map.put("config", ((com.mojang.serialization.Codec) ((class_3031<?>) configured.comp_332()).codec()).encode(configured.comp_333()));
        return map;
    }, data -> {
        Object type = ((java.util.Map<?, ?>) data).get("type");
        class_3031 feature = class_7923.field_41144.method_17966(class_2960.method_60654((String) type))
                .orElseThrow(() -> new IllegalArgumentException("Unknown feature " + type));
        return new class_2975(feature, feature.codec().decode(((java.util.Map<?, ?>) data).get("config")));
    });
}
