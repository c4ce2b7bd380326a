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
        boundFramebuffer = framebuffer;
    }

    public static void _glBindVertexArray(int array) {
    }

    public static void _glUseProgram(int program) {
    }

    /** A blend source factor. */
    public enum class_4535 {
        SRC_ALPHA,
        ONE
    }

    /** A blend destination factor. */
    public enum class_4534 {
        ONE_MINUS_SRC_ALPHA
    }

    // Added for the Pokemon batcher (render.pokemon): GL objects get ids handed out in order; binds
    // the mod reads back are kept; the GL calls themselves do nothing.
    private static int nextGlName = 1;
    private static int activeTexture = 0x84C0; // GL_TEXTURE0
    private static int boundFramebuffer;

    public static int _glGenBuffers() {
        return nextGlName++;
    }

    public static int _glGenVertexArrays() {
        return nextGlName++;
    }

    public static int _genTexture() {
        return nextGlName++;
    }

    public static void _glDeleteBuffers(int buffer) {
    }

    public static void _glDeleteVertexArrays(int array) {
    }

    public static void _activeTexture(int texture) {
        activeTexture = texture;
    }

    public static int _getActiveTexture() {
        return activeTexture;
    }

    public static void _enableVertexAttribArray(int index) {
    }

    public static void _vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, long pointer) {
    }

    public static void _vertexAttribIPointer(int index, int size, int type, int stride, long pointer) {
    }

    public static void _drawElements(int mode, int count, int type, long indices) {
    }

    public static void _viewport(int x, int y, int width, int height) {
    }

    /** The framebuffer last bound through _glBindFramebuffer. */
    public static int getBoundFramebuffer() {
        return boundFramebuffer;
    }

    public static void _bindTexture(int texture) {
    }

    // Added for the blood moon sky pass (GL does nothing here).
    public static void _glBlitFrameBuffer(int sourceX0, int sourceY0, int sourceX1, int sourceY1, int destinationX0,
            int destinationY0, int destinationX1, int destinationY1, int mask, int filter) {
    }

    // Added for the map portrait cache.
    public static void _texParameter(int target, int parameter, int value) {
    }
}
