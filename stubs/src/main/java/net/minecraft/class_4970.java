// Stand-in for Minecraft's class_4970 (the base of every block, with its settings): only the
// members this mod calls.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** A codec that builds the block from its settings. */
    protected static <B extends class_2248> com.mojang.serialization.MapCodec<B> method_54094(java.util.function.Function<class_2251, B> factory) {
        return new com.mojang.serialization.MapCodec<>(factory);
    }

    /** The block's codec: none unless the block names one. */
    protected com.mojang.serialization.MapCodec<? extends class_2248> method_53969() {
        return null;
    }

    /** Whether this state gets random ticks: by default when its settings ask for them. */
    public boolean method_9542(class_2680 state) {
        return settings.randomTicks;
    }

    /** The shape entities collide with: full, or empty for a block without collision. */
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return settings.collidable ? class_259.method_1077() : class_259.method_1073();
    }

    /** The block's other collision shape: the same as method_9549 by default. */
    protected class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9549(state, level, pos, context);
    }

    /** An entity is inside the block: nothing by default. */
    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    }

    /** Whether mobs may path through the block. */
    protected boolean method_9516(class_2680 state, class_10 type) {
        return !settings.collidable;
    }

    /** A random tick: nothing by default. */
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** The block's settings: copied from another block or built up call by call. */
    public static class class_2251 {
        boolean randomTicks;
        boolean collidable = true;
        class_3620 mapColor;
        class_2498 sounds;
        float hardness;
        float resistance;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 copy = new class_2251();
            copy.randomTicks = block.settings.randomTicks;
            copy.collidable = block.settings.collidable;
            copy.mapColor = block.settings.mapColor;
            copy.sounds = block.settings.sounds;
            copy.hardness = block.settings.hardness;
            copy.resistance = block.settings.resistance;
            return copy;
        }

        /** A copy of another block's settings, taken as they stand. */
        public static class_2251 method_55226(class_4970 block) {
            return method_9630(block);
        }

        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        /** No collision: entities pass into the block. */
        public class_2251 method_22488() {
            collidable = false;
            return this;
        }

        public class_2251 method_9640() {
            randomTicks = true;
            return this;
        }
    }
}
