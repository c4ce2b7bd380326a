/*
 * Wraps a clickable widget around a theme Rect: pressing it runs callback. Each render draws the
 * themed button backing when framed, then hands the drawing context, live bounds, partial tick and
 * hover flag to draw for the contents. The widget's message joins label and hints, so the hint
 * lines are part of its text.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382

class WickeInfusionButton(
    val key: String,
    bounds: UltraSpaceTheme.Rect,
    label: String,
    val hint: List<String>,
    private val selected: Boolean = false,
    private val framed: Boolean = true,
    private val draw: (class_332, UltraSpaceTheme.Rect, Float, Boolean) -> Unit,
    private val callback: () -> Unit,
) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470("$label. ${hint.joinToString(" ")}")) {
    override fun method_25306() = callback()

    override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Hover counts only while the button is active, from the pointer or from focus when the
        // client check passes; the same flag brightens the backing and reaches draw.
        val hovered = field_22763 &&
            (field_22762 || (method_25370() && class_310.method_1551().method_48186().method_48183()))
        // Bounds are read from the widget each frame, so a moved or resized button draws in its
        // new place.
        val px = UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759)
        if (framed) UltraSpaceTheme.buttonBacking(g, px, field_22763, selected, hovered)
        draw(g, px, partialTick, hovered)
    }

    override fun method_47399(output: class_6382) = method_37021(output)
}
