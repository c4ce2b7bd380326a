// Stand-in for Minecraft's class_2591 (a block entity type): only the members this mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_2591<T extends class_2586> implements net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityType {
    private final class_2592.Factory<? extends T> factory;
    private final Set<class_2248> blocks;

    /**
     * Built with no factory, so method_11032 on them throws NullPointerException, while the game's
     * types create block entities.
     */
    public static final class_2591<class_2586> field_11911 = new class_2591<>(null, new HashSet<>());
    public static final class_2591<class_2586> field_40330 = new class_2591<>(null, new HashSet<>());

    private class_2591(class_2592.Factory<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    /** Whether the block's states may hold this type. */
    public boolean method_20526(class_2680 state) {
        return blocks.contains(state.method_26204());
    }

    @Override
    public void addSupportedBlock(class_2248 block) {
        blocks.add(block);
    }

    /** Builds a type from a factory and the blocks it serves. */
    public static final class class_2592<T extends class_2586> {
        private final Factory<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(Factory<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends class_2586> class_2592<T> method_20528(Factory<? extends T> factory, class_2248... blocks) {
            // Set.of throws on a block listed twice, where the game's builder drops duplicates.
            return new class_2592<>(factory, new HashSet<>(Set.of(blocks)));
        }

        public class_2591<T> method_11034(Object dataFixerType) {
            return new class_2591<>(factory, blocks);
        }

        @FunctionalInterface
        public interface Factory<T extends class_2586> {
            T create(class_2338 pos, class_2680 state);
        }
    }
}
