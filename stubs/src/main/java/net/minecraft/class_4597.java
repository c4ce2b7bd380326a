// Stand-in for Minecraft's class_4597 (vertex consumers by render layer): only the members this mod
// calls.
package net.minecraft;

@FunctionalInterface
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);


    /** The immediate provider that the draw context owns. */
    class class_4598 implements class_4597 {
        private final class_4588 consumer = new class_4588() {
        };
        private final class_9799 field_52156 = new class_9799(256);
        private final java.util.SequencedMap<class_1921, class_9799> field_20953 = new java.util.LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return consumer;
        }

        /** Draws what was buffered (nothing to do here). */
        public void method_22993() {
        }
    }

    /** An immediate provider over this allocation. */
    static class_4598 method_22991(class_9799 allocator) {
        return new class_4598();
    }
}
