/*
 * Draws the end-of-run summary footer of an adventure screen and handles its clicks: a redeem
 * button for a pokecard offer on the left, Retry, Leave and an optional Cancel laid out right to
 * left, and a wrapped status note between them. Both the draw path and clickRunSummary take their
 * geometry from summaryButtonRects, so hit boxes always match what is drawn. Draw methods never
 * render tooltips themselves; they set pendingTooltip, and the footer draws it at the end of the
 * frame. The packet's retry field drives labels, enabling and colors: 1 and 3 are open, 2 waits on
 * the partner and 4 is starting. Leaving or retrying with unredeemed points first opens a
 * confirmation whose kind lives in unredeemedPrompt and which clears itself once it no longer
 * applies.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import kotlin.math.sin
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(null) {

    /** Wrapped lines the footer draws as a tooltip at the end of the frame. */
    private var pendingTooltip: List<class_2561>? = null

    /**
     * Pending confirmation kind; drawUnredeemedPrompt resets it to 0 as soon as the summary, the
     * pokecard run or the prompt's condition is gone.
     */
    private var unredeemedPrompt = 0   // 0 none, 1 leave, 2 retry
    /**
     * Time from now() when the current prompt was opened.
     */
    private var unredeemedPromptAt = 0L

    /**
     * Snapshot of the player's pokecards; count and max feed the "You have count/max" tooltip
     * line.
     */
    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)

    /**
     * Identifies which footer button a rectangle belongs to; list order comes from
     * summaryButtonRects.
     */
    private enum class SummaryButton { RETRY, CANCEL, LEAVE, REDEEM }

    /**
     * Each label is turned into a plain string once, when the companion object is first
     * initialized.
     */
    private companion object {
        private val SUM_RETRY_LABEL = class_2561.method_43471("adventure.summary_retry").string
        private val SUM_WAITING_LABEL = class_2561.method_43471("adventure.summary_retry_waiting").string
        private val SUM_STARTING_LABEL = class_2561.method_43471("adventure.summary_retry_starting").string
        private val SUM_CANCEL_LABEL = class_2561.method_43471("adventure.summary_retry_cancel").string
        private val SUM_LEAVE_LABEL = class_2561.method_43471("adventure.summary_leave").string
        private val SUM_REDEEM_LABEL = class_2561.method_43471("adventure.summary_redeem").string
        private val SUM_NO_POKECARDS_LABEL = class_2561.method_43471("adventure.summary_no_pokecards").string
        private val SUM_REDEEMED_LABEL = class_2561.method_43471("adventure.summary_redeemed").string
        private val UNREDEEMED_TITLE = class_2561.method_43471("adventure.unredeemed_title").string
    }

    /** Redeem on the left when this run has a pokecard offer; retry, leave and the optional cancel run right to left from the panel edge. */
    private fun summaryButtonRects(sum: AdventureRunSummaryPacket): List<Pair<SummaryButton, IntArray>> {
        // Capacity 4 covers the most buttons possible: redeem, retry, leave and cancel. Each
        // IntArray holds x0, y0, x1, y1.
        val rects = ArrayList<Pair<SummaryButton, IntArray>>(4)
        // Every button is 18 px tall and bottom-aligned with the content area.
        val y0 = contentBottom() - 18
        var left = contentRight()
        if (summaryPokecardRun() != null) {
            rects += SummaryButton.REDEEM to intArrayOf(contentLeft(), y0, contentLeft() + 86, contentBottom())
        }
        // Retry anchors the panel edge so both players keep it in the same place.
        val w = 70
        rects += SummaryButton.RETRY to intArrayOf(left - w, y0, left, contentBottom())
        // Step past retry plus a 6 px gap: with contentRight 300, retry spans 230..300 and leave
        // spans 166..224.
        left -= w + 6
        val leaveW = 58
        rects += SummaryButton.LEAVE to intArrayOf(left - leaveW, y0, left, contentBottom())
        // Continuing that example, left becomes 160, so cancel would span 102..160.
        left -= leaveW + 6
        // Cancel only while this player's Retry waits on the partner
        if (sum.retry == 2) {
            val cw = 58
            rects += SummaryButton.CANCEL to intArrayOf(left - cw, y0, left, contentBottom())
        }
        return rects
    }

    /**
     * Only states 1 and 3 accept a press; 2 and 4 still show a button, but with a status label.
     */
    private fun summaryRetryOpen(sum: AdventureRunSummaryPacket): Boolean = sum.retry == 1 || sum.retry == 3

    private fun drawSummaryFooter(g: class_332, sum: AdventureRunSummaryPacket, mouseX: Int, mouseY: Int) {
        val rects = summaryButtonRects(sum)
        for ((button, r) in rects) {
            when (button) {
                SummaryButton.RETRY -> {
                    drawSummaryRetry(g, sum, r, mouseX, mouseY)
                }
                SummaryButton.LEAVE -> {
                    // Leave looks disabled once the new run is starting (state 4) or while
                    // summaryLeaveArmed is false; clickRunSummary applies the same test.
                    val armed = sum.retry != 4 && summaryLeaveArmed()
                    drawActionButton(g, r, SUM_LEAVE_LABEL, hit(r, mouseX, mouseY), armed)
                    if (hit(r, mouseX, mouseY)) {
                        pendingTooltip = listOfNotNull(
                            class_2561.method_43470("Leave and return to spawn.").method_54663(0xFFFFFF),
                            class_2561.method_43470("Closing this menu (Esc) leaves too.").method_54663(0x9AA3B2),
                            field_22787?.field_1690?.field_1822?.method_16007()?.method_27661()
                                ?.method_27693(" opens your inventory; this page comes back.")?.method_54663(0x9AA3B2),
                        )
                    }
                }
                SummaryButton.CANCEL -> {
                    val armed = summaryCancelArmed()
                    drawActionButton(g, r, SUM_CANCEL_LABEL, hit(r, mouseX, mouseY), armed)
                    if (hit(r, mouseX, mouseY)) {
                        pendingTooltip = listOf(class_2561.method_43470("Take back your Retry.").method_54663(0xFFFFFF))
                    }
                }
                SummaryButton.REDEEM -> {
                    drawSummaryRedeem(g, sum, r, mouseX, mouseY)
                }
            }
        }
        // Retry status note, wrapped between the redeem button and the other buttons and colored by the retry state
        val noteRaw: String = sum.retryNote.ifBlank {
            if (sum.retry == 1) if (sum.hasPartner) "Retry keeps your starters, restrictions and mode once you both press it."
            else "Retry keeps your starter, restrictions and mode."
            else ""
        }
        // The note spans from 8 px right of the redeem button (or the content's left edge) to 8 px
        // left of the leftmost other button.
        val leftEdge = rects.firstOrNull { (b, _) -> b == SummaryButton.REDEEM }?.let { it.second[2] + 8 } ?: contentLeft()
        // minOf always has input, because retry and leave are always in the list.
        val rightEdge = rects.filter { (b, _) -> b != SummaryButton.REDEEM }.minOf { it.second[0] } - 8
        val available = rightEdge - leftEdge
        // Nothing is drawn when there is no text or less than 20 px of room.
        if (noteRaw.isEmpty() || available < 20) return
        val color = when {
            // The default hint is always muted grey; server notes are colored by state, for
            // example amber for 3 and green for 4.
            sum.retryNote.isBlank() -> 0xFF9AA3B2.toInt()
            sum.retry == 3 -> argb(255, 0xFFC94A)
            sum.retry == 2 -> argb(255, 0x58E8E0)
            sum.retry == 4 -> argb(255, 0x55D96A)
            else -> 0xFF9AA3B2.toInt()
        }
        // Wrapped at 0.7 scale. Past two lines, everything after the first is joined and
        // ellipsized onto line two.
        val lines = wrapStrings(noteRaw, available, 0.7f)
        // Keep the note readable without letting it grow the footer, so cap it at 2 lines
            .let { if (it.size <= 2) it else listOf(it[0], ellipsizeScaled(it.drop(1).joinToString(" "), available, 0.7f)) }
        val step = 8
        // Each scaled line is counted as 5 px tall: two lines give blockH 13 and noteTop = bottom
        // − 18 + 2, centering the note in the 18 px button strip.
        val blockH = 5 + (lines.size - 1) * step
        val noteTop = contentBottom() - 18 + (18 - blockH) / 2
        lines.forEachIndexed { i, line ->
            drawScaled(g, line, leftEdge, noteTop + i * step, color, 0.7f)
        }
    }

    private fun drawSummaryRetry(g: class_332, sum: AdventureRunSummaryPacket, r: IntArray, mouseX: Int, mouseY: Int) {
        val hovered = hit(r, mouseX, mouseY)
        val retryOpen = summaryRetryOpen(sum)
        // Waiting and starting replace the Retry text, so the button shows the state even though
        // it can't be pressed.
        val label = when (sum.retry) {
            2 -> SUM_WAITING_LABEL
            4 -> SUM_STARTING_LABEL
            else -> SUM_RETRY_LABEL
        }
        // The button looks enabled only when retry is open and summaryRetryArmed is true.
        val enabled = retryOpen && summaryRetryArmed()
        drawActionButton(g, r, label, hovered, enabled)
        // In state 3 an enabled button gets two amber rings. A pulse of 1 gives alphas of 255 and
        // 112; reduced effects hold pulse at 0.6, giving 191 and 80.
        if (enabled && sum.retry == 3) {
            val pulse = if (PullRevealFx.reducedEffects()) 0.6f
            else 0.5f + 0.5f * sin(now() / 200.0).toFloat()
            drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb((96 + 159 * pulse).toInt(), 0xFFC94A))
            drawRoundedRing(g, r[0] - 2, r[1] - 2, r[2] + 2, r[3] + 2, argb((32 + 80 * pulse).toInt(), 0xFFC94A))
        }
        // Hover details for the retry state
        if (!hovered) return
        val muted = 0x9AA3B2
        val lines = buildList {
            when (sum.retry) {
                1, 3 -> {
                    add(class_2561.method_43470("Start a new run with the same starter, restrictions and mode.").method_54663(0xFFFFFF))
                    if (sum.hasPartner) add(class_2561.method_43470("Both players must press Retry.").method_54663(muted))
                }
                2 -> add(class_2561.method_43470("You pressed Retry: the run restarts once your partner does too.").method_54663(0xFFFFFF))
                4 -> add(class_2561.method_43470("The new run is starting…").method_54663(0xFFFFFF))
                else -> add(class_2561.method_43470("Retry isn't available for this run.").method_54663(0xFFFFFF))
            }
            // The server's note is appended below the state text, wrapped at width 220.
            if (sum.retryNote.isNotBlank())
                wrapStrings(sum.retryNote, 220, 1f).forEach { add(class_2561.method_43470(it).method_54663(muted)) }
        }
        pendingTooltip = lines
    }

    /** The pokecard redeem block: price, hover detail and the player's pokecard state. */
    private fun drawSummaryRedeem(g: class_332, sum: AdventureRunSummaryPacket, r: IntArray, mouseX: Int, mouseY: Int) {
        // No pokecard offer means nothing is drawn, matching summaryButtonRects, which adds REDEEM
        // only in that case.
        val runPc = summaryPokecardRun() ?: return
        val cardsNow = pokecardsNow()
        val unknown = summaryPokecardsUnknown()
        // An unknown count reads as 0, but the unknown branch is checked first, so it still offers
        // redeem.
        val cards = cardsNow?.count ?: 0
        val costText = costText(summaryRedeemPoints(sum, runPc), "Rogue Points")
        val offerHover = hit(r, mouseX, mouseY)

        // Branch order matters: redeemed wins over everything, then unknown state, then having no
        // cards.
        val lines = when {
            runPc.runState == 2 -> { // redeemed
                drawPokecardButton(g, r, SUM_REDEEMED_LABEL, false, false)
                listOf(class_2561.method_43470("You redeemed this run for $costText.").method_54663(0xFFFFFF))
            }
            unknown -> {
                drawPokecardButton(g, r, SUM_REDEEM_LABEL, offerHover, summaryRedeemArmed())
                listOf(
                    class_2561.method_43470("Spend 1 Pokecard to get $costText.").method_54663(0xFFFFFF),
                    class_2561.method_43470("Your Pokecards couldn't be loaded; redeeming checks them.").method_54663(0x9AA3B2),
                )
            }
            // Even without cards the button shows hover feedback, but it is never enabled.
            cards <= 0 -> { // no cards: disabled button, tooltip explains when the next one comes
                drawPokecardButton(g, r, SUM_NO_POKECARDS_LABEL, offerHover, false)
                mutableListOf<class_2561>().apply {
                    cardsNow?.let { pokecardNextText(it) }?.let { add(class_2561.method_43470("$it.").method_54663(0xFFFFFF)) }
                    wrapStrings("You can still redeem this run from History until you start another run.", 220, 1f)
                        .forEach { add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
                }
            }
            else -> {
                drawPokecardButton(g, r, SUM_REDEEM_LABEL, offerHover, summaryRedeemArmed())
                listOf(
                    class_2561.method_43470("Spend 1 Pokecard to get $costText.").method_54663(0xFFFFFF),
                    class_2561.method_43470("You have $cards/${cardsNow?.max ?: cards}.").method_54663(0x9AA3B2),
                )
            }
        }
        // The button is always drawn; its tooltip is set only while the mouse is over it.
        if (offerHover) pendingTooltip = lines
    }

    private fun clickRunSummary(mx: Int, my: Int): Boolean {
        val sum = AdventureClientHooks.runSummary ?: return false
        // The first rectangle containing the click wins. Any hit returns true, so the click is
        // consumed even when the button does nothing.
        val (button, _) = summaryButtonRects(sum).firstOrNull { (_, r) -> hit(r, mx, my) } ?: return false

        when (button) {
            SummaryButton.REDEEM -> {
                // Redeem sends action 31 with the summary id only while both
                // summaryWarnsUnredeemed and summaryRedeemArmed hold; summarySentAt records when.
                if (summaryWarnsUnredeemed() && (summaryRedeemArmed())) {
                    playClick()
                    sendAction(31, 1, sum.summaryId.toString())
                    summarySentAt = now()
                }
            }
            SummaryButton.RETRY -> {
                if (summaryRetryOpen(sum)) {
                    // A press while retry isn't armed only stamps summaryRetryIgnoredAt.
                    // Otherwise, unredeemed points route through prompt kind 2 before op 1 is
                    // sent.
                    if (!summaryRetryArmed()) summaryRetryIgnoredAt = now()
                    else if (summaryWarnsUnredeemed()) openUnredeemedPrompt(2)
                    else sendRunSummaryOp(sum, 1)
                }
            }
            // Cancel only acts while this player's Retry waits on the partner
            SummaryButton.CANCEL -> {
                // Op 2 is sent only in the waiting state, the same state in which
                // summaryButtonRects adds this button.
                if (sum.retry == 2 && summaryCancelArmed()) sendRunSummaryOp(sum, 2)
            }
            SummaryButton.LEAVE -> {
                // Leave never acts once the new run is starting. It goes through prompt kind 1
                // when points are unredeemed, otherwise it sends op 3.
                if (sum.retry != 4 && summaryLeaveArmed()) {
                    if (summaryWarnsUnredeemed()) openUnredeemedPrompt(1)
                    else sendRunSummaryOp(sum, 3)
                }
            }
        }
        return true
    }

    /**
     * Timestamps from now() of the last redeem send and the last ignored retry press.
     */
    private var summarySentAt = 0L
    private var summaryRetryIgnoredAt = 0L

    /**
     * Kind 1 is leave and 2 is retry; opening a prompt replaces any prompt already pending.
     */
    private fun openUnredeemedPrompt(kind: Int) {
        playPick()
        unredeemedPrompt = kind
        unredeemedPromptAt = now()
    }

    /** Whether the unredeemed-points prompt still applies to the current run summary. */
    private fun unredeemedPromptValid(): Boolean {
        val sum = AdventureClientHooks.runSummary ?: return false
        if (!summaryWarnsUnredeemed()) return false
        // Each kind lapses when its action could no longer run: leave once state 4 begins, retry
        // once retry is no longer open.
        return when (unredeemedPrompt) {
            1 -> sum.retry != 4
            2 -> summaryRetryOpen(sum)
            else -> true
        }
    }

    /** Confirmation shown before leaving or retrying while this run's points are still unredeemed. */
    private fun drawUnredeemedPrompt(g: class_332, mouseX: Int, mouseY: Int) {
        if (unredeemedPrompt == 0) return
        val sum = AdventureClientHooks.runSummary
        val runPc = summaryPokecardRun()
        // Clearing here hides the popup on the first frame after its condition lapses.
        if (sum == null || runPc == null || !unredeemedPromptValid()) { unredeemedPrompt = 0; return }
        val points = summaryRedeemPoints(sum, runPc)
        val onRetry = unredeemedPrompt == 2
        drawConfirmPopup(
            g, UNREDEEMED_TITLE,
            "%,d RP".format(points),
            "You haven't redeemed this run's ${costText(points, "Rogue Points")}. " +
                if (onRetry) "Retry anyway?" else "Leave anyway?",
            wrapStrings(
                if (onRetry) "Starting a new run means this run can't be redeemed anymore."
                else "You can still redeem it from History until you start another run.",
                220, 0.62f,
            ),
            mouseX, mouseY,
        )
    }

}
