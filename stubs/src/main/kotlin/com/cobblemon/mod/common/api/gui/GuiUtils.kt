// Stand-in for Cobblemon's GUI helpers: only the members this mod calls. They draw straight to the
// GL buffers, which the stand-in does not have, so they do nothing.
package com.cobblemon.mod.common.api.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.class_2960
import net.minecraft.class_4587

/** Draws a texture region. */
fun blitk(
    matrixStack: class_4587,
    texture: class_2960,
    x: Number,
    y: Number,
    height: Number,
    width: Number,
    uOffset: Number = 0,
    vOffset: Number = 0,
    textureWidth: Number = width,
    textureHeight: Number = height,
    alpha: Number = 1f,
) {
}

/** Draws a species' portrait model. */
fun drawPosablePortrait(
    identifier: class_2960,
    matrixStack: class_4587,
    scale: Float = 13f,
    contextScale: Float = 1f,
    state: FloatingState,
    partialTicks: Float,
    doQuirks: Boolean = true,
) {
}
