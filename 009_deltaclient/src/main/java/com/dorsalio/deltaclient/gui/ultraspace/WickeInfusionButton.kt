/*
 * A clickable widget whose look comes from the draw lambda and whose action is the callback; its
 * narration text is the label, a period, then the hint lines joined with spaces.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382

internal class WickeInfusionButton(
    val key: String,
    bounds: UltraSpaceTheme.Rect,
    label: String,
    val hint: List<String>,
    private val selected: Boolean = false,
    private val framed: Boolean = true,
    private val draw: (class_332, UltraSpaceTheme.Rect, Float, Boolean) -> Unit,
    private val callback: () -> Unit,
) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(label + ". " + hint.joinToString(" "))) {
    override fun method_25306() = callback()

    override fun method_48579(g: class_332, mx: Int, my: Int, delta: Float) {
        // Combines field_22763 with either field_22762 or focus plus a client-side check, so a
        // focused button can look hovered without the pointer over it.
        val hovered = field_22763 && (field_22762 || (method_25370() && class_310.method_1551().method_48186().method_48183()))
        val rect = UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759)
        // Unframed buttons skip the backing, leaving draw to paint the whole rect.
        if (framed) UltraSpaceTheme.buttonBacking(g, rect, field_22763, selected, hovered)
        draw(g, rect, delta, hovered)
    }

    override fun method_47399(output: class_6382) = method_37021(output)
}
