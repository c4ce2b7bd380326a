// Stand-in for Cobblemon's scaled draw helpers: only the members this mod calls. Text is drawn
// through the draw context, which records it; the font is measured like any other.
package com.cobblemon.mod.common.client.render

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5481
import net.minecraft.class_4587

fun drawScaledText(
    context: class_332,
    font: class_2960? = null,
    text: class_2561,
    x: Number,
    y: Number,
    scale: Float = 1F,
    opacity: Number = 1F,
    maxCharacterWidth: Int = Int.MAX_VALUE,
    colour: Int = 0xFFFFFF,
    centered: Boolean = false,
    shadow: Boolean = false,
) {
    val width = class_310.method_1551().field_1772.method_1727(text.getString()) * scale
    val alpha = (opacity.toFloat() * 255).toInt().coerceIn(0, 255)
    drawAt(context, text, if (centered) x.toFloat() - width / 2 else x.toFloat(), y.toFloat(), (alpha shl 24) or (colour and 0xFFFFFF), shadow)
}

/** Draws the text so that it ends at x. */
fun drawScaledTextJustifiedRight(
    context: class_332,
    font: class_2960? = null,
    text: class_2561,
    x: Number,
    y: Number,
    scale: Float = 1F,
    opacity: Number = 1F,
    maxCharacterWidth: Int = Int.MAX_VALUE,
    colour: Int = 0xFFFFFF,
    shadow: Boolean = false,
) {
    val width = class_310.method_1551().field_1772.method_1727(text.getString()) * scale
    // A faded draw carries its opacity in the colour's alpha.
    val alpha = (opacity.toFloat() * 255).toInt().coerceIn(0, 255)
    val drawn = if (opacity.toFloat() >= 1F) colour else (alpha shl 24) or (colour and 0xFFFFFF)
    drawAt(context, text, x.toFloat() - width, y.toFloat(), drawn, shadow)
}

/** Draws laid-out text, like [drawScaledText] for a text. */
fun drawScaledText(
    context: class_332,
    text: class_5481,
    x: Number,
    y: Number,
    scaleX: Float = 1F,
    scaleY: Float = 1F,
    opacity: Number = 1F,
    colour: Int = 0xFFFFFF,
    shadow: Boolean = false,
) {
    val alpha = (opacity.toFloat() * 255).toInt().coerceIn(0, 255)
    drawAt(context, text.text(), x.toFloat(), y.toFloat(), (alpha shl 24) or (colour and 0xFFFFFF), shadow)
}

/** Records the text at its on-screen place; the scale only shrinks its measured width. */
private fun drawAt(context: class_332, text: class_2561, x: Float, y: Float, colour: Int, shadow: Boolean) {
    context.method_51433(class_310.method_1551().field_1772, text.getString(), x.toInt(), y.toInt(), colour, shadow)
}

/** Draws an item icon through the game's item renderer, which the stand-in host has not: nothing is drawn. */
fun renderScaledGuiItemIcon(itemStack: class_1799, x: Number, y: Number, scale: Number = 1.0, zTranslation: Float = 100f, matrix: class_4587) {
}

/**
 * Red and green channels (0..1) of a bar that depletes: full green at ratio 1, shading to full red
 * at ratio 0.
 */
fun getDepletableRedGreen(ratio: Float): Pair<Float, Float> {
    val r = ratio.coerceIn(0f, 1f)
    return Pair(1f - r, r)
}

/** [drawScaledText] on this draw context. */
fun class_332.drawScaledText(
    font: class_2960? = null,
    text: class_2561,
    x: Number,
    y: Number,
    scale: Float = 1F,
    opacity: Number = 1F,
    colour: Int = 0xFFFFFF,
    centered: Boolean = false,
    shadow: Boolean = false,
) = drawScaledText(this, font, text, x, y, scale, opacity, colour = colour, centered = centered, shadow = shadow)
