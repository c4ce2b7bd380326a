// Stand-in for Mojang's RenderSystem (GL state): only the members this mod calls. GL calls do
// nothing here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    /** Clears the given buffers. */
    public static void clear(int mask, boolean checkError) {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}
