/*
 * Draws a four-slot trader shop panel, with header balances, offer cards, a quantity stepper, a
 * cost row, feedback text and Buy and Exchange buttons. Everything is laid out in a fixed 320 by
 * 174 design space. The caller builds a Layout from the screen size and passes it to render each
 * frame. It hit-tests clicks by converting the mouse with the same Layout's mouseX/mouseY and
 * checking the result against the public Rects, since those are in design units. render pushes one
 * transform, draws in design units, pops it, then draws any tooltip in screen space. Only the
 * lazily built stone list and the costItems icon cache persist between frames.
 */
package com.dorsalio.deltaclient.gui.shop

import com.cobblemon.mod.common.CobblemonItems
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_124
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7923
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

object WanderingTraderTray {
    const val SLOTS = 4
    const val POINTS_KEY = "evolution_points"
    const val MONEY_KEY = "pokedollar"

    /**
     * Edges are half-open: right and bottom are exclusive, so contains excludes them and width is
     * right minus x. center uses integer division, so exchange (145 to 245) centres at 195.
     */
    data class Rect(val x: Int, val y: Int, val right: Int, val bottom: Int) {
        val width: Int get() = right - x
        val center: Int get() = (x + right) / 2
        fun contains(px: Int, py: Int) = px in x until right && py in y until bottom
        fun inset(amount: Int) = Rect(x + amount, y + amount, right - amount, bottom - amount)
        /**
         * Converts edge form into the theme's x, y, width, height form.
         */
        fun panel() = UltraSpaceTheme.Rect(x, y, width, bottom - y)
    }

    /**
     * A non-null itemAmount marks an item price drawn as a stack with that count. A null amount
     * marks a currency price drawn as an icon plus label.
     */
    data class Price(
        val key: String,
        val label: String,
        val tooltip: String?,
        val affordable: Boolean,
        val itemAmount: Long?,
    )

    private const val WIDTH = 320
    private const val HEIGHT = 174
    private const val FRAME_WIDTH = 345
    private const val FRAME_HEIGHT = 191
    /**
     * The texture sheet is 16 taller than the drawn frame, and that full height is passed to the
     * theme backing.
     */
    private const val FRAME_TEXTURE_HEIGHT = FRAME_HEIGHT + 16
    private const val FRAME_X = -12
    private const val FRAME_Y = -8
    private const val PRICE_SCALE = 0.87f
    private const val LINING = -0xc6d3dc
    private const val INK = -0xd2dfe9
    private const val MUTED_INK = -0x9db4c9
    private const val CARD = -0x1c2e62
    private const val CARD_HOVER = -0x41843
    private const val CARD_SELECTED = -0x15478d
    private const val DIVIDER = -0x456d9e
    private const val MINT = -0x4a2530
    private const val JADE = -0xcf8ba1
    private const val ERROR = -0x62cfd9
    val GOLD_COIN_TEXTURE: class_2960 = class_2960.method_60655("cobblemon",
        "textures/item/gimmick/gold_coin.png")
    private val FRAME = assetResource("textures/gui/underground/frame.png")

    /**
     * Built on first access, after items exist. The list order is the order in which the points
     * icon cycles.
     */
    private val evolutionStones: List<class_1799> by lazy {
        listOf(
            CobblemonItems.FIRE_STONE,
            CobblemonItems.WATER_STONE,
            CobblemonItems.THUNDER_STONE,
            CobblemonItems.LEAF_STONE,
            CobblemonItems.MOON_STONE,
            CobblemonItems.SUN_STONE,
            CobblemonItems.SHINY_STONE,
            CobblemonItems.DUSK_STONE,
            CobblemonItems.DAWN_STONE,
            CobblemonItems.ICE_STONE,
        ).map { it.method_7854() }
    }
    /**
     * Maps cost keys to resolved stacks. Keys that cannot be resolved are stored as the empty
     * stack, so each key is looked up only once.
     */
    private val costItems = mutableMapOf<String, class_1799>()

    fun isHeaderCurrency(key: String) = key == POINTS_KEY || key == MONEY_KEY

