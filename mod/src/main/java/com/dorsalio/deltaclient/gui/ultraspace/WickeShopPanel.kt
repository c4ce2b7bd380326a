package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme.Rect
import com.dorsalio.deltaclient.network.ultraspace.WickeShopOption
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_339
import net.minecraft.class_4264
import net.minecraft.class_6382
import net.minecraft.class_9334
import kotlin.math.min

class WickeShopPanel {
    /**
     * Rebuilt from scratch on every rebuild call. It holds the item tiles first, then the two
     * paging buttons when there is more than one page. hintAt and focusKey search it in that
     * order.
     */
    val controls = mutableListOf<class_339>()

    private var options = emptyList<WickeShopOption>()
    var page = 0
        private set
    /**
     * Items per page, which rebuild derives from the body height. pageCount and turnPage use
     * whatever the last rebuild set, and the value is 8 before the first rebuild.
     */
    private var capacity = 8

    /**
     * Ceiling division with a floor of one, so an empty list still counts as one page. For
     * example, 9 options at capacity 8 give (9 + 7) / 8 = 2 pages.
     */
    fun pageCount() = ((options.size + capacity - 1) / capacity).coerceAtLeast(1)

    /**
     * Clamps the target page to the valid range and returns false when the page did not move, so
     * callers skip their refresh at either end.
     */
    fun turnPage(delta: Int): Boolean {
        val next = (page + delta).coerceIn(0, pageCount() - 1)
        if (next == page) return false
        page = next
        return true
    }

    fun rebuild(
        options: List<WickeShopOption>,
        body: Rect,
        footer: Rect,
        ready: Boolean,
        changed: () -> Unit,
        buy: (Int) -> Unit,
    ) {
        this.options = options
        controls.clear()
        // Four columns of 48px-high tiles, each row 52px apart.
        val columns = 4
        // Adding 4 lets the last row fit without its trailing gap. For example, body.h 100 gives
        // 104 / 52 = 2 rows.
        val rows = ((body.h + 4) / 52).coerceAtLeast(1)
        capacity = columns * rows
        // Re-clamped because fewer options or a shorter body can leave the previous page past the
        // end.
        page = page.coerceIn(0, pageCount() - 1)
        options.drop(page * capacity).take(capacity).forEachIndexed { i, option ->
            val column = i % columns
            val row = i / columns
            // Column edges use integer division of the body width, and every column but the last
            // gives up 4px on its right as the gap. For example, w 200 makes column 1 span from
            // x+50 to x+96.
            val left = body.x + body.w * column / columns
            val right = body.x + body.w * (column + 1) / columns - if (column < columns - 1) 4 else 0
            // The press checks the ready value captured by this rebuild and forwards option.index,
            // not the position on the page. field_22763 is true only when ready and the option is
            // available.
            controls += Tile(
                option,
                Rect(left, body.y + row * 52, right - left, 48),
            ) { if (ready) buy(option.index) }.also { it.field_22763 = ready && option.available }
        }

        // Each button calls changed only when turnPage actually moved. Each button's field_22763
        // is false at its own end of the range.
        if (pageCount() > 1) {
            controls += UltraConduitButton(
                "shop-previous",
                Rect(footer.x, footer.y, 57, 17),
                "Previous",
                "Previous shop page",
                callback = {
                    if (turnPage(-1)) changed()
                },
            ).also { it.field_22763 = page > 0 }
            controls += UltraConduitButton(
                "shop-next",
                Rect(footer.right - 45, footer.y, 45, 17),
                "Next",
                "Next shop page",
                callback = {
                    if (turnPage(1)) changed()
                },
            ).also { it.field_22763 = page + 1 < pageCount() }
        }
    }

    /**
     * Draws only the empty-list message and the page counter. The controls are not drawn here.
     */
    fun render(g: class_332, body: Rect, footer: Rect) {
        val font = class_310.method_1551().field_1772
        if (options.isEmpty()) {
            UltraSpaceTheme.text(g, font, "No shop items are available.", body.x + 8, body.y + 8, body.w - 16, 0xFFC9BED6.toInt())
        }
        if (pageCount() > 1) {
            // The counter is one-based, for example "2 / 3" on the second of three pages, and is
            // placed at the footer's horizontal middle.
            g.method_27534(font, class_2561.method_43470("${page + 1} / ${pageCount()}"), footer.x + footer.w / 2, footer.y + 4, 0xFFC9BED6.toInt())
        }
    }

