/*
 * Draws a shop panel and handles its input for one server-driven session at a time. The server
 * pushes whole snapshots through applyState, single balances through updateBalance, and closure
 * through serverClosed. Each frame draws a header, a scrollable offer list and a detail pane for
 * the offer whose id is held in selectedOfferId. Clicks select rows, change the quantity or send a
 * purchase action, and closing sends a close action at most once per applied snapshot. The same
 * eligibility checks (level, reputation rank, daily and weekly limits, quantity limit,
 * affordability) drive row colours, feedback text and the purchase button, so all three agree.
 */
package com.dorsalio.deltaclient.gui.shop

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.network.shop.UltraShopActionPacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket.Currency
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket.Offer
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket.Price
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Client screen for browsing and buying UltraShop offers.
 */
class UltraShopScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470("UltraShop")) {

    /**
     * Null until the first active state arrives; while null, the render pass shows only
     * "Connecting..." and clicks on rows or buttons do nothing.
     */
    private var snapshot: UltraShopStatePacket? = null
    /**
     * Copied from each applied packet; it is sent with purchase and close actions and compared
     * against the id given to serverClosed.
     */
    private var sessionId: UUID = UUID(0L, 0L)
    /**
     * An offer id, not a list index, so the selection still points at the same offer when a later
     * snapshot of the same session reorders the list.
     */
    private var selectedOfferId: Int? = null
    /**
     * Kept within clampQuantity's range for the selected offer: 1..limit, or 0 when no offer is
     * selected or the offer's limit is 0.
     */
    private var quantity = 1
    /**
     * Set when a purchase action is sent and cleared only by the next applyState; while set, it
     * blocks further purchases and the quantity buttons.
     */
    private var pendingPurchase = false
    /**
     * Set by serverClosed so that closing the screen afterwards does not send a close action back
     * for a session the server already ended.
     */
    private var serverClosing = false
    /**
     * Makes sendCloseIfNeeded send at most once even when both method_25419 and method_25432 run;
     * each applied state re-arms it.
     */
    private var closeSent = false
    /**
     * Scroll position in pixels from the top of the list content, kept within 0..scrollbarMax.
     */
    private var scrollOffset = 0
    /**
     * Content height minus visible list height; 0 when every row fits, which disables scrollbar
     * dragging.
     */
    private var scrollbarMax = 0
    private var scrollbarDragging = false
    /**
     * Distance from the thumb's top to the point where the pointer grabbed it, so dragging keeps
     * that point under the pointer.
     */
    private var scrollbarGrab = 0
    /**
     * Thumb top and height are cached by renderScrollbar and read by the click handler and
     * updateScrollbar, so input uses the geometry of the last drawn frame.
     */
    private var scrollbarThumbTop = 0
    private var scrollbarThumbHeight = 0
    /**
     * Stored during rendering because portraits are drawn from helpers that do not receive the
     * partial tick.
     */
    private var lastPartialTick = 0f
    /**
     * Animation state per portrait, keyed by species id plus sorted aspects; cleared when the
     * session changes.
     */
    private val portraitStates = HashMap<String, FloatingState>()
    /**
     * Balances by currency id; they take priority over the balance inside the snapshot's Currency
     * entries.
     */
    private val currentBalances = HashMap<Int, Long>()

    /**
     * Centres the panel horizontally; for example, a width of 427 gives (427 - 345) / 2 = 41.
     */
    private val originX get() = (field_22789 - PANEL_WIDTH) / 2
    private val originY get() = (field_22790 - PANEL_HEIGHT) / 2
    private val listLeft get() = originX + LIST_LEFT
    private val listTop get() = originY + LIST_TOP
    private val listRight get() = originX + LIST_RIGHT
    private val listBottom get() = originY + LIST_BOTTOM
    /**
     * Rows stop 8 pixels before listRight: a 4-pixel gap, then the 4-pixel scrollbar drawn from
     * listRight - 4 to listRight.
     */
    private val listContentRight get() = listRight - SCROLLBAR_WIDTH - SCROLLBAR_GAP
    /**
     * 190 - 28 = 162 pixels, exactly nine rows of ROW_HEIGHT.
     */
    private val listHeight get() = listBottom - listTop
    /**
     * Looked up by id on every access, so it becomes null as soon as a snapshot no longer contains
     * the selected id.
     */
    private val selectedOffer: Offer?
        get() = snapshot?.items?.firstOrNull { it.offerId == selectedOfferId }

    /**
     * Replaces the whole client view with the server's snapshot, keeping the selection, quantity
     * and scroll only when the session id is unchanged and the selected offer still exists.
     */
    fun applyState(packet: UltraShopStatePacket) {
        // Inactive states are ignored.
        if (!packet.active) return
        // On the first packet there is no previous snapshot, so the null id always counts as a
        // session change.
        val previousSessionId = snapshot?.sessionId
        val sessionChanged = previousSessionId != packet.sessionId
        val preservedSelectedOfferId = if (sessionChanged) null else selectedOfferId
        val previousQuantity = quantity
        // Null when the session changed or the previously selected offer vanished; both cases fall
        // back to the first offer.
        val retainedOffer = packet.items.firstOrNull { it.offerId == preservedSelectedOfferId }

        // Portrait animation states are kept only for the current session.
        if (sessionChanged) {
            portraitStates.clear()
        }

        snapshot = packet
        sessionId = packet.sessionId
        // Balances are rebuilt from the packet, so any updateBalance value only lasts until the
        // next snapshot.
        currentBalances.clear()
        packet.currencies.forEach { currentBalances[it.id] = it.balance }
        // Any new state ends a pending purchase and re-arms closing, since the snapshot reflects
        // the server's current view.
        pendingPurchase = false
        serverClosing = false
        closeSent = false
        selectedOfferId = retainedOffer?.offerId ?: packet.items.firstOrNull()?.offerId
        // A retained offer keeps its quantity, re-clamped to the new limit (previous 15 with a new
        // maxQuantity of 10 gives 10); a newly chosen offer starts at 1; an empty list gives 0.
        quantity = (retainedOffer ?: packet.items.firstOrNull())?.let {
            clampQuantity(it, if (retainedOffer != null) previousQuantity else 1)
        } ?: 0
        // Scroll returns to the top whenever the selection was not carried over.
        if (retainedOffer == null) scrollOffset = 0
        // For example, 12 items take 12 * 18 = 216 pixels, so scrollbarMax = 216 - 162 = 54.
        scrollbarMax = maxOf(0, packet.items.size * ROW_HEIGHT - listHeight)
        scrollOffset = scrollOffset.coerceIn(0, scrollbarMax)
    }

