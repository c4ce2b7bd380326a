/*
 * Runs a screen where the player picks a Pokemon from a server-supplied PC box, enters a price and
 * confirms a listing, then sends the matching action packet. Everything is drawn and hit-tested on
 * a fixed 435 by 374 canvas that is centered and scaled into the window, so mouse input is mapped
 * into canvas units before any rectangle test. Server state arrives through applyState, and the
 * Modal value steps from NONE to PRICE to CONFIRM. Each outgoing request sets localProcessing,
 * which blocks input until a newer state packet or a five-second timeout clears it.
 */
package com.dorsalio.deltaclient.gui.gts

import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcPokemonData
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

internal class GtsSellScreen(
    internal val rootParent: class_437?,
    private val browserState: GtsStatePacket,
) : class_437(class_2561.method_43470("Sell Pokemon")) {
    private enum class Modal { NONE, PRICE, CONFIRM }

    /**
     * Latest PC state accepted from the server; null until the first packet, and while null no
     * request can be sent.
     */
    private var pcState: GtsPcStatePacket? = null
    private var currentBox = 0
    private var selected: GtsPcPokemonData? = null
    private var modal = Modal.NONE
    /**
     * Price that passed validation in the price step; the confirm step shows and submits this, not
     * the text box contents.
     */
    private var acceptedPrice = 0L
    /**
     * Set only when a packet was actually sent, and used as busy; cleared by applyState or by the
     * timeout in method_25393.
     */
    private var localProcessing = false
    private var localProcessingStartedAt = 0L
    private var priceError = ""
    private var priceBox: class_342? = null
    private val portraits = GtsPokemonPortraits()
    /**
     * These three flags decide whether sendCloseIfNeeded sends anything: a server-initiated close,
     * a handoff to the browser, or a close already sent all suppress it.
     */
    private var internalTransition = false
    private var serverClosing = false
    private var closeSent = false

    /**
     * Layout offsets inside the canvas stay zero because centering and scaling happen through the
     * pose transform in method_25394.
     */
    private val originX: Int get() = 0
    private val originY: Int get() = 0
    /**
     * Largest scale that fits the canvas with a 2-pixel margin, capped at 1.25 and floored at
     * 0.25. For a 900 by 600 window: 896/435 is about 2.06 and 596/374 is about 1.59, so the cap
     * gives 1.25.
     */
    private val canvasScale: Float
        get() = minOf(
            MAX_CANVAS_SCALE,
            (field_22789 - 4).coerceAtLeast(1) / 435f,
            (field_22790 - 4).coerceAtLeast(1) / 374f,
        ).coerceAtLeast(0.25f)

    /**
     * Left edge of the scaled canvas in window pixels; at 900 wide and scale 1.25 it is (900 -
     * 543.75) / 2 = 178.125.
     */
    private fun screenOriginX(scale: Float = canvasScale): Float =
        (field_22789 - 435 * scale) / 2f
    private fun screenOriginY(scale: Float = canvasScale): Float =
        (field_22790 - 374 * scale) / 2f

    /**
     * Inverse of the render transform; with the numbers above, a mouse at x 400 maps to (400 -
     * 178.125) / 1.25 = 177.5 in canvas units.
     */
    private fun canvasX(screenX: Double, scale: Float = canvasScale): Double =
        (screenX - screenOriginX(scale)) / scale
    private fun canvasY(screenY: Double, scale: Float = canvasScale): Double =
        (screenY - screenOriginY(scale)) / scale
    private val busy get() = localProcessing

    internal fun sessionMatches(id: UUID): Boolean = browserState.sessionId == id
    internal fun handoffToBrowser() { internalTransition = true }

    /**
     * Packets for another session or with a lower revision are dropped; an equal revision is
     * accepted, and accepting any packet ends the local busy state.
     */
    fun applyState(packet: GtsPcStatePacket) {
        if (!sessionMatches(packet.sessionId)) return
        val previous = pcState
        if (previous != null && packet.revision < previous.revision) return
        // Must be read before localProcessing is cleared, because it records whether a confirmed
        // listing was in flight when this reply arrived.
        val completedListingAttempt = localProcessing && modal == Modal.CONFIRM
        pcState = packet
        localProcessing = false
        localProcessingStartedAt = 0L
        serverClosing = false
        closeSent = false
        // Clamps the server's box index into range; with a box count of 0 the range collapses to
        // 0..0.
        currentBox = packet.box.coerceIn(0, (packet.boxCount - 1).coerceAtLeast(0))
        val current = selected
        if (current != null) {
            // Re-resolves the selection by id against the new candidates; if the Pokemon is gone,
            // the open modal closes. dismissModal works here only because localProcessing was
            // already cleared above.
            selected = packet.candidates.firstOrNull { it.pokemonId == current.pokemonId }
            if (selected == null) dismissModal()
        }
        // A reply carrying a message after a submitted listing closes the confirmation so the
        // message can show in the footer.
        if (completedListingAttempt && packet.message.isNotBlank()) dismissModal()
    }

    internal fun serverClosed(closingSessionId: UUID) {
        if (!sessionMatches(closingSessionId)) return
        serverClosing = true
        // Switches straight to rootParent; serverClosing stops the screen's close handling from
        // sending its own close packet.
        field_22787?.method_1507(rootParent)
    }

    override fun method_25426() {
        super.method_25426()
        portraits.resetClock()
        // The text field is rebuilt on every init at canvas coordinates, and its visible and
        // active flags are restored from the current modal, so a resize during the price step
        // keeps it shown.
        priceBox = method_37063(class_342(field_22793, originX + 135, originY + 151, 160, 16, class_2561.method_43470("Listing price"))).apply {
            method_1880(13)
            method_1890(GtsPriceParser::acceptsInput)
            method_47404(class_2561.method_43470("500 minimum").method_54663(0xFF82A7B9.toInt()))
            field_22764 = modal == Modal.PRICE
            field_22763 = modal == Modal.PRICE && !busy
        }
    }

    override fun method_25393() {
        super.method_25393()
        // Safety valve: if no state packet answers within five seconds of a send, input is
        // unlocked again.
        if (localProcessing && System.currentTimeMillis() - localProcessingStartedAt >= LOCAL_PROCESSING_TIMEOUT_MS) {
            localProcessing = false
            localProcessingStartedAt = 0L
        }
    }

    override fun method_57734(partialTick: Float) = Unit
    override fun method_57735(graphics: class_332) = Unit
    override fun method_25421(): Boolean = false

    override fun method_25394(g: class_332, mx: Int, my: Int, pt: Float) {
        portraits.beginFrame()
        // The gradient covers the whole window before the transform, so the area outside the
        // canvas is dimmed too.
        g.method_25296(0, 0, field_22789, field_22790, 0x90020810.toInt(), 0xC0020914.toInt())
        val scale = canvasScale
        val cx = canvasX(mx.toDouble(), scale).roundToInt()
        val cy = canvasY(my.toDouble(), scale).roundToInt()
        val matrices = g.method_51448()
        // The pose is pushed here and popped at the end of the method, so the translate and scale
        // apply only to this screen's drawing.
        matrices.method_22903()
        matrices.method_46416(screenOriginX(scale), screenOriginY(scale), 0f)
        matrices.method_22905(scale, scale, 1f)
        GtsUi.drawShell(g, originX, originY)
        renderHeader(g, cx, cy)
        renderGrid(g, cx, cy)
        renderFooter(g, cx, cy)
        // Draw order per modal: in PRICE the widgets (the price box) are drawn over the modal
        // panel, while in CONFIRM the panel is drawn last so it covers the widgets. The base call
        // also receives canvas-space mouse coordinates.
        when (modal) {
            Modal.PRICE -> { renderPriceModal(g, cx, cy); super.method_25394(g, cx, cy, pt) }
            Modal.CONFIRM -> { super.method_25394(g, cx, cy, pt); renderConfirmation(g, cx, cy) }
            Modal.NONE -> super.method_25394(g, cx, cy, pt)
        }
        matrices.method_22909()
    }

    private fun renderHeader(g: class_332, mouseX: Int, mouseY: Int) {
        val font = field_22793
        GtsUi.drawScaled(g, font, "Sell Pokemon", originX + 27, originY + 24, 0xFFE8F1F5.toInt(), 0.9f)
        val boxCount = pcState?.boxCount ?: 0
        GtsUi.gtsPageButton(g, previousBoxRect(), true, currentBox > 0 && !busy, mouseX, mouseY)
        // Arrow buttons are enabled only for an adjacent box that exists and only while not busy;
        // with no state yet, the box count is 0 and both are disabled.
        GtsUi.gtsPageButton(g, nextBoxRect(), false, currentBox + 1 < boxCount && !busy, mouseX, mouseY)
        val label = if (boxCount > 0) "PC Box ${currentBox + 1} / $boxCount" else "Loading PC..."
        GtsUi.centeredScaled(g, font, label, originX + 217, originY + 43, 0xFF96D3E5.toInt(), 0.7f)
    }

    private fun renderGrid(g: class_332, mouseX: Int, mouseY: Int) {
        // Indexes the current box's candidates by slot; if two share a slot, associateBy keeps the
        // last one.
        val cards = pcState?.candidates.orEmpty().filter { it.box == currentBox }.associateBy { it.slot }
        for (slot in 0 until SLOTS_PER_BOX) {
            val rect = slotRect(slot)
            val candidate = cards[slot]
            val hovered = candidate != null && rect.contains(mouseX, mouseY) && !busy
            GtsUi.slotBackground(g, rect, if (hovered) 0xF00A4164.toInt() else 0xD802203D.toInt())
            if (candidate == null) continue
            portraits.render(g, candidate.pokemon, GtsUi.Rect(rect.left + 1, rect.top + 8, rect.right - 1, rect.bottom - 8))
            GtsUi.genderIcon(g, candidate.pokemon.gender, rect.right - 8, rect.top + 2, 6, 8)
            GtsUi.drawScaled(g, field_22793, candidate.pokemon.name, rect.left + 2, rect.top + 2, 0xFFE8F1F5.toInt(), 0.52f)
            GtsUi.drawScaled(g, field_22793, "Lv. ${candidate.pokemon.level}", rect.left + 2, rect.bottom - 7, 0xFF82A7B9.toInt(), 0.47f)
            GtsUi.badges(g, candidate.pokemon.aspects, rect.right - 2, rect.bottom - 9, 8)
        }
        // Selection corners are drawn in a second pass so that neighboring slot backgrounds from
        // the first pass cannot paint over them.
        for (slot in 0 until SLOTS_PER_BOX) {
            val candidate = cards[slot] ?: continue
            val rect = slotRect(slot)
            val hovered = rect.contains(mouseX, mouseY) && !busy
            if (selected?.pokemonId == candidate.pokemonId || hovered) GtsUi.selectionCorners(g, rect)
        }
    }

    private fun renderFooter(g: class_332, mouseX: Int, mouseY: Int) {
        GtsUi.pcBackButton(g, backRect(), mouseX, mouseY, !busy)
        val message = pcState?.message.orEmpty()
        // A server message replaces the default prompt, and neither is drawn while a modal is
        // open.
        if (message.isNotBlank() && modal == Modal.NONE) {
            GtsUi.centeredScaled(
                g,
                field_22793,
                GtsUi.ellipsize(field_22793, message, 250, 0.5f),
                originX + 269,
                originY + 343,
                0xFF82A7B9.toInt(),
                0.5f,
            )
        } else if (modal == Modal.NONE) {
            GtsUi.centeredScaled(g, field_22793, "Choose a Pokemon from your PC", originX + 269, originY + 343, 0xFF82A7B9.toInt(), 0.5f)
        }
    }

    private fun renderPriceModal(g: class_332, mouseX: Int, mouseY: Int) {
        renderModalBackdrop(g)
        val rect = modalRect()
        GtsUi.centeredScaled(g, field_22793, "Set Listing Price", rect.centerX, rect.top + 10, 0xFFF2C94C.toInt(), 0.75f)
        val name = selected?.pokemon?.name ?: "Pokemon"
        GtsUi.centeredScaled(g, field_22793, "How much would you like to sell $name for?", rect.centerX, rect.top + 29, 0xFFE8F1F5.toInt(), 0.53f)
        if (priceError.isNotBlank()) {
            GtsUi.centeredScaled(g, field_22793, priceError, rect.centerX, rect.top + 69, 0xFFFF6E78.toInt(), 0.48f)
        } else {
            GtsUi.centeredScaled(g, field_22793, "${GtsUi.money(MIN_PRICE)} minimum", rect.centerX, rect.top + 69, 0xFF82A7B9.toInt(), 0.45f)
        }
        GtsUi.pcBackButton(g, cancelRect(), mouseX, mouseY, !busy)
        GtsUi.confirmButton(g, continueRect(), mouseX, mouseY, !busy)
    }

    private fun renderConfirmation(g: class_332, mouseX: Int, mouseY: Int) {
        renderModalBackdrop(g)
        val rect = modalRect()
        GtsUi.centeredScaled(g, field_22793, "Confirm Listing", rect.centerX, rect.top + 10, 0xFFF2C94C.toInt(), 0.75f)
        val name = selected?.pokemon?.name ?: "Pokemon"
        val text = "Are you sure you want to list $name on the GTS for ${GtsUi.money(acceptedPrice)}?"
        // Wraps the question to the modal width minus 22 (242 canvas units) and shows at most
        // three lines, 10 units apart.
        field_22793.method_1728(class_2561.method_43470(text), rect.width - 22).take(3).forEachIndexed { index, line ->
            g.method_35719(field_22793, line, rect.centerX, rect.top + 31 + index * 10, 0xFFE8F1F5.toInt())
        }
        GtsUi.pcBackButton(g, cancelRect(), mouseX, mouseY, !busy)
        GtsUi.confirmButton(g, continueRect(), mouseX, mouseY, !busy)
    }

    private fun renderModalBackdrop(g: class_332) {
        // Dims the canvas area inside the shell before drawing the opaque modal panel.
        g.method_25294(originX + 24, originY + 21, originX + 411, originY + 359, 0xB0000810.toInt())
        val rect = modalRect()
        g.method_25294(rect.left, rect.top, rect.right, rect.bottom, 0xFB06243D.toInt())
        GtsUi.border(g, rect, 0xFF78D5EC.toInt())
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val localX = canvasX(mouseX)
        val localY = canvasY(mouseY)
        // Only non-left buttons reach the base handler here, already converted to canvas
        // coordinates.
        if (button != 0) return super.method_25402(localX, localY, button)
        val x = localX.toInt()
        val y = localY.toInt()
        when (modal) {
            Modal.PRICE -> when {
                cancelRect().contains(x, y) && !busy -> { playClick(); dismissModal() }
                continueRect().contains(x, y) && !busy -> { playClick(); acceptEnteredPrice() }
                // A click inside the price box bounds is passed to the base handler so the field
                // can take focus or place its cursor.
                priceBox?.let {
                    x >= it.method_46426() && x < it.method_46426() + it.method_25368() &&
                        y >= it.method_46427() && y < it.method_46427() + it.method_25364()
                } == true -> return super.method_25402(localX, localY, button)
            }
            Modal.CONFIRM -> when {
                cancelRect().contains(x, y) && !busy -> { playClick(); dismissModal() }
                continueRect().contains(x, y) && !busy -> { playClick(); submitListing() }
            }
            // Left clicks are always consumed, even when busy or when they hit nothing.
            Modal.NONE -> if (!busy) {
                when {
                    // The box-count checks mirror the ones in requestBox and in the arrow
                    // rendering.
                    previousBoxRect().contains(x, y) && currentBox > 0 -> requestBox(currentBox - 1)
                    nextBoxRect().contains(x, y) && currentBox + 1 < (pcState?.boxCount ?: 0) -> requestBox(currentBox + 1)
                    backRect().contains(x, y) -> requestBrowser()
                    else -> candidateAt(x, y)?.let(::beginPrice)
                }
            }
        }
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // 256 = Escape, 257 = Enter, 335 = keypad Enter
        when (modal) {
            Modal.PRICE -> when (keyCode) {
                // In the price step, Escape and Enter are consumed even while busy; other keys
                // reach the field only when it has focus.
                256 -> { if (!busy) { playClick(); dismissModal() }; return true }
                257, 335 -> { if (!busy) { playClick(); acceptEnteredPrice() }; return true }
                else -> if (priceBox?.method_25370() == true && super.method_25404(keyCode, scanCode, modifiers)) return true
            }
            Modal.CONFIRM -> when (keyCode) {
                256 -> { if (!busy) { playClick(); dismissModal() }; return true }
                257, 335 -> { if (!busy) { playClick(); submitListing() }; return true }
            }
            Modal.NONE -> Unit
        }
        // While a text field has focus, every key except Escape goes to the base handler, so
        // typing cannot trigger the key check on the next line.
        if (keyCode != 256 && method_25399() is class_342) return super.method_25404(keyCode, scanCode, modifiers)
        // Escape, or a key matched by the client option's method_1417, asks to go back to the
        // browser rather than closing this screen directly.
        if (keyCode == 256 || field_22787?.field_1690?.field_1822?.method_1417(keyCode, scanCode) == true) { requestBrowser(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25406(canvasX(mouseX), canvasY(mouseY), button)

    /**
     * Drag deltas are divided by the scale as well, so they are in canvas units like the position.
     */
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val scale = canvasScale
        return super.method_25403(canvasX(mouseX, scale), canvasY(mouseY, scale), button, dragX / scale, dragY / scale)
    }

    /**
     * Resets any earlier price attempt, then shows, enables, clears and focuses the price box.
     */
    private fun beginPrice(candidate: GtsPcPokemonData) {
        selected = candidate
        acceptedPrice = 0L
        priceError = ""
        modal = Modal.PRICE
        priceBox?.let { box ->
            box.field_22764 = true
            box.field_22763 = true
            box.method_1852("")
            method_25395(box)
            box.method_25365(true)
        }
        playClick()
    }

    /**
     * Rejects unparseable input or values outside 500 to Int.MAX_VALUE with an inline error and
     * keeps focus; on success the field is hidden and unfocused so keys go to the confirm step.
     */
    private fun acceptEnteredPrice() {
        val parsed = GtsPriceParser.parse(priceBox?.method_1882().orEmpty())
        if (parsed == null || parsed !in MIN_PRICE..MAX_PRICE) {
            priceError = "Enter ${GtsUi.money(MIN_PRICE)} to ${GtsUi.money(MAX_PRICE)}"
            priceBox?.method_25365(true)
            return
        }
        acceptedPrice = parsed
        modal = Modal.CONFIRM
        priceBox?.method_25365(false)
        priceBox?.let { box -> box.field_22764 = false; box.field_22763 = false }
        if (method_25399() == priceBox) method_25395(null)
    }

    /**
     * Checks the price range again before sending, and the packet carries the browser's page,
     * view, query, filters and sort along with the Pokemon id and price.
     */
    private fun submitListing() {
        val state = pcState ?: return
        val pokemon = selected ?: return
        if (busy || acceptedPrice !in MIN_PRICE..MAX_PRICE) return
        val sent = GtsClientHooks.send(GtsActionPacket(
            state.sessionId,
            state.revision,
            10,
            browserState.page,
            browserState.view,
            browserState.query,
            browserState.selectedFilters,
            browserState.sort,
            null,
            pokemon.pokemonId,
            acceptedPrice,
        ))
        // If send returns false, the screen stays interactive and the modal stays open.
        localProcessing = sent
        localProcessingStartedAt = if (sent) System.currentTimeMillis() else 0L
    }

    /**
     * Asks the server to return to the browser, with action code 1; nothing is sent before the
     * first state packet arrives.
     */
    private fun requestBrowser() {
        if (busy) return
        val state = pcState ?: return
        val sent = GtsClientHooks.send(GtsActionPacket(
            state.sessionId,
            state.revision,
            1,
            browserState.page,
            browserState.view,
            browserState.query,
            browserState.selectedFilters,
            browserState.sort,
            null,
            null,
            0,
        ))
        localProcessing = sent
        localProcessingStartedAt = if (sent) System.currentTimeMillis() else 0L
    }

    private fun requestBox(targetBox: Int) {
        if (busy) return
        val state = pcState ?: return
        // Only a move to an existing box next to the current one is allowed, and the target box
        // goes in the slot the other requests use for the browser page.
        if (targetBox !in 0 until state.boxCount || abs(targetBox - currentBox) != 1) return
        val sent = GtsClientHooks.send(GtsActionPacket(
            state.sessionId,
            state.revision,
            11,
            targetBox,
            browserState.view,
            browserState.query,
            browserState.selectedFilters,
            browserState.sort,
            null,
            null,
            0,
        ))
        localProcessing = sent
        localProcessingStartedAt = if (sent) System.currentTimeMillis() else 0L
    }

    /**
     * Does nothing while busy, so a modal cannot be closed in the middle of a request.
     */
    private fun dismissModal() {
        if (busy) return
        modal = Modal.NONE
        selected = null
        priceError = ""
        priceBox?.let { box -> box.field_22764 = false; box.field_22763 = false; box.method_25365(false) }
        if (method_25399() == priceBox) method_25395(null)
    }

    private fun candidateAt(mouseX: Int, mouseY: Int): GtsPcPokemonData? {
        val slot = (0 until SLOTS_PER_BOX).firstOrNull { slotRect(it).contains(mouseX, mouseY) } ?: return null
        return pcState?.candidates?.firstOrNull { it.box == currentBox && it.slot == slot }
    }

    /**
     * Six columns on a 64 by 55 pitch starting at (25, 58); slot 7 becomes column 1, row 1, giving
     * x 89 to 149 and y 113 to 165, and slot 29 ends at (405, 330).
     */
    private fun slotRect(slot: Int): GtsUi.Rect {
        val x = originX + 25 + (slot % COLUMNS) * (CELL_WIDTH + CELL_GAP_X)
        val y = originY + 58 + (slot / COLUMNS) * (CELL_HEIGHT + CELL_GAP_Y)
        return GtsUi.Rect(x, y, x + CELL_WIDTH, y + CELL_HEIGHT)
    }
    private fun previousBoxRect() = GtsUi.Rect(originX + 24, originY + 39, originX + 56, originY + 53)
    private fun nextBoxRect() = GtsUi.Rect(originX + 374, originY + 39, originX + 406, originY + 53)
    private fun backRect() = GtsUi.Rect(originX + 65, originY + 339, originX + 91, originY + 352)
    private fun modalRect() = GtsUi.Rect(originX + 83, originY + 104, originX + 347, originY + 270)
    private fun cancelRect() = GtsUi.Rect(originX + 140, originY + 237, originX + 166, originY + 250)
    private fun continueRect() = GtsUi.Rect(originX + 260, originY + 237, originX + 294, originY + 251)

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f),
        )
    }

    /**
     * Sends at most one close per state packet, because applyState clears closeSent. Before any PC
     * state arrives, it falls back to the browser's revision.
     */
    private fun sendCloseIfNeeded() {
        if (serverClosing || internalTransition || closeSent) return
        closeSent = true
        val state = pcState
        val sessionId = browserState.sessionId
        val revision = state?.revision ?: browserState.revision
        GtsClientHooks.sendClose(sessionId, revision)
    }

    /**
     * Never closes the screen itself: it dismisses an open modal when idle, and otherwise asks for
     * the browser, which does nothing while busy or without state.
     */
    override fun method_25419() {
        if (modal != Modal.NONE && !busy) dismissModal() else requestBrowser()
    }
    /**
     * Runs the close check before the base teardown.
     */
    override fun method_25432() { sendCloseIfNeeded(); super.method_25432() }

    companion object {
        /**
         * Equals COLUMNS times ROWS.
         */
        private const val SLOTS_PER_BOX = 30
        private const val COLUMNS = 6
        private const val ROWS = 5
        private const val CELL_WIDTH = 60
        private const val CELL_HEIGHT = 52
        private const val CELL_GAP_X = 4
        private const val CELL_GAP_Y = 3
        private const val MIN_PRICE = 500L
        /**
         * Upper bound of a valid price, stored as a Long so it compares directly with parsed
         * values.
         */
        private const val MAX_PRICE = Int.MAX_VALUE.toLong()
        private const val LOCAL_PROCESSING_TIMEOUT_MS = 5_000L
        private const val MAX_CANVAS_SCALE = 1.25f
    }
}
