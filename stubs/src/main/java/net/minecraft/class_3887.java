// Stand-in for Minecraft's class_3887 (a feature renderer: a layer drawn over an entity's model): only
// the members this mod calls.
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_3883<T, M> context;

    protected class_3887(class_3883<T, M> context) {
        this.context = context;
    }

    /** The model of the renderer this feature is attached to. */
    public M method_17165() {
        return context.method_4038();
    }

    /** Draws the feature for the entity. */
    public abstract void method_4199(class_4587 matrices, class_4597 buffers, int light, T entity, float limbAngle,
                                     float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
