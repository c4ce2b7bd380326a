// Stand-in for Cobblemon's GUI helpers (blitk and ParentWidget): only the members this mod calls.
// blitk records each texture blit, with its place and the matrix translation, in [blits].
package com.cobblemon.mod.common.api.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import org.joml.Matrix4f
import net.minecraft.class_1144
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_4587
import net.minecraft.class_5250
import net.minecraft.class_6379
import net.minecraft.class_6382
import org.joml.Vector3f

/** One recorded blit: texture, place (before the scale), scale, alpha and matrix translation. */
data class Blit(val texture: class_2960, val x: Float, val y: Float, val width: Int, val height: Int, val scale: Float, val alpha: Float, val tx: Float, val ty: Float)

/** Every blit so far, in order (the host reads it). */
val blits = mutableListOf<Blit>()

fun blitk(
    matrixStack: class_4587,
    texture: class_2960,
    x: Number,
    y: Number,
    height: Number = 0,
    width: Number = 0,
    uOffset: Number = 0,
    vOffset: Number = 0,
    textureWidth: Number = width,
    textureHeight: Number = height,
    red: Number = 1,
    green: Number = 1,
    blue: Number = 1,
    alpha: Number = 1F,
    scale: Float = 1F,
) {
    val t = matrixStack.current().getTranslation(Vector3f())
    blits.add(Blit(texture, x.toFloat(), y.toFloat(), width.toInt(), height.toInt(), scale, alpha.toFloat(), t.x, t.y))
}

/** A widget that holds other widgets: drawing goes to [method_48579]. */
abstract class ParentWidget(var x: Int, var y: Int, val width: Int, val height: Int, val name: class_5250) : class_4068, class_364, class_6379 {
    private var focused = false

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = method_48579(context, mouseX, mouseY, delta)

    abstract fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float)

    open fun method_37021(builder: class_6382) {}

    open fun method_25354(soundManager: class_1144) {}

    override fun method_25365(focused: Boolean) {
        this.focused = focused
    }

    override fun method_25370(): Boolean = focused
}

/** Draws a species' portrait model. */
fun drawPosablePortrait(
    identifier: class_2960,
    matrixStack: class_4587,
    scale: Float = 13f,
    contextScale: Float = 1f,
    state: PosableState,
    partialTicks: Float,
    limbSwing: Float = 0f,
    limbSwingAmount: Float = 0f,
    ageInTicks: Float = 0f,
    doQuirks: Boolean = true,
) {
}

/** Draws a textured rectangle through the tesselator: nothing is rasterised here. */
fun drawRectangle(
    matrix: Matrix4f,
    x: Float,
    y: Float,
    endX: Float,
    endY: Float,
    blitOffset: Float,
    minU: Float,
    maxU: Float,
    minV: Float,
    maxV: Float,
) {
}

/** [drawRectangle] with whole-pixel corners. */
fun drawRectangle(matrix: Matrix4f, x: Int, y: Int, endX: Int, endY: Int, blitOffset: Float, minU: Float, maxU: Float, minV: Float, maxV: Float) =
    drawRectangle(matrix, x.toFloat(), y.toFloat(), endX.toFloat(), endY.toFloat(), blitOffset, minU, maxU, minV, maxV)

/** [blitk] on this matrix stack. */
fun class_4587.blitk(
    texture: class_2960,
    x: Number,
    y: Number,
    height: Number = 0,
    width: Number = 0,
    uOffset: Number = 0,
    vOffset: Number = 0,
    textureWidth: Number = width,
    textureHeight: Number = height,
    alpha: Number = 1F,
    scale: Float = 1F,
) = blitk(this, texture, x, y, height, width, uOffset, vOffset, textureWidth, textureHeight, alpha = alpha, scale = scale)
