/*
 * Saves the shader, shader color, blend flag and the four separate blend factors, then draws an
 * opaque dark-gray quad centered on the matrix origin in its z = 0 plane. The caller's contents
 * then run with the earlier shader set again. The finally block puts back everything saved, even
 * if contents throws, so this can sit inside other rendering without leaving changed state.
 */
package com.dorsalio.deltaclient.vr

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_757
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL14

/** Draws a dark backing quad behind the panel contents, restoring render state afterwards. */
object VrPcPanelBackground {
    fun draw(
        matrix: Matrix4f,
        width: Float,
        height: Float,
        contents: () -> Unit,
    ) {
        val previousShader = RenderSystem.getShader()
        // Copied so the saved values stay apart from the array the getter returns.
        val previousShaderColor = RenderSystem.getShaderColor().clone()
        val blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND)
        val sourceColor = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB)
        val destinationColor = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB)
        val sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA)
        val destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
        try {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            RenderSystem.enableBlend()
            // Color blends by source alpha, so with alpha 255 the quad fully replaces what is
            // behind it; alpha keeps the destination and adds where the destination is
            // transparent.
            RenderSystem.blendFuncSeparate(
                GL11.GL_SRC_ALPHA,
                GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ONE_MINUS_DST_ALPHA,
                GL11.GL_ONE,
            )
            RenderSystem.setShader(class_757::method_34540)
            val buffer: class_287 = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1576,
            )
            fun vertex(x: Float, y: Float) {
                buffer.method_22918(matrix, x, y, 0f)
                    .method_1336(32, 32, 32, 255)
            }
            // Corners go in order around the rectangle, so width 2 and height 1 cover x from -1 to
            // 1 and y from -0.5 to 0.5.
            vertex(-width * 0.5f, -height * 0.5f)
            vertex(width * 0.5f, -height * 0.5f)
            vertex(width * 0.5f, height * 0.5f)
            vertex(-width * 0.5f, height * 0.5f)
            class_286.method_43433(buffer.method_60800())
            // Set back before contents so the contents draw with the caller's shader, not the one
            // chosen for the quad.
            RenderSystem.setShader { previousShader }
            contents()
        } finally {
            // Repeated here because the contents may change the shader, and an exception before
            // the earlier reset would skip it.
            RenderSystem.setShader { previousShader }
            RenderSystem.setShaderColor(
                previousShaderColor[0],
                previousShaderColor[1],
                previousShaderColor[2],
                previousShaderColor[3],
            )
            RenderSystem.blendFuncSeparate(
                sourceColor,
                destinationColor,
                sourceAlpha,
                destinationAlpha,
            )
            if (blendEnabled) RenderSystem.enableBlend() else RenderSystem.disableBlend()
        }
    }
}
