/*
 * Draws the attempt lists, the attempt member tooltip and the end of run summary of the adventure
 * screen. [renderRunSummary] is the entry point for the summary. It reads the summary from
 * AdventureClientHooks, resets the per-summary view state when the id changes, confirms to the
 * server once that the summary is shown, and then draws the header, ribbon, body and footer in
 * that order. The timestamps set at reset feed [summaryBusy] and the armed checks that gate the
 * buttons, and [summaryCountUp] drives the score animation. The reset must run before the confirm
 * and the drawing so that the timing and count-up state belong to the summary now on screen.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.keybind.boundKey
import com.dorsalio.deltaclient.network.adventure.AdventureAttemptPacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.adventure.AdventureTeamMember
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import net.minecraft.class_437
import kotlin.math.roundToInt

/**
 * The Pokemon Adventure screen. This part holds the attempt lists, the member tooltip
 * and the end of run summary (its header, points line and timing gates).
 */
class AdventureScreen : class_437(class_2561.method_43473()) {
    /**
     * Compared with [summaryShownSession] in [confirmSummaryShown], so a change of session makes
     * the same summary id confirmed again.
     */
    private var sessionId = 0
    /** The summary id the summary view was last reset for. */
    private var summaryViewId = 0
    /** The session and summary id last confirmed to the server as shown. */
    private var summaryShownSession = 0
    private var summaryShownId = 0
    /** When the current summary view was reset; the buttons wait past it. */
    private var summaryShownAt = 0L
    /** Whether the score counts up for this view. */
    private var summaryCountUp = false
    /** When a retry press was last ignored; retry waits past it too. */
    private var summaryRetryIgnoredAt = 0L
    /**
     * Cleared to 0 whenever a new summary view is reset.
     */
    private var summaryKeyTypedAt = 0L
    /** Held states of ESC and the inventory key, read from the raw window (see [syncSummaryHeldKeys]). */
    private var summaryEscHeld = false
    private var summaryInvHeld = false
    /** When a summary action was last sent (0 = never); the buttons stay busy for a while after it. */
    private var summarySentAt = 0L
    /**
     * Cleared to 0 whenever a new summary view is reset.
     */
    private var unredeemedPrompt = 0

    /** The attempt member tooltip: species name, shiny marker, then the parsed set's lines
     * with the held item's name; an unreadable set falls back to [bestTeamTooltip]. */
    private fun attemptMemberTooltip(member: AdventureTeamMember): List<class_2561> {
        // A null result from parse means the set text could not be read, so the simpler best team
        // tooltip is used instead.
        val set = AdventureSet.parse(member.set)
            ?: return bestTeamTooltip(member)

        val lines = arrayListOf<class_2561>(
            class_2561.method_43470(speciesDisplayName(member.speciesId)).method_54663(0xFFFFFF)
        )
        if (member.shiny) {
            lines += class_2561.method_43470("\u2726 Shiny").method_54663(0xFFC94A)
        }
        // A blank item gives a null name, which tooltipLines receives as is.
        val itemName = member.item.takeIf { it.isNotBlank() }?.let { itemDisplayName(it) }
        lines += set.tooltipLines(itemName)
        return lines
    }

    /** A run attempt's restrictions (left) and buffs (right), each name with its description as tooltip. */
    private fun drawAttemptLists(g: class_332, a: AdventureAttemptPacket, top: Int, mouseX: Int, mouseY: Int) {
        val left = contentLeft()
        // Two equal columns with a 12 px gap: a content width of 300 gives (300 - 12) / 2 = 144,
        // so the buffs column starts at left + 156.
        val colW = (contentRight() - left - 12) / 2
        // Every restriction name uses the same red, and the descriptions list lines up with the
        // names by index.
        drawBestList(g, "Restrictions", a.restrictions.map { it.name to 0xFF5C5C }, a.restrictions.map { it.description }, left, top, colW, mouseX, mouseY)
        // Buff names take their colour from the buff's tier.
        drawBestList(g, "Buffs", a.buffs.map { it.name to buffTierColor(it.tier) }, a.buffs.map { it.description }, left + colW + 12, top, colW, mouseX, mouseY)
    }

    /** The end of run summary: header, ribbon, the solo or duos body, and the footer. */
    private fun renderRunSummary(g: class_332, mouseX: Int, mouseY: Int) {
        // With no summary only a centred notice is drawn, and the method returns before any view
        // state changes.
        val sum = AdventureClientHooks.runSummary ?: run {
            g.method_25300(field_22793, "That run isn't available.", originX() + 180, originY() + 115 - 4, 0xFF9AA3B2.toInt())
            return
        }
        // A newly arrived summary resets the view state.
        if (sum.summaryId != summaryViewId) {
            resetSummaryView(sum.summaryId)
        }
        // Runs every frame, but [confirmSummaryShown] only sends once for each session and id
        // pair.
        confirmSummaryShown(sum.summaryId)
        drawSummaryHeader(g, sum)
        drawSummaryRibbon(g, sum, mouseX, mouseY)
        // A summary with a partner uses the duos body; every other summary uses the solo body.
        if (sum.hasPartner) drawSummaryDuos(g, sum, mouseX, mouseY) else drawSummarySolo(g, sum, mouseX, mouseY)
        drawSummaryFooter(g, sum, mouseX, mouseY)
    }

