// Stand-in for Mojang's RenderSystem: only the members this mod calls. The stand-in game renders
// on the thread that first uses it; GL calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final Thread RENDER_THREAD = Thread.currentThread();
    // Read by Vivecraft's RenderSystemAccessor stand-in.
    public static final org.joml.Vector3f[] shaderLightDirections = {new org.joml.Vector3f(), new org.joml.Vector3f()};

    private RenderSystem() {
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == RENDER_THREAD;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }


    /** Clears the given buffers. */
    public static void clear(int mask, boolean checkError) {
    }


    /** Tints later draws: GL state, does nothing here. */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** Sets the shader: GL state, does nothing here. */
    public static void setShader(java.util.function.Supplier<net.minecraft.class_5944> shader) {
        RenderSystem.shader = shader.get();
    }

    /** Binds a texture to a sampler: GL state, does nothing here. */
    public static void setShaderTexture(int sampler, net.minecraft.class_2960 texture) {
    }

    /** Sets the blend factors: GL state, does nothing here. */
    public static void blendFunc(com.mojang.blaze3d.platform.GlStateManager.class_4535 source,
                                 com.mojang.blaze3d.platform.GlStateManager.class_4534 destination) {
    }

    /** Clips drawing to a framebuffer rectangle: GL state, does nothing here. */
    public static void enableScissor(int x, int y, int width, int height) {
    }

    /** Stops clipping: GL state, does nothing here. */
    public static void disableScissor() {
    }

    // GL state the mod reads back: kept as set; the GL calls themselves do nothing.
    private static final float[] shaderColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private static final int[] shaderTextures = new int[12];
    private static float shaderFogStart = 0.0f;
    private static net.minecraft.class_5944 shader;
    private static org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
    private static net.minecraft.class_8251 vertexSorting = net.minecraft.class_8251.field_43361;
    private static final org.joml.Matrix4fStack modelViewStack = new org.joml.Matrix4fStack(16);

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static net.minecraft.class_5944 getShader() {
        return shader;
    }

    public static void setShaderTexture(int sampler, int texture) {
        shaderTextures[sampler] = texture;
    }

    public static int getShaderTexture(int sampler) {
        return sampler >= 0 && sampler < shaderTextures.length ? shaderTextures[sampler] : 0;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderLights(org.joml.Vector3f first, org.joml.Vector3f second) {
        shaderLightDirections[0] = first;
        shaderLightDirections[1] = second;
    }

    /** Hands the light directions to the shader: GL state, does nothing here. */
    public static void setupShaderLights(net.minecraft.class_5944 shader) {
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static net.minecraft.class_8251 getVertexSorting() {
        return vertexSorting;
    }

    public static void setProjectionMatrix(org.joml.Matrix4f matrix, net.minecraft.class_8251 sorting) {
        projectionMatrix = new org.joml.Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static org.joml.Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** Uploads the model-view matrix: GL state, does nothing here. */
    public static void applyModelViewMatrix() {
    }

    public static void activeTexture(int texture) {
    }

    public static void bindTexture(int texture) {
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void depthFunc(int function) {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    private static float shaderFogEnd = 1.0f;

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static void clearDepth(double depth) {
    }

    // Added for the Pokemon batcher (render.pokemon).
    private static final org.joml.Matrix4f modelViewMatrix = new org.joml.Matrix4f();

    public static org.joml.Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static void blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.class_4535 sourceRgb,
                                         com.mojang.blaze3d.platform.GlStateManager.class_4534 destinationRgb,
                                         com.mojang.blaze3d.platform.GlStateManager.class_4535 sourceAlpha,
                                         com.mojang.blaze3d.platform.GlStateManager.class_4534 destinationAlpha) {
    }

    /** Runs the call on the render thread: the stand-in game renders on the calling thread, so at once. */
    public static void recordRenderCall(Runnable call) {
        call.run();
    }
}