    /**
     * A match only counts when its field_22763 is true, so a key belonging to a disabled control
     * yields null.
     */
    fun focusKey(key: String?): class_339? =
        controls.firstOrNull { control ->
            control.field_22763 && (
                (control is Tile && control.key == key) ||
                    (control is UltraConduitButton && control.key == key)
            )
        }

    fun hintAt(x: Double, y: Double): List<class_2561>? {
        // The first control whose own position and size contain the point wins. Tile hints show
        // the item name, then any lines from the item's component lookup, then a purchase prompt
        // or the option's reason.
        val control = controls.firstOrNull { Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(x, y) }
            ?: return null
        return when (control) {
            is Tile -> buildList {
                add(control.option.item.method_7964())
                addAll((control.option.item.method_57824(class_9334.field_49632))?.comp_2400() ?: emptyList())
                add(class_2561.method_43470(if (control.option.available) "Click to purchase one." else control.option.reason))
            }

            is UltraConduitButton -> listOf(class_2561.method_43470(control.hint))
            else -> null
        }
    }

    /**
     * The widget message joins label, price and reason, and method_47399 passes it on through
     * method_37021.
     */
    class Tile(
        val option: WickeShopOption,
        bounds: Rect,
        private val buy: () -> Unit,
    ) : class_4264(
        bounds.x,
        bounds.y,
        bounds.w,
        bounds.h,
        class_2561.method_43470("${option.label}. ${option.price}. ${option.reason}"),
    ) {
        /**
         * Built from option.index, the same value sent to buy, so the key stays the same across
         * pages.
         */
        val key = "shop-item-${option.index}"

        override fun method_25306() = buy()

        override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            val font = class_310.method_1551().field_1772
            val rect = Rect(method_46426(), method_46427(), field_22758, field_22759)
            val hovered = field_22763 && (field_22762 || (method_25370() && class_310.method_1551().method_48186().method_48183()))
            UltraSpaceTheme.buttonBacking(g, rect, field_22763, false, hovered)
            // The push and pop are paired in try/finally so the matrix stack stays balanced if
            // drawing throws.
            g.method_51448().method_22903()
            try {
                // The 26 is the icon width after scaling a 16px item by 1.625, which centres the
                // icon horizontally.
                g.method_51448().method_22904((method_46426() + (field_22758 - 26) / 2).toDouble(), method_46427() + 5.0, 0.0)
                g.method_51448().method_22905(1.625f, 1.625f, 1f)
                g.method_51427(option.item, 0, 0)
            } finally {
                g.method_51448().method_22909()
            }

            if (!option.available) {
                g.method_51452()
                g.method_51448().method_22903()
                try {
                    // Moving forward 250 on z places the translucent overlay in front of the icon,
                    // covering y+3 to y+33.
                    g.method_51448().method_46416(0f, 0f, 250f)
                    g.method_25294(
                        method_46426() + 3,
                        method_46427() + 3,
                        method_46426() + field_22758 - 3,
                        method_46427() + 33,
                        0xBF29262E.toInt(),
                    )
                } finally {
                    g.method_51448().method_22909()
                }
            }

            // The price scale is capped at 0.7 and shrinks to fit within width − 8. The
            // coerceAtLeast(1) guards against an empty price. For example, width 48 and price
            // width 80 give min(0.7, 40/80) = 0.5, so the text is 40px wide and offset by 4.
            val scale = min(0.7f, (field_22758 - 8).toFloat() / font.method_1727(option.price).coerceAtLeast(1))
            UltraSpaceTheme.text(
                g,
                font,
                option.price,
                method_46426() + ((field_22758 - font.method_1727(option.price) * scale) / 2).toInt(),
                method_46427() + field_22759 - 12,
                field_22758 - 6,
                0xFFE3DDEA.toInt(),
                scale,
            )
        }

        override fun method_47399(output: class_6382) = method_37021(output)
    }
}
