// Stand-in for Minecraft's class_922 (the living-entity renderer): only the members this mod calls.
package net.minecraft;

public abstract class class_922<T extends class_1309, M> extends class_897<T> {
    protected class_922(class_5617.class_5618 context) {
        super(context);
    }

    /** Whether the entity is drawn shaking (fully frozen): the host freezes no one. */
    public static boolean method_38563(class_1309 entity) {
        return false;
    }

    // Added for the Pokemon batcher (render.pokemon.PlayerBodyBatch).
    /** The renderer's model. */
    protected M field_4737;

    public M method_4038() {
        return field_4737;
    }

    // Added for the disguise renderer.
    /** The overlay for the entity: the white flash and red hurt tint are off in the stand-in. */
    public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
        return class_4608.field_21444;
    }
}