    /** Tells the server once per session and summary id that the summary was drawn; id 0 is never confirmed. */
    private fun confirmSummaryShown(id: Int) {
        // If session 3 and id 7 were already confirmed, later frames skip the send; a move to
        // session 4 with id 7 sends it again.
        if (id != 0 && (sessionId != summaryShownSession || id != summaryShownId)) {
            summaryShownSession = sessionId
            summaryShownId = id
            AdventureClientHooks.summaryLog("drawn: session $sessionId summaryId $id (confirmed to the server)")
            sendAction(29, 4, id.toString(), blocking = false)
        }
    }

    /** Resets the view state for the summary with the given id. */
    private fun resetSummaryView(id: Int) {
        summaryViewId = id
        // Restarts the 500 ms arming delay of the retry and leave buttons and the 900 ms score
        // count-up.
        summaryShownAt = now()
        summaryRetryIgnoredAt = 0L
        summaryKeyTypedAt = 0L
        // Zero means no action has been sent for this view, so [summaryBusy] only depends on
        // actionsBlocked.
        summarySentAt = 0L
        unredeemedPrompt = 0
        // Records the held states of the keys at the moment the new summary view starts.
        syncSummaryHeldKeys()
        // The score counts up only once per summary id, never for id 0 or with reduced effects.
        summaryCountUp = id != 0 && id != AdventureClientHooks.runSummaryCountedId && !PullRevealFx.reducedEffects()
        // Storing the id means that showing the same summary again does not repeat the count-up.
        if (id != 0) AdventureClientHooks.runSummaryCountedId = id
    }

    /** Reads whether ESC and the bound inventory key are currently held from the raw window. */
    private fun syncSummaryHeldKeys() {
        val mc = class_310.method_1551()
        val window = mc.method_22683().method_4490()
        // 256 is the escape key code.
        summaryEscHeld = class_3675.method_15987(window, 256)
        val inventory = boundKey(mc.field_1690.field_1822)
        // The inventory key counts as held only when its binding type is class_307.field_1668 and
        // its code is not negative; the code check comes before the window is polled.
        summaryInvHeld = inventory.method_1442() == class_3675.class_307.field_1668 &&
            inventory.method_1444() >= 0 && class_3675.method_15987(window, inventory.method_1444())
    }

    /** The summary buttons are busy while actions are blocked or for 2.5 s after a sent action. */
    private fun summaryBusy(): Boolean =
        actionsBlocked() || (summarySentAt > 0L && now() - summarySentAt < 2500L)

    /**
     * Retry needs both delays to pass: after a reset at t = 1000 and an ignored retry at t = 1300,
     * retry arms at t = 1800.
     */
    private fun summaryRetryArmed(): Boolean =
        !summaryBusy() && now() - summaryShownAt >= 500L && now() - summaryRetryIgnoredAt >= 500L

    /**
     * Leave only waits out the busy state and the 500 ms after the reset.
     */
    private fun summaryLeaveArmed(): Boolean =
        !summaryBusy() && now() - summaryShownAt >= 500L

    /**
     * Cancel has no time delay and is blocked only while busy.
     */
    private fun summaryCancelArmed(): Boolean =
        !summaryBusy()

    /** The score to draw, eased up to the final value over 900 ms when counting up. */
    private fun summaryShownScore(sum: AdventureRunSummaryPacket): Int {
        // Without count-up, or with a score of zero or less, the final score is shown at once.
        return if (summaryCountUp && sum.score > 0) {
            // Progress is the elapsed share of 900 ms, for example 0.5 at 450 ms, clamped so it
            // stops at 1 from 900 ms on.
            val p = ((now() - summaryShownAt).toFloat() / 900f).coerceIn(0f, 1f)
            (sum.score * PullRevealFx.easeOutCubic(p)).roundToInt()
        } else sum.score
    }

    private fun summaryTitle(sum: AdventureRunSummaryPacket): String =
        sum.title.ifBlank {
            when (sum.outcome) {
                "disqualified" -> "Disqualified"
                "won" -> "Victory!"
                "fled" -> "Fled"
                "lost" -> "Defeat"
                else -> "Run Over"
            }
        }