    /**
     * These rects are in design units and must be compared against Layout.mouseX/mouseY results,
     * not raw mouse positions.
     */
    val exchange = Rect(145, 139, 245, 157)
    val buy = Rect(249, 139, 303, 157)
    val less = Rect(241, 99, 256, 115)
    val more = Rect(288, 99, 303, 115)
    val previous = Rect(10, 49, 23, 76)
    val next = Rect(297, 49, 310, 76)
    private val costs = Rect(17, 119, 303, 138)

    class Layout(width: Int, height: Int, val paged: Boolean) {
        // Takes the smallest of 1, width over frame width and height over frame height, leaving 4
        // pixels of margin per side and never going below 0.05. For a 300 by 400 screen this is
        // (300-8)/345, about 0.846. The frame sets the scale, but left and top centre the smaller
        // panel.
        val scale = minOf(1f, (width - 8) / FRAME_WIDTH.toFloat(), (height - 8) / FRAME_HEIGHT.toFloat())
            .coerceAtLeast(0.05f)
        // Centres the scaled 320-wide panel. With width 300 and scale 0.846 this is (300-270.8)/2,
        // rounded to 15.
        val left = ((width - WIDTH * scale) / 2f).roundToInt()
        val top = ((height - HEIGHT * scale) / 2f).roundToInt()

        // Inverts the render translate and scale. floor keeps points left of or above the panel
        // negative instead of rounding them to 0.
        fun mouseX(x: Double) = floor((x - left) / scale).toInt()
        fun mouseY(y: Double) = floor((y - top) / scale).toInt()
        // Paged mode starts the cards further right and makes them narrower, leaving room for the
        // arrows at x 10 and 297. Each card is its step minus 4. For example, paged slot 3 spans
        // 230 to 294, while unpaged slot 3 spans 235 to 304.
        fun slot(index: Int): Rect {
            val start = if (paged) 26 else 16
            val width = if (paged) 68 else 73
            val x = start + index * width
            return Rect(x, 36, x + width - 4, 90)
        }
    }