    /**
     * Closes this screen only when the server closes the session it is showing; closes for any
     * other session id are ignored.
     */
    fun serverClosed(closingSessionId: UUID) {
        if (closingSessionId != sessionId) return
        // Set before returning to the parent, so any later sendCloseIfNeeded call returns without
        // sending.
        serverClosing = true
        field_22787?.method_1507(parent)
    }

    fun updateBalance(currencyId: Int, amount: Long) {
        // Updates for currencies absent from the current snapshot, or arriving before any
        // snapshot, are dropped.
        if (snapshot?.currencies?.any { it.id == currencyId } == true) {
            currentBalances[currencyId] = amount
        }
    }

    /**
     * Overridden with an empty body, so the inherited implementation does not run for this screen.
     */
    override fun method_57734(partialTick: Float) = Unit

    /**
     * Also empty, so the inherited implementation does not run.
     */
    override fun method_57735(graphics: class_332) = Unit

    override fun method_25421(): Boolean = false

    /**
     * Draws the backdrop and panel texture, then either the waiting text or the three content
     * sections, and calls super last so inherited drawing comes after the custom content.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        lastPartialTick = partialTick
        graphics.method_25296(0, 0, field_22789, field_22790, 0x90030810.toInt(), 0xC0030810.toInt())
        val x = originX
        val y = originY
        // Drawn at 345 x 207, the same as PANEL_WIDTH and PANEL_HEIGHT, so the layout constants
        // line up with the texture.
        blitk(
            matrixStack = graphics.method_51448(),
            texture = BACKGROUND,
            x = x,y = y,
            height = 207,width = 345
        )
        val currentSnapshot = snapshot
        if (currentSnapshot == null) {
            graphics.method_25300(field_22793, "Connecting...", x + PANEL_WIDTH / 2, y + PANEL_HEIGHT / 2, MUTED)
        } else {
            renderHeader(graphics, currentSnapshot)
            renderOfferList(graphics, currentSnapshot, mouseX, mouseY)
            renderDetails(graphics, currentSnapshot, mouseX, mouseY)
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * The title is shortened so it never runs into the right-aligned currency balances, and the
     * balances shrink as more currencies are listed.
     */
    private fun renderHeader(graphics: class_332, snapshot: UltraShopStatePacket) {
        // More currencies give a smaller scale: 5 currencies give 0.54 - 2 * 0.025 = 0.49, and 8
        // or more hit the 0.42 floor.
        val currencyScale = when (snapshot.currencies.size) {
            0, 1 -> 0.75f
            2 -> 0.62f
            3 -> 0.54f
            else -> (0.54f - ((snapshot.currencies.size - 3) * 0.025f)).coerceAtLeast(0.42f)
        }
        val currencyLines = snapshot.currencies.map(::formatBalance)
        val currencyBlockWidth = currencyLines.maxOfOrNull { scaledWidth(it, currencyScale) } ?: 0
        // The title may extend only to 12 pixels left of the widest balance line; the
        // coerceAtLeast(60) below keeps at least 60 pixels even when the balances are wide.
        val titleRightLimit = CURRENCY_RIGHT - currencyBlockWidth - 12
        val title = snapshot.shopName.ifBlank { "UltraShop" }
        val titleText = ellipsizeScaled(
            title.smallCaps(),
            (titleRightLimit - TITLE_X).coerceAtLeast(60),
            TITLE_SCALE
        )
        drawScaled(graphics, titleText, originX + TITLE_X, originY + TITLE_Y, TEXT, TITLE_SCALE)
        // Line spacing scales with the text; 0.75 gives ceil(6.0) = 6, and the 0.42 floor gives
        // ceil(3.36) = 4, raised to the minimum of 5.
        val currencyLineHeight = maxOf(
            5,
            ceil((8 * currencyScale).toDouble()).toInt()
        )

        // Each balance is right-aligned at CURRENCY_RIGHT and stacked downward, with each line
        // shortened to at most 125 pixels.
        currencyLines.forEachIndexed { index, line ->
            val fitted = ellipsizeScaled(line, 125, currencyScale)
            drawScaled(
                graphics,
                fitted,
                originX + CURRENCY_RIGHT - scaledWidth(fitted, currencyScale),
                originY + CURRENCY_Y + (index * currencyLineHeight),
                GOLD,
                currencyScale
            )
        }
    }

    /**
     * Recomputes scroll bounds every frame, so the bounds follow the current item count even
     * between applyState calls.
     */
    private fun renderOfferList(graphics: class_332, snapshot: UltraShopStatePacket, mouseX: Int, mouseY: Int) {
        scrollbarMax = maxOf(0, snapshot.items.size * ROW_HEIGHT - listHeight)
        scrollOffset = scrollOffset.coerceIn(0, scrollbarMax)

        // Paired with method_44380 after the rows, so the rows are drawn between this call and its
        // counterpart.
        graphics.method_44379(listLeft, listTop, listRight, listBottom)
        if (snapshot.items.isEmpty()) {
            graphics.method_25300(field_22793, "No items available.", (listLeft + listContentRight) / 2, listTop + 8, MUTED)
        } else {
            snapshot.items.forEachIndexed { index, offer ->
                val rowTop = listTop + (index * ROW_HEIGHT) - scrollOffset
                // Skips rows wholly outside the list; with scrollOffset 20, row 0 ends at listTop
                // - 2 and is skipped, while row 1 starts at listTop - 2 and is drawn.
                if (rowTop + ROW_HEIGHT <= listTop || rowTop >= listBottom) return@forEachIndexed
                renderOfferRow(graphics, offer, index, rowTop, mouseX, mouseY)
            }
        }
        graphics.method_44380()
        // Drawn after method_44380, outside the pair that wraps the rows.
        renderScrollbar(graphics)
    }

