// Stand-in for Minecraft's class_1920 (a view of the world blocks are drawn from, with its heights,
// as chunk renderers read): only the members this mod calls.
package net.minecraft;

public interface class_1920 extends class_1922 {
    /** The colour the resolver gives for the biomes around the position. */
    int method_23752(class_2338 pos, class_6539 resolver);

    int method_31607();

    /** The first height above the view: its bottom plus its height (an implementer gives one of the two). */
    default int method_31600() {
        return method_31607() + method_31605();
    }

    // Added for the Ultra portal terrain: the height, the light engine, light levels and face shading.
    /** The height in blocks: from the bottom to the first height above. */
    default int method_31605() {
        return method_31600() - method_31607();
    }

    /** The light engine, or null when the view has none. */
    default class_3568 method_22336() {
        return null;
    }

    /** The light level of the kind at the position: fully lit without a light engine. */
    default int method_8314(class_1944 type, class_2338 pos) {
        class_3568 light = method_22336();
        return light == null ? 15 : light.level(type, pos);
    }

    /** The brighter of block light and sky light less the darkening. */
    default int method_22335(class_2338 pos, int ambientDarkness) {
        return Math.max(method_8314(class_1944.field_9282, pos), method_8314(class_1944.field_9284, pos) - ambientDarkness);
    }

    /** The shade a face gets: none here. */
    default float method_24852(class_2350 direction, boolean shaded) {
        return 1.0F;
    }
}