    fun render(
        graphics: class_332,
        font: class_327,
        layout: Layout,
        title: String,
        balances: List<Pair<String, String>>,
        offers: List<UltraShopStatePacket.Offer>,
        selected: UltraShopStatePacket.Offer?,
        hasPrevious: Boolean,
        hasNext: Boolean,
        quantity: Int,
        adjustable: Boolean,
        canDecrease: Boolean,
        canIncrease: Boolean,
        prices: List<Price>,
        canExchange: Boolean,
        canBuy: Boolean,
        processing: Boolean,
        feedback: Pair<String, Boolean>?,
        mouseX: Int,
        mouseY: Int,
        drawIcon: (UltraShopStatePacket.Offer, Int, Int, Int) -> Unit,
    ) {
        // The mouse is converted to design units once for every hover test. The raw values are
        // kept for the tooltip, which is drawn after the pop.
        val localMouseX = layout.mouseX(mouseX.toDouble())
        val localMouseY = layout.mouseY(mouseY.toDouble())
        // Cycles through the evolution stones once per second.
        val displayedEvolutionStone = evolutionStones[
            Math.floorMod(class_156.method_658() / 1_000L, evolutionStones.size),
        ]
        // The same stone is passed to both the header and the price row, so both show one stone
        // per frame. At 12,345 ms the index is 12 mod 10 = 2.
        val pose = graphics.method_51448()
        // Everything up to the matching pop is drawn in design units, so the push and pop must
        // stay paired.
        pose.method_22903()
        pose.method_46416(layout.left.toFloat(), layout.top.toFloat(), 0f)
        pose.method_22905(layout.scale, layout.scale, 1f)

        drawFrame(graphics)
        // The title takes the full width when there are no balances. Otherwise it stops before the
        // balance columns, which start at x 143.
        fit(graphics, font, title, 20, 17, if (balances.isEmpty()) 280 else 117, INK)
        drawBalances(graphics, font, balances, displayedEvolutionStone)

        // Later assignments win, so a hovered cost replaces a hovered card's tooltip.
        var tooltip = emptyList<class_2561>()
        for (index in 0 until SLOTS) {
            val slot = layout.slot(index)
            val offer = offers.getOrNull(index)
            // Empty slots are never hovered or chosen. Selection matches by offerId, not by object
            // identity.
            val hovered = offer != null && slot.contains(localMouseX, localMouseY)
            val chosen = offer != null && selected != null && offer.offerId == selected.offerId
            drawSlot(graphics, slot, offer != null, chosen, hovered)
            if (offer != null) {
                drawIcon(offer, slot.center - 16, slot.y + 9, 32)
                // The count badge appears only for stacks above one and sits right-aligned 6 units
                // inside the card.
                if (offer.itemStack.method_7947() > 1) {
                    val count = "×${offer.itemStack.method_7947()}"
                    graphics.method_51433(font, count, slot.right - 6 - font.method_1727(count),
                        slot.bottom - 13, INK, false)
                }
                // Offers with no purchasable quantity get a translucent overlay inset by 3.
                if (offer.maxQuantity <= 0) {
                    fill(graphics, slot.inset(3), 0x50352218)
                }
                if (hovered) {
                    tooltip = offerTooltip(offer)
                }
            }
        }

        if (layout.paged) {
            button(graphics, font, previous, "‹", hasPrevious, previous.contains(localMouseX, localMouseY))
            button(graphics, font, next, "›", hasNext, next.contains(localMouseX, localMouseY))
        }

        if (selected != null) {
            // When adjustable, the column spans 141 to less.x-4, which is 237. Otherwise it spans
            // costs.center (160) to 303. Its x also bounds the name width and the price columns.
            val stockColumn = Rect(
                if (adjustable) 141 else costs.center,
                101,
                if (adjustable) less.x - 4 else costs.right,
                113,
            )
            // The name runs from 19 to 24 units short of the column divider.
            fit(graphics, font, selected.name, 19, 103, stockColumn.x - 24, INK)
            val description = selected.descriptions.joinToString("  ")
            graphics.method_25294(stockColumn.x - 1, stockColumn.y, stockColumn.x, stockColumn.bottom, DIVIDER)
            // Turning off ellipsize drops the minimum scale to 0, so long descriptions shrink
            // instead of being cut.
            fit(
                graphics,
                font,
                description,
                stockColumn.x + 2,
                103,
                stockColumn.width - 4,
                MUTED_INK,
                center = true,
                ellipsize = false,
            )
            if (adjustable) {
                button(graphics, font, less, "−", canDecrease, less.contains(localMouseX, localMouseY))
                // The quantity is centred between the stepper buttons at (256+288)/2 = 272.
                centered(graphics, font, quantity.toString(), (less.right + more.x) / 2, 103, INK)
                button(graphics, font, more, "+", canIncrease, more.contains(localMouseX, localMouseY))
            }

            graphics.method_25294(18, 116, 303, 117, DIVIDER)
            // The stock column is passed along so that currency columns line up with the divider
            // above them.
            val costTooltip = drawPrices(graphics, font, prices, stockColumn, localMouseX, localMouseY,
                displayedEvolutionStone)
            if (costTooltip.isNotEmpty()) {
                tooltip = costTooltip.map { class_2561.method_43470(it) }
            }
            button(graphics, font, buy, if (processing) "Buying…" else "Buy", canBuy, buy.contains(localMouseX, localMouseY))

            if (feedback != null) {
                val (message, success) = feedback
                fit(
                    graphics,
                    font,
                    message,
                    18,
                    158,
                    284,
                    if (success) JADE else ERROR,
                    0.78f,
                )
            }
        } else {
            // With no selection, the name, prices, stepper, Buy button and feedback are all
            // skipped.
            fit(graphics, font, "No offers available", 19, 109, 278, MUTED_INK)
        }

        // The Exchange button is drawn whether or not an offer is selected.
        button(graphics, font, exchange, "Exchange Stones", canExchange, exchange.contains(localMouseX, localMouseY))
        pose.method_22909()

        if (tooltip.isNotEmpty()) {
            // Tooltips wrap to the screen width minus 28, never narrower than 60. They are drawn
            // unscaled at the raw mouse position.
            val tooltipWidth = graphics.method_51421() - 28
            val lines = tooltip.flatMap {
                font.method_1728(it, tooltipWidth.coerceAtLeast(60))
            }
            graphics.method_51447(font, lines, mouseX, mouseY)
        }
    }

