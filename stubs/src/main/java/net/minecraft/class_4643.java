// Stand-in for Minecraft's class_4643 (the configuration of a tree: its blocks and placers): only the members
// this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

public class class_4643 implements class_3037 {
    public final class_4651 field_24134;
    public final class_5141 field_24136;
    public final class_4651 field_24137;
    public final class_4647 field_24135;

    public class_4643(class_4651 trunkProvider, class_5141 trunkPlacer, class_4651 foliageProvider, class_4647 foliagePlacer) {
        this.field_24134 = trunkProvider;
        this.field_24136 = trunkPlacer;
        this.field_24137 = foliageProvider;
        this.field_24135 = foliagePlacer;
    }

    /** Block state providers as data: the simple provider, {"type": "minecraft:simple_state_provider", "state": a block state}. */
    private static final Codec<class_4651> PROVIDER = reader(data -> {
        Object type = ((Map<?, ?>) data).get("type");
        if (!"minecraft:simple_state_provider".equals(type)) throw new IllegalArgumentException("Unknown block state provider type " + type);
        return new class_4656(class_2680.field_24734.decode(((Map<?, ?>) data).get("state")));
    });

    /** The tree configuration as data: the providers and placers it keeps, each placer read by the codec of the
     * type its "type" names in the placer type registry. */
    public static final Codec<class_4643> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PROVIDER.fieldOf("trunk_provider").forGetter(config -> config.field_24134),
            class_4643.<class_5141>reader(data -> typed(class_7923.field_41151, data).method_28908().decode(data)).fieldOf("trunk_placer").forGetter(config -> config.field_24136),
            PROVIDER.fieldOf("foliage_provider").forGetter(config -> config.field_24137),
            class_4643.<class_4647>reader(data -> typed(class_7923.field_41150, data).method_28849().decode(data)).fieldOf("foliage_placer").forGetter(config -> config.field_24135)
    ).apply(instance, class_4643::new));

    /** A codec that reads only: the stand-in writes no tree configurations. */
    private static <T> Codec<T> reader(Function<Object, T> read) {
        return Codec.of(value -> {
            throw new UnsupportedOperationException("The stand-in writes no tree configurations");
        }, read);
    }

    /** The type the data's "type" names in the registry. */
    private static <K> K typed(class_2378<K> types, Object data) {
        class_2960 id = class_2960.method_60654((String) ((Map<?, ?>) data).get("type"));
        return types.method_17966(id).orElseThrow(() -> new IllegalArgumentException("Unknown type " + id));
    }

    /** The decorators run over the grown tree. */
    java.util.List<class_4662> decorators = java.util.List.of();

    /** Builds a tree configuration. */
    public static class class_4644 {
        private final class_4651 trunkProvider;
        private final class_5141 trunkPlacer;
        private final class_4651 foliageProvider;
        private final class_4647 foliagePlacer;
        private final class_5204 minimumSize;
        private java.util.List<class_4662> decorators = java.util.List.of();

        public class_4644(class_4651 trunkProvider, class_5141 trunkPlacer, class_4651 foliageProvider, class_4647 foliagePlacer,
                class_5204 minimumSize) {
            this.trunkProvider = trunkProvider;
            this.trunkPlacer = trunkPlacer;
            this.foliageProvider = foliageProvider;
            this.foliagePlacer = foliagePlacer;
            this.minimumSize = minimumSize;
        }

        /** The tree ignores vines (nothing here reads it). */
        public class_4644 method_27374() {
            return this;
        }

        public class_4644 method_27376(java.util.List<class_4662> decorators) {
            this.decorators = decorators;
            return this;
        }

        public class_4643 method_23445() {
            class_4643 config = new class_4643(trunkProvider, trunkPlacer, foliageProvider, foliagePlacer);
            config.decorators = decorators;
            return config;
        }
    }
}
