// Stand-in for Minecraft's class_761 (the world renderer): only the members this mod calls. Boxes
// are recorded into a recording consumer; nothing is rasterised.
package net.minecraft;

public class class_761 {
    /** Outlines a box. */
    public static void method_22982(class_4587 matrices, class_4588 buffer, class_238 box, float r, float g, float b, float a) {
        method_22980(matrices, buffer, box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324, r, g, b, a);
    }

    /** Outlines a box. */
    public static void method_22980(class_4587 matrices, class_4588 buffer, double x1, double y1, double z1,
                                    double x2, double y2, double z2, float r, float g, float b, float a) {
        if (buffer instanceof class_4588.Boxes boxes) boxes.boxes.add(new double[]{x1, y1, z1, x2, y2, z2});
    }

    /** Fills a box. */
    public static void method_3258(class_4587 matrices, class_4588 buffer, double x1, double y1, double z1,
                                   double x2, double y2, double z2, float r, float g, float b, float a) {
        if (buffer instanceof class_4588.Boxes boxes) boxes.boxes.add(new double[]{x1, y1, z1, x2, y2, z2});
    }

    private final java.util.Map<Integer, class_2338> breakingInfos = new java.util.HashMap<>();

    /** Shows a block's breaking progress (0..9) under an id; a progress outside 0..9 removes it. */
    public void method_8569(int entityId, class_2338 pos, int stage) {
        if (stage >= 0 && stage < 10) breakingInfos.put(entityId, pos);
        else breakingInfos.remove(entityId);
    }

    /** The blocks shown breaking, by id (the host reads them). */
    public java.util.Map<Integer, class_2338> breakingInfos() {
        return breakingInfos;
    }

    /** The packed light at a position: the stand-in world is lit fully. */
    public static int method_23794(class_1920 world, class_2338 pos) {
        return class_765.method_23687(15, 15);
    }

    // Added for the daycare pasture's render data: sections marked to be rebuilt are kept.
    private final java.util.List<int[]> dirtySections = new java.util.ArrayList<>();

    /** Marks the chunk section at section coordinates x, y, z to be rebuilt. */
    public void method_8571(int x, int y, int z) {
        dirtySections.add(new int[] {x, y, z});
    }

    /** The sections marked to be rebuilt, in order (the host's part). */
    public java.util.List<int[]> dirtySections() {
        return dirtySections;
    }

    // Added for the Pokemon shadow-pack batch (LevelRendererBuffersAccessor reads it).
    private final class_4599 field_20951 = new class_4599();
    // Added for LevelRendererMixin: the world drawn, the sky and the clouds.
    private class_638 field_4085;

    /** Draws the sky: nothing is drawn here; the runnable (fog setup) runs. */
    public void method_3257(org.joml.Matrix4f modelViewMatrix, org.joml.Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
        fogCallback.run();
    }

    /** Draws the clouds: nothing is drawn here. */
    public void method_3259(class_4587 matrices, org.joml.Matrix4f modelViewMatrix, org.joml.Matrix4f projectionMatrix, float tickDelta, double cameraX, double cameraY, double cameraZ) {
    }

    // Added for the Ultra portal preview: a world renderer of its own, its world, resource reload,
    // frustum setup and world drawing (nothing is drawn), and closing (nothing to release).
    private class_638 world;

    public class_761() {
    }

    public class_761(class_310 client, class_898 entityRenderDispatcher, class_824 blockEntityRenderDispatcher, class_4599 buffers) {
    }

    /** Reloads the renderer's resources: nothing to reload here. */
    public void method_14491(class_3300 resourceManager) {
    }

    /** Sets the world drawn (null to let it go). */
    public void method_3244(class_638 world) {
        this.world = world;
    }

    /** Sets up the view frustum from the camera position and matrices: nothing is culled here. */
    public void method_32133(class_243 position, org.joml.Matrix4f view, org.joml.Matrix4f projection) {
    }

    /** Draws the world: draws nothing. */
    public void method_22710(class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer,
                             class_765 lightmap, org.joml.Matrix4f view, org.joml.Matrix4f projection) {
    }

    /** Closes the renderer: nothing to release here. */
    public void close() {
    }
}
