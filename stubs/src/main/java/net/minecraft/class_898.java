// Stand-in for Minecraft's class_898 (the entity render dispatcher): only the members this mod calls.
package net.minecraft;

public class class_898 {
    private boolean renderShadows = true;

    /** Turns entity shadows on or off. */
    public void method_3948(boolean renderShadows) {
        this.renderShadows = renderShadows;
    }

    /** Whether entity shadows are drawn (the host reads it). */
    public boolean rendersShadows() {
        return renderShadows;
    }

    private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();

    /** The camera rotation entities are drawn facing. */
    public org.joml.Quaternionf method_24197() {
        return rotation;
    }

    public void method_24196(org.joml.Quaternionf rotation) {
        this.rotation.set(rotation);
    }

    /** The camera entities are drawn for (set when a frame is drawn; the host sets it). */
    public class_4184 field_4686;

    // Added for NoopRendererMixin.
    private boolean renderHitboxes;

    /** Whether hitboxes are drawn. */
    public boolean method_3958() {
        return renderHitboxes;
    }

    public void method_3955(boolean renderHitboxes) {
        this.renderHitboxes = renderHitboxes;
    }

    // Added for the VR shoulder Pokemon: the renderer for an entity (players get the player renderer).
    private final class_1007 playerRenderer = new class_1007(new class_5617.class_5618(), false);

    public class_897<?> method_3953(class_1297 entity) {
        return entity instanceof class_742 ? playerRenderer : null;
    }

    // Added for EntityRenderDispatcherMixin: the player renderers by skin model, a reload, and the
    // draw of one entity (nothing is drawn here).
    private final java.util.Map<class_8685.class_7920, class_897<? extends class_1657>> field_4687 = new java.util.EnumMap<>(java.util.Map.of(
            class_8685.class_7920.field_41123, playerRenderer,
            class_8685.class_7920.field_41122, new class_1007(new class_5617.class_5618(), true)));

    public void method_14491(class_3300 manager) {
    }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
    }
}
