// Stand-in for Mojang's RenderSystem: only the members this mod calls. The stand-in game renders
// on the thread that first uses it; GL calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final Thread RENDER_THREAD = Thread.currentThread();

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
    }
}
