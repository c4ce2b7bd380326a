// Stand-in for Cobblemon's drawScaledText: only the members this mod calls. It draws the text
// through the draw context, which records it.
package com.cobblemon.mod.common.client.render

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5250

fun drawScaledText(
    context: class_332,
    text: class_5250,
    x: Number,
    y: Number,
    scale: Float = 1F,
    opacity: Number = 1F,
    maxCharacterWidth: Int = Int.MAX_VALUE,
    colour: Int = 0xFFFFFF,
    centered: Boolean = false,
    shadow: Boolean = false,
) {
    val font = class_310.method_1551().field_1772
    val width = font.method_27525(text)
    val left = if (centered) x.toFloat() - width * scale / 2 else x.toFloat()
    val alpha = (opacity.toFloat() * 255).toInt().coerceIn(0, 255)
    context.method_51439(font, text as class_2561, left.toInt(), y.toInt(), (alpha shl 24) or (colour and 0xFFFFFF), shadow)
}
