// Stand-in for Minecraft's class_757 (the game renderer): only the members this mod calls.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    /** The camera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** The position-and-texture shader: there are no shaders here. */
    public static class_5944 method_34542() {
        return null;
    }

    private final class_765 lightmap = new class_765();
    private final class_4608 overlayTexture = new class_4608();
    public final class_759 field_4012 = new class_759();

    public class_765 method_22974() {
        return lightmap;
    }

    public class_4608 method_22975() {
        return overlayTexture;
    }

    /** The position-colour shader: there are no shaders here. */
    public static class_5944 method_34540() {
        return null;
    }

    /** The entity-translucent shader: there are no shaders here. */
    public static class_5944 method_34508() {
        return null;
    }

    // Added for the Pokemon batcher (render.pokemon.DeltaGpuCaps).
    /** The entity cutout shader: there are no shaders here. */
    public static class_5944 method_34503() {
        return null;
    }

    // Added for the cave lightmap.
    private float skyDarkness;

    /** The sky darkening at the partial tick (boss fog): the stored value. */
    public float method_3195(float partialTick) {
        return skyDarkness;
    }

    public void setSkyDarkness(float skyDarkness) {
        this.skyDarkness = skyDarkness;
    }

    /** The night vision strength: full while the entity has the effect. */
    public static float method_3174(class_1309 entity, float partialTick) {
        return entity.method_6059(class_1294.field_5925) ? 1.0F : 0.0F;
    }

    // Added for the radar portraits.
    /** The position-texture-colour shader: there are no shaders here. */
    public static class_5944 method_34543() {
        return null;
    }

    // Added for the Ultra portal preview (PortalGameRendererAccessor names these fields): the camera,
    // whether the hand is drawn, the lightmap, the view distance and the projection matrix set.
    private class_4184 field_18765 = camera;
    private boolean field_3992 = true;
    private class_765 field_4028 = lightmap;
    private float field_4025;
    private final org.joml.Matrix4f projection = new org.joml.Matrix4f();

    /** Sets the projection matrix (kept; nothing is drawn). */
    public void method_22709(org.joml.Matrix4f matrix) {
        projection.set(matrix);
    }
}
