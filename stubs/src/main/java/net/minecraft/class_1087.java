// Stand-in for Minecraft's class_1087 (a baked model): only the members this mod calls.
package net.minecraft;

public interface class_1087 {
    /** Whether the model is lit from the side (like a block) rather than flat. */
    boolean method_24304();

    /** Whether the model is drawn by code rather than from quads. */
    default boolean method_4713() {
        return false;
    }

    /** The model's quads on a face (null: the unculled ones). */
    default java.util.List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return java.util.List.of();
    }

    /** The model's display transforms: none by default. */
    default class_809 method_4709() {
        return class_809.field_4301;
    }
}
