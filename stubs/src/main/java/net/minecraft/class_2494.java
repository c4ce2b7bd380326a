// Stand-in for Minecraft's class_2494 (an NBT float): only the members this mod calls.
package net.minecraft;

public final class class_2494 implements class_2520 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2494 other && Float.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    // Added for the item renderer mixin.
    @Override
    public byte method_10711() {
        return 5;
    }
}
