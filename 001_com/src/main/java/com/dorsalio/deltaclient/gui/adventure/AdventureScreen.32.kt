/*
 * Runs the "Challenges" screen's restriction picker and the duos layout. On the play page, each
 * click either sends Play, toggles a restriction or starts a scrollbar drag, and the drawing code
 * builds tooltips that are shown after the page content. `selectedRestrictions` is the one local
 * selection: clicks edit it, Play and duos toggles send it, and `syncDuosRestrictions` fits it to
 * the server's duos state using the queue of sets still waiting for their echo.
 * `startPlayScrollDrag` must run before `updatePlayScrollDrag`, because it records the grab offset
 * that the update reads.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDuosPlayer
import com.dorsalio.deltaclient.network.adventure.AdventureDuosStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import kotlin.collections.ArrayDeque
import kotlin.math.max
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Every field below belongs to a single open screen, so picker selection, scroll position and duos
 * bookkeeping all start fresh with each new instance.
 */
class AdventureScreen : class_437(class_2561.method_43470("Challenges")) {

    /**
     * Holds the latest menu state; `syncDuosRestrictions` does nothing while it is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    // Scroll offset of the play page's restriction list.
    private var playScroll = 0

    // Mode value sent with the start action when playing solo.
    private var pendingModeValue: Int = 0

    // The play page's selected restriction tokens; sent with Play, and on every toggle during duos.
    private val selectedRestrictions = linkedSetOf<String>()

    // Duos: restriction sets sent to the server whose echo hasn't come back yet. Echoes of these
    // retire their entry (and every older one) instead of overwriting the local selection.
    private var duosSeeded = false
    /**
     * Oldest send first; `clickPlay` keeps at most 16 entries by dropping from the front.
     */
    private val duosSentRestrictions = ArrayDeque<Set<String>>()

    // The play page list's scrollbar drag — thumb grab offset.
    private var playSbDragging = false
    /**
     * Holds the cursor's distance below the thumb top for the length of a drag, so the thumb does
     * not jump to the cursor.
     */
    private var playSbGrab = 0

    // Tooltip lines set while drawing, shown after the page content.
    private var pendingTooltip: List<class_2561>? = null
    /**
     * `top` and `height` are pixel positions; a null restriction marks a row that clicks pass over
     * without toggling anything.
     */
    private class PickerRow(val top: Int, val height: Int, val tier: Int,
                            val restriction: AdventureDifficultyRestriction?)

