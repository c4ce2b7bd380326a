// Stand-in for Minecraft's class_4970 (the base of every block, with its settings): only the
// members this mod calls.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** Whether this state gets random ticks: by default when its settings ask for them. */
    public boolean method_9542(class_2680 state) {
        return settings.randomTicks;
    }

    /** A random tick: nothing by default. */
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** The block's settings: copied from another block or built up call by call. */
    public static class class_2251 {
        boolean randomTicks;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 copy = new class_2251();
            copy.randomTicks = block.settings.randomTicks;
            return copy;
        }

        /** A copy of another block's settings, taken as they stand. */
        public static class_2251 method_55226(class_4970 block) {
            return method_9630(block);
        }

        public class_2251 method_9640() {
            randomTicks = true;
            return this;
        }
    }
}
