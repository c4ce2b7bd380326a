// Stand-in for Minecraft's class_1966 (where the biomes of a world come from): only the members this mod calls.
package net.minecraft;

public abstract class class_1966 implements class_6780 {
    /** The biome at quarter-block coordinates. */
    public abstract class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler);

    /** The codec of this source's type. */
    protected abstract com.mojang.serialization.MapCodec<? extends class_1966> method_28442();

    /** Every biome the source can give. */
    protected abstract java.util.stream.Stream<class_6880<class_1959>> method_49494();

    /** Every biome the source can give, each once. */
    public java.util.Set<class_6880<class_1959>> method_28443() {
        return method_49494().collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /** Biome sources: a map read by the codec its "type" names in the biome source registry. */
    @SuppressWarnings("unchecked")
    public static final com.mojang.serialization.Codec<class_1966> field_24713 = com.mojang.serialization.Codec.of(value -> value,
            data -> ((com.mojang.serialization.MapCodec<? extends class_1966>) class_7923.field_41156
                    .method_10223(class_2960.method_60654((String) ((java.util.Map<?, ?>) data).get("type")))).decode(data));
}
