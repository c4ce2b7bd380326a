// Stand-in for Minecraft's class_3031 (a world feature: code that places blocks into a world region during
// generation): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public abstract class class_3031<FC extends class_3037> {
    private final Codec<FC> codec;

    public class_3031(Codec<FC> codec) {
        this.codec = codec;
    }

    /** Places the feature; true when it placed. */
    public abstract boolean method_13151(class_5821<FC> context);

    /** The codec of the feature's configuration. */
    public Codec<FC> codec() {
        return codec;
    }

    /** The feature that places its provider's state at the position where that state can stand. */
    public static final class_3031<class_3175> field_13518 = new class_3031<>(null) {
        @Override
        public boolean method_13151(class_5821<class_3175> context) {
            class_2680 state = context.method_33656().comp_156().method_23455(context.method_33654(), context.method_33655());
            if (!state.method_26184(context.method_33652(), context.method_33655())) return false;
            return context.method_33652().method_8652(context.method_33655(), state, 2);
        }
    };

    /** The tree feature: the config's trunk placer sets its trunk up from the position, its foliage placer the
     * leaves at each attachment, then its decorators run; true when a trunk block was placed. */
    public static final class_3031<class_4643> field_24134 = new class_3031<>(class_4643.CODEC) {
        @Override
        public boolean method_13151(class_5821<class_4643> context) {
            class_5281 level = context.method_33652();
            class_5819 random = context.method_33654();
            class_4643 config = context.method_33656();
            java.util.Set<class_2338> logs = new java.util.HashSet<>();
            java.util.Set<class_2338> leaves = new java.util.HashSet<>();
            class_3746 reader = new class_3746() {
                @Override
                public boolean method_16358(class_2338 pos, java.util.function.Predicate<class_2680> predicate) {
                    return predicate.test(level.method_8320(pos));
                }

                @Override
                public boolean method_35237(class_2338 pos, java.util.function.Predicate<class_3610> predicate) {
                    return predicate.test(level.method_8316(pos));
                }

                @Override
                @SuppressWarnings("unchecked")
                public <T extends class_2586> java.util.Optional<T> method_35230(class_2338 pos, class_2591<T> type) {
                    return java.util.Optional.empty();
                }

                @Override
                public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
                    return pos;
                }
            };
            int height = config.field_24136.method_26993(random);
            int foliageHeight = config.field_24135.method_26989(random, height, config);
            int radius = config.field_24135.method_23452(random, height - foliageHeight);
            java.util.List<class_4647.class_5208> attachments = config.field_24136.method_26991(reader, (pos, state) -> {
                if (level.method_8652(pos, state, 19)) logs.add(pos.method_10062());
            }, random, height, context.method_33655(), config);
            class_4647.class_8179 foliage = new class_4647.class_8179() {
                @Override
                public void method_49240(class_2338 pos, class_2680 state) {
                    if (level.method_8652(pos, state, 19)) leaves.add(pos.method_10062());
                }

                @Override
                public boolean method_49239(class_2338 pos) {
                    return leaves.contains(pos);
                }
            };
            for (class_4647.class_5208 attachment : attachments) {
                config.field_24135.method_27385(reader, foliage, random, config, height, attachment, foliageHeight, radius);
            }
            for (class_4662 decorator : config.decorators) {
                decorator.method_23469(new class_4662.class_7402(reader, (pos, state) -> level.method_8652(pos, state, 19), random, logs, leaves,
                        java.util.Set.of()));
            }
            return !logs.isEmpty();
        }
    };

    /** The patch feature: places the configured placed feature at as many positions as the config's tries, each
     * spread about the position by the config's horizontal and vertical spreads; true when any placed. */
    public static final class_3031<class_4638> field_21220 = new class_3031<>(null) {
        @Override
        public boolean method_13151(class_5821<class_4638> context) {
            class_4638 config = context.method_33656();
            class_5819 random = context.method_33654();
            class_2975<?, ?> feature = config.comp_155().comp_349().comp_334().comp_349();
            boolean placed = false;
            for (int attempt = 0; attempt < config.comp_152(); attempt++) {
                class_2338 pos = context.method_33655().method_10069(random.method_43048(config.comp_153() + 1) - random.method_43048(config.comp_153() + 1),
                        random.method_43048(config.comp_154() + 1) - random.method_43048(config.comp_154() + 1),
                        random.method_43048(config.comp_153() + 1) - random.method_43048(config.comp_153() + 1));
                placed |= feature.method_12862(context.method_33652(), context.method_33653(), random, pos);
            }
            return placed;
        }
    };
}
