// Stand-in for Minecraft's class_5614 (makes a block entity renderer from a context): only the members this mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** What a block entity renderer is made with. */
    class class_5615 {
        private final class_776 blockRenderDispatcher = new class_776();

        public class_776 method_32141() {
            return blockRenderDispatcher;
        }
    }
}
