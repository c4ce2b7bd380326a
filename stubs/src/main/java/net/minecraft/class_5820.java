// Stand-in for Minecraft's class_5820 (a random source from a seed): only the members this mod calls.
package net.minecraft;

public class class_5820 implements class_5819 {
    private final class_5819 random;

    public class_5820(long seed) {
        this.random = class_5819.method_43049(seed);
    }

    @Override
    public void method_43052(long seed) {
        random.method_43052(seed);
    }

    @Override
    public float method_43057() {
        return random.method_43057();
    }

    @Override
    public int method_43048(int bound) {
        return random.method_43048(bound);
    }

    @Override
    public long method_43055() {
        return random.method_43055();
    }

    @Override
    public boolean method_43056() {
        return random.method_43056();
    }

    @Override
    public double method_43058() {
        return random.method_43058();
    }
}
