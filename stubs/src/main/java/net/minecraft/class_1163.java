// Stand-in for Minecraft's class_1163 (biome colours at a position): only the members this mod calls.
package net.minecraft;

public final class class_1163 {
    /** The foliage resolver: the stand-in's biomes all have the default foliage colour. */
    public static final class_6539 field_5664 = (biome, x, z) -> class_1933.method_49724();

    private class_1163() {
    }

    /** The foliage colour around the position. */
    public static int method_4962(class_1920 world, class_2338 pos) {
        return world.method_23752(pos, field_5664);
    }
}