    /**
     * Draws one offer row: background by hover or parity, icon, name and price at count 1, then a
     * border when the row is selected or hovered.
     */
    private fun renderOfferRow(graphics: class_332, offer: Offer, index: Int, top: Int, mouseX: Int, mouseY: Int) {
        val selected = selectedOfferId == offer.offerId
        // Hover is limited to the visible part of the row, so a row partly scrolled out does not
        // react to the pointer above or below the list.
        val hovered = mouseX in listLeft until listContentRight &&
            mouseY in maxOf(top, listTop) until minOf(top + ROW_HEIGHT, listBottom)
        val rowBottom = top + ROW_HEIGHT - 1
        graphics.method_25294(
            listLeft, top, listContentRight, rowBottom,
            when {
                hovered -> ROW_HOVER
                index % 2 == 0 -> ROW
                else -> ROW_ALT
            }
        )
        graphics.method_25294(listLeft + 1, top, listContentRight - 1, top + 1, 0x660B5D8F)

        val iconSize = 16
        // Rows pass clipPortrait false, so drawPokemonPortrait adds no method_44379 pair of its
        // own inside the one wrapping the list.
        drawOfferIcon(graphics, offer, listLeft + 2, top + 1, iconSize, false)

        // Rows judge availability for a single unit, independent of the quantity chosen in the
        // detail pane.
        val unavailable = offerUnavailable(offer, 1)
        val priceText = ellipsizeScaled(formatPrices(offer, 1), 61, 0.62f)
        val priceWidth = scaledWidth(priceText, 0.62f)
        val priceRight = listContentRight - priceWidth - 4
        val textLeft = listLeft + iconSize + 5
        // The name keeps at least 20 pixels even when a long price pushes priceRight to the left.
        val nameRight = (priceRight - 3).coerceAtLeast(textLeft + 20)
        val nameText = ellipsizeScaled(offer.name.ifBlank { "Offer ${offer.offerId}" }, nameRight - textLeft, 0.75f)
        drawScaled(graphics, nameText, textLeft, top + 5, if (unavailable) MUTED else TEXT, 0.75f)

        drawScaled(graphics, priceText, priceRight, top + 5, if (unavailable) RED else GOLD, 0.62f)
        val borderColor = when {
            selected -> GOLD
            hovered -> 0xFF55D7FF.toInt()
            else -> null
        }
        // The border is drawn inside a method_22903/method_22909 pair, with method_46416(0, 0,
        // 200) applied between them so the change does not outlive the border.
        if (borderColor != null) {
            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(0f, 0f, 200f)
            drawBorder(graphics, listLeft, top + 1, listContentRight, top + ROW_HEIGHT, borderColor)
            graphics.method_51448().method_22909()
        }
    }

    /**
     * Shows the selected offer's name, preview, description, unit price, feedback line, quantity
     * controls, total and purchase button, in that order.
     */
    private fun renderDetails(graphics: class_332, snapshot: UltraShopStatePacket, mouseX: Int, mouseY: Int) {
        val offer = selectedOffer
        if (offer == null) {
            graphics.method_25300(field_22793, "Select an item.", originX + 256, originY + 91, MUTED)
            return
        }
        val name = offer.name.ifBlank { "Offer ${offer.offerId}" }
        drawScaled(
            graphics,
            ellipsizeScaled(name, 128, 0.85f),
            originX + DETAIL_LEFT + 2, originY + DETAIL_NAME_Y, TEXT, 0.85f
        )

        val previewLeft = originX + PREVIEW_LEFT
        val previewTop = originY + PREVIEW_TOP
        val previewRight = previewLeft + PREVIEW_SIZE
        val previewBottom = previewTop + PREVIEW_SIZE
        graphics.method_25294(previewLeft, previewTop, previewRight, previewBottom, WELL)
        drawBorder(graphics, previewLeft, previewTop, previewRight, previewBottom, LINE)
        drawOfferIcon(graphics, offer, previewLeft + 2, previewTop + 2, PREVIEW_SIZE - 4)

        renderDescription(graphics, offer)

        drawScaled(graphics, "Price", originX + DETAIL_LEFT + 3, originY + PRICE_Y, LABEL, 0.62f)
        val unitPrice = ellipsizeScaled(formatPrices(offer, 1), 92, 0.62f)
        drawScaled(
            graphics,
            unitPrice,
            originX + DETAIL_RIGHT - scaledWidth(unitPrice, 0.62f) - 3,
            originY + PRICE_Y, GOLD, 0.62f
        )

        val (feedbackLines, feedbackColor) = buildFeedbackText(snapshot, offer)
        val feedbackWidth = 128
        // Shrinks feedback text to fit 128 pixels, but not below 0.48; a 250-pixel message gets
        // 128 / 250 = 0.512, while a 300-pixel one hits 0.48 and is then cut with "...".
        val fittingFeedbackScale = textScaleToFit(feedbackLines, feedbackWidth, 0.62f, 0.48f)
        drawScaled(
            graphics,
            ellipsizeScaled(feedbackLines, feedbackWidth, fittingFeedbackScale),
            originX + DETAIL_LEFT + 3, originY + FEEDBACK_Y,
            feedbackColor, fittingFeedbackScale
        )

        renderQuantity(graphics, snapshot, offer, mouseX, mouseY)
        renderTotal(graphics, offer)
        renderPurchaseButton(graphics, snapshot, offer, mouseX, mouseY)
    }

    /**
     * Wraps each description entry to the description box and draws as many lines as fit, at
     * DESCRIPTION_SCALE.
     */
    private fun renderDescription(graphics: class_332, offer: Offer) {
        val descriptionWidth = DESCRIPTION_RIGHT - DESCRIPTION_LEFT
        val lines = if (offer.descriptions.isEmpty()) {
            // The wrap width is divided by the scale because wrapping measures unscaled text: 59 /
            // 0.62 gives 95 units.
            field_22793.method_1728(class_2561.method_43470("No description."), (descriptionWidth / DESCRIPTION_SCALE).toInt())
        } else {
            offer.descriptions.flatMap { description ->
                if (description.isBlank()) {
                    // A blank entry adds exactly one line (class_5481.field_26385) instead of
                    // being wrapped, so blank entries keep vertical spacing.
                    listOf(class_5481.field_26385)
                } else {
                    field_22793.method_1728(class_2561.method_43470(description), (descriptionWidth / DESCRIPTION_SCALE).toInt())
                }
            }
        }
        val lineHeight = 7
        // (109 - 40) / 7 = 9 lines; lines beyond that are dropped with no ellipsis.
        val maxLines = (DESCRIPTION_BOTTOM - DESCRIPTION_TOP) / lineHeight
        lines.take(maxLines).forEachIndexed { index, line ->
            drawScaled(
                graphics, line,
                originX + DESCRIPTION_LEFT, originY + DESCRIPTION_TOP + (index * lineHeight),
                LABEL, DESCRIPTION_SCALE
            )
        }
    }

