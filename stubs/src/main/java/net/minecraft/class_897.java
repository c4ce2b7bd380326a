// Stand-in for Minecraft's class_897 (an entity renderer): only the members this mod calls.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** Draws what every entity shows, such as its name tag: nothing here. */
    public void method_3936(T entity, float yaw, float partialTicks, class_4587 poses, class_4597 buffers, int light) {
    }

    /** The entity's texture: none by default. */
    public class_2960 method_3931(T entity) {
        return null;
    }

    // Added for NoopRendererMixin.
    /** Whether the entity is drawn this frame: the host's frustum holds everything. */
    public boolean method_3933(T entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ) {
        return true;
    }

    // Added for NPCRendererMixin.
    /** The radius of the shadow under the entity. */
    protected float field_4673;
}
