/*
 * Draws a clickable button over the theme's textured backing and runs the given callback when it
 * is activated. Rendering picks the backing tint from the enabled, selected and hover state. It
 * then fits the label inside the bounds by scaling and trimming it, and hands it to
 * UltraSpaceTheme.text.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme.Rect
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382

/**
 * A textured button whose label is scaled and trimmed to fit its bounds.
 */
internal class UltraConduitButton(
  val key: String,
  bounds: Rect,
  label: String,
  val hint: String,
  private val selected: Boolean = false,
  private val compact: Boolean = false,
  private val callback: () -> Unit
) : class_4264(bounds.x, bounds.y, bounds.w, bounds.h, class_2561.method_43470(label)) {

  override fun method_25306() = callback()

  override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    val client = class_310.method_1551()
    // This flag becomes the highlighted argument of buttonBacking, so a selected button switches
    // to the plain texture while it is true.
    val hovered = field_22763 && (field_22762 || (method_25370() && client.method_48186().method_48183()))
    UltraSpaceTheme.buttonBacking(
      g,
      Rect(method_46426(), method_46427(), field_22758, field_22759),
      field_22763,
      selected,
      hovered
    )
    val font: class_327 = client.field_1772
    // The scale is capped at 1, or at 0.65 when compact, and shrinks further so that one font line
    // fits in the height minus 4.
    val scale = min(if (compact) 0.65f else 1f, (field_22759 - 4).toFloat() / font.field_2000)
    // Dividing by the scale puts the width budget in unscaled font units, so a 100-wide button at
    // 0.65 allows 92 / 0.65 = 141.
    val available = ((field_22758 - 8) / scale).toInt().coerceAtLeast(0)
    val shown = if (font.method_1727(method_25369().string) <= available) {
      method_25369().string
    } else {
      font.method_27523(method_25369().string, (available - font.method_1727("...")).coerceAtLeast(0)) + "..."
    }
    // Centering uses the scaled width of the trimmed label; text gets a limit of width minus 4,
    // which the label already fits, so it is not cut a second time.
    val tx = method_46426() + ((field_22758 - font.method_1727(shown) * scale) / 2).roundToInt()
    val ty = method_46427() + ((field_22759 - font.field_2000 * scale) / 2).roundToInt()
    UltraSpaceTheme.text(
      g, font, shown, tx, ty, field_22758 - 4,
      if (!field_22763) 0xFF969696.toInt() else if (selected) 0xFFDBDBDB.toInt() else 0xFFE8ECF2.toInt(),
      scale
    )
  }

  override fun method_47399(output: class_6382) = method_37021(output)
}
