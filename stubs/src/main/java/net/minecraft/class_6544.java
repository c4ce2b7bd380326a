// Stand-in for Minecraft's class_6544 (the climate parameters biomes are picked by): only the members this mod
// calls.
package net.minecraft;

public final class class_6544 {
    private class_6544() {
    }

    /** Samples the climate at a position: temperature, humidity, continentalness, erosion, depth, weirdness and the spawn target's noise. */
    public static class class_6552 {
        private final class_6910[] noises;

        public class_6552() {
            this(class_6916.method_40480(0), class_6916.method_40480(0), class_6916.method_40480(0), class_6916.method_40480(0),
                    class_6916.method_40480(0), class_6916.method_40480(0), class_6916.method_40480(0));
        }

        public class_6552(class_6910 temperature, class_6910 humidity, class_6910 continentalness, class_6910 erosion,
                          class_6910 depth, class_6910 weirdness, class_6910 spawnTarget) {
            this.noises = new class_6910[] { temperature, humidity, continentalness, erosion, depth, weirdness, spawnTarget };
        }

        public class_6910 comp_364() { return noises[0]; }
        public class_6910 comp_365() { return noises[1]; }
        public class_6910 comp_366() { return noises[2]; }
        public class_6910 comp_367() { return noises[3]; }
        public class_6910 comp_368() { return noises[4]; }
        public class_6910 comp_369() { return noises[5]; }
        public class_6910 comp_370() { return noises[6]; }
    }
}
