/*
 * Holds the shared look of the ultraspace screens: texture locations, colour constants, a screen
 * layout and drawing helpers. layout turns a screen size into an outer panel and an inner board,
 * and chrome draws the backdrop and background art for that layout. The other helpers draw into
 * rectangles taken from the layout. buttonBacking and card both go through texturedBacking, which
 * stretches a small texture over any size while keeping its corners.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332

internal object UltraSpaceTheme {
  private const val TEXTURE_WIDTH = 345
  private const val TEXTURE_HEIGHT = 207

  val backgroundTexture = assetResource("textures/gui/ultraspace/background.png")
  private val buttonTexture = assetResource("textures/gui/gts/controls/empty_button_gray_wide.png")
  private val selectedButtonTexture =
    assetResource("textures/gui/gts/controls/empty_button_gray_wide_selected.png")
  private val panelTexture = assetResource("textures/gui/gts/controls/search_bar.png")

  const val GOLD = 0xFFFFCF67.toInt()
  const val TEAL = 0xFF58E8E0.toInt()
  const val BLUE = 0xFF68B9FF.toInt()
  const val TEXT = 0xFFE8ECF2.toInt()
  const val MUTED = 0xFFC6C6C6.toInt()
  const val GREEN = 0xFF77DFAB.toInt()
  const val RED = 0xFFF38D8D.toInt()

  data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
    val right get() = x + w
    val bottom get() = y + h

    // Right and bottom edges are exclusive, so a point on a shared edge belongs to only one of two
    // touching rects.
    fun contains(mx: Double, my: Double): Boolean =
      mx >= x && my >= y && mx < right && my < bottom
  }

  data class Layout(val outer: Rect, val inner: Rect) {
    val tabs get() = Rect(inner.x, inner.y + 23, inner.w, 18)
    /**
     * The body starts below the tabs and stops 5 pixels above the footer.
     */
    val body get() = Rect(inner.x, inner.y + 47, inner.w, inner.h - 70)
    val footer get() = Rect(inner.x, inner.bottom - 18, inner.w, 18)
  }

  fun layout(width: Int, height: Int): Layout {
    // The panel is at most 312 by 232 and keeps a 4-pixel margin; a 400 by 300 screen gives outer
    // (44, 34, 312, 232) and inner (64, 52, 271, 199).
    val panelWidth = min(312, width - 8)
    val panelHeight = min(232, height - 8)
    val outer = Rect((width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight)
    // Inner board region, scaled from its position in the 345x207 background art.
    val inner = Rect(
      outer.x + (outer.w * 18f / 345).roundToInt() + 4,
      outer.y + (outer.h * 13f / 207).roundToInt() + 3,
      (outer.w * 309f / 345).roundToInt() - 8,
      (outer.h * 183f / 207).roundToInt() - 6
    )
    return Layout(outer, inner)
  }

  fun chrome(g: class_332, layout: Layout) {
    g.method_25296(0, 0, g.method_51421(), g.method_51443(), 0xB0060B12.toInt(), 0xD0060B12.toInt())
    val p = layout.inner
    // This dark fill reaches 4 and 3 pixels past inner, the same offsets layout adds, so it covers
    // the margin that layout trimmed off.
    g.method_25294(p.x - 4, p.y - 3, p.right + 4, p.bottom + 3, 0xFF0C121D.toInt())
    RenderSystem.enableBlend()
    RenderSystem.defaultBlendFunc()
    RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    val b = layout.outer
    g.method_25293(
      backgroundTexture,
      b.x, b.y, b.w, b.h,
      0f, 0f,
      TEXTURE_WIDTH, TEXTURE_HEIGHT,
      TEXTURE_WIDTH, TEXTURE_HEIGHT
    )
    // A 1-pixel divider at inner.y + 20, just above the tabs row, which starts at inner.y + 23.
    g.method_25294(p.x, p.y + 20, p.right, p.y + 21, 0xFF304456.toInt())
  }

  fun card(g: class_332, rect: Rect) = texturedBacking(g, panelTexture, rect, 122, 14, 2)

  fun buttonBacking(
    g: class_332,
    rect: Rect,
    enabled: Boolean,
    selected: Boolean,
    highlighted: Boolean
  ) {
    // The selected texture shows only while the button is not highlighted; the enabled state
    // changes only the tint, from 0.45 when disabled to 1.55 when highlighted.
    val texture = if (selected && !highlighted) selectedButtonTexture else buttonTexture
    val brightness = if (!enabled) 0.45f else if (highlighted) 1.55f else 1f
    g.method_51422(brightness, brightness, brightness, 1f)
    texturedBacking(g, texture, rect, 90, 14, 6)
    // The tint goes back to 1,1,1,1 so later drawing is not darkened or brightened.
    g.method_51422(1f, 1f, 1f, 1f)
  }

  private fun texturedBacking(
    g: class_332,
    texture: class_2960,
    rect: Rect,
    textureWidth: Int,
    textureHeight: Int,
    edge: Int
  ) {
    // Empty or negative rects draw nothing.
    if (rect.w <= 0 || rect.h <= 0) return
    RenderSystem.enableBlend()
    RenderSystem.defaultBlendFunc()
    // Borders shrink to half the rect on small sizes: a 10-wide rect with edge 6 gets borderX 5,
    // its middle column is 0 wide and skipped, and the 6-pixel source corners are squeezed into 5.
    val borderX = min(edge, rect.w / 2)
    val borderY = min(edge, rect.h / 2)
    val targetX = intArrayOf(rect.x, rect.x + borderX, rect.right - borderX, rect.right)
    val targetY = intArrayOf(rect.y, rect.y + borderY, rect.bottom - borderY, rect.bottom)
    val sourceX = intArrayOf(0, edge, textureWidth - edge, textureWidth)
    val sourceY = intArrayOf(0, edge, textureHeight - edge, textureHeight)
    // Corners stay unchanged, sides stretch in one axis, and the center fills.
    for (row in 0 until 3) for (column in 0 until 3) {
      val width = targetX[column + 1] - targetX[column]
      val height = targetY[row + 1] - targetY[row]
      if (width <= 0 || height <= 0) continue
      g.method_25293(
        texture,
        targetX[column], targetY[row], width, height,
        sourceX[column].toFloat(), sourceY[row].toFloat(),
        sourceX[column + 1] - sourceX[column],
        sourceY[row + 1] - sourceY[row],
        textureWidth, textureHeight
      )
    }
  }

  fun text(
    g: class_332,
    font: class_327,
    value: String,
    x: Int,
    y: Int,
    maxWidth: Int,
    color: Int = TEXT,
    scale: Float = 1f
  ) {
    if (maxWidth <= 0) return
    // The limit is divided by scale so it can be compared with unscaled font widths; an over-long
    // value is cut to leave room for the ellipsis.
    val available = (maxWidth / scale).toInt()
    val display = if (font.method_1727(value) <= available) {
      value
    } else {
      font.method_27523(value, (available - font.method_1727("...")).coerceAtLeast(0)) + "..."
    }
    g.method_51448().method_22903()
    // Translation and scaling sit between method_22903 and method_22909, so the text is drawn at
    // 0,0 in the moved space and later drawing is not scaled.
    g.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
    g.method_51448().method_22905(scale, scale, 1f)
    g.method_51439(font, class_2561.method_43470(display), 0, 0, color, false)
    g.method_51448().method_22909()
  }

  fun bar(g: class_332, rect: Rect, ratio: Double, color: Int) {
    g.method_25294(rect.x, rect.y, rect.right, rect.bottom, 0xFF080E17.toInt())
    // A NaN or infinite ratio draws an empty bar; any other ratio is clamped to 0..1.
    val amount = if (ratio.isFinite()) ratio.coerceIn(0.0, 1.0) else 0.0
    // The fill is inset 1 pixel on each side, so a 52-wide bar at ratio 0.5 fills 25 pixels.
    val filled = ((rect.w - 2) * amount).roundToInt()
    if (filled > 0) g.method_25294(rect.x + 1, rect.y + 1, rect.x + 1 + filled, rect.bottom - 1, color)
  }
}
