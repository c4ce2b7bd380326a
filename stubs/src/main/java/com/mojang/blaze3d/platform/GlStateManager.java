// Stand-in for Mojang's GlStateManager: only the members this mod calls. GL calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _deleteTexture(int texture) {
    }

    public static void _blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
    }

    public static void _enableScissorTest() {
    }

    public static void _disableScissorTest() {
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBindVertexArray(int array) {
    }

    public static void _glUseProgram(int program) {
    }

    /** A blend source factor. */
    public enum class_4535 {
        SRC_ALPHA
    }

    /** A blend destination factor. */
    public enum class_4534 {
        ONE_MINUS_SRC_ALPHA
    }

    // Added for the blood moon sky pass (GL does nothing here).
    public static void _glBlitFrameBuffer(int sourceX0, int sourceY0, int sourceX1, int sourceY1, int destinationX0,
            int destinationY0, int destinationX1, int destinationY1, int mask, int filter) {
    }
}
