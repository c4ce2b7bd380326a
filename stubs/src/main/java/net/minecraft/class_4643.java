// Stand-in for Minecraft's class_4643 (the configuration of a tree: its blocks and placers): only the members
// this mod calls.
package net.minecraft;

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
