// Stand-in for Vivecraft's RenderHelper: only the members this mod calls. GL drawing does nothing.
package org.vivecraft.client_vr.render.helpers;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.joml.Matrix4f;

public final class RenderHelper {
    private RenderHelper() {}

    /** Draws a sized, lit quad (the menu monitor). */
    public static void drawSizedQuadWithLightmap(float displayWidth, float displayHeight, float size, int light,
                                                 float[] color, Matrix4f modelView, Supplier<class_5944> shader,
                                                 boolean flipY) {
    }
}