    /**
     * Draws the four step buttons with enabled, hovered or disabled styling, then the current
     * quantity centred in its box.
     */
    private fun renderQuantity(graphics: class_332, snapshot: UltraShopStatePacket, offer: Offer, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(
            graphics, "Quantity", originX + DETAIL_LEFT + ((DETAIL_RIGHT - DETAIL_LEFT) / 2),
            originY + QUANTITY_LABEL_Y, LABEL, 0.62f, false
        )
        quantityButtons().forEach { button ->
            val enabled = quantityButtonEnabled(snapshot, offer, button.delta)
            // Disabled buttons never show hover styling.
            val hovered = enabled && button.rect.hit(mouseX, mouseY)
            graphics.method_25294(
                button.rect[0], button.rect[1], button.rect[2], button.rect[3],
                when {
                    !enabled -> BUTTON_DISABLED
                    hovered -> BUTTON_HOVER
                    else -> BUTTON
                }
            )
            drawBorder(
                graphics, button.rect[0], button.rect[1], button.rect[2], button.rect[3],
                if (hovered) 0xFFD9FBFF.toInt() else LINE
            )
            drawCenteredScaled(
                graphics, button.label, (button.rect[0] + button.rect[2]) / 2,
                verticallyCenteredTextY(button.rect, 0.62f), if (enabled) TEXT else MUTED, 0.62f, false
            )
        }
        val valueRect = quantityValueRect()
        graphics.method_25294(valueRect[0], valueRect[1], valueRect[2], valueRect[3], WELL)
        drawBorder(graphics, valueRect[0], valueRect[1], valueRect[2], valueRect[3], LINE)
        drawCenteredScaled(
            graphics, quantity.toString(), (valueRect[0] + valueRect[2]) / 2,
            verticallyCenteredTextY(valueRect, 0.75f), TEXT, 0.75f, false
        )
    }

    /**
     * Shows the cost of the current quantity on the right, with 38 pixels kept free for the
     * "Total" label on the left.
     */
    private fun renderTotal(graphics: class_332, offer: Offer) {
        val rect = totalRect()
        graphics.method_25294(rect[0], rect[1], rect[2], rect[3], WELL)
        graphics.method_25294(rect[0], rect[1], rect[2], rect[1] + 1, LINE)
        drawScaled(graphics, "Total".smallCaps(), rect[0] + 3, rect[1] + 3, LABEL, 0.62f)
        // The rect spans 192 to 321 relative to the panel, so the total text may use 129 - 38 = 91
        // pixels.
        val totalText = ellipsizeScaled(formatPrices(offer, quantity), rect[2] - rect[0] - 38, 0.62f)
        drawScaled(
            graphics,
            totalText,
            rect[2] - scaledWidth(totalText, 0.62f) - 3,
            rect[1] + 3, GOLD, 0.62f
        )
    }

    /**
     * The button is enabled exactly when canPurchase passes; the click handler checks the same
     * condition.
     */
    private fun renderPurchaseButton(graphics: class_332, snapshot: UltraShopStatePacket, offer: Offer, mouseX: Int, mouseY: Int) {
        val rect = purchaseRect()
        val enabled = canPurchase(snapshot, offer)
        val hovered = enabled && rect.hit(mouseX, mouseY)
        graphics.method_25294(
            rect[0], rect[1], rect[2], rect[3],
            when {
                !enabled -> PURCHASE_DISABLED
                hovered -> PURCHASE_HOVER
                else -> PURCHASE
            }
        )
        drawBorder(
            graphics, rect[0], rect[1], rect[2], rect[3],
            if (hovered) 0xFFD8FFE0.toInt() else if (enabled) 0xFF77E593.toInt() else 0xAA91B29A.toInt()
        )
        // Shows "Processing..." both while the server reports processing and while this client
        // waits for the reply to its own purchase.
        val purchaseText = if (snapshot.processing || pendingPurchase) "Processing..." else "Purchase".smallCaps()
        drawCenteredScaled(
            graphics, purchaseText,
            (rect[0] + rect[2]) / 2, rect[1] + 4,
            if (enabled) TEXT else MUTED, 0.75f
        )
    }

    /**
     * Draws the track and thumb, and stores the thumb geometry that clicks and drags use
     * afterwards.
     */
    private fun renderScrollbar(graphics: class_332) {
        val left = listRight - SCROLLBAR_GAP
        graphics.method_25294(left, listTop, left + SCROLLBAR_WIDTH, listBottom, SCROLL_TRACK)
        if (scrollbarMax <= 0) {
            // With nothing to scroll, the thumb fills the whole track.
            scrollbarThumbTop = listTop
            scrollbarThumbHeight = listHeight
        } else {
            // The thumb is sized by the visible share of the content, at least 16 pixels; with
            // listHeight 162 and scrollbarMax 54 it is 162 * 162 / 216 = 121.
            scrollbarThumbHeight = maxOf(
                16,
                (listHeight * listHeight) / (listHeight + scrollbarMax)
            )
            val available = listHeight - scrollbarThumbHeight
            // With 41 pixels of travel and scrollOffset 27 of 54, the thumb sits 41 * 27 / 54 = 20
            // pixels below listTop.
            scrollbarThumbTop = listTop + (available * scrollOffset / scrollbarMax)
        }
        graphics.method_25294(left, scrollbarThumbTop, left + SCROLLBAR_WIDTH, scrollbarThumbTop + scrollbarThumbHeight, SCROLL_THUMB)
    }

    /**
     * Handles left clicks in priority order: scrollbar, then list rows, then quantity buttons,
     * then the purchase button; other buttons go to the inherited handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val x = mouseX.toInt()
        val y = mouseY.toInt()

        // The hit zone is wider than the drawn bar, reaching from listRight - 7 to listRight + 2.
        if (scrollbarMax > 0 &&
            x in (listRight - SCROLLBAR_GAP - 3)..(listRight + 2) && y in listTop until listBottom
        ) {
            // Grabbing the thumb keeps the grab offset; clicking the track centres the thumb on
            // the pointer and jumps there at once.
            scrollbarGrab = if (y in scrollbarThumbTop..(scrollbarThumbTop + scrollbarThumbHeight)) {
                y - scrollbarThumbTop
            } else {
                scrollbarThumbHeight / 2
            }
            scrollbarDragging = true
            updateScrollbar(y)
            return true
        }

        val currentSnapshot = snapshot
        if (currentSnapshot != null && x in listLeft until listContentRight && y in listTop until listBottom) {
            // Converts the pointer to a row index through the scroll offset; y - listTop = 30 with
            // scrollOffset 20 gives 50 / 18 = row 2.
            val index = ((y - listTop + scrollOffset) / ROW_HEIGHT)
            // Clicks below the last row find no offer and fall through to the checks below.
            currentSnapshot.items.getOrNull(index)?.let { offer ->
                if (selectedOfferId != offer.offerId) {
                    selectedOfferId = offer.offerId
                    quantity = clampQuantity(offer, 1)
                    playClick()
                }
                return true
            }
        }

        val offer = selectedOffer
        if (currentSnapshot != null && offer != null) {
            quantityButtons().firstOrNull { it.rect.hit(x, y) }?.let { button ->
                if (quantityButtonEnabled(currentSnapshot, offer, button.delta)) {
                    // Adds in Long and floors at 0 before clamping, so -10 from quantity 5 gives
                    // 0, which clampQuantity raises to 1.
                    val requested = (quantity.toLong() + button.delta).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
                    quantity = clampQuantity(offer, requested)
                    playClick()
                }
                // A click on a disabled quantity button is still consumed.
                return true
            }
            if (purchaseRect().hit(x, y)) {
                // A purchase click is consumed even when canPurchase fails.
                if (canPurchase(currentSnapshot, offer)) sendPurchase(offer)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * While dragging, every left-button drag moves the thumb, even when the pointer has left the
     * scrollbar.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (scrollbarDragging && button == 0) {
            updateScrollbar(mouseY.toInt())
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarDragging && button == 0) {
            scrollbarDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Wheel scrolling works over the list and its scrollbar; one notch moves 18 pixels, and a
     * positive scrollY moves toward the top.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (mouseX.toInt() in listLeft until listRight &&
            mouseY.toInt() in listTop until listBottom
        ) {
            // Uses scrollbarMax from the last render or applyState.
            scrollOffset = (scrollOffset - (scrollY * ROW_HEIGHT).toInt()).coerceIn(0, scrollbarMax)
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes the shop through method_25419, so the close action is sent just
        // as with other closes.
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Tells the server the player closed the session, unless the server closed it first or this
     * snapshot already sent a close.
     */
    private fun sendCloseIfNeeded() {
        if (serverClosing || closeSent) return
        closeSent = true
        // Recorded in the companion, so the value outlives this screen instance.
        lastUserClosedSessionId = sessionId
        sendCloseAction(sessionId)
    }

