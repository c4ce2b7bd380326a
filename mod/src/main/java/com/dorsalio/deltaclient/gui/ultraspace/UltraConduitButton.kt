/*
 * Draws a themed button with an optional item icon on its right and a label scaled to the button
 * height. The label is centered in the space left of the icon and cut with "..." when too wide.
 * Pressing runs the callback, and the backing comes from UltraSpaceTheme using the active,
 * selected and hovered flags.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

class UltraConduitButton(
    val key: String,
    bounds: UltraSpaceTheme.Rect,
    label: String,
    val hint: String,
    private val selected: Boolean = false,
    private val compact: Boolean = false,
    private val callback: () -> Unit,
    private val icon: class_1799 = class_1799.field_8037,
) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(label)) {
    override fun method_25306() {
        callback()
    }

    override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val client = class_310.method_1551()
        // Hover counts only when the button is active, either from the mouse flag or from focus
        // combined with the client's input-mode check.
        val hovered = field_22763 && (field_22762 || method_25370() && client.method_48186().method_48183())
        UltraSpaceTheme.buttonBacking(
            g,
            UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759),
            field_22763,
            selected,
            hovered,
        )
        val font = client.field_1772
        // The scale is capped at the height minus 4 divided by the font line height. For example,
        // a 20-high button with a 9-px font gives min(1, 16/9) = 1, or 0.65 when compact.
        val scale = min(if (compact) 0.65f else 1f, (field_22759 - 4).toFloat() / font.field_2000)
        // An empty stack means no icon. Otherwise the icon is at most 12 px and never negative,
        // and 4 px of gap is reserved beside it.
        val iconSize = if (icon.method_7960()) 0 else min(12, (field_22759 - 4).coerceAtLeast(0))
        val iconReserved = if (iconSize == 0) 0 else iconSize + 4
        // The width is divided by the scale because font widths are measured unscaled. For
        // example, width 100, icon 12 and scale 0.65 give (100-8-16)/0.65 = 116.
        val fitted = ((field_22758 - 8 - iconReserved) / scale).toInt().coerceAtLeast(0)
        // Truncate the label with an ellipsis when it does not fit the available width.
        val shown = if (font.method_1727(method_25369().string) <= fitted) {
            method_25369().string
        } else {
            font.method_27523(
                method_25369().string,
                (fitted - font.method_1727("...")).coerceAtLeast(0),
            ) + "..."
        }
        val textWidth = font.method_1727(shown)
        // Centering multiplies the text width by the scale so it matches the drawn size.
        val textX = method_46426() + ((field_22758 - iconReserved - textWidth * scale) / 2f).roundToInt()
        val textY = method_46427() + ((field_22759 - font.field_2000 * scale) / 2f).roundToInt()
        UltraSpaceTheme.text(
            g,
            font,
            shown,
            textX,
            textY,
            field_22758 - 4 - iconReserved,
            if (!field_22763) 0xFF969696.toInt() else if (selected) 0xFFDBDBDB.toInt() else 0xFFE8ECF2.toInt(),
            scale,
        )
        if (iconSize > 0) {
            // Popping in finally keeps the translate and scale from affecting later draws even if
            // drawing throws.
            g.method_51448().method_22903()
            try {
                g.method_51448().method_22904(
                    (method_46426() + field_22758 - iconSize - 4).toDouble(),
                    (method_46427() + (field_22759 - iconSize) / 2).toDouble(),
                    0.0,
                )
                // Scaling by iconSize/16 fits the 16-px item drawing into the reserved square.
                g.method_51448().method_22905(iconSize / 16f, iconSize / 16f, 1f)
                g.method_51427(icon, 0, 0)
            } finally {
                g.method_51448().method_22909()
            }
        }
    }

    override fun method_47399(output: class_6382) {
        method_37021(output)
    }
}