    /**
     * The name comes first, followed by each description. The exact sold-out and zero-stock texts
     * override the colour that the description's position would give it.
     */
    private fun offerTooltip(offer: UltraShopStatePacket.Offer): List<class_2561> = buildList {
        add(class_2561.method_43470(offer.name).method_27692(class_124.field_1065))
        offer.descriptions.forEachIndexed { index, description ->
            val color = when {
                description == "Sold out" || description == "Stock: 0" ||
                    description == "Your Limit: 0" -> class_124.field_1061
                index == 0 -> class_124.field_1060
                index == 1 -> class_124.field_1075
                else -> class_124.field_1080
            }
            add(class_2561.method_43470(description).method_27692(color))
        }
    }

    private fun drawFrame(g: class_332) {
        // This fills the area behind the frame texture before the textured backing and the two
        // cards are drawn.
        g.method_25294(4, 1, WIDTH - 3, HEIGHT, LINING)
        UltraSpaceTheme.texturedBacking(
            g,
            FRAME,
            UltraSpaceTheme.Rect(FRAME_X, FRAME_Y, FRAME_WIDTH, FRAME_HEIGHT),
            FRAME_WIDTH,
            FRAME_TEXTURE_HEIGHT,
            20,
            48,
        )
        UltraSpaceTheme.card(g, Rect(10, 9, 310, 30).panel(), CARD)
        UltraSpaceTheme.card(g, Rect(10, 95, 310, 167).panel(), CARD)
    }

    /**
     * Selection wins over hover. The hover flag goes to the backing only when the slot is not
     * selected.
     */
    private fun drawSlot(g: class_332, slot: Rect, occupied: Boolean, selected: Boolean, hovered: Boolean) {
        val fill = when {
            !occupied -> LINING
            selected -> CARD_SELECTED
            hovered -> CARD_HOVER
            else -> CARD
        }
        UltraSpaceTheme.buttonBacking(g, slot.panel(), occupied, selected, hovered && !selected, fill)
    }

    private fun drawBalances(
        g: class_332,
        font: class_327,
        balances: List<Pair<String, String>>,
        evolutionStone: class_1799,
    ) {
        // The header span from 143 to 301 is split evenly. With two balances each is 79 wide, at
        // 143 and 222, and each gets a divider, a 10-unit icon at x+4 and its value from x+16.
        if (balances.isEmpty()) return
        val left = 143
        val width = (301 - left) / balances.size
        balances.forEachIndexed { index, (key, value) ->
            val x = left + index * width
            g.method_25294(x, 13, x + 1, 26, DIVIDER)
            drawCostIcon(g, key, x + 4, 15, costIconItem(key, evolutionStone))
            fit(g, font, value, x + 16, 17, width - 18, INK, PRICE_SCALE)
        }
    }

