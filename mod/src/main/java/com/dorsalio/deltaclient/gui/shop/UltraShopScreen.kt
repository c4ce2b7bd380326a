/*
 * Shows one server-driven shop session from the latest UltraShopStatePacket, either as a full
 * panel (scrolling offer list, details, quantity stepper and purchase button) or, when traderTray
 * is set, through WanderingTraderTray as four-slot pages. New state arrives through applyState,
 * balance pushes through updateBalance, and the end of the session through serverClosed. Clicks
 * change the local selection and quantity and send UltraShopActionPacket or
 * WanderingTraderExchangePacket. Locks, limits and affordability are worked out again every frame
 * from the snapshot and currentBalances, and pendingPurchase blocks further actions until the next
 * applyState. Leaving sends one close action, unless the server ended the session itself.
 */
package com.dorsalio.deltaclient.gui.shop

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.network.shop.UltraShopActionPacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.WanderingTraderExchangePacket
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import java.util.UUID
import java.util.Locale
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
 * parent is the screen brought back when this one closes, whether the player or the server ends
 * the session, and it may be null.
 */
class UltraShopScreen(
    private val parent: class_437?,
) : class_437(class_2561.method_43470("UltraShop")) {

    /**
     * The last active state. It stays null until the first applyState, and until then render shows
     * the connecting text.
     */
    private var snapshot: UltraShopStatePacket? = null
    /**
     * Set on every applyState call, and it switches rendering, clicks and wheel handling over to
     * the WanderingTraderTray layout.
     */
    private var traderTray = false
    private var tutorialDialogue = false
    /**
     * Overwritten by every applyState, and used as the session in every outgoing packet and by
     * isSession.
     */
    private var sessionId = UUID(0L, 0L)
    /**
     * Matched against Offer.offerId. It survives state updates of the same session only while that
     * offer is still listed.
     */
    private var selectedOfferId: Int? = null
    /**
     * Kept within 1..quantityLimit by clampQuantity, or 0 when the selected offer allows none.
     */
    private var quantity = 1
    /**
     * Set when a purchase is sent and cleared only by the next applyState, so controls stay
     * disabled until the server answers with new state.
     */
    private var pendingPurchase = false
    /**
     * Set by the tray's exchange button. serverClosed reports it and resets it, and a change of
     * session also resets it.
     */
    private var stoneExchangeRequested = false
    /**
     * Together with closeSent this guards sendCloseIfNeeded: serverClosing suppresses the close
     * action when the server ended the session, and closeSent keeps it to one send.
     */
    private var serverClosing = false
    private var closeSent = false

    /**
     * Pixel offset into the offer list, clamped to 0..scrollbarMax, where scrollbarMax is the
     * content height beyond the visible list height.
     */
    private var scrollOffset = 0
    private var scrollbarMax = 0
    private var scrollbarDragging = false
    /**
     * The thumb geometry is stored by renderScrollbar and reused by the next click and drag, so
     * hit tests use the thumb of the last drawn frame. scrollbarGrab is the cursor's offset within
     * the thumb.
     */
    private var scrollbarGrab = 0
    private var scrollbarThumbTop = 0
    private var scrollbarThumbHeight = 0

    /**
     * Stored by render so that portrait drawing, which is reached through helpers without the tick
     * parameter, can animate.
     */
    private var lastPartialTick = 0f
    /**
     * Holds one FloatingState per species and sorted-aspects key, so each portrait keeps its own
     * animation state between frames. It is cleared when the session changes.
     */
    private val portraitStates = HashMap<String, FloatingState>()
    /**
     * Balances by currency id, seeded from each state packet and overwritten by updateBalance.
     * currentBalance falls back to the packet balance for ids that are missing here.
     */
    private val currentBalances = HashMap<Int, Long>()

    /**
     * Centers the panel in the screen; for example, a field_22789 of 427 gives an originX of (427
     * - 345) / 2 = 41. The list bounds below are offsets from this origin that match the LIST_*
     * constants.
     */
    private val originX get() = (field_22789 - PANEL_WIDTH) / 2
    private val originY get() = (field_22790 - PANEL_HEIGHT) / 2
    private val listLeft get() = originX + 21
    private val listTop get() = originY + 28
    private val listRight get() = originX + 184
    private val listBottom get() = originY + 190
    /**
     * Rows stop 8 pixels short of listRight, which leaves room for the 4-pixel scrollbar and a
     * 4-pixel gap. listHeight works out to 190 - 28 = 162, which is nine 18-pixel rows.
     */
    private val listContentRight get() = listRight - SCROLLBAR_WIDTH - SCROLLBAR_GAP
    private val listHeight get() = listBottom - listTop
    private val scrollbarLeft get() = listRight - SCROLLBAR_WIDTH

    /**
     * Looked up from the snapshot on every access, so it is null when no state has arrived or when
     * the selected offer is no longer listed.
     */
    private val selectedOffer: UltraShopStatePacket.Offer?
        get() = snapshot?.items?.firstOrNull { it.offerId == selectedOfferId }

    /**
     * Inactive packets are ignored entirely. Within the same session the selection and quantity
     * are kept if the offer is still listed; otherwise the first offer is selected with quantity 1
     * and the list scrolls back to the top.
     */
    fun applyState(packet: UltraShopStatePacket, traderTray: Boolean = false) {
        if (!packet.active) return

        // This compares against the old snapshot, so it has to run before snapshot is replaced
        // below.
        val sameSession = snapshot?.sessionId == packet.sessionId
        val previousSelection = if (sameSession) selectedOfferId else null
        // Read before quantity is overwritten, and reused only when the selection is retained.
        val previousQuantity = quantity
        val retained = previousSelection?.let { id ->
            packet.items.firstOrNull { it.offerId == id }
        }

        // Portrait states, a pending exchange and the tutorial flag belong to one session and are
        // reset when the id changes.
        if (!sameSession) {
            portraitStates.clear()
            stoneExchangeRequested = false
            tutorialDialogue = false
        }

        snapshot = packet
        this.traderTray = traderTray
        sessionId = packet.sessionId
        // Balances are reseeded from the packet, which replaces any values set earlier by
        // updateBalance.
        currentBalances.clear()
        packet.currencies.forEach { currency -> currentBalances[currency.id] = currency.balance }
        // A fresh state counts as the server's answer: it releases the purchase lock and lets the
        // close action be sent again.
        pendingPurchase = false
        serverClosing = false
        closeSent = false
        selectedOfferId = retained?.offerId ?: packet.items.firstOrNull()?.offerId
        val selected = retained ?: packet.items.firstOrNull()
        // Quantity is clamped again against a limit that may have changed; for example, a kept
        // quantity of 7 with maxQuantity now 5 becomes 5. With no offers, quantity becomes 0.
        quantity = selected?.let { clampQuantity(it, if (retained != null) previousQuantity else 1) } ?: 0
        if (retained == null) scrollOffset = 0

        // Computed here as well as in renderOfferList so that the offset is already valid before
        // the next frame. For example, 12 items give 12 * 18 - 162 = 54 pixels of scroll.
        scrollbarMax = maxOf(0, packet.items.size * ROW_HEIGHT - listHeight)
        scrollOffset = scrollOffset.coerceIn(0, scrollbarMax)
    }

    internal fun isSession(id: UUID): Boolean = sessionId == id

    /** Returns whether the close follows a requested stone exchange. */
    internal fun serverClosed(closingSessionId: UUID): Boolean {
        // Closes for other sessions are ignored. serverClosing is set before the screen switch so
        // that sendCloseIfNeeded, which method_25419 and method_25432 call, sends nothing back for
        // this session.
        if (!isSession(closingSessionId)) return false
        val returningFromExchange = stoneExchangeRequested
        stoneExchangeRequested = false
        serverClosing = true
        field_22787?.method_1507(parent)
        return returningFromExchange
    }

    /**
     * Only currencies listed in the current snapshot are tracked, so pushes for other ids, or
     * pushes before any state arrives, are dropped.
     */
    fun updateBalance(currencyId: Int, amount: Long) {
        if (snapshot?.currencies?.any { it.id == currencyId } == true) {
            currentBalances[currencyId] = amount
        }
    }

    // Skip the default blur and menu background; render draws its own gradient.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * Takes effect only in tray mode and only for the current session. The flag then blocks
     * closing and the stone exchange, and it reserves screen height in traderLayout.
     */
    internal fun showTutorialDialogue(session: UUID) {
        if (traderTray && session == sessionId) {
            tutorialDialogue = true
        }
    }

    /**
     * Needs both the flag and DialogueHudState.active, so the close block lifts once the HUD is
     * inactive, even though the flag stays set until the session changes.
     */
    internal fun showsTutorialDialogue(): Boolean = tutorialDialogue && DialogueHudState.active

    /**
     * With tray mode and a snapshot, this draws the tray and returns early; in every other case it
     * draws the panel, which shows the connecting text while the snapshot is null.
     */
    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        lastPartialTick = partialTick
        val state = snapshot
        if (traderTray && state != null) {
            g.method_25296(0, 0, field_22789, field_22790, 0x6017120D, 0x99100A06.toInt())
            renderTraderTray(g, state, mouseX, mouseY)
            super.method_25394(g, mouseX, mouseY, partialTick)
            if (showsTutorialDialogue()) {
                // The dialogue is drawn after super, inside its own push and shifted 600 along z
                // so that it sits above the tray. The finally block pops the stack even if
                // rendering throws.
                g.method_51448().method_22903()
                try {
                    g.method_51448().method_22904(0.0, 0.0, 600.0)
                    DialogueHudRenderer.render(g, partialTick, bottomMargin = 8)
                } finally {
                    g.method_51448().method_22909()
                }
            }
            return
        }
        g.method_25296(0, 0, field_22789, field_22790, 0x90030810.toInt(), 0xC0030810.toInt())

        blitk(
            matrixStack = g.method_51448(),
            texture = BACKGROUND,
            x = originX,
            y = originY,
            height = PANEL_HEIGHT,
            width = PANEL_WIDTH,
        )

        if (state == null) {
            g.method_25300(field_22793, "Connecting...", originX + 172, originY + 103, MUTED)
        } else {
            renderHeader(g, state)
            renderOfferList(g, state, mouseX, mouseY)
            renderDetails(g, state, mouseX, mouseY)
        }

        super.method_25394(g, mouseX, mouseY, partialTick)
    }

    /**
     * Builds everything the tray needs from the snapshot on every frame: header balances, price
     * lines for the selected offer at the current quantity, an optional status line, and the four
     * offers of the page that holds the selection.
     */
    private fun renderTraderTray(g: class_332, state: UltraShopStatePacket, mouseX: Int, mouseY: Int) {
        val offer = selectedOffer
        val first = traderPageStart(state)
        val ready = offer != null && canPurchase(state, offer)
        val processing = state.processing || pendingPurchase
        // Only these two keys appear, in this order, and each only if the snapshot lists it.
        val balances = listOf("pokedollar", "evolution_points").mapNotNull { key ->
            state.currencies.firstOrNull { it.key == key }?.let { currency ->
                key to traderCurrencyAmount(currency, currentBalance(currency))
            }
        }
        val prices = (offer?.prices ?: emptyList()).map { price ->
            val currency = currencyFor(price)
            // quantity is 0 for an offer whose limit is used up; coercing it to 1 still shows the
            // unit price.
            val required = totalAmount(price.amount, quantity.coerceAtLeast(1))
            val amount = currency?.let { currentBalance(it) } ?: 0L
            val name = currency?.let(::currencyDisplayName) ?: price.currencyKey
            val text = currency?.let { traderCurrencyAmount(it, required) } ?: "${formatAmount(required)} $name"
            // Header currencies already show their balance at the top, so their price lines get no
            // have/need detail.
            val detail = if (WanderingTraderTray.isHeaderCurrency(price.currencyKey)) {
                null
            } else {
                "$name: ${formatAmount(amount)} / ${formatAmount(required)}"
            }
            WanderingTraderTray.Price(
                price.currencyKey,
                text,
                detail,
                currency != null && amount >= required,
                required.takeIf { price.currencyKey.contains(':') },
            )
        }
        // There is no status while processing. Otherwise feedback is shown when the server sent a
        // message, or when the offer can't be bought for a reason other than a missing header
        // currency. The color is reduced to a flag that is true only for GREEN.
        val status = offer?.takeIf { !processing }?.let { current ->
            val missingKey = affordabilityIssue(current)?.price?.currencyKey
            current.takeIf {
                state.message.isNotBlank() ||
                    !(ready || missingKey != null && WanderingTraderTray.isHeaderCurrency(missingKey))
            }
        }?.let { feedback(state, it) }?.let { (message, color) -> message to (color == GREEN) }

        // The next arrow is active while another page follows first; for example, with first at 4
        // and 9 items, 8 < 9. Icons are drawn unclipped.
        WanderingTraderTray.render(
            g,
            field_22793,
            traderLayout(state),
            state.shopName,
            balances,
            state.items.drop(first).take(4),
            offer,
            first > 0,
            first + 4 < state.items.size,
            quantity,
            offer != null && quantityLimit(offer) > 1,
            offer != null && quantityButtonEnabled(state, offer, -1),
            offer != null && quantityButtonEnabled(state, offer, 1),
            prices,
            canExchangeStones(state),
            ready,
            processing,
            status,
            mouseX,
            mouseY,
        ) { item, x, y, size -> drawOfferIcon(g, item, x, y, size, false) }
    }

    /**
     * evolution_points get a fixed suffix. Other currencies use a non-blank symbol as a prefix, or
     * else the display name as a suffix, such as "1,250 Evo Points".
     */
    private fun traderCurrencyAmount(currency: UltraShopStatePacket.Currency, amount: Long): String =
        if (currency.key == "evolution_points") {
            "${formatAmount(amount)} Evo Points"
        } else {
            currency.symbol?.takeIf(String::isNotBlank)?.let { it + formatAmount(amount) }
                ?: "${formatAmount(amount)} ${currencyDisplayName(currency)}"
        }

    private fun traderLayout(state: UltraShopStatePacket): WanderingTraderTray.Layout {
        // Keep the lower part of the screen free while the tutorial dialogue is shown.
        val reserved = if (tutorialDialogue) minOf(108, (field_22790 - 80).coerceAtLeast(0)) else 0
        // Up to 108 pixels of height are reserved, but never so much that less than 80 remain; for
        // example, a height of 150 reserves 70. The layout is paged only when there are more than
        // four offers.
        return WanderingTraderTray.Layout(field_22789, field_22790 - reserved, state.items.size > 4)
    }

    /**
     * Rounds the selected index down to a multiple of four, so index 6 starts the page at 4. When
     * no offer matches, index 0 is used.
     */
    private fun traderPageStart(state: UltraShopStatePacket): Int {
        val selected = state.items.indexOfFirst { it.offerId == selectedOfferId }.coerceAtLeast(0)
        return selected / 4 * 4
    }

    /**
     * More currencies shrink the balance text so the stacked lines fit: one currency draws at
     * 0.75, four at 0.515, and eight or more at the 0.42 floor.
     */
    private fun renderHeader(g: class_332, state: UltraShopStatePacket) {
        val balanceScale = when (state.currencies.size) {
            0, 1 -> 0.75f
            2 -> 0.62f
            3 -> 0.54f
            else -> maxOf(0.42f, 0.54f - ((state.currencies.size - 3) * 0.025f))
        }
        val balances = state.currencies.map(::formatBalance)
        val balanceRight = originX + 322
        val balanceWidth = balances.maxOfOrNull { sw(it, balanceScale) } ?: 0
        // The title gets the width left of the widest balance minus a 12-pixel gap, but never less
        // than 60 pixels.
        val title = ellipsizeScaled(
            value = smallCaps(state.shopName.ifBlank { "UltraShop" }),
            maxWidth = (balanceRight - balanceWidth - 12 - (originX + TITLE_X)).coerceAtLeast(60),
            scale = TITLE_SCALE,
        )
        drawScaled(g, title, originX + TITLE_X, originY + TITLE_Y, TEXT, TITLE_SCALE)

        // Line spacing follows the scale but never drops below 5 pixels; at 0.62 it is ceil(4.96)
        // = 5.
        val lineHeight = maxOf(5, ceil(8f * balanceScale).toInt())
        balances.forEachIndexed { index, balance ->
            val displayed = ellipsizeScaled(balance, 125, balanceScale)
            val right = balanceRight - sw(displayed, balanceScale)
            drawScaled(g, displayed, right, originY + CURRENCY_Y + index * lineHeight, GOLD, balanceScale)
        }
    }

    /**
     * Scroll bounds are computed again first because the item count may have changed since the
     * last applyState.
     */
    private fun renderOfferList(g: class_332, state: UltraShopStatePacket, mouseX: Int, mouseY: Int) {
        scrollbarMax = maxOf(0, state.items.size * ROW_HEIGHT - listHeight)
        scrollOffset = scrollOffset.coerceIn(0, scrollbarMax)

        // The clip spans the list rectangle, so rows that are only partly scrolled in are cut at
        // its edges.
        g.method_44379(listLeft, listTop, listRight, listBottom)
        if (state.items.isEmpty()) {
            g.method_25300(field_22793, "No items available.", (listLeft + listContentRight) / 2, listTop + 8, MUTED)
        } else {
            state.items.forEachIndexed { index, offer ->
                val rowTop = listTop + index * ROW_HEIGHT - scrollOffset
                // A row is skipped only when it is entirely outside; for example, at scrollOffset
                // 20, row 0 spans listTop - 20 to listTop - 2 and is skipped.
                if (rowTop + ROW_HEIGHT <= listTop || rowTop >= listBottom) return@forEachIndexed
                renderOfferRow(g, offer, index, rowTop, mouseX, mouseY)
            }
        }
        g.method_44380()
        // Drawn after the clip ends, and this call also stores the thumb geometry that clicks and
        // drags use.
        renderScrollbar(g)
    }

    private fun renderOfferRow(
        g: class_332,
        offer: UltraShopStatePacket.Offer,
        index: Int,
        rowTop: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        val selected = offer.offerId == selectedOfferId
        // Hover is tested against the visible part of the row only, so a row that is partly
        // scrolled out doesn't react outside the list.
        val hovered = mouseX in listLeft until listContentRight &&
            mouseY in maxOf(rowTop, listTop) until minOf(rowTop + ROW_HEIGHT, listBottom)
        val rowBottom = rowTop + ROW_HEIGHT - 1
        g.method_25294(
            listLeft,
            rowTop,
            listContentRight,
            rowBottom,
            when {
                hovered -> ROW_HOVER
                index % 2 == 0 -> ROW
                else -> ROW_ALT
            },
        )
        g.method_25294(listLeft + 1, rowTop, listContentRight - 1, rowTop + 1, 0x660B5D8F)
        drawOfferIcon(g, offer, listLeft + 2, rowTop + 1, 16, false)

        // The price gets at most 61 pixels and the name gets what remains, but never less than 20;
        // both widths are measured at their own scale.
        val priceText = ellipsizeScaled(formatPrices(offer, 1), 61, 0.62f)
        val priceWidth = sw(priceText, 0.62f)
        val textLeft = listLeft + 16 + 5
        val textRight = listContentRight - 4
        val nameWidth = (textRight - priceWidth - textLeft - 3).coerceAtLeast(20)
        // True when the offer can't be bought even once, for any reason. It mutes the name and
        // turns the price red.
        val canBuyUnavailable = offerUnavailable(offer, 1)
        val name = ellipsizeScaled(offer.name.ifBlank { "Offer ${offer.offerId}" }, nameWidth, 0.75f)
        drawScaled(g, name, textLeft, rowTop + 5, if (canBuyUnavailable) MUTED else TEXT, 0.75f)
        drawScaled(g, priceText, textRight - priceWidth, rowTop + 5, if (canBuyUnavailable) RED else GOLD, 0.62f)

        val outline = when {
            selected -> GOLD
            hovered -> 0xFF55D7FF.toInt()
            else -> null
        }
        if (outline != null) {
            // The outline is moved 200 along z so that it draws above the item icon.
            g.method_51448().method_22903()
            g.method_51448().method_46416(0f, 0f, 200f)
            drawBorder(g, listLeft, rowTop + 1, listContentRight, rowBottom + 1, outline)
            g.method_51448().method_22909()
        }
    }

    /**
     * With nothing selected, only a prompt is drawn. Otherwise the name, preview, description,
     * unit price, feedback, quantity, total and purchase button are drawn from top to bottom.
     */
    private fun renderDetails(g: class_332, state: UltraShopStatePacket, mouseX: Int, mouseY: Int) {
        val offer = selectedOffer
        if (offer == null) {
            g.method_25300(field_22793, "Select an item.", originX + 256, originY + 91, MUTED)
            return
        }

        val name = ellipsizeScaled(offer.name.ifBlank { "Offer ${offer.offerId}" }, 128, 0.85f)
        drawScaled(g, name, originX + DETAIL_LEFT + 2, originY + DETAIL_NAME_Y, TEXT, 0.85f)

        val previewRect = intArrayOf(
            originX + PREVIEW_LEFT,
            originY + PREVIEW_TOP,
            originX + PREVIEW_LEFT + PREVIEW_SIZE,
            originY + PREVIEW_TOP + PREVIEW_SIZE,
        )
        g.method_25294(previewRect[0], previewRect[1], previewRect[2], previewRect[3], WELL)
        drawBorder(g, previewRect[0], previewRect[1], previewRect[2], previewRect[3], LINE)
        drawOfferIcon(g, offer, previewRect[0] + 2, previewRect[1] + 2, PREVIEW_SIZE - 4)

        renderDescription(g, offer)

        drawScaled(g, "Price", originX + DETAIL_LEFT + 3, originY + PRICE_Y, LABEL, 0.62f)
        val priceValue = ellipsizeScaled(formatPrices(offer, 1), 92, 0.62f)
        drawScaled(
            g,
            priceValue,
            originX + DETAIL_RIGHT - sw(priceValue, 0.62f) - 3,
            originY + PRICE_Y,
            GOLD,
            0.62f,
        )

        val (message, messageColor) = feedback(state, offer)
        val messageWidth = 128
        // Feedback shrinks from 0.62 down to 0.48 to fit 128 pixels before any ellipsis; for
        // example, text 240 pixels wide is drawn at 128 / 240 ≈ 0.53.
        val messageScale = textScaleToFit(message, messageWidth, 0.62f, 0.48f)
        val fittedMessage = ellipsizeScaled(message, messageWidth, messageScale)
        drawScaled(g, fittedMessage, originX + DETAIL_LEFT + 3, originY + FEEDBACK_Y, messageColor, messageScale)

        renderQuantity(g, state, offer, mouseX, mouseY)
        renderTotal(g, offer)
        renderPurchaseButton(g, state, offer, mouseX, mouseY)
    }

    private fun renderDescription(g: class_332, offer: UltraShopStatePacket.Offer) {
        // The wrap width is in unscaled font units: (320 - 261) / 0.62 = 95, so text drawn at 0.62
        // fills the 59-pixel column.
        val maxWidth = ((DESCRIPTION_RIGHT - DESCRIPTION_LEFT) / DESCRIPTION_SCALE).toInt()
        val descriptionLines = if (offer.descriptions.isEmpty()) {
            field_22793.method_1728(class_2561.method_43470("No description."), maxWidth)
        } else {
            offer.descriptions.flatMap { description ->
                if (description.isBlank()) {
                    // A blank entry adds a single class_5481.field_26385 line instead of being
                    // wrapped.
                    listOf(class_5481.field_26385)
                } else {
                    field_22793.method_1728(class_2561.method_43470(description), maxWidth)
                }
            }
        }
        val lineHeight = 7
        // At 7 pixels per line, (109 - 40) / 7 = 9 lines fit; any further lines are dropped
        // without an ellipsis.
        val maxLines = (DESCRIPTION_BOTTOM - DESCRIPTION_TOP) / lineHeight
        descriptionLines.take(maxLines).forEachIndexed { index, line ->
            drawScaled(
                g,
                line,
                originX + DESCRIPTION_LEFT,
                originY + DESCRIPTION_TOP + index * lineHeight,
                LABEL,
                0.62f,
            )
        }
    }

    /**
     * Buttons are drawn as disabled by the same quantityButtonEnabled check that the click handler
     * applies, and only enabled buttons show hover.
     */
    private fun renderQuantity(
        g: class_332,
        state: UltraShopStatePacket,
        offer: UltraShopStatePacket.Offer,
        mouseX: Int,
        mouseY: Int,
    ) {
        drawCenteredScaled(g, "Quantity", originX + 256, originY + 132, LABEL, 0.62f, false)
        quantityButtons().forEach { button ->
            val enabled = quantityButtonEnabled(state, offer, button.delta)
            val hovered = enabled && hit(button.rect, mouseX, mouseY)
            g.method_25294(
                button.rect[0],
                button.rect[1],
                button.rect[2],
                button.rect[3],
                when {
                    !enabled -> BUTTON_DISABLED
                    hovered -> BUTTON_HOVER
                    else -> BUTTON
                },
            )
            drawBorder(
                g,
                button.rect[0],
                button.rect[1],
                button.rect[2],
                button.rect[3],
                if (hovered) 0xFFD9FBFF.toInt() else LINE,
            )
            drawCenteredScaled(
                g,
                button.label,
                (button.rect[0] + button.rect[2]) / 2,
                verticallyCenteredTextY(button.rect, 0.62f),
                if (enabled) TEXT else MUTED,
                0.62f,
                false,
            )
        }

        val valueRect = quantityValueRect()
        g.method_25294(valueRect[0], valueRect[1], valueRect[2], valueRect[3], WELL)
        drawBorder(g, valueRect[0], valueRect[1], valueRect[2], valueRect[3], LINE)
        drawCenteredScaled(
            g,
            quantity.toString(),
            (valueRect[0] + valueRect[2]) / 2,
            verticallyCenteredTextY(valueRect, 0.75f),
            TEXT,
            0.75f,
            false,
        )
    }

    /**
     * Uses the current quantity, so an offer at quantity 0 shows zero amounts. The width leaves 38
     * pixels for the label.
     */
    private fun renderTotal(g: class_332, offer: UltraShopStatePacket.Offer) {
        val rect = totalRect()
        g.method_25294(rect[0], rect[1], rect[2], rect[3], WELL)
        g.method_25294(rect[0], rect[1], rect[2], rect[1] + 1, LINE)
        drawScaled(g, smallCaps("Total"), rect[0] + 3, rect[1] + 3, LABEL, 0.62f)
        val total = ellipsizeScaled(formatPrices(offer, quantity), rect[2] - rect[0] - 38, 0.62f)
        drawScaled(g, total, rect[2] - sw(total, 0.62f) - 3, rect[1] + 3, GOLD, 0.62f)
    }

    /**
     * The enabled state comes from canPurchase, the same check the click path applies. The label
     * changes while the server or this client is processing.
     */
    private fun renderPurchaseButton(
        g: class_332,
        state: UltraShopStatePacket,
        offer: UltraShopStatePacket.Offer,
        mouseX: Int,
        mouseY: Int,
    ) {
        val rect = purchaseRect()
        val enabled = canPurchase(state, offer)
        val hovered = enabled && hit(rect, mouseX, mouseY)
        g.method_25294(
            rect[0],
            rect[1],
            rect[2],
            rect[3],
            when {
                !enabled -> PURCHASE_DISABLED
                hovered -> PURCHASE_HOVER
                else -> PURCHASE
            },
        )
        drawBorder(
            g,
            rect[0],
            rect[1],
            rect[2],
            rect[3],
            when {
                hovered -> 0xFFD8FFE0.toInt()
                enabled -> 0xFF77E593.toInt()
                else -> 0xAA91B29A.toInt()
            },
        )
        val label = if (state.processing || pendingPurchase) "Processing..." else smallCaps("Purchase")
        drawCenteredScaled(
            g,
            label,
            (rect[0] + rect[2]) / 2,
            rect[1] + 4,
            if (enabled) TEXT else MUTED,
            0.75f,
        )
    }

    /**
     * Thumb height follows the visible share of the content, with a 16-pixel minimum: scrollbarMax
     * 54 gives 162 * 162 / 216 = 121, and at scrollOffset 27 the top is listTop + 41 * 27 / 54 =
     * listTop + 20. Without overflow the thumb fills the whole track.
     */
    private fun renderScrollbar(g: class_332) {
        g.method_25294(scrollbarLeft, listTop, scrollbarLeft + SCROLLBAR_WIDTH, listBottom, SCROLL_TRACK)
        if (scrollbarMax <= 0) {
            scrollbarThumbTop = listTop
            scrollbarThumbHeight = listHeight
        } else {
            val totalHeight = listHeight + scrollbarMax
            scrollbarThumbHeight = maxOf(16, listHeight * listHeight / totalHeight)
            scrollbarThumbTop = listTop + (listHeight - scrollbarThumbHeight) * scrollOffset / scrollbarMax
        }
        g.method_25294(
            scrollbarLeft,
            scrollbarThumbTop,
            scrollbarLeft + SCROLLBAR_WIDTH,
            scrollbarThumbTop + scrollbarThumbHeight,
            SCROLL_THUMB,
        )
    }

    /**
     * Only the left button is handled here. Regions are tested in order: scrollbar zone, list
     * rows, quantity buttons, purchase. Any hit is consumed, even when the control is disabled.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (traderTray) return clickTraderTray(mouseX, mouseY) || super.method_25402(mouseX, mouseY, button)
        val x = mouseX.toInt()
        val y = mouseY.toInt()

        // The grab zone reaches 3 pixels left of the track and 2 pixels right of listRight, which
        // widens the 4-pixel bar.
        if (
            scrollbarMax > 0 &&
            x in (scrollbarLeft - 3)..(listRight + 2) &&
            y in listTop until listBottom
        ) {
            // A press on the thumb keeps the grab point; a press on the track centers the thumb on
            // the cursor before dragging starts.
            scrollbarGrab = if (y in scrollbarThumbTop..(scrollbarThumbTop + scrollbarThumbHeight)) {
                y - scrollbarThumbTop
            } else {
                scrollbarThumbHeight / 2
            }
            scrollbarDragging = true
            updateScrollbar(y)
            return true
        }

        val state = snapshot
        if (state != null && x in listLeft until listContentRight && y in listTop until listBottom) {
            // Row index from the content y; for example, 50 pixels below listTop at scrollOffset
            // 20 gives (50 + 20) / 18 = 3. Presses below the last row fall through.
            val index = (y - listTop + scrollOffset) / ROW_HEIGHT
            val clicked = state.items.getOrNull(index)
            if (clicked != null) {
                selectOffer(clicked)
                return true
            }
        }

        val offer = selectedOffer
        if (state != null && offer != null) {
            quantityButtons().firstOrNull { hit(it.rect, x, y) }?.let { quantityButton ->
                if (quantityButtonEnabled(state, offer, quantityButton.delta)) {
                    // The sum is widened to Long and bounded before clampQuantity. For example,
                    // +10 from 7 with a limit of 12 gives 12, and -10 from 3 gives 1.
                    quantity = clampQuantity(
                        offer,
                        (quantity.toLong() + quantityButton.delta).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
                    )
                    playClick()
                }
                return true
            }

            if (hit(purchaseRect(), x, y)) {
                if (canPurchase(state, offer)) sendPurchase(offer)
                return true
            }
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Converts the mouse position into layout space, then tests page arrows, the four slots,
     * exchange, buy and the steppers, in that order. It returns false on a miss so the caller
     * falls back to the default handling.
     */
    private fun clickTraderTray(mouseX: Double, mouseY: Double): Boolean {
        val state = snapshot ?: return false
        val layout = traderLayout(state)
        val x = layout.mouseX(mouseX)
        val y = layout.mouseY(mouseY)
        val first = traderPageStart(state)
        val slots = 4
        if (layout.paged && WanderingTraderTray.previous.contains(x, y)) {
            // Paging selects the first offer of the neighbouring page, and the page follows the
            // selection. Past either end, nothing happens but the click is still consumed.
            state.items.getOrNull(first - slots)?.let(::selectOffer)
            return true
        }
        if (layout.paged && WanderingTraderTray.next.contains(x, y)) {
            state.items.getOrNull(first + slots)?.let(::selectOffer)
            return true
        }
        val slot = (0 until slots).firstOrNull { layout.slot(it).contains(x, y) }
        if (slot != null) {
            state.items.getOrNull(first + slot)?.let(::selectOffer)
            return true
        }
        // The hit is consumed even when disabled. When the packet is sent, stoneExchangeRequested
        // lets serverClosed report that the session ended for this exchange.
        if (WanderingTraderTray.exchange.contains(x, y)) {
            if (canExchangeStones(state)) {
                stoneExchangeRequested = true
                playClick()
                ClientPlayNetworking.send(WanderingTraderExchangePacket(sessionId))
            }
            return true
        }
        // Buy and the steppers need a selected offer; without one the click is not handled.
        val offer = selectedOffer ?: return false
        if (WanderingTraderTray.buy.contains(x, y)) {
            if (canPurchase(state, offer)) sendPurchase(offer)
            return true
        }
        val delta = when {
            WanderingTraderTray.less.contains(x, y) -> -1
            WanderingTraderTray.more.contains(x, y) -> 1
            else -> return false
        }
        // A disabled stepper returns false here, whereas the panel consumes the same click.
        if (quantityButtonEnabled(state, offer, delta)) {
            quantity = clampQuantity(offer, quantity + delta)
            playClick()
            return true
        }
        return false
    }

    /**
     * Reselecting the current offer does nothing and plays no sound. A new selection starts again
     * at quantity 1, or at 0 if the offer allows none.
     */
    private fun selectOffer(offer: UltraShopStatePacket.Offer) {
        if (selectedOfferId == offer.offerId) return
        selectedOfferId = offer.offerId
        quantity = clampQuantity(offer, 1)
        playClick()
    }

    /**
     * Once a drag has started in the scrollbar zone, it follows the cursor's y wherever the cursor
     * goes.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (scrollbarDragging && button == 0) {
            updateScrollbar(mouseY.toInt())
            return true
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarDragging && button == 0) {
            scrollbarDragging = false
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Each wheel notch moves one 18-pixel row, and positive amounts reduce the offset. The area
     * includes the scrollbar track. The tray ignores the wheel.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (traderTray) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        val x = mouseX.toInt()
        val y = mouseY.toInt()
        if (x in listLeft until listRight && y in listTop until listBottom) {
            scrollOffset = (scrollOffset - (verticalAmount * ROW_HEIGHT).toInt()).coerceIn(0, scrollbarMax)
            return true
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The inventory key closes through method_25419, so it is subject to the tutorial block
        // and sends the close action.
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // Tells the server the player left, unless the server closed the session itself.
    private fun sendCloseIfNeeded() {
        if (serverClosing || closeSent) return
        closeSent = true
        // The same companion field is written by refuseSession and holds only the most recent
        // session.
        lastUserClosedSessionId = sessionId
        sendCloseAction(sessionId)
    }

    override fun method_25419() {
        // While the tutorial dialogue is showing, closing is refused entirely, including through
        // the inventory key.
        if (showsTutorialDialogue()) return
        sendCloseIfNeeded()
        field_22787?.method_1507(parent)
    }

    /**
     * Also sends the close action, which covers exits that skip method_25419; closeSent keeps it
     * to one send. The drag flag is reset so the next use of this screen starts without a drag.
     */
    override fun method_25432() {
        sendCloseIfNeeded()
        scrollbarDragging = false
        super.method_25432()
    }

    /**
     * Blocked while the tutorial dialogue flag is set, while a purchase is pending or processing,
     * while the client is disabled, or when the exchange packet can't be sent.
     */
    private fun canExchangeStones(state: UltraShopStatePacket): Boolean =
        !tutorialDialogue &&
            !state.processing &&
            !pendingPurchase &&
            !DeltaClient.isDisabled &&
            ClientPlayNetworking.canSend(WanderingTraderExchangePacket.ID)

    /**
     * Checks processing, the pending flag and the channel again, even though callers check
     * canPurchase first. Quantity is clamped once more, and zero is never sent.
     */
    private fun sendPurchase(offer: UltraShopStatePacket.Offer) {
        if (pendingPurchase || snapshot?.processing == true) return
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(UltraShopActionPacket.ID)) return
        val purchaseQuantity = clampQuantity(offer, quantity)
        if (purchaseQuantity <= 0) return
        pendingPurchase = true
        playClick()
        // Action 0 buys the offer.
        ClientPlayNetworking.send(UltraShopActionPacket(sessionId, 0, offer.offerId, purchaseQuantity))
    }

    /**
     * Maps the thumb top linearly onto the scroll range; for example, with travel 41 and
     * scrollbarMax 54, a thumb top 20 below listTop gives 20 * 54 / 41 = 26. The Long product
     * keeps the multiplication from overflowing Int.
     */
    private fun updateScrollbar(mouseY: Int) {
        val travel = listHeight - scrollbarThumbHeight
        if (travel <= 0 || scrollbarMax <= 0) return
        val requestedTop = (mouseY - scrollbarGrab).coerceIn(listTop, listTop + travel)
        scrollOffset = (((requestedTop - listTop).toLong() * scrollbarMax) / travel)
            .toInt()
            .coerceIn(0, scrollbarMax)
    }

    /**
     * Actions allow at most one; every other offer allows maxQuantity, with negative values
     * treated as 0.
     */
    private fun quantityLimit(offer: UltraShopStatePacket.Offer): Int =
        if (offer.action) offer.maxQuantity.coerceIn(0, 1) else offer.maxQuantity.coerceAtLeast(0)

    private fun clampQuantity(offer: UltraShopStatePacket.Offer, requested: Int): Int {
        val limit = quantityLimit(offer)
        // A zero limit forces 0. Otherwise the result is at least 1, so a request for 0 with a
        // limit of 5 gives 1.
        return if (limit <= 0) 0 else requested.coerceIn(1, limit)
    }

    /**
     * Steppers work only for non-action offers whose limit is above 1. Only the sign of delta
     * matters, so -10 and -1 are both enabled whenever quantity is above 1.
     */
    private fun quantityButtonEnabled(
        state: UltraShopStatePacket,
        offer: UltraShopStatePacket.Offer,
        delta: Int,
    ): Boolean = !state.processing &&
        !pendingPurchase &&
        !offer.action &&
        quantityLimit(offer) > 1 &&
        if (delta < 0) quantity > 1 else quantity < quantityLimit(offer)

    /**
     * Without a snapshot the level counts as 0, so any positive requirement locks the offer.
     */
    private fun levelLocked(offer: UltraShopStatePacket.Offer): Boolean =
        (snapshot?.ultraLevel ?: 0) < offer.requiredLevel

    /**
     * A required rank of 0 or less never locks the offer.
     */
    private fun reputationLocked(offer: UltraShopStatePacket.Offer): Boolean =
        offer.requiredReputationRank > 0 && (snapshot?.reputationRank ?: 0) < offer.requiredReputationRank

    /**
     * A daily limit of 0 or less means no daily limit; the weekly check below works the same way.
     */
    private fun dailyExhausted(offer: UltraShopStatePacket.Offer): Boolean =
        offer.dailyLimit > 0 && offer.dailyRemaining <= 0

    private fun weeklyExhausted(offer: UltraShopStatePacket.Offer): Boolean =
        offer.weeklyLimit > 0 && offer.weeklyRemaining <= 0

    /**
     * The same checks as canPurchase without the processing flags, but evaluated for an explicit
     * count; list rows pass 1.
     */
    private fun offerUnavailable(offer: UltraShopStatePacket.Offer, count: Int): Boolean =
        reputationLocked(offer) ||
            dailyExhausted(offer) ||
            weeklyExhausted(offer) ||
            levelLocked(offer) ||
            quantityLimit(offer) <= 0 ||
            affordabilityIssue(offer, count) != null

    /**
     * Evaluated on every frame and again at click time. Affordability is checked at the current
     * quantity.
     */
    private fun canPurchase(state: UltraShopStatePacket, offer: UltraShopStatePacket.Offer): Boolean =
        !state.processing &&
            !pendingPurchase &&
            quantityLimit(offer) > 0 &&
            !reputationLocked(offer) &&
            !dailyExhausted(offer) &&
            !weeklyExhausted(offer) &&
            !levelLocked(offer) &&
            affordabilityIssue(offer) == null

    /**
     * Sums every price per currency before comparing, so prices of 300 and 200 in one currency
     * need 1,000 at count 2. Resolved currencies group by id and unknown ones by lowercased key.
     * The first group the balance can't cover is returned, and an unresolved currency always
     * counts as one.
     */
    private fun affordabilityIssue(offer: UltraShopStatePacket.Offer, count: Int = quantity): AffordabilityIssue? {
        val grouped = linkedMapOf<String, AffordabilityIssue>()
        offer.prices.forEach { price ->
            val currency = currencyFor(price)
            val key = currency?.let { "id:${it.id}" }
                ?: "key:${price.currencyKey.lowercase(Locale.ROOT)}"
            val existing = grouped[key]
            // saturatedAdd and totalAmount both stop at Long.MAX_VALUE instead of wrapping around.
            val required = saturatedAdd(existing?.requiredAmount ?: 0L, totalAmount(price.amount, count))
            grouped[key] = AffordabilityIssue(price, currency, required)
        }
        return grouped.values.firstOrNull { issue ->
            issue.currency?.let { currentBalance(it) >= issue.requiredAmount } != true
        }
    }

    /**
     * Reasons are checked in priority order: server message, processing, reputation, daily,
     * weekly, level, funds, no quantity. Only when none applies does it list the offer's
     * conditions in LABEL, for example "1/3 left today".
     */
    private fun feedback(
        state: UltraShopStatePacket,
        offer: UltraShopStatePacket.Offer,
    ): Pair<String, Int> {
        if (state.message.isNotBlank()) {
            return state.message to if (state.messageSuccess) GREEN else RED
        }
        if (state.processing || pendingPurchase) return "Processing purchase..." to GOLD
        if (reputationLocked(offer)) {
            val teamName = state.reputationTeamName.ifBlank { "Reputation" }
            // Shows rank/maximum when a maximum is known, such as "2/5", and otherwise the rank
            // alone.
            val currentRank = state.reputationRank.coerceAtLeast(0).let { rank ->
                if (state.maximumReputationRank > 0) "$rank/${state.maximumReputationRank}" else "$rank"
            }
            return "Requires $teamName Rank ${offer.requiredReputationRank} (current $currentRank)" to RED
        }
        if (dailyExhausted(offer)) return "Daily limit reached" to RED
        if (weeklyExhausted(offer)) return "Weekly limit reached" to RED
        if (levelLocked(offer)) return "Requires Ultra Level ${offer.requiredLevel}" to RED
        affordabilityIssue(offer)?.let { issue ->
            val name = issue.currency?.let(::currencyDisplayName) ?: "Unknown Currency"
            return "Insufficient $name" to RED
        }
        if (quantityLimit(offer) <= 0) {
            return (if (offer.action) "Action unavailable" else "Offer unavailable") to RED
        }
        val conditions = mutableListOf<String>()
        if (offer.requiredReputationRank > 0) {
            val teamName = state.reputationTeamName.ifBlank { "Reputation" }
            conditions += "$teamName Rank ${offer.requiredReputationRank}"
        }
        if (offer.dailyLimit > 0) {
            val remaining = offer.dailyRemaining.coerceIn(0, offer.dailyLimit)
            conditions += "$remaining/${offer.dailyLimit} left today"
        }
        if (offer.weeklyLimit > 0) {
            val remaining = offer.weeklyRemaining.coerceIn(0, offer.weeklyLimit)
            conditions += "$remaining/${offer.weeklyLimit} left this week"
        }
        if (offer.requiredLevel > 0) conditions += "Ultra Lv. ${offer.requiredLevel}"
        // When no conditions apply, a quantity note is shown instead.
        if (conditions.isEmpty()) {
            conditions += if (offer.action) "Quantity fixed at 1" else "Up to ${quantityLimit(offer)} available"
        }
        return conditions.joinToString(" \u2022 ") to LABEL
    }

    /**
     * Matches by id first, and by case-insensitive key only when no id matches. Returns null
     * without a snapshot or without a match.
     */
    private fun currencyFor(price: UltraShopStatePacket.Price): UltraShopStatePacket.Currency? {
        snapshot?.currencies?.firstOrNull { it.id == price.currencyId }?.let { return it }
        return snapshot?.currencies?.firstOrNull {
            it.key.equals(price.currencyKey, ignoreCase = true)
        }
    }

    /**
     * A non-blank symbol becomes a prefix; otherwise the display name follows the amount.
     */
    private fun formatBalance(currency: UltraShopStatePacket.Currency): String {
        val amount = formatAmount(currentBalance(currency))
        val symbol = currency.symbol?.takeIf(String::isNotBlank)
        return if (symbol != null) "$symbol$amount" else "$amount ${currencyDisplayName(currency)}"
    }

    /**
     * Each price is multiplied by count, and several prices are joined with " + ". An offer with
     * no prices reads "Free".
     */
    private fun formatPrices(offer: UltraShopStatePacket.Offer, count: Int): String {
        if (offer.prices.isEmpty()) return "Free"
        return offer.prices.joinToString(" + ") { price ->
            val currency = currencyFor(price)
            val amount = formatAmount(totalAmount(price.amount, count))
            val symbol = currency?.symbol?.takeIf(String::isNotBlank)
            if (symbol != null) {
                "$symbol$amount"
            } else {
                "$amount ${currency?.let(::currencyDisplayName) ?: "Unknown Currency"}"
            }
        }
    }

    /**
     * A negative unit price counts as 0, and a count of 0 or less gives 0. The overflow is checked
     * by division before multiplying, so the result saturates at Long.MAX_VALUE.
     */
    private fun totalAmount(unitAmount: Long, count: Int): Long {
        val safeUnit = unitAmount.coerceAtLeast(0L)
        if (count <= 0) return 0L
        val multiplier = count.toLong()
        return if (safeUnit > Long.MAX_VALUE / multiplier) Long.MAX_VALUE else safeUnit * multiplier
    }

    private fun currentBalance(currency: UltraShopStatePacket.Currency): Long =
        currentBalances[currency.id] ?: currency.balance

    /**
     * Prefers a non-blank name from CurrencyRepository, then the packet's name, then the literal
     * "Currency".
     */
    private fun currencyDisplayName(currency: UltraShopStatePacket.Currency): String =
        CurrencyRepository.displayName(currency.id)?.takeIf(String::isNotBlank)
            ?: currency.displayName.takeIf(String::isNotBlank)
            ?: "Currency"

    /**
     * Assumes non-negative operands, which holds here because both come from totalAmount or
     * earlier sums of its results.
     */
    private fun saturatedAdd(left: Long, right: Long): Long =
        if (right > Long.MAX_VALUE - left) Long.MAX_VALUE else left + right

    /**
     * Groups digits in the US style, so 1234567 becomes "1,234,567"; negative amounts show as 0.
     */
    private fun formatAmount(amount: Long): String = String.format(Locale.US, "%,d", amount.coerceAtLeast(0))

    /**
     * Display kind 1 draws a portrait, and every other kind draws the item stack. Only the details
     * preview clips portraits. A "?" marks an icon that failed to draw.
     */
    private fun drawOfferIcon(
        g: class_332,
        offer: UltraShopStatePacket.Offer,
        x: Int,
        y: Int,
        size: Int,
        clipPortrait: Boolean = true,
    ) {
        // Display kind 1 shows a Pokémon portrait; anything else shows the item stack.
        val rendered = if (offer.displayKind == 1) {
            drawPokemonPortrait(g, offer.pokemonSpecies, offer.pokemonAspects, x, y, size, clipPortrait)
        } else {
            drawItem(g, offer.itemStack, x, y, size)
        }
        if (!rendered) g.method_25300(field_22793, "?", x + size / 2, y + size / 2 - 4, MUTED)
    }

    /**
     * Boxes up to 20 pixels draw at the normal 16-pixel size, centered. Larger boxes scale by size
     * / 16, so the 62-pixel preview scales by 3.875. Any exception makes the method return false.
     */
    private fun drawItem(g: class_332, stack: class_1799, x: Int, y: Int, size: Int): Boolean {
        if (stack.method_7960()) return false
        return try {
            if (size <= 20) {
                g.method_51427(stack, x + (size - 16) / 2, y + (size - 16) / 2)
            } else {
                val inventoryScale = size / 16.0
                renderScaledGuiItemIcon(
                    stack,
                    x.toDouble(),
                    y.toDouble(),
                    inventoryScale,
                    matrix = g.method_51448(),
                )
            }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Tries the value as a full identifier first, then the part after the first colon (the whole
     * string if there is none) as a name.
     */
    private fun resolveSpecies(value: String): Species? {
        class_2960.method_12829(value)?.let(PokemonSpecies::getByIdentifier)?.let { return it }
        val nameOnly = value.substringAfter(':')
        return nameOnly.takeIf(String::isNotBlank)?.let(PokemonSpecies::getByName)
    }

    private fun drawPokemonPortrait(
        g: class_332,
        speciesId: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int,
        clip: Boolean,
    ): Boolean {
        val species = resolveSpecies(speciesId) ?: return false
        // Aspects are sorted so that a different order doesn't give the same portrait a second
        // state.
        val key = "$speciesId|${aspects.sorted().joinToString(",")}"
        if (clip) {
            g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        }
        val pose = g.method_51448()
        pose.method_22903()
        // Anchored at the box's horizontal center, 2/28 of the size from the top. The scale grows
        // with size: 2.5 at 28 pixels, and about 5.54 for the 62-pixel preview.
        pose.method_22904(x + size / 2.0, y + size * 2.0 / 28.0, 0.0)
        val portraitScale = 2.5f * size / 28f
        pose.method_22905(portraitScale, portraitScale, 1f)
        val rendered = try {
            val renderable = RenderablePokemon(species, aspects.toSet())
            val rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))
            val state = portraitStates.getOrPut(key, ::FloatingState)
            drawProfilePokemon(
                renderable,
                pose,
                rotation,
                state = state,
                partialTicks = lastPartialTick,
                scale = 4.5f,
            )
            true
        } catch (e: Throwable) {
            false
        }
        // The pop and the clip end run after the try, so a failed render leaves neither behind.
        pose.method_22909()
        if (clip) {
            g.method_44380()
        }
        return rendered
    }

    /**
     * rect holds left, top, right and bottom, like every rect here, and hit treats right and
     * bottom as exclusive.
     */
    private data class QuantityButton(val delta: Int, val label: String, val rect: IntArray)

    /**
     * requiredAmount is the grouped total for its currency, and price is the last price added to
     * that group.
     */
    private data class AffordabilityIssue(
        val price: UltraShopStatePacket.Price,
        val currency: UltraShopStatePacket.Currency?,
        val requiredAmount: Long,
    )

    /**
     * Built fresh on every call from the current origin, so the buttons follow window resizes. The
     * value box sits between -1 and +1.
     */
    private fun quantityButtons(): List<QuantityButton> = listOf(
        QuantityButton(-10, "-10", intArrayOf(originX + 193, originY + 140, originX + 216, originY + 155)),
        QuantityButton(-1, "-1", intArrayOf(originX + 219, originY + 140, originX + 240, originY + 155)),
        QuantityButton(1, "+1", intArrayOf(originX + 273, originY + 140, originX + 294, originY + 155)),
        QuantityButton(10, "+10", intArrayOf(originX + 297, originY + 140, originX + 320, originY + 155)),
    )

    private fun quantityValueRect() = intArrayOf(
        originX + 243,
        originY + 140,
        originX + 270,
        originY + 155,
    )

    private fun totalRect() = intArrayOf(
        originX + DETAIL_LEFT + 2,
        originY + 158,
        originX + DETAIL_RIGHT - 2,
        originY + 170,
    )

    private fun purchaseRect() = intArrayOf(
        originX + DETAIL_LEFT + 2,
        originY + 173,
        originX + DETAIL_RIGHT - 2,
        originY + PANEL_HEIGHT - 17,
    )

    /**
     * Draws a one-pixel frame inside the rectangle. Top and bottom span the full width, and the
     * sides fill only between them, so the corners aren't drawn twice.
     */
    private fun drawBorder(g: class_332, left: Int, top: Int, right: Int, bottom: Int, color: Int) {
        g.method_25294(left, top, right, top + 1, color)
        g.method_25294(left, bottom - 1, right, bottom, color)
        g.method_25294(left, top + 1, left + 1, bottom - 1, color)
        g.method_25294(right - 1, top + 1, right, bottom - 1, color)
    }

    /**
     * The scaled width is rounded up, so fitted text never exceeds its budget by a fraction of a
     * pixel.
     */
    private fun sw(value: String, scale: Float): Int = ceil(field_22793.method_1727(value) * scale).toInt()

    /**
     * Returns preferred when the text already fits or has zero width. The result never goes below
     * minimum, even if the text still overflows; ellipsizing then handles the rest.
     */
    private fun textScaleToFit(value: String, maxWidth: Int, preferred: Float, minimum: Float): Float {
        val naturalWidth = field_22793.method_1727(value)
        if (naturalWidth <= 0) return preferred
        return minOf(preferred, maxWidth.toFloat() / naturalWidth).coerceAtLeast(minimum)
    }

    private fun drawScaled(g: class_332, value: String, x: Int, y: Int, color: Int, scale: Float) {
        g.method_51448().method_22903()
        g.method_51448().method_22905(scale, scale, 1f)
        // Coordinates are divided by scale to undo the scale just applied to the stack, so the
        // text lands at (x, y) on screen; for example, x 100 at 0.5 is passed as 200.
        g.method_51433(field_22793, value, (x / scale).roundToInt(), (y / scale).roundToInt(), color, true)
        g.method_51448().method_22909()
    }

    private fun drawScaled(
        g: class_332,
        value: class_5481,
        x: Int,
        y: Int,
        color: Int,
        scale: Float,
    ) {
        g.method_51448().method_22903()
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_51430(field_22793, value, (x / scale).roundToInt(), (y / scale).roundToInt(), color, false)
        g.method_51448().method_22909()
    }

    private fun drawCenteredScaled(
        g: class_332,
        value: String,
        centerX: Int,
        y: Int,
        color: Int,
        scale: Float,
        shadow: Boolean = true,
    ) {
        g.method_51448().method_22903()
        // The stack is moved to the center first and then scaled, so the half-width offset in
        // unscaled font units centers the text at any scale.
        g.method_51448().method_46416(centerX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_51433(field_22793, value, -field_22793.method_1727(value) / 2, 0, color, shadow)
        g.method_51448().method_22909()
    }

    /**
     * Centers field_22793.field_2000, multiplied by scale, inside the rect's height; for example,
     * a value of 6 in a 15-pixel rect at top 140 gives 140 + 4.5, which rounds to 145.
     */
    private fun verticallyCenteredTextY(rect: IntArray, scale: Float): Int =
        (rect[1] + ((rect[3] - rect[1]) - (field_22793.field_2000 * scale)) / 2f).roundToInt()

    /**
     * Works in unscaled font units: the budget is maxWidth / scale, so 61 at 0.62 allows 98. Text
     * over the budget is cut short enough to leave room for "...", which is then appended.
     */
    private fun ellipsizeScaled(value: String, maxWidth: Int, scale: Float): String {
        val naturalBudget = (maxWidth / scale).toInt().coerceAtLeast(1)
        if (field_22793.method_1727(value) <= naturalBudget) return value
        val ellipsis = "..."
        val truncated = field_22793.method_27523(
            value,
            (naturalBudget - field_22793.method_1727(ellipsis)).coerceAtLeast(0),
        )
        return "$truncated$ellipsis"
    }

    private fun hit(rect: IntArray, x: Int, y: Int): Boolean =
        x in rect[0] until rect[2] && y in rect[1] until rect[3]

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)
        )
    }

    companion object {
        const val PANEL_WIDTH = 345
        const val PANEL_HEIGHT = 207

        /**
         * Shared by all instances. Every player close and every refusal overwrites it, so it holds
         * only the latest session.
         */
        internal var lastUserClosedSessionId: UUID? = null

        private val BACKGROUND = assetResource("textures/gui/shop/shop.png")

        private const val TITLE_X = 22
        private const val TITLE_Y = 14
        private const val TITLE_SCALE = 0.90f
        private const val CURRENCY_RIGHT = 322
        private const val CURRENCY_Y = 14

        private const val LIST_LEFT = 21
        private const val LIST_TOP = 28
        private const val LIST_RIGHT = 184
        private const val LIST_BOTTOM = 190
        private const val SCROLLBAR_WIDTH = 4
        private const val SCROLLBAR_GAP = 4
        private const val ROW_HEIGHT = 18
        private const val SCROLL_STEP = 18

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
         * Sends the close action for a session without any screen, and records it the same way a
         * player close does.
         */
        internal fun refuseSession(sessionId: UUID) {
            lastUserClosedSessionId = sessionId
            sendCloseAction(sessionId)
        }

        private fun sendCloseAction(sessionId: UUID) {
            // Does nothing while the client is disabled or when the server can't receive the
            // packet. The -1 offer id and quantity 0 accompany action 1.
            if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(UltraShopActionPacket.ID)) return
            // Action 1 closes the session.
            ClientPlayNetworking.send(UltraShopActionPacket(sessionId, 1, -1, 0))
        }
    }
}