    private fun summaryOutcomeRgb(outcome: String): Int {
        // Only a win is gold; disqualified, fled and lost share the red, and unknown outcomes are
        // grey.
        return when (outcome) {
            "disqualified" -> 0xE5533C
            "won" -> 0xFFC94A
            "fled" -> 0xE5533C
            "lost" -> 0xE5533C
            else -> 0x9AA3B2
        }
    }

    private fun summaryRoundText(sum: AdventureRunSummaryPacket): String {
        // A max round of 0 or less leaves out the denominator, giving for example "Round 5".
        return if (sum.maxRound > 0) "Round ${sum.finalRound} / ${sum.maxRound}" else "Round ${sum.finalRound}"
    }

    /** A run time as m:ss, or h:mm:ss from an hour on. */
    private fun runTimeText(ms: Long): String {
        // Negative times count as 0, and the division drops any partial second.
        val total = ms.coerceAtLeast(0L) / 1000L
        val hours = total / 3600L
        val minutes = (total % 3600L) / 60L
        val seconds = total % 60L
        // 3 725 000 ms gives 3725 s, shown as 1:02:05; 65 000 ms gives 1:05.
        return if (hours > 0L) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%d:%02d", minutes, seconds)
    }

    /** Draws coloured segments in a row, separated by [separator], stopping at [maxRight]
     * (the last one ellipsized). Returns the x where drawing stopped. */
    private fun drawSummarySegments(
        g: class_332, segments: List<Pair<String, Int>>, x0: Int, y: Int, maxRight: Int, scale: Float,
        separator: String = "   ",
    ): Int {
        var x = x0
        // The returns inside this inline lambda leave the whole function, so drawing stops at the
        // first segment that does not fit.
        segments.forEachIndexed { i, (text, color) ->
            if (i > 0 && separator.isNotEmpty()) {
                // A separator that would reach [maxRight] is not drawn, and the x before it is
                // returned.
                if (x + sw(separator, scale) >= maxRight) return x
                drawScaled(g, separator, x, y, 0xFF9AA3B2.toInt(), scale)
                x += sw(separator, scale)
            }
            // No room is left for this segment's text.
            if (maxRight - x <= 0) return x
            val shown = ellipsizeScaled(text, maxRight - x, scale)
            drawScaled(g, shown, x, y, color, scale)
            x += sw(shown, scale)
            // A shortened segment means no later segment can fit, so drawing stops here.
            if (shown != text) return x
        }
        return x
    }

    /** The summary header plate: title and detail on the left, the score with its bonus and
     * the points line on the right, the run segments and the coins along the rows. */
    private fun drawSummaryHeader(g: class_332, sum: AdventureRunSummaryPacket) {
        val left = contentLeft()
        val right = contentRight()
        val top = contentTop()
        // The plate rectangle is left, top, right, bottom and is 34 px tall.
        val r = intArrayOf(left, top, right, top + 34)
        val outcomeRgb = summaryOutcomeRgb(sum.outcome)
        drawPlate(g, r, outcomeRgb, 0f)
        // Outcome coloured stripe on the plate's left edge.
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(230, outcomeRgb))

        val textRight = right - 8
        // With a raw score of 12000 and a 25 % bonus this gives "   12,000 + 25% " followed by the
        // bonus label; with no bonus it is empty.
        val bonus = if (sum.bonusPercent > 0)
            "   " + "%,d + %d%% ".format(sum.rawScore, sum.bonusPercent) + SUM_BONUS_LABEL else ""
        // The score label and the bonus together are right-aligned to [textRight] at 0.62 scale.
        val labelX = textRight - sw(SUM_SCORE_LABEL, 0.62f) - sw(bonus, 0.62f)
        drawScaled(g, SUM_SCORE_LABEL, labelX, top + 4, 0xFF9AA3B2.toInt(), 0.62f)
        if (bonus.isNotEmpty()) {
            drawScaled(g, bonus, labelX + sw(SUM_SCORE_LABEL, 0.62f), top + 4, 0xFFE8ECF2.toInt(), 0.62f)
        }
        val scoreText = "%,d".format(sum.score)
        // The layout uses the final score's width, so the title bound does not move while the
        // shown score counts up.
        val scoreLeft = textRight - sw(scoreText, 1.35f)
        val shownScore = "%,d".format(summaryShownScore(sum))
        drawScaled(g, shownScore, textRight - sw(shownScore, 1.35f), top + 11, argb(255, 0xFFC94A), 1.35f)
        val claim = summaryPointsLine(sum)
        val (points, pointsColor) = claim
        // The points line is right-aligned on the bottom row.
        val pointsX = textRight - sw(points, 0.62f)
        drawScaled(g, points, pointsX, top + 27, pointsColor, 0.62f)