    private fun drawPrices(
        g: class_332,
        font: class_327,
        prices: List<Price>,
        stockColumn: Rect,
        mouseX: Int,
        mouseY: Int,
        evolutionStone: class_1799,
    ): List<String> {
        // An empty price list shows as Free and produces no tooltip.
        if (prices.isEmpty()) {
            fit(g, font, "Free", costs.x + 2, 125, costs.width - 4, MUTED_INK)
            return emptyList()
        }

        // Each currency price gets its own column, while all item prices share one final column.
        // For example, money plus two items gives [money] and [item, item].
        val (itemPrices, currencyPrices) = prices.partition { it.itemAmount != null }
        val groups = currencyPrices.map { listOf(it) } + listOf(itemPrices).filter { it.isNotEmpty() }
        var tooltip = emptyList<String>()
        groups.forEachIndexed { index, group ->
            val first = group.first()
            // With two groups, the first runs from costs.x to the stock column and the second
            // fills the stock column. A lone money group sits under the stock column. Any other
            // case splits 286 evenly: three groups give 17–112, 112–207 and 207–303.
            val column = when {
                groups.size == 2 && index == 0 -> costs.copy(right = stockColumn.x)
                groups.size == 2 || groups.size == 1 && first.key == MONEY_KEY ->
                    costs.copy(x = stockColumn.x, right = stockColumn.right)
                else -> {
                    val left = costs.x + costs.width * index / groups.size
                    val right = costs.x + costs.width * (index + 1) / groups.size
                    costs.copy(x = left, right = right)
                }
            }
            val bounds = Rect(column.x + 2, column.y + 1, column.right - 2, column.bottom)
            // Every column except the first gets a divider at its left edge.
            if (index > 0) g.method_25294(column.x - 1, 122, column.x, 135, DIVIDER)

            if (first.itemAmount != null) {
                drawItemPrices(g, font, group, bounds, mouseX, mouseY, evolutionStone)
                    ?.let { tooltip = listOf(it) }
            } else {
                if (first.tooltip != null && bounds.contains(mouseX, mouseY)) {
                    tooltip = listOf(first.tooltip)
                    fill(g, bounds, CARD_HOVER)
                }
                val icon = costIconItem(first.key, evolutionStone)
                // A non-money key with no resolvable icon reserves no icon space. Money always
                // reserves 12 because it draws a texture rather than a stack.
                val iconSlot = if (first.key != MONEY_KEY && icon.method_7960()) 0 else 12
                val textWidth = minOf(
                    ceil(font.method_1727(first.label) * PRICE_SCALE).toInt(),
                    bounds.width - iconSlot - 4,
                )
                // The icon and label are centred together. For a column from 160 with width 143, a
                // 12 icon slot and a 40 wide label, contentLeft is 160+45 = 205.
                val contentLeft = column.x + (column.width - iconSlot - textWidth) / 2
                drawCostIcon(g, first.key, contentLeft, 123, icon)
                fit(g, font, first.label, contentLeft + iconSlot, 125, textWidth,
                    if (first.affordable) INK else ERROR, PRICE_SCALE)
            }
        }
        return tooltip
    }

    private fun drawItemPrices(
        g: class_332,
        font: class_327,
        prices: List<Price>,
        bounds: Rect,
        mouseX: Int,
        mouseY: Int,
        evolutionStone: class_1799,
    ): String? {
        // Each slot is as wide as the widest count text (at least 16) plus 6. If the slots
        // overflow the bounds, the whole group scales uniformly: three 22-wide slots in 50 units
        // give 50/66, about 0.76.
        val labelSlotWidth = maxOf(16, prices.maxOf { font.method_1727(it.itemAmount.toString()) }) + 6
        val groupScale = minOf(1f, bounds.width / (labelSlotWidth * prices.size).toFloat())
        val slotWidth = labelSlotWidth * groupScale
        val left = bounds.x + (bounds.width - slotWidth * prices.size) / 2f
        val iconTop = bounds.y + (bounds.bottom - bounds.y - 16 * groupScale) / 2f
        var tooltip: String? = null

        prices.forEachIndexed { index, price ->
            val slotLeft = left + index * slotWidth
            // Hover is tested against the float slot edges in design units. A price with no
            // tooltip falls back to its label.
            if (bounds.contains(mouseX, mouseY) &&
                mouseX >= slotLeft && mouseX < slotLeft + slotWidth
            ) {
                tooltip = price.tooltip ?: price.label
            }
            val label = price.itemAmount.toString()
            // A count wider than 16 shifts the icon right by half the excess, scaled with the
            // group.
            val overflow = (font.method_1727(label) - 16).coerceAtLeast(0)
            val iconLeft = slotLeft + (labelSlotWidth - 16 + overflow) * groupScale / 2
            // Keys that cannot be resolved draw a fixed fallback item, so every item price shows
            // something.
            val icon = costIconItem(price.key, evolutionStone).takeUnless { it.method_7960() }
                ?: class_1802.field_8077.method_7854()

            g.method_51448().method_22903()
            g.method_51448().method_46416(iconLeft, iconTop, 0f)
            g.method_51448().method_22905(groupScale, groupScale, 1f)
            g.method_51427(icon, 0, 0)
            g.method_51432(font, icon, 0, 0, label)
            g.method_51448().method_22909()
        }
        return tooltip
    }