    override fun method_25419() {
        // Sends the close before switching back to the parent screen.
        sendCloseIfNeeded()
        field_22787?.method_1507(parent)
    }

    override fun method_25432() {
        // Also sends the close here, and closeSent keeps this from repeating one already sent by
        // method_25419; it also ends any scrollbar drag.
        sendCloseIfNeeded()
        scrollbarDragging = false
        super.method_25432()
    }

    /**
     * Sends one purchase request for the clamped quantity and marks it pending until the next
     * applied state.
     */
    private fun sendPurchase(offer: Offer) {
        if (pendingPurchase || snapshot?.processing == true) return
        // When the client is disabled or the action channel cannot be sent, the method returns
        // without setting pendingPurchase, so the button stays enabled.
        if (DeltaClient.isDisabled() || !ClientPlayNetworking.canSend(UltraShopActionPacket.ID)) return
        // Re-clamped here, so the request never exceeds the selected offer's limit even if the
        // quantity is stale.
        val purchaseQuantity = clampQuantity(offer, quantity)
        if (purchaseQuantity <= 0) return
        pendingPurchase = true
        playClick()
        // Action 0 requests a purchase.
        ClientPlayNetworking.send(UltraShopActionPacket(sessionId, 0, offer.offerId, purchaseQuantity))
    }

    /**
     * Maps the thumb position under the pointer back to a scroll offset, in proportion to the
     * thumb's travel.
     */
    private fun updateScrollbar(mouseY: Int) {
        val available = listHeight - scrollbarThumbHeight
        if (available <= 0 || scrollbarMax <= 0) return
        val newTop = (mouseY - scrollbarGrab).coerceIn(listTop, listTop + available)
        // Multiplies in Long before dividing; a thumb 20 pixels down with 41 pixels of travel and
        // scrollbarMax 54 gives 1080 / 41 = 26.
        scrollOffset = (((newTop - listTop).toLong() * scrollbarMax) / available).toInt()
            .coerceIn(0, scrollbarMax)
    }

    /**
     * Action offers are capped at 1; negative maxQuantity values become 0, which makes the offer
     * unavailable.
     */
    private fun quantityLimit(offer: Offer): Int =
        if (offer.action) offer.maxQuantity.coerceIn(0, 1) else offer.maxQuantity.coerceAtLeast(0)

    /**
     * Returns 0 when the offer allows nothing, otherwise forces the request into 1..limit; a
     * request of 0 with limit 5 gives 1.
     */
    private fun clampQuantity(offer: Offer, requested: Int): Int {
        val limit = quantityLimit(offer)
        return if (limit <= 0) 0 else requested.coerceIn(1, limit)
    }

    /**
     * Decides whether a quantity step is allowed; the actual step amount is clamped later in the
     * click handler.
     */
    private fun quantityButtonEnabled(snapshot: UltraShopStatePacket, offer: Offer, delta: Int): Boolean {
        if (snapshot.processing || pendingPurchase) return false
        // Action offers and offers limited to one unit never enable the step buttons.
        if (offer.action || quantityLimit(offer) <= 1) return false
        // Minus buttons work while quantity is above 1 and plus buttons while it is below the
        // limit, whatever the step size.
        return if (delta < 0) quantity > 1 else quantity < quantityLimit(offer)
    }

    /**
     * Without a snapshot, the player's level is taken as 0.
     */
    private fun levelLocked(offer: Offer): Boolean =
        (snapshot?.ultraLevel ?: 0) < offer.requiredLevel

    /**
     * A required rank of 0 or less means no reputation requirement.
     */
    private fun reputationLocked(offer: Offer): Boolean =
        offer.requiredReputationRank > 0 &&
            (snapshot?.reputationRank ?: 0) < offer.requiredReputationRank

    /**
     * A daily limit of 0 or less means the offer has no daily cap, so it is never exhausted.
     */
    private fun dailyExhausted(offer: Offer): Boolean =
        offer.dailyLimit > 0 && offer.dailyRemaining <= 0

    private fun weeklyExhausted(offer: Offer): Boolean =
        offer.weeklyLimit > 0 && offer.weeklyRemaining <= 0

    /**
     * Used to colour list rows; it checks affordability for the given count, while canPurchase
     * uses the current quantity.
     */
    private fun offerUnavailable(offer: Offer, count: Int): Boolean =
        reputationLocked(offer) ||
        dailyExhausted(offer) ||
        weeklyExhausted(offer) ||
        levelLocked(offer) ||
        quantityLimit(offer) <= 0 ||
        affordabilityIssue(offer, count) != null

    /**
     * Gates both the purchase button's look and the purchase click; it adds the processing and
     * pending checks that offerUnavailable lacks.
     */
    private fun canPurchase(snapshot: UltraShopStatePacket, offer: Offer): Boolean =
        !snapshot.processing &&
        !pendingPurchase &&
        quantityLimit(offer) > 0 &&
        !reputationLocked(offer) &&
        !dailyExhausted(offer) &&
        !weeklyExhausted(offer) &&
        !levelLocked(offer) &&
        affordabilityIssue(offer) == null

