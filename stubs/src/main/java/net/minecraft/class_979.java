// Stand-in for Minecraft's class_979 (the elytra feature renderer): only the members this mod calls,
// shadows or injects into. It draws nothing.
package net.minecraft;

public class class_979<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    /** The elytra model. */
    private final class_563<T> field_4852 = new class_563<>();

    public class_979(class_3883<T, M> context, class_5599 modelLoader) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 buffers, int light, T entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17161(matrices, buffers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** Draws the worn elytra: nothing here. */
    public void method_17161(class_4587 matrices, class_4597 buffers, int light, T entity, float limbAngle,
                             float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
