/*
 * Shows a two-step modal for putting one Pokemon up for sale: the player first types a price, then
 * confirms it, and only then is a GtsActionPacket sent. The screen draws the PC screen passed in
 * as sourcePc underneath, then a dimmed overlay and the modal on top of it. Mouse clicks on the
 * back and continue buttons, Escape and Enter all lead into the same acceptPrice, submit and
 * step-change paths. After a send succeeds, the screen stays locked while processing is set, until
 * applyState gets a GtsPcStatePacket or five seconds pass. updatePriceBox keeps the text field's
 * flags and focus in line with the step.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class GtsSellPriceScreen(
    internal val sourcePc: PCGUI,
    private val session: GtsSellPcFlow.Session,
    private val pokemon: Pokemon,
) : class_437(class_2561.method_43470("List " + pokemon.getDisplayName().string)) {
    private enum class Step { PRICE, CONFIRM }

    private var step = Step.PRICE
    private var priceBox: class_342? = null
    /**
     * This is only set by acceptPrice after a range check, and it starts at 0. Because 0 is below
     * MIN_PRICE, submit does nothing until a price has been accepted.
     */
    private var acceptedPrice = 0L
    private var error = ""
    private var processing = false
    /**
     * This holds the wall-clock time at which the request was sent, and it is 0 whenever
     * processing is false.
     */
    private var processingSince = 0L

    override fun method_25426() {
        super.method_25426()
        val client = field_22787 ?: return
        // The PC screen underneath gets the same client and size as this screen, so it can be
        // drawn at the current window dimensions.
        sourcePc.method_25410(client, field_22789, field_22790)

        priceBox = method_37063(
            class_342(
                field_22793,
                modalLeft() + 54,
                modalTop() + 49,
                modalWidth() - 108,
                18,
                class_2561.method_43470("Listing price"),
            ),
        ).apply {
            method_1880(13)
            // Every edit to the field is filtered through GtsPriceParser.acceptsInput.
            method_1890(GtsPriceParser::acceptsInput)
            method_47404(class_2561.method_43470("500 minimum").method_54663(0xFF82A7B9.toInt()))
            // These are the same two flags that updatePriceBox sets from step and processing.
            // Setting them here means a rebuilt field matches the current state even while on
            // CONFIRM.
            field_22764 = step == Step.PRICE
            field_22763 = step == Step.PRICE && !processing
            if (field_22764) {
                this@GtsSellPriceScreen.method_25395(this)
                method_25365(true)
            }
        }
    }

    override fun method_25393() {
        super.method_25393()
        sourcePc.method_25393()
        // Example: if the request was sent at t=1000 ms, then a tick at t=6000 gives a difference
        // of 5000, which is at least 5000. The lock is released and a retry message is shown.
        if (processing && System.currentTimeMillis() - processingSince >= PROCESSING_TIMEOUT_MS) {
            processing = false
            processingSince = 0L
            error = "The server has not answered yet. You can try again."
            updatePriceBox()
        }
    }

    protected override fun method_57734(partialTick: Float) = Unit
    protected override fun method_57735(context: class_332) = Unit
    override fun method_25421(): Boolean = false

    /**
     * The PC screen is drawn first and flushed, then the modal is drawn inside a pushed matrix.
     * The pop sits in finally, so the stack stays balanced even if drawing throws.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        sourcePc.method_25394(context, mouseX, mouseY, delta)
        context.method_51452()
        context.method_51448().method_22903()
        try {
            // Lift the modal above everything the PC screen underneath has drawn.
            context.method_51448().method_22904(0.0, 0.0, MODAL_Z)
            context.method_25294(0, 0, field_22789, field_22790, 0xB0000810.toInt())

            val modal = modalRect()
            context.method_25294(modal.left, modal.top, modal.right, modal.bottom, 0xFF676767.toInt())
            GtsUi.border(context, modal, 0xFF2F2F2F.toInt())

            when (step) {
                Step.PRICE -> renderPrice(context, modal)
                Step.CONFIRM -> renderConfirm(context, modal)
            }

            // Both buttons are drawn disabled while processing, which matches method_25402
            // ignoring left clicks during that time.
            GtsUi.pcBackButton(context, cancelRect(), mouseX, mouseY, enabled = !processing)
            GtsUi.confirmButton(context, continueRect(), mouseX, mouseY, enabled = !processing)
            super.method_25394(context, mouseX, mouseY, delta)
            context.method_51452()
        } finally {
            context.method_51448().method_22909()
        }
    }

    private fun renderPrice(context: class_332, modal: GtsUi.Rect) {
        GtsUi.centeredScaled(context, field_22793, "Set Listing Price", modal.centerX, modal.top + 12, 0xFFF2C94C.toInt(), scale = 0.85f)
        GtsUi.centeredScaled(
            context,
            field_22793,
            "How much would you like to sell " + pokemon.getDisplayName().string + " for?",
            modal.centerX,
            modal.top + 33,
            0xFFE8F1F5.toInt(),
            scale = 0.55f,
        )
        // This line shows the error when there is one, in red. Otherwise it shows the
        // minimum-price hint, in blue.
        GtsUi.centeredScaled(
            context,
            field_22793,
            error.ifBlank { GtsUi.money(MIN_PRICE) + " minimum" },
            modal.centerX,
            modal.top + 73,
            if (error.isBlank()) 0xFF82A7B9.toInt() else 0xFFFF6E78.toInt(),
            scale = 0.5f,
        )
    }

    private fun renderConfirm(context: class_332, modal: GtsUi.Rect) {
        GtsUi.centeredScaled(context, field_22793, "Confirm Listing", modal.centerX, modal.top + 12, 0xFFF2C94C.toInt(), scale = 0.85f)
        val question = "Are you sure you want to list " + pokemon.getDisplayName().string + " on the GTS for " + GtsUi.money(acceptedPrice) + "?"
        // The question is wrapped to the modal width minus 28, and at most three lines are kept,
        // 11 px apart. Any text beyond the third line is not drawn.
        field_22793.method_1728(class_2561.method_43470(question), modal.width - 28).take(3).forEachIndexed { index, line ->
            context.method_35719(field_22793, line, modal.centerX, modal.top + 38 + index * 11, 0xFFE8F1F5.toInt())
        }
        if (error.isNotBlank()) {
            GtsUi.centeredScaled(context, field_22793, error, modal.centerX, modal.top + 76, 0xFFFF6E78.toInt(), scale = 0.48f)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Clicks that are not left clicks, and any click made while processing, go straight to
        // super.
        if (button != 0 || processing) return super.method_25402(mouseX, mouseY, button)
        val x = mouseX.toInt()
        val y = mouseY.toInt()
        return when {
            // In CONFIRM, the back button returns to PRICE and clears the error. In PRICE, it
            // switches back to the PC screen.
            cancelRect().contains(x, y) -> {
                playClick()
                if (step == Step.CONFIRM) {
                    step = Step.PRICE
                    error = ""
                    updatePriceBox()
                } else {
                    field_22787?.method_1507(sourcePc)
                }
                true
            }
            continueRect().contains(x, y) -> {
                playClick()
                if (step == Step.PRICE) acceptPrice() else submit()
                true
            }
            else -> super.method_25402(mouseX, mouseY, button)
        }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Escape mirrors the back button. It is consumed even while processing, so it never
            // reaches super.
            GLFW.GLFW_KEY_ESCAPE -> {
                if (!processing) {
                    playClick()
                    if (step == Step.CONFIRM) {
                        step = Step.PRICE
                        error = ""
                        updatePriceBox()
                    } else {
                        field_22787?.method_1507(sourcePc)
                    }
                }
                return true
            }
            // Enter, including keypad Enter, mirrors the continue button.
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (!processing) {
                    playClick()
                    if (step == Step.PRICE) acceptPrice() else submit()
                }
                return true
            }
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25419() {
        // While a request is pending, the close request is ignored. Otherwise it returns to the PC
        // screen.
        if (!processing) field_22787?.method_1507(sourcePc)
    }

    /**
     * The packet is always stored in the session. If a request is pending, the packet counts as
     * its answer: the lock is released and the packet's message is shown, or a fallback text if
     * that message is blank.
     */
    internal fun applyState(packet: GtsPcStatePacket) {
        session.pcState = packet
        if (processing) {
            processing = false
            processingSince = 0L
            error = packet.message.ifBlank { "The listing was not accepted. Please try again." }
            updatePriceBox()
        }
    }

    private fun acceptPrice() {
        // A missing field parses empty text. If the parse fails or gives a value outside
        // MIN_PRICE..MAX_PRICE, such as 499, the screen stays on PRICE with an error and the field
        // is refocused.
        val price = GtsPriceParser.parse(priceBox?.method_1882().orEmpty())
        if (price == null || price !in MIN_PRICE..MAX_PRICE) {
            error = "Enter " + GtsUi.money(MIN_PRICE) + " to " + GtsUi.money(MAX_PRICE)
            priceBox?.method_25365(true)
            return
        }
        acceptedPrice = price
        error = ""
        step = Step.CONFIRM
        updatePriceBox()
    }

    private fun submit() {
        if (acceptedPrice !in MIN_PRICE..MAX_PRICE) return
        val state = session.pcState
        val browser = session.browserState
        // The packet carries the session id and revision from the last PC state, together with the
        // browser's current page, view, query, filters and sort, the Pokemon's uuid and the
        // accepted price.
        val sent = GtsClientHooks.send(
            GtsActionPacket(
                state.sessionId,
                state.revision,
                10,
                browser.page,
                browser.view,
                browser.query,
                browser.selectedFilters,
                browser.sort,
                null,
                pokemon.uuid,
                acceptedPrice,
            ),
        )
        // The screen only locks if the send reported success. A failed send leaves the buttons
        // usable and shows an error.
        processing = sent
        processingSince = if (sent) System.currentTimeMillis() else 0L
        if (!sent) error = "Unable to send the listing request."
        updatePriceBox()
    }

    /**
     * This enables the field only on PRICE when nothing is pending, and focuses it on PRICE.
     * Otherwise it clears the screen's focus, but only if the field held that focus.
     */
    private fun updatePriceBox() {
        priceBox?.let { box ->
            box.field_22764 = step == Step.PRICE
            box.field_22763 = step == Step.PRICE && !processing
            box.method_25365(box.field_22764)
            if (box.field_22764) {
                method_25395(box)
            } else if (method_25399() === box) {
                method_25395(null)
            }
        }
    }

    /**
     * The modal is 300 px wide, or the window width minus 12 when the window is narrower. Its
     * height is fixed at 136 px. Example: a window 250 px wide gives a width of 238 and a left
     * edge of 6.
     */
    private fun modalWidth(): Int = 300.coerceAtMost(field_22789 - 12)
    private fun modalLeft(): Int = (field_22789 - modalWidth()) / 2
    private fun modalTop(): Int = (field_22790 - 136) / 2
    private fun modalRect() = GtsUi.Rect(modalLeft(), modalTop(), modalLeft() + modalWidth(), modalTop() + 136)
    private fun cancelRect() = GtsUi.Rect(modalLeft() + 62, modalTop() + 107, modalLeft() + 88, modalTop() + 120)
    /**
     * Both button areas are placed from the modal's edges, so they move with it when the window is
     * resized.
     */
    private fun continueRect() = GtsUi.Rect(modalLeft() + modalWidth() - 92, modalTop() + 106, modalLeft() + modalWidth() - 58, modalTop() + 120)

    private fun playClick() {
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    companion object {
        private const val MIN_PRICE = 500L
        /**
         * This value equals Int.MAX_VALUE.
         */
        private const val MAX_PRICE = 2_147_483_647L
        private const val PROCESSING_TIMEOUT_MS = 5_000L
        private const val MODAL_Z = 2_000.0
    }
}