    /**
     * Sums what each currency needs for count units and returns the first currency, in price
     * order, that is unresolved or short of its total.
     */
    private fun affordabilityIssue(
        offer: Offer,
        count: Int = quantity,
    ): AffordabilityIssue? {
        val requirements = LinkedHashMap<String, AffordabilityIssue>()
        offer.prices.forEach { price ->
            val currency = currencyFor(price)
            // Prices are grouped by resolved currency id, or by lowercased key when unresolved, so
            // several prices in one currency are summed together.
            val key = currency?.let { "id:${it.id}" }
                ?: "key:${price.currencyKey.lowercase()}"
            val previous = requirements[key]
            // Two prices of 100 in the same currency at count 2 give a requirement of 400;
            // saturatedAdd caps the sum at Long.MAX_VALUE.
            requirements[key] = AffordabilityIssue(
                price = price,
                currency = currency,
                requiredAmount = (previous?.requiredAmount ?: 0L).saturatedAdd(
                    totalAmount(price.amount, count)
                ),
            )
        }
        return requirements.values.firstOrNull { issue ->
            issue.currency == null ||
                currentBalance(issue.currency) < issue.requiredAmount
        }
    }

    /**
     * Picks one message and colour in priority order: server message, processing, reputation,
     * daily limit, weekly limit, level, affordability, quantity limit, then a neutral summary.
     */
    private fun buildFeedbackText(
        snapshot: UltraShopStatePacket,
        offer: Offer,
    ): Pair<String, Int> {
        // Any non-blank server message overrides every local check.
        if (snapshot.message.isNotBlank()) {
            return Pair(
                snapshot.message,
                if (snapshot.messageSuccess) GREEN else RED,
            )
        }
        if (snapshot.processing || pendingPurchase) {
            return Pair("Processing purchase...", GOLD)
        }
        if (reputationLocked(offer)) {
            val teamName = snapshot.reputationTeamName.ifBlank { "Reputation" }
            val current = snapshot.reputationRank.coerceAtLeast(0)
            val rankText = if (snapshot.maximumReputationRank > 0) {
                "$current/${snapshot.maximumReputationRank}"
            } else {
                current.toString()
            }
            return Pair(
                "Requires $teamName Rank ${offer.requiredReputationRank} (current $rankText)",
                RED,
            )
        }
        if (dailyExhausted(offer)) return Pair("Daily limit reached", RED)
        if (weeklyExhausted(offer)) return Pair("Weekly limit reached", RED)
        if (levelLocked(offer)) {
            return Pair(
                "Requires Ultra Level ${offer.requiredLevel}",
                RED,
            )
        }
        // Affordability uses the current quantity, so raising the quantity can produce this
        // message.
        affordabilityIssue(offer)?.let { issue ->
            val currencyName = issue.currency?.let(::currencyDisplayName)
                ?: "Unknown Currency"
            return Pair("Insufficient $currencyName", RED)
        }
        if (quantityLimit(offer) <= 0) {
            return Pair(
                if (offer.action) "Action unavailable" else "Offer unavailable",
                RED,
            )
        }

        // The summary lists the requirements that apply, joined with " • "; when none apply, it
        // shows the quantity rule instead.
        val parts = buildList {
            if (offer.requiredReputationRank > 0) {
                val teamName = snapshot.reputationTeamName.ifBlank { "Reputation" }
                add("$teamName Rank ${offer.requiredReputationRank}")
            }
            if (offer.dailyLimit > 0) {
                // Clamped for display, so odd counts from the server show as 0..limit.
                val remaining = offer.dailyRemaining.coerceIn(0, offer.dailyLimit)
                add("$remaining/${offer.dailyLimit} left today")
            }
            if (offer.weeklyLimit > 0) {
                val remaining = offer.weeklyRemaining.coerceIn(0, offer.weeklyLimit)
                add("$remaining/${offer.weeklyLimit} left this week")
            }
            if (offer.requiredLevel > 0) add("Ultra Lv. ${offer.requiredLevel}")
            if (isEmpty()) {
                add(
                    if (offer.action) {
                        "Quantity fixed at 1"
                    } else {
                        "Up to ${quantityLimit(offer)} available"
                    }
                )
            }
        }
        return Pair(parts.joinToString(" • "), LABEL)
    }

    /**
     * Matches a price's currency by id first, then by key ignoring case; returns null without a
     * snapshot or a match.
     */
    private fun currencyFor(price: Price): Currency? {
        val currencies = this.snapshot?.currencies ?: return null
        return currencies.firstOrNull { it.id == price.currencyId }
            ?: currencies.firstOrNull { it.key.equals(price.currencyKey, ignoreCase = true) }
    }

    /**
     * Uses a non-blank symbol as a prefix with no space, otherwise the amount followed by the
     * display name.
     */
    private fun formatBalance(currency: Currency): String {
        val amount = formatAmount(currentBalance(currency))
        val symbol = currency.symbol?.takeIf { it.isNotBlank() }
        return symbol?.let { it + amount }
            ?: "$amount ${currencyDisplayName(currency)}"
    }

    /**
     * Formats each price at count units and joins them with " + "; an offer with no prices shows
     * "Free".
     */
    private fun formatPrices(offer: Offer, count: Int): String {
        if (offer.prices.isEmpty()) return "Free"

        return offer.prices.joinToString(" + ") { price ->
            val currency = currencyFor(price)
            val amount = formatAmount(totalAmount(price.amount, count))
            currency?.symbol?.takeIf { it.isNotBlank() }?.let { it + amount }
                ?: "$amount ${currency?.let(::currencyDisplayName) ?: "Unknown Currency"}"
        }
    }

    /**
     * Negative unit prices count as 0, a count of 0 or less costs 0, and products that would
     * overflow become Long.MAX_VALUE.
     */
    private fun totalAmount(unitAmount: Long, count: Int): Long {
        val safeUnit = unitAmount.coerceAtLeast(0L)
        if (count <= 0) return 0L
        val safeCount = count.toLong()
        return if (safeUnit > Long.MAX_VALUE / safeCount) Long.MAX_VALUE else safeUnit * safeCount
    }

    /**
     * Prefers the balance from currentBalances, falling back to the one inside the snapshot's
     * currency entry.
     */
    private fun currentBalance(currency: Currency): Long =
        currentBalances[currency.id] ?: currency.balance

    /**
     * Tries CurrencyRepository first, then the packet's display name, then "Currency".
     */
    private fun currencyDisplayName(currency: Currency): String =
        CurrencyRepository.displayName(currency.id)?.takeIf { it.isNotBlank() }
            ?: currency.displayName.ifBlank { "Currency" }

    /**
     * Caps the sum at Long.MAX_VALUE; the callers here pass only non-negative amounts.
     */
    private fun Long.saturatedAdd(other: Long): Long =
        if (other > Long.MAX_VALUE - this) Long.MAX_VALUE else this + other

    /**
     * Uses comma grouping with the US locale, so 1234567 gives "1,234,567"; negative values show
     * as 0.
     */
    private fun formatAmount(amount: Long): String =
        String.format(Locale.US, "%,d", amount.coerceAtLeast(0L))

