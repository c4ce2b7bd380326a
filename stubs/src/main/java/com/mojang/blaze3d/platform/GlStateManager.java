// Stand-in for Mojang's GlStateManager: only the members this mod calls. GL calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _deleteTexture(int texture) {
    }
}
