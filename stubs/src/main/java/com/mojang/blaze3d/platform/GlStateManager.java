// Stand-in for Mojang's GlStateManager: only the members this mod calls. GL calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _deleteTexture(int texture) {
    }

    /** A blend source factor. */
    public enum class_4535 {
        SRC_ALPHA
    }

    /** A blend destination factor. */
    public enum class_4534 {
        ONE_MINUS_SRC_ALPHA
    }
}
