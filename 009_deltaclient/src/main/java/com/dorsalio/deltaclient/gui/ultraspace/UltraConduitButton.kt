/*
 * Draws a themed clickable button that runs its callback when pressed. Each frame it draws the
 * backing through UltraSpaceTheme, then a centred label that is shrunk and clipped with an
 * ellipsis, then an optional item icon at the right edge. Everything is worked out again from the
 * constructor values and the widget's current bounds and flags, so nothing is kept between frames.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import kotlin.math.roundToInt

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382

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
    override fun method_25306() { callback() }
    override fun method_48579(g: class_332, mx: Int, my: Int, pt: Float) {
        val client = class_310.method_1551()
        // Highlight on hover, or on focus when navigating with the keyboard
        val visuallyFocused = field_22763 && (field_22762 || method_25370() && client.method_48186().method_48183())
        UltraSpaceTheme.buttonBacking(
            g,
            UltraSpaceTheme.Rect(method_46426(), method_46427(), field_22758, field_22759),
            field_22763,
            selected,
            visuallyFocused,
        )
        val textRenderer = client.field_1772
        // Scale is the smaller of the compact cap and the scale that fits the height minus 4 px.
        // For example, height 13 with a font height of 9 gives 1.0, height 10 gives 6/9 ≈ 0.67,
        // and compact caps it at 0.65.
        val scale = minOf(if (compact) 0.65f else 1f, (field_22759 - 4).toFloat() / textRenderer.field_2000)
        // An empty icon takes no room. Otherwise it is at most 12 px and never taller than the
        // height minus 4, and 4 more px are kept as a gap.
        val iconSize = if (icon.method_7960()) 0 else minOf(12, (field_22759 - 4).coerceAtLeast(0))
        val iconSpace = if (iconSize == 0) 0 else iconSize + 4
        // The limit is in unscaled text units. For example, width 80 with a 12 px icon at scale
        // 0.65 gives (80-8-16)/0.65 ≈ 86.
        val widthLimit = ((field_22758 - 8 - iconSpace) / scale).toInt().coerceAtLeast(0)
        // Overflowing text is trimmed by the ellipsis's own width before "..." is appended, so the
        // result still fits the limit.
        val clipped = if (textRenderer.method_1727(method_25369().string) <= widthLimit) method_25369().string
        else textRenderer.method_27523(method_25369().string, (widthLimit - textRenderer.method_1727("...")).coerceAtLeast(0)) + "..."
        // The icon space is taken from the width first, so the label centres in the area left of
        // the icon.
        val textX = method_46426() + ((field_22758 - iconSpace - textRenderer.method_1727(clipped) * scale) / 2).roundToInt()
        val textY = method_46427() + ((field_22759 - textRenderer.field_2000 * scale) / 2).roundToInt()
        // The colour is picked in order: first by field_22763, then by selected, otherwise the
        // default.
        UltraSpaceTheme.text(
            g,
            textRenderer,
            clipped,
            textX,
            textY,
            field_22758 - 4 - iconSpace,
            when { !field_22763 -> 0xFF969696.toInt(); selected -> 0xFFDBDBDB.toInt(); else -> 0xFFE8ECF2.toInt() },
            scale,
        )
        if (iconSize > 0) {
            // Pushing here and popping in finally keeps the translate and scale from leaking into
            // later draws, even if drawing the item throws.
            g.method_51448().method_22903()
            try {
                g.method_51448().method_22904(
                    (method_46426() + field_22758 - iconSize - 4).toDouble(),
                    (method_46427() + (field_22759 - iconSize) / 2).toDouble(),
                    0.0,
                )
                // Shrinks the 16-unit item drawing to iconSize; for example, 12 gives 0.75.
                g.method_51448().method_22905(iconSize / 16f, iconSize / 16f, 1f)
                g.method_51427(icon, 0, 0)
            } finally {
                g.method_51448().method_22909()
            }
        }
    }
    override fun method_47399(builder: class_6382) = method_37021(builder)
}