    /**
     * Builds hover lines from top to bottom: name, tier with DP, wrapped description, wrapped lock
     * reasons, then a removal preview; the name's color changes once any lock reason applies.
     */
    private fun pickerRowTooltip(
        rules: AdventureDifficultyRules,
        r: AdventureDifficultyRestriction,
        selection: Set<String>,
        unlocked: Int,
        readOnly: Boolean,
    ): List<class_2561> {
        val selected = r.token in selection
        /**
         * An already selected row never lists lock reasons, because only rows not yet chosen can
         * be blocked.
         */
        val reasons = if (selected) emptyList()
            else pickerLockReasons(rules, r.tier, selection, unlocked)
        val lines = mutableListOf<class_2561>()
        lines += class_2561.method_43470(r.name)
            .method_54663(if (reasons.isEmpty()) 0xFF5C5C else 0x7E8794)
        lines += class_2561.method_43470("Tier ${r.tier} ${pickerTierName(rules, r.tier)}  ")
            .method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("+${r.dp} DP").method_54663(0xFFC94A))
        // Description and lock reasons wrap at 200px, one tooltip line each.
        for (t in wrapStrings(r.description, 200, 1f)) {
            lines += class_2561.method_43470(t).method_54663(0xE8ECF2)
        }
        for (reason in reasons) {
            for (t in wrapStrings(reason, 200, 1f)) {
                lines += class_2561.method_43470(t).method_54663(0xFF8A7A)
            }
        }
        /**
         * The removal preview appears only when the row could be removed right now.
         */
        if (selected && !readOnly) {
            // Removing this one also drops, via the cascade, everything it was gating.
            val after = selection - r.token
            val cascaded = rules.cascade(after, unlocked)
            // Example: with {a, b, c} selected and a hovered, if cascading {b, c} keeps only {b},
            // then dropped is {c} and the line names c.
            val dropped = after.subtract(cascaded)
            if (dropped.isNotEmpty()) {
                val names = rules.restrictions.filter { it.token in dropped }
                    .joinToString(", ") { it.name }
                for (t in wrapStrings("Removing it also drops $names.", 200, 1f)) {
                    lines += class_2561.method_43470(t).method_54663(0xFFB347)
                }
            }
        }
        return lines
    }

    private fun drawPickerBand(
        g: class_332, rules: AdventureDifficultyRules,
        selection: Set<String>, unlocked: Int, mx: Int, my: Int,
    ) {
        // The band takes the bottom 22px of the content area, with a 1px rule 2px above it.
        val bandY = contentBottom() - 22
        g.method_25294(contentLeft(), bandY - 2, contentRight(), bandY - 1, argb(48, 0xFFFFFF)) // thin rule above the band
        val ty = bandY + 7
        val d = AdventureClientHooks.difficulty
        var c = contentLeft()
        if (d == null) { // no difficulty info yet: only count the selected restrictions
            // Tokens that the rules don't know are left out of the count.
            val n = selection.count { rules.restriction(it) != null }
            drawStatPair(g, c, ty, "Restrictions: ", "$n", 0xFFE8ECF2.toInt())
            return
        }
        // The player's own unlock level comes from the highest tier they have won; in duos the
        // partner's is worked out the same way.
        val own = AdventureDifficultyRules.unlockedTier(d.ownHighestTierWon)
        if (d.duos) {
            val p = AdventureDifficultyRules.unlockedTier(d.partnerHighestTierWon)
            c = drawStatPair(
                g, c, ty, "You: ", pickerTierName(rules, own),
                argb(255, AdventureTheme.tierColor(own)),
            )
            c = drawStatPair(
                g, c + 10, ty, "Partner: ", pickerTierName(rules, p),
                argb(255, AdventureTheme.tierColor(p)),
            )
        } else {
            c = drawStatPair(
                g, c, ty, "Unlocked: ", pickerTierName(rules, unlocked),
                argb(255, AdventureTheme.tierColor(unlocked)),
            )
        }
        // Hovering the band explains how tiers unlock.
        if (hit(intArrayOf(contentLeft(), bandY, c, contentBottom()), mx, my)) {
            val lines = mutableListOf<class_2561>()
            if (d.duos) {
                lines += class_2561.method_43470("You can both pick up to ")
                    .method_54663(0x9AA3B2)
                    .method_10852(class_2561.method_43470(pickerTierName(rules, unlocked))
                        .method_54663(AdventureTheme.tierColor(unlocked)))
            }
            // From tier 6 up the message says every tier is unlocked; below that it names the next
            // tier, own + 1.
            lines += class_2561.method_43470(
                if (own >= 6)
                    "Every tier is unlocked."
                else
                    "Win a run on ${pickerTierName(rules, own)} or higher to unlock ${pickerTierName(rules, own + 1)}.",
            ).method_54663(0x9AA3B2)
            lines += class_2561.method_43470("Unlocks count for Solo and Duos alike.")
                .method_54663(0x9AA3B2)
            // Only the last assignment in a frame is shown, since it overwrites any tooltip set
            // earlier.
            pendingTooltip = lines
        }
    }

    /** The play page list's scrollbar: a dark track with a thumb at the list's right inner edge. */
    private fun drawPlayScrollbar(g: class_332, list: IntArray, maxScroll: Int) {
        // With nothing to scroll no bar is drawn, which also keeps the division by `maxScroll`
        // below from ever seeing zero.
        if (maxScroll <= 0) return
        val x = list[2] - 5
        val viewH = list[3] - list[1]
        val content = viewH + maxScroll
        // Example: viewH 100, maxScroll 300 gives content 400 and a thumb of max(16, 25) = 25px;
        // playScroll 150 then places it at top + 75·150/300 = top + 37.
        val thumbH = max(16, viewH * viewH / content)
        val thumbY = list[1] + (viewH - thumbH) * playScroll / maxScroll
        g.method_25294(x, list[1], x + 5, list[3], 0xFF0D2133.toInt())
        g.method_25294(x, list[1], x + 1, list[3], argb(128, 0x527B98))
        g.method_25294(x, thumbY, x + 5, thumbY + thumbH, argb(230, 0xFFC94A))
    }

    /** Draws a stat pair (dim label, lit value), returning its right edge so pairs chain
     *  without overlapping. */
    private fun drawStatPair(
        g: class_332, x: Int, y: Int,
        label: String, value: String, valueColor: Int,
    ): Int {
        g.method_51433(field_22793, label, x, y, 0xFF9AA3B2.toInt(), false)
        val vx = x + field_22793.method_1727(label)
        g.method_51433(field_22793, value, vx, y, valueColor, true)
        // The returned x lets the caller chain pairs; the duos band adds a 10px gap between them.
        return vx + field_22793.method_1727(value)
    }

    /** The play page's clicks for both modes: the Play button sends the selected restrictions,
     *  list rows toggle restrictions (blocked rows refuse), the scrollbar starts a drag.
     *  Read-only viewing swallows the clicks instead. */
    private fun clickPlay(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Page 22 is treated as the duos play page here, as it is in `syncDuosRestrictions`.
        val duos = s.page == 22
        val readOnly = pickerReadOnly()
        if (hit(playButtonRect(), mx, my)) {
            // A blocked Play still returns true, so the click never reaches the list or scrollbar
            // below it.
            if (!readOnly && !actionsBlocked()
            ) {
                playClick()
                if (duos) {
                    // Duos and solo use different action codes; only solo sends
                    // `pendingModeValue`, and both send the tokens joined with commas.
                    sendAction(18, 7,
                        selectedRestrictions.joinToString(","))
                } else {
                    sendAction(7, pendingModeValue,
                        selectedRestrictions.joinToString(","))
                }
            }
            return true
        }
        // Scrollbar drag: grab the thumb, jump the track under the cursor.
        if (startPlayScrollDrag(s, mx, my)) return true

        // List rows (the scrollbar strip is not a row): toggle restriction rows through the
        // shared cascade + sfx; read-only viewing, blocked rows and rows without a restriction
        // swallow the click.
        val list = playListRect()
        val barL = list[2] - 5
        // The row hit area stops 4px left of the bar, while the drag zone starts 3px left of it,
        // so the two never overlap.
        if (mx >= list[0] && mx < barL - 4 && my >= list[1] && my < list[3]) {
            if (readOnly) return true
            val rules = pickerRules(s)
            val row = pickerRowAt(pickerRows(rules), my)
            val r = row?.restriction ?: return true
            val unlocked = pickerUnlocked()
            if (r.token in selectedRestrictions) {
                selectedRestrictions.remove(r.token)
                // Removing a token cascades and may drop others; adding one never cascades,
                // because `selectable` has already refused anything that does not fit.
                cascadeSelection(rules, unlocked)
            } else {
                if (!rules.selectable(r, selectedRestrictions, unlocked)) return true // swallowed
                selectedRestrictions.add(r.token)
            }
            playPick()
            if (duos) {
                // A copy is queued so later edits to the live set can't change what the echo check
                // compares against.
                duosSentRestrictions += selectedRestrictions.toSet()
                while (duosSentRestrictions.size > 16) duosSentRestrictions.removeFirst()
                // Each duos toggle is sent straight away and non-blocking; Play uses the default
                // blocking send.
                sendAction(18, 6, selectedRestrictions.joinToString(","), blocking = false)
            }
            return true
        }
        return false
    }

    private fun startPlayScrollDrag(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        val maxScroll = playMaxScroll(s); if (maxScroll <= 0) return false
        val list = playListRect()
        val barL = list[2] - 5
        // The drag zone spreads 3px past the bar on each side to make it easier to grab.
        if (mx < barL - 3 || mx > list[2] + 3 || my < list[1] || my > list[3]) return false
        val viewH = list[3] - list[1]
        val thumbH = max(16, viewH * viewH / (viewH + maxScroll))
        val thumbY = list[1] + (viewH - thumbH) * playScroll / maxScroll
        // Grabbing the thumb keeps the cursor's offset; clicking the track centers the thumb under
        // the cursor.
        playSbGrab = if (my in thumbY..(thumbY + thumbH)) my - thumbY else thumbH / 2
        playSbDragging = true
        // Updating at once makes a track click jump the list on the same click.
        updatePlayScrollDrag(s, my)
        return true
    }

    private fun updatePlayScrollDrag(s: AdventureMenuStatePacket, my: Int) {
        val maxScroll = playMaxScroll(s)
        val list = playListRect()
        val viewH = list[3] - list[1]
        val thumbH = max(16, viewH * viewH / (viewH + maxScroll))
        val travel = viewH - thumbH
        // Returns when the thumb fills the whole track or there is nothing to scroll, so the
        // division below never sees zero.
        if (travel <= 0 || maxScroll <= 0) return
        val thumbY = (my - playSbGrab).coerceIn(list[1], list[1] + travel)
        // The product is widened to Long before dividing; example: travel 75, maxScroll 300 and
        // thumb 37px down give playScroll 37·300/75 = 148.
        playScroll = ((thumbY - list[1]).toLong() * maxScroll / travel).toInt().coerceIn(0, maxScroll)
    }

    // === duos === The duos pages read [AdventureClientHooks.duosState].

    /** This player's roster entry, while the duos state's status is 0. */
    private fun duosMe(): AdventureDuosPlayer? {
        val d = AdventureClientHooks.duosState ?: return null
        // Any status other than 0 gives null, even when a roster exists.
        if (d.status != 0) return null
        return d.players?.firstOrNull { it.you }
    }

    private fun duosLeaderName(): String =
        AdventureClientHooks.duosState?.players?.firstOrNull { it.leader }?.name ?: "The leader"

    private fun duosInviteCountdown(d: AdventureDuosStatePacket): String {
        // The time left is counted from when the duos state arrived and clamped at zero; 65,432 ms
        // becomes 65 s and shows as "1:05".
        val left = max(0L, AdventureClientHooks.duosReceivedAt + d.inviteExpiresInMs - now())
        val s = left / 1000
        return "%d:%02d".format(s / 60, s % 60)
    }

    private fun duosPartnerName(): String =
        AdventureClientHooks.duosState?.players?.firstOrNull { !it.you }?.name ?: "Your partner"

    /** On the duos play page while preparing, adopts the server's restriction set into the
     *  picker. Once seeded, read-only viewers keep their selection; otherwise echoes of our own
     *  pending sends only retire those sends, and a set equal to the selection is left alone. */
    private fun syncDuosRestrictions() {
        val s = snapshot ?: return
        val d = AdventureClientHooks.duosState ?: return
        // Only the duos play page picks restrictions, and only in phase 1.
        if (s.page != 22 || d.phase != 1) return
        val rules = pickerRules(s)
        // Tokens the rules can't resolve are dropped before comparing or adopting.
        val echo = d.selectedRestrictions.filter { rules.restriction(it) != null }
        if (duosSeeded) {
            if (pickerReadOnly()) return
            val echoSet = echo.toSet()
            val hit = duosSentRestrictions.indexOf(echoSet)
            if (hit >= 0) {
                // Example: with sends A, B, C pending, an echo equal to B removes A and B and
                // leaves C, and the local selection stays as it is.
                repeat(hit + 1) { duosSentRestrictions.removeFirst() }
                return
            }
            if (echoSet == selectedRestrictions) return
        }
        // Adopting replaces the selection, cascades it unless the viewer is read-only, and clears
        // every pending send, since the server's set now wins.
        selectedRestrictions.clear()
        selectedRestrictions.addAll(echo)
        if (!pickerReadOnly()) cascadeSelection(rules, pickerUnlocked())
        duosSentRestrictions.clear()
        duosSeeded = true
    }

    // === duos === Two 104px side columns and a center area under the header, then the
    // button row.

    private fun duosAreaTop(): Int = contentTop() + 6

    /**
     * The center area starts after the 104px left column plus a 6px gap; the right edge mirrors
     * this.
     */
    private fun duosCenterLeft(): Int = contentLeft() + 104 + 6

    private fun duosCenterRight(): Int = contentRight() - 104 - 6

    /** A side column: side 0 on the left, any other on the right. */
    private fun duosColumnRect(side: Int): IntArray {
        val x0 = if (side == 0) contentLeft() else contentRight() - 104
        return intArrayOf(x0, duosAreaTop(), x0 + 104, contentBottom())
    }

    private fun duosRunRect(): IntArray {
        // The run strip sits 12px below the area top and is 26px tall, spanning the center area.
        val top = duosAreaTop() + 12
        return intArrayOf(duosCenterLeft(), top, duosCenterRight(), top + 26)
    }

    /**
     * The button row is 20px tall, with its bottom 14px above the content bottom.
     */
    private fun duosButtonTop(): Int = contentBottom() - 14 - 20

    private fun duosButtonRect(): IntArray {
        // The single button is 76px wide, centered on the center area.
        val cx = (duosCenterLeft() + duosCenterRight()) / 2
        return intArrayOf(cx - 38, duosButtonTop(), cx + 38, duosButtonTop() + 20)
    }

    private fun duosInviteButtonRect(index: Int): IntArray {
        val left = duosCenterLeft(); val right = duosCenterRight()
        // Two buttons split the center width around a 6px gap; a 200px area gives w = 97, with
        // index 1 starting at left + 103.
        val w = (right - left - 6) / 2
        val x0 = left + index * (w + 6)
        return intArrayOf(x0, duosButtonTop(), x0 + w, duosButtonTop() + 20)
    }
}
