/*
 * Draws the difficulty picker's DP progress bar, tier-group headers and restriction rows, and
 * builds their hover tooltips. Every method takes the tier rules, the set of picked restriction
 * tokens and the unlocked tier index, and treats a tier as locked exactly when its index is above
 * that unlocked value. Header and reason texts read the duos state from
 * AdventureClientHooks.difficulty, so they can blame the partner rather than the player. Text is
 * measured with sw at the same scale it is later drawn at, which keeps right-aligned and spread
 * labels from overlapping.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.gui.ranked.RewardTrackArt
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyTier
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

// This file shows part of the AdventureScreen class: the picker's tier bars, labels, tooltips and restriction rows.
// Members used here but declared in other parts of the class:
//   private fun pickerTierName(rules: AdventureDifficultyRules, tier: Int): String
//   private fun duosPartnerName(): String
//   private fun drawPickerLock(g: class_332, right: Int, bottom: Int)
//   private fun drawBorder(g: class_332, r: IntArray, color: Int)
//   private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int)
//   private fun sw(s: String, scale: Float): Int
//   private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float)
//   private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String
//   private fun argb(alpha: Int, rgb: Int): Int
class AdventureScreen : class_437(class_2561.method_43473()) {

    /** The DP bar: one segment per tier that has a DP line above 1, each filled by how far the
     *  picked DP sits between the previous line and this one, with a marker and a label per tier.
     *  Locked tiers get a padlock instead of a tick. */
    private fun drawPickerDpBar(
        g: class_332,
        rules: AdventureDifficultyRules,
        selection: Set<String>,
        unlocked: Int,
        raw: Int,
        x0: Int,
        x1: Int,
        cy: Int,
        labelY: Int
    ) {
        // Only tiers above index 0 whose DP line is over 1 get a marker, and with none the whole
        // bar is skipped.
        val markers = rules.tiers.filter { it.index > 0 && rules.line(it) > 1 }
        if (markers.isEmpty()) return
        val dp = rules.dpOf(selection)
        // Markers split the span evenly, with the last one at x1: x0=0, x1=300 and three markers
        // give 100, 200 and 300 (integer division).
        val xs = markers.indices.map { x0 + (x1 - x0) * (it + 1) / markers.size }
        // The bar is one continuous run: each segment fills by the DP between its previous line and its own.
        var prevX = x0
        var prevLine = 0
        markers.forEachIndexed { i, tier ->
            val line = rules.line(tier)
            RewardTrackArt.drawBar(
                g, prevX, xs[i], cy, (dp - prevLine).toFloat() / (line - prevLine).coerceAtLeast(1)
            )
            prevX = xs[i]
            prevLine = line
        }
        // Widths are measured at 0.62, the scale the labels are drawn at below.
        val lefts = spreadLabels(xs, markers.map { sw(it.name, .62f) }, x0, x1)
        markers.forEachIndexed { i, t ->
            val mx = xs[i]
            // Reached compares the raw tier index the picks reach, not DP. Locked is checked
            // first, so a locked marker always gets the padlock and grey label.
            val reached = raw >= t.index
            val locked = t.index > unlocked
            if (locked) {
                fillRounded(g, mx - 6, cy - 6, mx + 6, cy + 6, 0xFF0D2133.toInt())
                drawPickerLock(g, mx + 5, cy + 5)
            } else {
                g.method_25294(
                    mx - 1, cy - 4, mx + 1, cy + 4,
                    argb(255, if (reached) AdventureTheme.tierColor(t.index) else 0x527B98)
                )
            }
            val color = when {
                locked -> argb(255, 0x7E8794)
                reached -> argb(255, AdventureTheme.tierColor(t.index))
                else -> 0xFF9AA3B2.toInt()
            }
            drawScaled(g, t.name, lefts[i], labelY, color, 0.62f)
        }
    }

    /** Left→right label x's that never overlap: centered on their segment boundary, then nudged
     *  apart (4px gap) and pulled back inside [x0, x1]. */
    private fun spreadLabels(centers: List<Int>, widths: List<Int>, x0: Int, x1: Int): IntArray {
        val n = centers.size
        // Each label starts centred on its marker.
        val lefts = IntArray(n) { centers[it] - widths[it] / 2 }
        if (n == 0) return lefts
        // Backward pass: the last label is pinned so it ends by x1, then each earlier one is
        // pushed left to end 4px before the next.
        lefts[n - 1] = minOf(lefts[n - 1], x1 - widths[n - 1])
        for (i in n - 2 downTo 0) lefts[i] = minOf(lefts[i], lefts[i + 1] - 4 - widths[i])
        // Forward pass: the first label is kept at or after x0, then each later one is pushed
        // right to clear the previous by 4px. Running last, it wins when the labels are too wide
        // for the span. Centres 100,110 and widths 20,20 go 90,100 → 76,100 → 76,100.
        lefts[0] = maxOf(lefts[0], x0)
        for (i in 1 until n) lefts[i] = maxOf(lefts[i], lefts[i - 1] + widths[i - 1] + 4)
        return lefts
    }

    /**
     * Checks run in order, so requiresAll beats everything else. A tier needing 5 DP and 2 picks
     * from tier 3 reads "5 DP and 2 Tier 3".
     */
    private fun tierRequirement(tier: AdventureDifficultyTier): String = when {
        tier.requiresAll -> "every restriction"
        tier.dpRequired <= 1 && tier.previousTierPicks <= 0 -> "any restriction"
        tier.previousTierPicks > 0 -> "${tier.dpRequired} DP and ${tier.previousTierPicks} Tier ${tier.index - 1}"
        else -> "${tier.dpRequired} DP"
    }

    /**
     * Singular only for a count of exactly 1, so 0 reads "0 Tier 2 restrictions".
     */
    private fun tierPicksText(count: Int, tier: Int): String =
        "$count Tier $tier restriction${if (count == 1) "" else "s"}"

    /** The bar-row hover tooltip: the current tier, picked DP and score bonus, the full tier
     *  ladder with each tier's requirement, and a cap hint when the picks exceed the unlocked tier. */
    private fun pickerHeaderTooltip(
        rules: AdventureDifficultyRules,
        selection: Set<String>,
        unlocked: Int,
        raw: Int,
        official: Int
    ): List<class_2561> = buildList {
        // Muted grey shared by the requirement and cap-hint text.
        val m = 0x9AA3B2
        // The heading uses the official tier, while the DP line counts the raw selection.
        add(class_2561.method_43470(pickerTierName(rules, official))
            .method_54663(AdventureTheme.tierColor(official)))
        add(class_2561.method_43470("${rules.dpOf(selection)} DP picked  ").method_54663(0xFFFFFF).method_10852(
            class_2561.method_43470("+${rules.scoreBonusPercent(official)}% score on a win")
                .method_54663(0xFFC94A)
        ))
        // Index 0 is skipped, so the ladder lists only real difficulty tiers.
        for (t in rules.tiers) {
            if (t.index <= 0) continue
            val locked = t.index > unlocked
            val line = class_2561.method_43470(t.name)
                .method_54663(if (locked) 0x7E8794 else AdventureTheme.tierColor(t.index))
                .method_10852(class_2561.method_43470("  ${tierRequirement(t)}  ").method_54663(m))
                .method_10852(class_2561.method_43470("+${t.scoreBonusPercent}%").method_54663(0xFFC94A))
            // The append mutates the same text object, so the suffix lands on the line added
            // below.
            if (locked) line.method_10852(class_2561.method_43470("  Locked").method_54663(0x7E8794))
            add(line)
        }
        // Raw above unlocked means the picks qualify for a tier the player can't use yet.
        if (raw > unlocked) {
            // Picks beyond the unlocked tier don't raise it until that tier is unlocked.
            add(class_2561.method_43470("${pickerCapHint(rules, unlocked)}. ").method_54663(m).method_10852(
                class_2561.method_43470("Until then, extra DP doesn't raise the tier.").method_54663(m)
            ))
        }
    }

    /** Tier-group section header: "Tier N" and the tier name on the left, the unlock state on the
     *  right (locked tiers get a padlock + reason, met gates a check, unmet gates the DP still
     *  missing or "Locked"), with the requirement text in between where it fits. */
    private fun drawPickerGroup(
        g: class_332, rules: AdventureDifficultyRules, tier: Int, r: IntArray,
        selection: Set<String>, unlocked: Int
    ) {
        val locked = tier > unlocked
        val textY = r[1] + 3
        // x advances past each drawn piece by its measured width plus a 6px gap, marking where the
        // requirement text may start.
        var x = r[0] + 2
        val label = "Tier $tier"
        drawScaled(g, label, x, textY, 0xFFE8ECF2.toInt(), .7f)
        x += sw(label, .7f) + 6
        val name = pickerTierName(rules, tier)
        drawScaled(g, name, x, textY, argb(255, if (locked) 0x7E8794 else AdventureTheme.tierColor(tier)), .7f)
        x += sw(name, .7f) + 6
        // Right: the unlock-state status, drawn at the same scale it's measured with (0.62).
        val right = r[2] - 2
        // The gate is checked only for unlocked tiers, and null means the gate is met.
        val shortfall = if (locked) null else rules.gateShortfall(tier, selection)
        val status: String
        val statusRgb: Int
        when {
            locked -> { status = groupLockText(rules, tier); statusRgb = 0x7E8794 }
            // Missing DP takes precedence, and any other shortfall (picks or every restriction)
            // just shows "Locked".
            shortfall != null && shortfall.dpMissing > 0 -> {
                status = "${shortfall.dpMissing} DP to go"; statusRgb = 0xFFB347
            }
            shortfall != null -> { status = "Locked"; statusRgb = 0xFFB347 }
            else -> { status = ""; statusRgb = 0 }
        }
        val glyphW = 7
        // An empty status reserves 7px for the check glyph. A locked status adds 12px for the
        // padlock drawn at the right edge.
        val statusW = if (status.isEmpty()) glyphW else sw(status, .62f) + (if (locked) 12 else 0)
        if (locked) {
            drawPickerLock(g, right, r[1] + 12)
            drawScaled(g, status, right - statusW, textY + 1, argb(255, statusRgb), .62f)
        } else if (status.isEmpty()) {
            RewardTrackArt.drawStatusBadge(g, right, r[1] + 9, RewardTrackArt.CHECK_GLYPH, 0x55FF55)
        } else {
            drawScaled(g, status, right - statusW, textY + 1, argb(255, statusRgb), .62f)
        }
        val requirement = groupRequirement(rules, tier, unlocked)
        // Room runs from the name's end to 6px before the status, and the requirement is drawn
        // only when over 12px remain.
        val room = right - statusW - 6 - x
        if (requirement.isNotEmpty() && room > 12) {
            drawScaled(g, ellipsizeScaled(requirement, room, .62f), x, textY + 1, 0xFF9AA3B2.toInt(), .62f)
        }
        // Separator under the section so it reads as a heading above the rows below it.
        g.method_25294(r[0], r[3] - 1, r[2], r[3], argb(48, 0xFFFFFF))
    }

    /** The plain-English requirement for one DP tier group — "Needs 3 DP and 1 Tier 5
     *  restriction" — shown in the group header and its tooltip. Tier 1 reads as "Always open"
     *  unless it's above the unlocked tier, then it has no requirement text. */
    private fun groupRequirement(rules: AdventureDifficultyRules, tier: Int, unlocked: Int): String {
        // Tier 1 and below need nothing, but above the unlocked tier they show no text at all.
        if (tier <= 1) return if (tier > unlocked) "" else "Always open"
        // An unknown tier index yields empty text, which callers skip.
        val t = rules.tier(tier) ?: return ""
        if (t.requiresAll) return "Needs every restriction"
        val dp = "Needs ${t.dpRequired} DP"
        // Tier 6 needing 4 DP and 1 pick gives "Needs 4 DP and 1 Tier 5 restriction".
        return if (t.previousTierPicks > 0) {
            dp + " and " + tierPicksText(t.previousTierPicks, tier - 1)
        } else {
            dp
        }
    }

    /** What caps the tier when the picks would go past the unlocked one: in duos, the partner
     *  when this player's own record already unlocks more; otherwise the tier still to beat. */
    private fun pickerCapHint(rules: AdventureDifficultyRules, unlocked: Int): String {
        val d = AdventureClientHooks.difficulty
        val next = pickerTierName(rules, unlocked + 1)
        // In duos, if the player's own best win unlocks more than the shared unlocked tier, the
        // partner is the limit. Own unlock 4 against shared 2 blames the partner.
        return if (d != null && d.duos && AdventureDifficultyRules.unlockedTier(d.ownHighestTierWon) > unlocked)
            "${duosPartnerName()} hasn't unlocked $next yet"
        else
            "Beat ${pickerTierName(rules, unlocked)} to unlock $next"
    }

    /** The short reason a whole Tier header is locked, for the header's status column. */
    private fun groupLockText(rules: AdventureDifficultyRules, tier: Int): String {
        val d = AdventureClientHooks.difficulty
        // With no difficulty data this defaults to 6, but the d != null test still sends that case
        // to "Beat …".
        val ownUnlocked = d?.let { AdventureDifficultyRules.unlockedTier(it.ownHighestTierWon) } ?: 6
        return when {
            ownUnlocked >= tier && d != null && d.duos -> "${duosPartnerName()} hasn't unlocked it"
            else -> "Beat ${pickerTierName(rules, tier - 1)}"
        }
    }

    /** Hover tooltip for a tier-group header: the full requirement plus the live shortfall, so
     *  the truncated header text never hides what's still missing. */
    private fun pickerGroupTooltip(
        rules: AdventureDifficultyRules, tier: Int, selection: Set<String>, unlocked: Int
    ): List<class_2561> = buildList {
        val m = 0x9AA3B2
        add(class_2561.method_43470("Tier $tier  ").method_54663(0xFFFFFF)
            .method_10852(class_2561.method_43470(pickerTierName(rules, tier)).method_54663(AdventureTheme.tierColor(tier))))
        // The requirement becomes a sentence with a trailing period, and empty text adds no line.
        groupRequirement(rules, tier, unlocked).takeIf { it.isNotEmpty() }?.let {
            add(class_2561.method_43470("$it.").method_54663(m))
        }
        // Each lock reason gets its own salmon-coloured line under the requirement.
        pickerLockReasons(rules, tier, selection, unlocked).forEach {
            add(class_2561.method_43470(it).method_54663(0xFF8A7A))
        }
    }

    /** Why a tier can't be picked, one specific reason per line, tied to the tiers you'd fill. */
    private fun pickerLockReasons(
        rules: AdventureDifficultyRules, tier: Int, selection: Set<String>, unlocked: Int
    ): List<String> {
        val reasons = mutableListOf<String>()
        if (tier > unlocked) {
            val d = AdventureClientHooks.difficulty
            // Without difficulty data ownUnlocked falls back to unlocked, which is below tier
            // here, so the "Beat" reason is always added.
            val ownUnlocked = d?.let { AdventureDifficultyRules.unlockedTier(it.ownHighestTierWon) } ?: unlocked
            // When neither player has the tier, both the "Beat" line and the partner line appear.
            if (ownUnlocked < tier || d == null || !d.duos) {
                reasons += "Beat ${pickerTierName(rules, tier - 1)} to unlock ${pickerTierName(rules, tier)} restrictions."
            }
            if (d != null && d.duos && AdventureDifficultyRules.unlockedTier(d.partnerHighestTierWon) < tier) {
                reasons += "${duosPartnerName()} hasn't unlocked ${pickerTierName(rules, tier)} yet."
            }
        }
        // The gate's own shortfall: missing DP, missing picks from lower tiers, or "every restriction".
        val shortfall = rules.gateShortfall(tier, selection)
        // Gate reasons are listed even for tiers above the unlocked one, after any unlock reasons.
        if (shortfall != null) {
            if (shortfall.dpMissing > 0) {
                // Shows the total DP the gate needs from lower tiers, with the amount still
                // missing in brackets.
                reasons += "Needs ${shortfall.dpNeeded} DP from ${rules.lowerTiersLabel(tier)} restrictions" +
                    " (${shortfall.dpMissing} more)."
            }
            // One line per lower tier that is short on picks, showing need and the gap (need -
            // have).
            shortfall.picks.forEach { p ->
                reasons += "Needs ${tierPicksText(p.need, p.tier)}" +
                    " (${p.need - p.have} more)."
            }
            if (shortfall.needsAll) reasons += "Needs every restriction."
        }
        return reasons
    }

    /**
     * Draws one restriction row: background, accent stripe, state marker, DP value, name and
     * description, all coloured by selected, locked or open.
     */
    private fun drawPickerRow(
        g: class_332, rules: AdventureDifficultyRules, restriction: AdventureDifficultyRestriction,
        r: IntArray, selection: Set<String>, unlocked: Int, hovered: Boolean
    ) {
        val selected = restriction.token in selection
        // A picked row is never shown as locked, even if selectable would now refuse it.
        val locked = !selected && !rules.selectable(restriction, selection, unlocked)
        fillRounded(
            g, r[0], r[1], r[2], r[3],
            if (selected) argb(90, 0x1A1408) else if (locked) argb(64, 0x000000) else argb(102, 0x000000)
        )
        // Left accent stripe: amber picked / faint grey locked / red-tinted open.
        g.method_25294(
            r[0], r[1] + 2, r[0] + 2, r[3] - 2,
            if (selected) argb(230, 0xFFC94A) else if (locked) argb(112, 0x527B98) else argb(144, 0xFF5C5C)
        )
        // Selected beats locked, which beats hovered, so locked rows never get a hover border.
        when {
            selected -> {
                drawBorder(g, r, argb(230, 0xFFC94A))
                g.method_51433(field_22793, "✔", r[2] - 12, r[1] + 8, argb(255, 0xFFC94A), true)
            }
            // The row is inert until its gate is met — a padlock instead of a clickable checkbox.
            locked -> drawPickerLock(g, r[2] - 4, r[1] + 17)
            hovered -> drawBorder(g, r, argb(128, 0xFF5C5C))
        }
        val textLeft = r[0] + 7
        // Name and description are ellipsized to one line each; the DP value sits right-aligned
        // before the slot so the column lines up.
        val slot = r[2] - 16
        // The DP text ends at slot, 16px in from the right edge, leaving room for the tick or
        // padlock.
        val dp = "+" + restriction.dp + " DP"
        val dpLeft = slot - sw(dp, .7f)
        drawScaled(g, dp, dpLeft, r[1] + 5, if (locked) argb(255, 0x7E8794) else argb(255, 0xFFC94A), .7f)
        val nameColor = if (locked) 0x7E8794 else 0xFF5C5C
        // The name may run until 6px before the DP text, while the description below may run the
        // full width to slot.
        drawScaled(g, ellipsizeScaled(restriction.name, dpLeft - 6 - textLeft, .75f), textLeft, r[1] + 4, argb(255, nameColor), .75f)
        val descColor = if (locked) argb(255, 0x5F6877) else 0xFF9AA3B2.toInt()
        drawScaled(g, ellipsizeScaled(restriction.description, slot - textLeft, .62f), textLeft, r[1] + 14, descColor, .62f)
    }

}
