// Stand-in for Minecraft's class_6019 (an int provider of a uniform range): only the members this mod calls.
package net.minecraft;

public record class_6019(int min, int max) implements class_6017 {
    public static class_6019 method_35017(int min, int max) {
        return new class_6019(min, max);
    }

    @Override
    public int method_35008(class_5819 random) {
        return min + random.method_43048(max - min + 1);
    }

    @Override
    public int method_35009() {
        return min;
    }

    @Override
    public int method_35011() {
        return max;
    }
}
