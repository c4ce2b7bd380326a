// Stand-in for Cobblemon's CobblemonRenderable and TypeIcon: only the members this mod calls.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_332
import net.minecraft.class_4068

interface CobblemonRenderable : class_4068

/** A type's icon; draws the type's texture at x (its centre when centeredX) and y. */
class TypeIcon(val x: Number, val y: Number, val type: ElementalType, val secondaryType: ElementalType? = null, val centeredX: Boolean = false, val small: Boolean = false) {
    /** With the second icon's offset and the centring offset of a pair (the stand-in draws nothing). */
    constructor(x: Number, y: Number, type: ElementalType, secondaryType: ElementalType?, centeredX: Boolean, small: Boolean, secondaryOffset: Float, doubleCenteredOffset: Float) :
        this(x, y, type, secondaryType, centeredX, small)

    fun render(context: class_332) {
        val size = if (small) 9 else 18
        val left = if (centeredX) x.toFloat() - size / 2F else x.toFloat()
        blitk(context.method_51448(), cobblemonResource("textures/gui/types/${type.name}.png"), left, y, size, size)
    }
}
