// Stand-in for Minecraft's class_4538 (a world that can be read): only the members this mod calls.
package net.minecraft;

public interface class_4538 extends class_1922 {

    /** Whether the position's chunk is loaded: every chunk of the stand-in world is. */
    default boolean method_22340(class_2338 pos) {
        return true;
    }

    /** The first height above the world. */
    default int method_31600() {
        return 320;
    }

    /** The lowest height in the world. */
    default int method_31607() {
        return -64;
    }

    /** Whether the position is above or below the world. */
    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    /** The height above the top block of the column that the heightmap counts. */
    default int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            if (type.method_16402().test(method_8320(new class_2338(x, y, z)))) return y + 1;
        }
        return method_31607();
    }

    /** The light level of the kind at the position: the stand-in world has no light engine and is fully lit. */
    default int method_8314(class_1944 type, class_2338 pos) {
        return method_8315();
    }

    /** The light level at the position, less the sky's darkness. */
    default int method_22346(class_2338 pos, int ambientDarkness) {
        return Math.max(0, method_8314(class_1944.field_9284, pos) - ambientDarkness);
    }

    /** The world's dimension type. */
    default class_2874 method_8597() {
        return class_2874.OVERWORLD;
    }

    /** Whether the position holds air. */
    default boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    /** The biome at the position: a view without biomes has none to tell. */
    default class_6880<class_1959> method_23753(class_2338 pos) {
        throw new UnsupportedOperationException("This view holds no biomes");
    }

    // Added for the cave entity shadow: the light level at the position with no sky darkness.
    default int method_22339(class_2338 pos) {
        return method_22346(pos, 0);
    }

    /** The chunk at chunk coordinates x, z at the step or later: a plain world holds no chunk objects. */
    default class_2791 method_8402(int x, int z, class_2806 status, boolean require) {
        return null;
    }
}
