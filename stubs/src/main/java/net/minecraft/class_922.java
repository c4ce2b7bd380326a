// Stand-in for Minecraft's class_922 (the living-entity renderer): only the members this mod calls.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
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

    // Added for the cosmetic layers: the features drawn over the model, in order.
    private final java.util.List<class_3887<T, M>> features = new java.util.ArrayList<>();

    public final boolean method_4046(class_3887<T, M> feature) {
        return features.add(feature);
    }

    /** The attached features (the host draws them). */
    public java.util.List<class_3887<T, M>> features() {
        return features;
    }

    // Added for NPCRendererMixin: the renderer built with its model and shadow radius.
    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        field_4737 = model;
        field_4673 = shadowRadius;
    }

    /** The shadow radius for the entity. */
    protected float method_55832(class_1309 entity) {
        return field_4673;
    }
}