        val tx = left + 8
        val run = ArrayList<Pair<String, Int>>(4)
        run += summaryRoundText(sum) to 0xFFE8ECF2.toInt()
        run += modeLabel(sum.mode) to argb(255, modeRgb(sum.mode))
        if (sum.difficulty.isNotBlank()) {
            val difficulty = AdventureTheme.difficultyLabel(sum.difficulty)
            run += difficulty.name to argb(255, difficulty.color)
        }
        if (sum.runTimeMs >= 0L) run += (SUM_TIME_LABEL + runTimeText(sum.runTimeMs)) to 0xFFE8ECF2.toInt()
        // The run segments stop 8 px before the points line.
        val runEnd = drawSummarySegments(g, run, tx, top + 27, pointsX - 8, 0.62f)

        // The coins go on the bottom row when the run segments leave room, else on the top row left of the score label.
        val coinsValue = "%,d".format(sum.rogueCoins.coerceAtLeast(0))
        // The coins keep the same position even when their value is negative, because the value is
        // drawn as at least 0.
        val coinsW = sw(SUM_COINS_LABEL, 0.62f) + sw(coinsValue, 0.62f)
        // Room for the wider of the two point line variants.
        val pointsRoomW = maxOf(sw(points, 0.62f),
            sw(points.replace(SUM_POINTS_REDEEMED_LABEL, SUM_POINTS_REDEEM_LABEL), 0.62f))
        // The room reserved for points is the wider of the redeem and redeemed wordings, plus a 10
        // px gap, so the coins do not move when the points state changes.
        val bottomCoinsX = textRight - pointsRoomW - 10 - coinsW
        val coinsY: Int
        // The bottom row is used only if at least 8 px stay between the end of the run segments
        // and the coins.
        if (runEnd <= bottomCoinsX - 8) {
            coinsY = top + 27
            drawScaled(g, SUM_COINS_LABEL, bottomCoinsX, coinsY, 0xFF9AA3B2.toInt(), 0.62f)
            drawScaled(g, coinsValue, bottomCoinsX + sw(SUM_COINS_LABEL, 0.62f), coinsY, 0xFFE8ECF2.toInt(), 0.62f)
        } else {
            coinsY = top + 4
            drawScaled(g, SUM_COINS_LABEL, labelX - 10 - coinsW, coinsY, 0xFF9AA3B2.toInt(), 0.62f)
            drawScaled(g, coinsValue, labelX - 10 - coinsW + sw(SUM_COINS_LABEL, 0.62f), coinsY, 0xFFE8ECF2.toInt(), 0.62f)
        }
        // The title is ellipsized before the coins (when on the top row), the score label and the score.
        val title = summaryTitle(sum)
        // The title must end 8 px before the coins on the top row, or the score label, and also
        // before the score, whichever comes first.
        val titleRight = minOf(if (coinsY == top + 4) labelX - 10 - coinsW else labelX, scoreLeft) - 8
        drawScaled(g, ellipsizeScaled(title, titleRight - tx, 1.5f), tx, top + 4, argb(255, outcomeRgb), 1.5f)
        if (sum.detail.isNotBlank()) {
            // The detail line is bounded only by the score, because it sits below the score label
            // row.
            val detail = ellipsizeScaled(sum.detail, scoreLeft - 8 - tx, 0.75f)
            drawScaled(g, detail, tx, top + 19, 0xFFE8ECF2.toInt(), 0.75f)
        }
    }

    /** The points line and its colour: redeemable or redeemed points of the Pokecards run,
     * else the summary's points, else the no points label. */
    private fun summaryPointsLine(sum: AdventureRunSummaryPacket): Pair<String, Int> {
        // A Pokecards run in state 1 shows gold redeemable points and in state 2 green redeemed
        // points; any other state falls through to the summary's own points.
        val p = summaryPokecardRun()
        return when {
            p != null && p.runState == 1 ->
                "+%,d ".format(summaryRedeemPoints(sum, p)) + SUM_POINTS_REDEEM_LABEL to argb(255, 0xFFC94A)
            p != null && p.runState == 2 ->
                "+%,d ".format(summaryRedeemPoints(sum, p)) + SUM_POINTS_REDEEMED_LABEL to argb(255, 0x55D96A)
            sum.roguePoints > 0L ->
                "+%,d ".format(sum.roguePoints) + SUM_POINTS_LABEL to argb(255, 0xFFC94A)
            else -> SUM_NO_POINTS_LABEL to 0xFF9AA3B2.toInt()
        }
    }

    /** The Pokecards run's points when set, else the summary's. */
    private fun summaryRedeemPoints(sum: AdventureRunSummaryPacket, p: AdventurePokecardsPacket): Long =
        when {
            // The run's own points are used only when they are positive, otherwise the summary's
            // points are used.
            p.runRoguePoints > 0L -> p.runRoguePoints
            else -> sum.roguePoints
        }

}
