// Stand-in for Minecraft's class_972 (the player cape feature renderer): only the members this mod
// calls or injects into. It draws nothing.
package net.minecraft;

public class class_972 extends class_3887<class_742, class_591<class_742>> {
    public class_972(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 buffers, int light, class_742 entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_4177(matrices, buffers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    /** Draws the player's cape: nothing here. */
    public void method_4177(class_4587 matrices, class_4597 buffers, int light, class_742 entity, float limbAngle,
                            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
    }
}
