// Stand-in for Minecraft's class_563 (the elytra model): only the members this mod calls. Drawing does
// nothing here.
package net.minecraft;

public class class_563<T extends class_1309> extends class_583<T> {
    /** Poses the wings for the entity: no parts to pose here. */
    public void method_17079(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw,
                             float headPitch) {
    }

    /** Draws the model into the buffer: does nothing here. */
    public void method_60879(class_4587 matrices, class_4588 buffer, int light, int overlay) {
    }
}