    /**
     * Draws either an item stack or a Pokémon portrait at the given size, with a centred "?" when
     * nothing could be drawn.
     */
    private fun drawOfferIcon(
        graphics: class_332,
        offer: Offer,
        x: Int,
        y: Int,
        size: Int,
        clipPortrait: Boolean = true,
    ) {
        // Display kind 1 is a Pokémon portrait; anything else shows the item stack.
        val rendered = if (offer.displayKind != 1) {
            drawItem(graphics, offer.itemStack, x, y, size)
        } else {
            drawPokemonPortrait(
                graphics,
                offer.pokemonSpecies,
                offer.pokemonAspects,
                x,
                y,
                size,
                clipPortrait,
            )
        }
        if (!rendered) {
            graphics.method_25300(
                field_22793, "?", x + size / 2, y + size / 2 - 4, MUTED
            )
        }
    }

    /**
     * Returns false for an empty stack or when drawing throws, so the caller can show the
     * fallback.
     */
    private fun drawItem(
        graphics: class_332,
        stack: class_1799,
        x: Int,
        y: Int,
        size: Int,
    ): Boolean {
        if (stack.method_7960()) return false
        return runCatching {
            // Sizes up to 20 draw at the native 16 pixels, centred; a 62-pixel preview instead
            // scales by 62 / 16 = 3.875.
            if (size <= 20) {
                graphics.method_51427(stack, x + (size - 16) / 2, y + (size - 16) / 2)
            } else {
                renderScaledGuiItemIcon(
                    stack,
                    x,
                    y,
                    size / 16.0,
                    matrixStack = graphics.method_51448()
                )
            }
        }.isSuccess
    }

    /**
     * Tries the value as a full identifier first, then looks up the part after ':' by name; a
     * value with no ':' is used whole.
     */
    private fun resolveSpecies(value: String): Species? {
        class_2960.method_12829(value)?.let(PokemonSpecies::getByIdentifier)?.let { return it }
        return value.substringAfter(':').takeIf(String::isNotBlank)
            ?.let(PokemonSpecies::getByName)
    }

    /**
     * Draws a species portrait scaled to a square slot, reusing one animation state per species
     * and aspect set.
     */
    private fun drawPokemonPortrait(
        graphics: class_332,
        speciesId: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int,
        clip: Boolean,
    ): Boolean {
        val species = resolveSpecies(speciesId) ?: return false
        // Aspects are sorted, so the same aspects in any order share one animation state.
        val key = speciesId + "|" + aspects.sorted().joinToString(",")
        if (clip) {
            // The clip region is inset one pixel inside the slot.
            graphics.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        }
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        // A 62-pixel preview scales by 2.5 * 62 / 28 ≈ 5.54, and a 16-pixel row icon by about
        // 1.43.
        val poseScale = 2.5f * size / 28f
        pose.method_22905(poseScale, poseScale, 1f)
        // Failures while building or drawing the model only make the method return false.
        val rendered = runCatching {
            val pokemon = RenderablePokemon(species, aspects.toSet())
            val rotation = fromEulerXYZDegrees(
                Quaternionf(),
                Vector3f(13f, 35f, 0f)
            )
            val state = portraitStates.getOrPut(key, ::FloatingState)
            drawProfilePokemon(
                pokemon,
                pose,
                rotation,
                state = state,
                partialTicks = lastPartialTick,
                scale = 4.5f
            )
        }.isSuccess
        // These run outside runCatching, so the pose pair and clip pair are closed even when
        // drawing failed.
        pose.method_22909()
        if (clip) graphics.method_44380()
        return rendered
    }

    /**
     * Shortens text so it fits maxWidth pixels after scaling, appending "..."; fitting text is
     * returned unchanged.
     */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String {
        // Converts the limit to unscaled units; 128 pixels at scale 0.85 allows 150 units of text.
        val scaledMax = (maxWidth / scale).toInt().coerceAtLeast(1)
        if (field_22793.method_1727(text) <= scaledMax) return text
        val suffix = "..."
        // Room left after reserving the suffix width, never negative.
        val cut = (scaledMax - field_22793.method_1727(suffix)).coerceAtLeast(0)
        return field_22793.method_27523(text, cut) + suffix
    }

    /**
     * Rounds up, so right-aligned text never pokes past its right edge.
     */
    private fun scaledWidth(text: String, scale: Float): Int =
        ceil((field_22793.method_1727(text) * scale).toDouble()).toInt()

    /**
     * Returns the preferred scale when the text fits, otherwise the scale that makes it fit, but
     * never below minimumScale.
     */
    private fun textScaleToFit(
        text: String,
        maxWidth: Int,
        preferredScale: Float,
        minimumScale: Float,
    ): Float {
        val width = field_22793.method_1727(text)
        // Empty text has width 0 and keeps the preferred scale, avoiding a division by zero.
        if (width <= 0) return preferredScale
        return minOf(preferredScale, maxWidth.toFloat() / width)
            .coerceAtLeast(minimumScale)
    }

    /**
     * Divides the target position by the scale before drawing under method_22905(scale, scale,
     * 1f), so the scaled text starts at the given pixel position.
     */
    private fun drawScaled(
        graphics: class_332,
        text: String,
        x: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        graphics.method_51433(
            field_22793,
            text,
            Math.round(x / scale),
            Math.round(y / scale),
            color,
            true,
        )
        pose.method_22909()
    }

    /**
     * Same placement rule for pre-wrapped lines, drawn without a shadow.
     */
    private fun drawScaled(
        graphics: class_332,
        text: class_5481,
        x: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        graphics.method_51430(
            field_22793,
            text,
            Math.round(x / scale),
            Math.round(y / scale),
            color,
            false,
        )
        pose.method_22909()
    }

    /**
     * Moves to the centre point first and scales after, so the -width / 2 offset is applied in
     * unscaled units and centres at any scale.
     */
    private fun drawCenteredScaled(
        graphics: class_332,
        text: String,
        centerX: Int,
        y: Int,
        color: Int,
        scale: Float,
        shadow: Boolean = true,
    ) {
        val width = field_22793.method_1727(text)
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_46416(centerX.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, -width / 2, 0, color, shadow)
        pose.method_22909()
    }

    /**
     * Offsets the text by half the free height; for example, a 15-pixel rect with 6 pixels of
     * scaled text starts 4.5 pixels down, rounded to 5.
     */
    private fun verticallyCenteredTextY(rect: IntArray, scale: Float): Int {
        val rectHeight = rect[3] - rect[1]
        val textHeight = field_22793.field_2000 * scale
        return (rect[1] + ((rectHeight - textHeight) / 2f)).roundToInt()
    }

