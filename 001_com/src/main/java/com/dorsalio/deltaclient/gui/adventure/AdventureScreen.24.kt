/*
 * Draws the rows of a run-history list and handles clicks on them, including a small redeem button
 * for spending a Pokecard on the newest run. A row's redeem state is found through
 * historyPokecardRun, which checks the snapshot page, the Pokecard data in AdventureClientHooks
 * and the row's place in historyView. Clicks flow from clickHistory to clickHistoryRedeem, which
 * opens a confirmation by setting historyRedeemId. While that id is nonzero,
 * drawHistoryRedeemConfirm draws the popup and clickHistoryRedeemConfirm sends the action. The
 * redeem button's rectangle is computed again from the score width at click time, so drawing and
 * hit-testing must use the same geometry.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventurePokecardsPacket
import kotlin.math.max
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(AdventureTheme.title) {
    /**
     * Latest menu state; a null snapshot fails the page check in historyPokecardRun, so no redeem
     * button shows.
     */
    private var snapshot: AdventureMenuStatePacket? = null
    /**
     * Set while rows are drawn; when several rows set it, the last one drawn wins.
     */
    private var pendingTooltip: List<class_2561>? = null
    /**
     * Attempt id of the run whose redeem confirmation is open; 0 means no popup.
     */
    private var historyRedeemId = 0
    /**
     * Time the popup opened, used to ignore clicks for 300ms afterward.
     */
    private var historyRedeemAt = 0L
    /**
     * Time the last redeem action was sent; 0 means none, which leaves redeeming armed at once.
     */
    private var historyRedeemSentAt = 0L

    private companion object {
        val PLAY_INK = 0x241103
        val HIST_BEST_TAG = "BEST"
        val HIST_COINS_LABEL = "Coins "
        val HIST_REDEEM_LABEL = "Redeem"
        val HIST_REDEEMED_LABEL = "Redeemed"
        val HIST_REDEEM_TITLE = "Redeem Run"
    }

    /**
     * Draws the frame and score first, then the optional redeem button, then two text lines that
     * advance x left to right. It also sets pendingTooltip for the hovered row or button.
     */
    private fun drawHistoryRow(
        g: class_332,
        entry: AdventureHistoryEntry,
        r: IntArray,
        over: Boolean,
        pinnedTinted: Boolean,
        entryIndex: Int,
        mx: Int,
        my: Int,
    ) {
        val outcome = runOutcome(entry.outcome, entry.victory)
        drawPlate(g, r, hover = if (over) 1f else 0f)
        // A 2px outcome-coloured stripe on the left edge, inset 2px at top and bottom.
        g.method_25294(r[0], r[1] + 2, r[0] + 2, r[3] - 2, argb(230, outcomeRgb(outcome)))
        // The best run gets a gold border that brightens on hover; other rows get a teal border
        // only when hovered.
        if (entry.best) drawBorder(g, r, argb(if (over) 0xFF else 0xB0, 0xFFC94A))
        else if (over) drawBorder(g, r, argb(0x90, 0x58E8E0))

        if (entry.starterSpeciesId.isNotBlank()) {
            // The key holds the row index as well as species and aspects, so two rows with the
            // same starter still get distinct keys.
            drawMonPortrait(g, entry.starterSpeciesId, entry.starterAspects, r[0] + 4, r[1] + 1, 24,
                graveyardKey = "#hist$entryIndex|" + portraitKey(entry.starterSpeciesId, entry.starterAspects))
        }
        drawChevron(g, r[2] - 10, (r[1] + r[3]) / 2, over)

        val score = runScoreText(entry.score, outcome)
        // Right-aligns the score 15px from the row's right edge, e.g. right 300 and width 40 give
        // 245. clickHistoryRedeem repeats this exact sum.
        val scoreX = r[2] - 15 - field_22793.method_1727(score)
        g.method_51433(field_22793, score, scoreX, r[1] + 9 + 1, argb(255, 0xFFC94A), true)

        // A redeem button sits left of the score when this run has a Pokecard redemption; the row text stops before it.
        var textRightLimit = scoreX - 8
        val inlineRun = historyPokecardRun(entry)
        val overRedeem = if (inlineRun != null) {
            val rr = historyRedeemRect(r, scoreX)
            val hot = drawHistoryRedeem(g, inlineRun, rr, mx, my)
            // Row text must end 6px before the button instead of 8px before the score.
            textRightLimit = rr[0] - 6
            hot
        } else false

        // Text starts 32px in, past the 24px portrait drawn at +4.
        val tx = r[0] + 32
        val line1Y = r[1] + 5
        var x = tx
        val mode = modeLabel(entry.mode)
        drawScaled(g, mode, x, line1Y, argb(255, modeRgb(entry.mode)), 0.75f)
        x += sw(mode, 0.75f)
        if (entry.difficulty.isNotBlank()) {
            val d = AdventureTheme.difficultyLabel(entry.difficulty)
            x += 5
            drawScaled(g, d.name, x, line1Y, argb(255, d.color), 0.75f)
            x += sw(d.name, 0.75f)
        }
        // The pinned card goes without the best tag.
        if (entry.best && !pinnedTinted) {
            drawHistoryBestTag(g, x + 5, line1Y)
            // Skips the 5px gap plus the tag's width, which is the label width plus 6, then a
            // further 6px.
            x += 5 + sw(HIST_BEST_TAG, 0.62f) + 6
        }

        // Rogue Coins, right-aligned on line 1, drawn only when they fit after the rest of the line.
        if (entry.rogueCoins >= 0) {
            val lbl = HIST_COINS_LABEL
            // Groups thousands for the default locale, e.g. 12345 becomes "12,345" under an
            // English locale.
            val amt = "%,d".format(entry.rogueCoins)
            val lw = sw(lbl, 0.62f)
            val aw = sw(amt, 0.62f)
            val coinsX = textRightLimit - lw - aw
            // E.g. limit 200, label 25 and amount 20 give coinsX 155, which is drawn only if x is
            // at most 147.
            if (coinsX >= x + 8) {
                drawScaled(g, lbl, coinsX, line1Y + 1, 0xFF9AA3B2.toInt(), 0.62f)
                drawScaled(g, amt, coinsX + lw, line1Y + 1, 0xFFE8ECF2.toInt(), 0.62f)
            }
        }

        val line2Y = r[1] + 15
        x = tx
        val result = historyResultText(entry, outcome)
        drawScaled(g, result, x, line2Y, outcomeTextColor(outcome), 0.62f)
        x += sw(result, 0.62f)
        // A zero end time means no date is shown.
        if (entry.endedAtMs > 0L) {
            val d = achDate(entry.endedAtMs)
            x += 5
            drawScaled(g, d, x, line2Y, 0xFF9AA3B2.toInt(), 0.62f)
            x += sw(d, 0.62f)
        }
        if (entry.partnerName.isNotBlank()) {
            val w = "with "
            x += 5
            drawScaled(g, w, x, line2Y, 0xFF9AA3B2.toInt(), 0.62f)
            x += sw(w, 0.62f)
            // The partner name is cut to whatever width remains before textRightLimit.
            drawScaled(g, ellipsizeScaled(entry.partnerName, textRightLimit - x, 0.62f), x, line2Y,
                0xFFE8ECF2.toInt(), 0.62f)
        }
        // Hovering the redeem button shows its own tooltip in place of the row's.
        if (overRedeem && inlineRun != null) {
            pendingTooltip = historyRedeemTooltip(inlineRun)
        } else if (over) {
            val muted = 0x9AA3B2
            pendingTooltip = buildList {
                add(
                    class_2561.method_43470("Starter: ").method_54663(muted).method_10852(
                        class_2561.method_43470(speciesDisplayName(entry.starterSpeciesId).ifBlank { "Unknown" })
                            .method_54663(0xFFFFFF),
                    ),
                )
                if (entry.partnerName.isNotBlank()) {
                    add(
                        class_2561.method_43470("Partner: ").method_54663(muted)
                            .method_10852(class_2561.method_43470(entry.partnerName).method_54663(0xFFFFFF)),
                    )
                }
                if (entry.rogueCoins >= 0) {
                    add(
                        class_2561.method_43470("Rogue Coins: ").method_54663(muted)
                            .method_10852(class_2561.method_43470("%,d".format(entry.rogueCoins)).method_54663(0xFFFFFF)),
                    )
                }
                // Classic-mode runs get a note about their round count.
                if (isClassicMode(entry.mode)) {
                    add(class_2561.method_43470("A 100-round run, from before Normal became 80 rounds.").method_54663(0xC4A867))
                }
                if (entry.best) add(class_2561.method_43470("Your best run").method_54663(0xFFC94A))
                // Only a run in state 2 shows the redeemed line.
                if (inlineRun != null && inlineRun.runState == 2) {
                    add(class_2561.method_43470("Redeemed for ${costText(inlineRun.runRoguePoints, "Rogue Points")}")
                        .method_54663(0x55D96A))
                }
                // Rows with attempt id 0 get no hint; openAttempt ignores id 0 as well.
                if (entry.attemptId != 0) add(clickHint("Click to view this run."))
            }
        }
    }

    /** The Pokecard redemption for this run, only on the runs page, only when it is the run the redemption
     * belongs to and only when that run is the newest one in the list. */
    private fun historyPokecardRun(entry: AdventureHistoryEntry): AdventurePokecardsPacket? {
        // Returns null off page 27, and also when snapshot is null.
        if (snapshot?.page != 27) return null
        val p = AdventureClientHooks.pokecards ?: return null
        // State 0 or a zero attempt id means there is no redemption to offer.
        if (p.runState == 0 || p.runAttemptId == 0 ||
            entry.attemptId != p.runAttemptId
        ) return null
        // Even the matching run only counts while it is the first recent entry.
        if (historyView().recent.firstOrNull()?.attemptId != entry.attemptId) return null
        return p
    }

    /** Whether the run with this attempt id is the newest row, still offered for redemption, and a Pokecard is held. */
    private fun historyRedeemOpen(attemptId: Int): Boolean {
        val newest = historyView().recent.firstOrNull() ?: return false
        if (newest.attemptId != attemptId) return false
        // Only state 1 is open to redeem; state 2 is already redeemed.
        if (historyPokecardRun(newest)?.runState != 1) return false
        // Missing Pokecard data counts as zero held.
        if ((pokecardsNow()?.count ?: 0) <= 0) return false
        return true
    }

    /** Redeeming is possible unless actions are blocked or a redeem request went out less than 2.5s ago. */
    private fun historyRedeemArmed(): Boolean =
        !actionsBlocked() && (historyRedeemSentAt == 0L || now() - historyRedeemSentAt >= 2_500L)

    private fun historyRedeemRect(r: IntArray, scoreX: Int): IntArray {
        // Sized for the longer of the two labels plus 10, so the box keeps its width when the
        // label switches.
        val w = max(sw(HIST_REDEEM_LABEL, 0.75f), sw(HIST_REDEEMED_LABEL, 0.75f)) + 10
        val right = scoreX - 6
        // Centres a 12px-tall box, e.g. a row from 100 to 130 gives 109 to 121.
        val y = (r[1] + r[3] - 12) / 2
        return intArrayOf(right - w, y, right, y + 12)
    }

    private fun drawHistoryRedeem(g: class_332, p: AdventurePokecardsPacket, r: IntArray, mx: Int, my: Int): Boolean {
        val over = hit(r, mx, my)
        // (12 - 5) / 2 is 3 in integer math, so the label sits 3px below the box top.
        val y = r[1] + (12 - 5.25f.roundToInt()) / 2
        val cx = (r[0] + r[2]) / 2
        // Already redeemed: a label takes the button's place.
        if (p.runState == 2) {
            drawCenteredScaled(g, HIST_REDEEMED_LABEL, cx, y, argb(255, 0x55D96A), 0.75f)
            return over
        }
        val held = pokecardsNow()
        // With no cards held or while disarmed, the button is drawn unavailable, but hover is
        // still reported.
        val can = (held?.count ?: 0) > 0 && historyRedeemArmed()
        drawActionButton(g, r, HIST_REDEEM_LABEL, over, can)
        return over
    }

    /** Tooltip for the redeem button: what redeeming gives, how many Pokecards are held, or that it is done. */
    private fun historyRedeemTooltip(p: AdventurePokecardsPacket): List<class_2561> {
        val muted = 0x9AA3B2
        val points = costText(p.runRoguePoints, "Rogue Points")
        // A redeemed run gets a single line and no click hint.
        if (p.runState == 2)
            return listOf(class_2561.method_43470("You redeemed this run for $points.").method_54663(0xFFFFFF))
        val held = pokecardsNow()
        return buildList {
            if (held != null && held.count > 0) {
                add(class_2561.method_43470("Spend 1 Pokecard to get $points.").method_54663(0xFFFFFF))
                add(class_2561.method_43470("You have ${held.count}/${held.max}.").method_54663(muted))
            } else {
                add(class_2561.method_43470("You have no Pokecards left.").method_54663(0xFFFFFF))
                // When the next Pokecard comes, if known.
                held?.let { pokecardNextText(it) }?.let { add(class_2561.method_43470(it).method_54663(muted)) }
            }
            add(class_2561.method_43470("Only your most recent run can be redeemed.").method_54663(muted))
            if (held != null && held.count > 0) add(clickHint("Click to redeem."))
        }
    }

    /** Handles a click on a row's redeem button. Returns true when the click landed on the button, whether or not
     * the confirmation could be opened. */
    private fun clickHistoryRedeem(entry: AdventureHistoryEntry, r: IntArray, mx: Int, my: Int): Boolean {
        // A false result lets the caller open the attempt instead.
        val p = historyPokecardRun(entry) ?: return false
        if (p.runState != 1) return false
        // Rebuilds scoreX the same way drawHistoryRow does, so the hit box matches the drawn
        // button.
        val scoreX = r[2] - 15 - field_22793.method_1727(runScoreText(entry.score, runOutcome(entry.outcome, entry.victory)))
        if (!hit(historyRedeemRect(r, scoreX), mx, my)) return false
        // A run worth no Rogue Points never opens the confirmation.
        if (p.runRoguePoints > 0L && historyRedeemArmed() && historyRedeemOpen(entry.attemptId)) {
            playPick()
            historyRedeemId = entry.attemptId
            // Starts the 300ms window during which clickHistoryRedeemConfirm ignores clicks.
            historyRedeemAt = now()
        }
        return true
    }

    private fun drawHistoryRedeemConfirm(g: class_332, mx: Int, my: Int) {
        val id = historyRedeemId
        if (id == 0) return
        val entry = historyView().recent.firstOrNull()?.takeIf { it.attemptId == id }
        val p = entry?.let { historyPokecardRun(it) }
        val held = pokecardsNow()
        // The popup closes once the run can no longer be redeemed.
        if (p == null || held == null || !historyRedeemOpen(id)) {
            historyRedeemId = 0
            return
        }
        val q = "Redeem this run? Spend 1 Pokecard for ${costText(p.runRoguePoints, "Rogue Points")}."
        val notes = wrapStrings("You have ${held.count}/${held.max} Pokecards.", 220, 0.62f)
        drawConfirmPopup(g, HIST_REDEEM_TITLE, String.format("%,d RP", p.runRoguePoints), q, notes, mx, my)
    }

    private fun clickHistoryRedeemConfirm(mx: Int, my: Int): Boolean {
        // Ignore clicks in the first 300ms after the popup opened.
        if (now() - historyRedeemAt < 300L) return true
        when {
            hit(confirmButtonRect(true), mx, my) -> {
                // While disarmed, a confirm click does nothing and the popup stays open.
                if (historyRedeemArmed()) {
                    val id = historyRedeemId
                    // The id is cleared before the re-check, so the popup closes even if nothing
                    // is sent.
                    historyRedeemId = 0
                    if (historyRedeemOpen(id)) {
                        playClick()
                        sendAction(31, 2, id.toString())
                        // Stamping the send time disarms redeeming for 2.5s and blocks repeated
                        // sends.
                        historyRedeemSentAt = now()
                    }
                }
            }
            hit(confirmButtonRect(false), mx, my) -> { playClick(); historyRedeemId = 0 }
            // Clicks inside the popup but off its buttons keep it open; clicks outside close it.
            hit(confirmRect(), mx, my) -> Unit
            else -> { playClick(); historyRedeemId = 0 }
        }
        return true
    }

    private fun drawHistoryBestTag(g: class_332, x: Int, y: Int) {
        // The tag is the label width plus 6px and spans y-1 to y+6.
        val w = sw(HIST_BEST_TAG, 0.62f) + 6
        fillRounded(g, x, y - 1, x + w, y + 6, argb(255, 0xFFC94A))
        drawCenteredScaled(g, HIST_BEST_TAG, x + w / 2, y, PLAY_INK, 0.62f, false)
    }

    /**
     * Checks in order: scroll-bar drag, then the pinned card, then list rows inside the content
     * bounds.
     */
    private fun clickHistory(mx: Int, my: Int): Boolean {
        val view = historyView()
        if (startHistoryScrollDrag(view, mx, my)) return true
        val pinned = view.pinned
        if (pinned != null && hit(historyPinnedRect(), mx, my)) {
            val r = historyPinnedRect()
            // The pinned card uses the same redeem check as list rows and opens its attempt
            // otherwise.
            if (!clickHistoryRedeem(pinned, r, mx, my)) openAttempt(pinned.attemptId)
            return true
        }
        // Clicks above listTop or outside the content area return false for other handlers.
        if (mx < contentLeft() || mx >= contentRight() || my < view.listTop || my >= contentBottom()) return false
        for ((i, entry) in view.recent.withIndex()) {
            val r = historyRowRect(view, i)
            if (!hit(r, mx, my)) continue
            if (!clickHistoryRedeem(entry, r, mx, my)) openAttempt(entry.attemptId)
            return true
        }
        return false
    }

    private fun openAttempt(attemptId: Int) {
        // Attempt id 0 never navigates.
        if (attemptId != 0) navigate(28, attemptId.toString())
    }

    /**
     * Layout for the history page: an optional pinned entry, the recent rows in order with the
     * newest first, and the y positions used for the label and the list top.
     */
    private class HistoryView(
        val pinned: AdventureHistoryEntry?,
        val recent: List<AdventureHistoryEntry>,
        val recentLabelY: Int,
        val listTop: Int,
    )

    /**
     * Held and maximum Pokecard counts; nextInMs may be null.
     */
    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)
}
