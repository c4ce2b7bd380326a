// Stand-in for Minecraft's class_5819 (a random source): only the members this mod calls.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 method_43049(long seed) {
        Random random = new Random(seed);
        return new class_5819() {
            @Override
            public float method_43057() {
                return random.nextFloat();
            }

            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long method_43055() {
                return random.nextLong();
            }

            @Override
            public boolean method_43056() {
                return random.nextBoolean();
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }

            @Override
            public void method_43052(long seed) {
                random.setSeed(seed);
            }
        };
    }

    /** A random source with a fresh seed. */
    static class_5819 method_43047() {
        return method_43049(new Random().nextLong());
    }

    void method_43052(long seed);

    float method_43057();

    int method_43048(int bound);

    long method_43055();

    boolean method_43056();

    double method_43058();

    /** A normally distributed draw (mean 0, deviation 1), from two uniform draws. */
    default double method_43059() {
        double u = 1.0 - method_43058();
        return Math.sqrt(-2.0 * Math.log(u)) * Math.cos(2.0 * Math.PI * method_43058());
    }
}