    /**
     * Money returns the empty stack because drawCostIcon draws the coin texture for it. Points
     * return the currently cycled stone. Other keys must contain a colon, parse as an identifier
     * and exist in the item registry; otherwise the empty stack is returned and cached.
     */
    private fun costIconItem(key: String, evolutionStone: class_1799): class_1799 =
        when (key) {
            MONEY_KEY -> class_1799.field_8037
            POINTS_KEY -> evolutionStone
            else -> costItems.getOrPut(key) {
                if (!key.contains(':')) return@getOrPut class_1799.field_8037
                val identifier = class_2960.method_12829(key) ?: return@getOrPut class_1799.field_8037
                class_7923.field_41178.method_17966(identifier)
                    .orElse(null)
                    ?.method_7854()
                    ?: class_1799.field_8037
            }
        }

    /**
     * Both kinds of icon end up 10 by 10: the coin as a 16 by 16 texture region drawn at 10, and
     * stacks scaled by 10/16. An empty stack draws nothing.
     */
    private fun drawCostIcon(g: class_332, key: String, x: Int, y: Int, stack: class_1799) {
        if (key == MONEY_KEY) {
            g.method_25293(GOLD_COIN_TEXTURE, x, y, 10, 10, 0f, 0f, 16, 16, 16, 16)
            return
        }
        if (stack.method_7960()) return
        g.method_51448().method_22903()
        g.method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(10 / 16f, 10 / 16f, 1f)
        g.method_51427(stack, 0, 0)
        g.method_51448().method_22909()
    }

    private fun button(
        g: class_332,
        font: class_327,
        rect: Rect,
        label: String,
        enabled: Boolean,
        hovered: Boolean,
    ) {
        val fill = when {
            !enabled -> -0x3a485e
            hovered -> MINT
            else -> -0x514162
        }
        UltraSpaceTheme.buttonBacking(g, rect.panel(), enabled, false, hovered, fill)
        // Centres 8-high text vertically. For Buy (139 to 157) this gives (139+157-8)/2+1 = 145.
        centered(g, font, label, rect.center, (rect.y + rect.bottom - 8) / 2 + 1,
            if (enabled) INK else MUTED_INK)
    }

    private fun fill(g: class_332, rect: Rect, color: Int) {
        g.method_25294(rect.x, rect.y, rect.right, rect.bottom, color)
    }

    private fun centered(g: class_332, font: class_327, text: String, centerX: Int, y: Int, color: Int) {
        g.method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, false)
    }

    private fun fit(
        g: class_332,
        font: class_327,
        text: String,
        x: Int,
        y: Int,
        maxWidth: Int,
        color: Int,
        maximumScale: Float = 1f,
        center: Boolean = false,
        ellipsize: Boolean = true,
    ) {
        // The text scale is maxWidth over text width, clamped between the minimum and
        // maximumScale. If the text is still too wide at that scale, it is cut with an ellipsis.
        // Clamping the width to at least 1 avoids dividing by zero for empty text. For example,
        // with maxWidth 100 and text 200 wide, the scale clamps to 0.72 and about 138 units stay
        // visible, including the ellipsis.
        val baseWidth = font.method_1727(text).coerceAtLeast(1)
        val minimumScale = if (ellipsize) 0.72f else 0f
        val scale = (maxWidth / baseWidth.toFloat()).coerceIn(minimumScale, maximumScale)
        val visibleWidth = (maxWidth / scale).toInt()
        val ellipsis = "…"
        val shown = if (ellipsize && baseWidth > visibleWidth) {
            font.method_27523(text, (visibleWidth - font.method_1727(ellipsis)).coerceAtLeast(0)) + ellipsis
        } else {
            text
        }
        val textX = if (center) {
            // Centring uses the scaled width of the text actually shown, so truncated text is
            // centred too.
            x + ((maxWidth - font.method_1727(shown) * scale) / 2f).roundToInt()
        } else {
            x
        }
        g.method_51448().method_22903()
        g.method_51448().method_46416(textX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_51433(font, shown, 0, 0, color, false)
        g.method_51448().method_22909()
    }
}