    /**
     * Rebuilt on every call from the current origin, so hit testing follows window resizes; two
     * buttons sit on each side of the value box at 243..270.
     */
    private fun quantityButtons(): List<QuantityButton> {
        val ox = originX
        val oy = originY
        return listOf(
            QuantityButton(-10, "-10", intArrayOf(ox + 193, oy + 140, ox + 216, oy + 155)),
            QuantityButton(-1, "-1", intArrayOf(ox + 219, oy + 140, ox + 240, oy + 155)),
            QuantityButton(1, "+1", intArrayOf(ox + 273, oy + 140, ox + 294, oy + 155)),
            QuantityButton(10, "+10", intArrayOf(ox + 297, oy + 140, ox + 320, oy + 155)),
        )
    }

    private fun quantityValueRect(): IntArray =
        intArrayOf(
            originX + 243, originY + QUANTITY_TOP,
            originX + 270, originY + QUANTITY_BOTTOM
        )

    private fun totalRect(): IntArray =
        intArrayOf(
            originX + DETAIL_LEFT + 2, originY + TOTAL_TOP,
            originX + DETAIL_RIGHT - 2, originY + TOTAL_BOTTOM
        )

    private fun purchaseRect(): IntArray =
        intArrayOf(
            originX + DETAIL_LEFT + 2, originY + PURCHASE_TOP,
            originX + DETAIL_RIGHT - 2, originY + PURCHASE_BOTTOM
        )

    private fun drawBorder(
        graphics: class_332,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        color: Int,
    ) {
        graphics.method_25294(left, top, right, top + 1, color)
        graphics.method_25294(left, bottom - 1, right, bottom, color)
        graphics.method_25294(left, top + 1, left + 1, bottom - 1, color)
        graphics.method_25294(right - 1, top + 1, right, bottom - 1, color)
    }

    /**
     * Treats the array as left, top, right, bottom, with the right and bottom edges excluded.
     */
    private fun IntArray.hit(x: Int, y: Int): Boolean =
        x in this[0] until this[2] && y in this[1] until this[3]

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1f)
        )
    }

    /**
     * rect holds left, top, right, bottom in screen pixels, and delta is the signed quantity step.
     */
    private data class QuantityButton(
        val delta: Int,
        val label: String,
        val rect: IntArray,
    )

    /**
     * requiredAmount is the summed cost of one currency group; currency is null when no snapshot
     * currency matched the price.
     */
    private data class AffordabilityIssue(
        val price: Price,
        val currency: Currency?,
        val requiredAmount: Long,
    )

    companion object {
        /**
         * Must equal the texture size drawn in method_25394, since origin centring and all offsets
         * depend on them.
         */
        const val PANEL_WIDTH = 345
        const val PANEL_HEIGHT = 207

        // Session most recently closed by the player.
        internal var lastUserClosedSessionId: UUID? = null

        /**
         * Panel background texture, drawn each frame at the panel origin.
         */
        private val BACKGROUND: class_2960 = "textures/gui/shop/shop.png".assetResource()

        /**
         * Offsets below are relative to the panel origin; y values go downward.
         */
        private const val TITLE_X = 22
        private const val TITLE_Y = 14
        private const val TITLE_SCALE = 0.9f

        private const val CURRENCY_RIGHT = 322
        private const val CURRENCY_Y = 14

        private const val LIST_LEFT = 21
        private const val LIST_TOP = 28
        private const val LIST_RIGHT = 184
        private const val LIST_BOTTOM = 190
        private const val SCROLLBAR_WIDTH = 4
        private const val SCROLLBAR_GAP = 4

        private const val ROW_HEIGHT = 18
        private const val SCROLL_STEP = ROW_HEIGHT

        private const val DETAIL_LEFT = 190
        private const val DETAIL_RIGHT = 323
        private const val DETAIL_NAME_Y = 28

        private const val PREVIEW_LEFT = 192
        private const val PREVIEW_TOP = 39
        private const val PREVIEW_SIZE = 66

        private const val DESCRIPTION_LEFT = 261
        private const val DESCRIPTION_TOP = 40
        private const val DESCRIPTION_RIGHT = 320
        private const val DESCRIPTION_BOTTOM = 109
        private const val DESCRIPTION_SCALE = 0.62f

        private const val PRICE_Y = 113
        private const val FEEDBACK_Y = 123

        private const val QUANTITY_LABEL_Y = 132
        private const val QUANTITY_TOP = 140
        private const val QUANTITY_BOTTOM = 155

        private const val TOTAL_TOP = 158
        private const val TOTAL_BOTTOM = 170

        private const val PURCHASE_TOP = 173
        private const val PURCHASE_BOTTOM = 190

        /**
         * Colours are hex literals converted with toInt(), because values above 0x7FFFFFFF are
         * Long literals in Kotlin.
         */
        private const val TEXT = 0xFFF7FAFF.toInt()
        private const val LABEL = 0xFF5ACBFF.toInt()
        private const val MUTED = 0xFF7FAFC9.toInt()
        private const val GOLD = 0xFFFFD52E.toInt()
        private const val GREEN = 0xFF63E38B.toInt()
        private const val RED = 0xFFFF6E78.toInt()

        private const val ROW = 0xE600284D.toInt()
        private const val ROW_ALT = 0xE600315A.toInt()
        private const val ROW_HOVER = 0xF0063F70.toInt()
        private const val WELL = 0xE6001E3C.toInt()
        private const val LINE = 0xCC075C91.toInt()
        private const val SCROLL_TRACK = 0xE5001830.toInt()
        private const val SCROLL_THUMB = 0xFF29BDF2.toInt()

        private const val BUTTON = 0xFF06469E.toInt()
        private const val BUTTON_HOVER = 0xFF0863C7.toInt()
        private const val BUTTON_DISABLED = 0xCC294B64.toInt()

        private const val PURCHASE = 0xFF197E1B.toInt()
        private const val PURCHASE_HOVER = 0xFF249C20.toInt()
        private const val PURCHASE_DISABLED = 0xCC3E5847.toInt()

        /**
         * Marks the session as closed by the player and tells the server to close it.
         */
        internal fun refuseSession(sessionId: UUID) {
            lastUserClosedSessionId = sessionId
            sendCloseAction(sessionId)
        }

        /**
         * Does nothing when the client is disabled or the action channel cannot be sent; otherwise
         * it sends action 1 with offer id -1 and quantity 0.
         */
        private fun sendCloseAction(sessionId: UUID) {
            if (!DeltaClient.isDisabled() && ClientPlayNetworking.canSend(UltraShopActionPacket.ID)) {
                // Action 1 closes the session.
                ClientPlayNetworking.send(UltraShopActionPacket(sessionId, 1, -1, 0))
            }
        }
    }
}
