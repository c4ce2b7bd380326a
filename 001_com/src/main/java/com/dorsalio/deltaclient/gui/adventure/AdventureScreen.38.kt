/*
 * Handles the adventure menu's pull banner, its not-enough-tickets prompt, the layout and text of
 * the pull reveal, and a check on whether a species preview has a sprite. A banner click either
 * sends a pull or opens the prompt by setting ticketPromptCount and ticketPromptAt. The prompt is
 * then drawn from the latest snapshot each frame and closed or followed by clickTicketPrompt. The
 * reveal helpers turn each AdventureStarter into chip text, colours, tooltip lines and grid
 * rectangles, and the sprite check reuses one FloatingState per species and aspect key from
 * monStates.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The adventure menu screen.
 */
class AdventureScreen : class_437 {

    /**
     * Latest menu state; drawTicketPrompt draws nothing while this is null.
     */
    private var snapshot: AdventureMenuStatePacket? = null

    /**
     * Passed to pullArmed before any banner action is allowed.
     */
    private var pageShownAt = 0L

    /**
     * Zero means no ticket prompt; a positive value is the pull count that opened it.
     */
    private var ticketPromptCount = 0

    /**
     * Clicks that come less than 300 after this value are swallowed by clickTicketPrompt.
     */
    private var ticketPromptAt = 0L

    /**
     * Keyed by portraitKey, so each species and aspect combination keeps one FloatingState across
     * frames.
     */
    private val monStates = HashMap<String, FloatingState>()

    /**
     * Both terms are zero or more, and zero means that term is not shown.
     */
    private class TicketExchangeTerms(val pointsPerTicket: Long, val dailyLimit: Int)

    // ──────────────────────── tickets ────────────────────────

    private fun clickBanner(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // Only the first run upgrade acts as the banner; with none, the click is not consumed.
        val banner = s.runUpgrades.firstOrNull() ?: return false
        // Each pull count has its own button at the same index, and the first button hit wins.
        for ((i, count) in PULL_COUNTS.withIndex()) {
            if (!hit(bannerPullRect(i), mx, my)) continue
            // Example: nextPrice 100 and count 10 need 1000, so a balance of exactly 1000 sends
            // the pull.
            if (s.balance >= banner.nextPrice * count) {
                tryPull(pullArmed(pageShownAt)) {
                    sendPull(count, banner.key)
                }
            } else if (ticketShortfall(s, count) != null) {
                tryPull(pullArmed(pageShownAt)) {
                    openTicketPrompt(count)
                }
            }
            // A hit on a button consumes the click even when it is neither affordable nor
            // exchangeable.
            return true
        }
        return false
    }

    /** The points→ticket exchange terms, or null when the state carries no exchange restriction. */
    private fun ticketExchangeTerms(s: AdventureMenuStatePacket): TicketExchangeTerms? {
        // The restriction's name holds points per ticket and its description holds the daily
        // limit; " 250 " parses to 250, while "-3" or "abc" become 0.
        val cap = s.restrictions.firstOrNull { it.token == "cap:ticketexchange" } ?: return null
        return TicketExchangeTerms(
            cap.name.trim().toLongOrNull()?.coerceAtLeast(0L) ?: 0L,
            cap.description.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0,
        )
    }

    /** The exchange terms as one capitalised line for the prompt. Each term is shown only when
     *  positive; with neither there is no line at all. */
    private fun ticketTermsLine(terms: TicketExchangeTerms): String? {
        // With pointsPerTicket 1500 and no limit the line is "1 Ticket = 1,500 Rogue Points"; with
        // only a limit the line starts lowercase, and replaceFirstChar turns it into "Up to".
        val parts = listOf(
            terms.pointsPerTicket.takeIf { it > 0 }
                ?.let { "1 Ticket = %,d Rogue Points".format(it) },
            terms.dailyLimit.takeIf { it > 0 }?.let { "up to ${costText(it.toLong(), "Tickets")} a day" },
        ).filterNotNull()
        // When no term is positive the list is empty, so the result is null instead of a blank
        // line.
        return parts.joinToString(" · ").ifEmpty { null }
            ?.replaceFirstChar { it.uppercase() }
    }

    private fun ticketShortfall(s: AdventureMenuStatePacket, count: Int): Long? {
        // Pages 19 and 20 are the only pages that offer the exchange, and the restriction must
        // also exist.
        if (s.page != 19 && s.page != 20) return null
        ticketExchangeTerms(s) ?: return null
        val banner = s.runUpgrades.firstOrNull() ?: return null
        val need = banner.nextPrice * count
        // Returns the full price, not the difference: need 1000 with a balance of 400 gives 1000.
        return if (s.balance < need) need else null
    }

    private fun openTicketPrompt(count: Int) {
        playPick()
        ticketPromptCount = count
        ticketPromptAt = now()
    }

    private fun drawTicketPrompt(g: class_332, mx: Int, my: Int) {
        // The shortfall is checked again each frame, so the prompt stops drawing once the balance
        // covers the price or the page changes, though the count stays set.
        if (ticketPromptCount <= 0) return
        val s = snapshot ?: return
        val need = ticketShortfall(s, ticketPromptCount) ?: return
        val terms = ticketExchangeTerms(s) ?: return
        val question = "You need ${costText(need, "Tickets")} for this research and have %,d. ".format(s.balance) +
            "Go to the Ticket Exchange to trade Rogue Points for Tickets?"
        // The header shows balance against need, for example "400 / 1,000".
        drawConfirmPopup(
            g, "Not enough tickets",
            "%,d / %,d".format(s.balance, need),
            question, listOfNotNull(ticketTermsLine(terms)), mx, my,
        )
    }

    private fun clickTicketPrompt(mx: Int, my: Int): Boolean {
        // A click that lands too soon after opening is consumed without acting.
        if (now() - ticketPromptAt < 300) return true
        if (hit(confirmButtonRect(true), mx, my)) {
            // While actions are blocked, confirming leaves the prompt open.
            if (!actionsBlocked()) {
                ticketPromptCount = 0
                // Page 29 is the Ticket Exchange.
                navigate(29)
            }
            // Every click goes to the prompt while it is open, whether or not it hit anything.
            return true
        }
        // Cancelling or clicking outside the popup closes it; a click inside the popup that misses
        // both buttons does nothing.
        if (hit(confirmButtonRect(false), mx, my) || !hit(confirmRect(), mx, my)) {
            playClick()
            ticketPromptCount = 0
        }
        return true
    }

    // ──────────────────────── reward reveal ────────────────────────

    /** Index of the first result with the highest tier. */
    private fun bestResultIndex(results: List<AdventureStarter>): Int =
        results.indices.maxByOrNull { results[it].tier } ?: 0

    /** Count for the reveal's follow-up pull: multi pulls repeat the largest count, single
     *  pulls the smallest. */
    private fun pullAgainCount(results: List<AdventureStarter>) =
        if (results.size > 1) PULL_COUNTS.last() else PULL_COUNTS.first()

    /** The spotlight card for a single pull. */
    private fun pullSpotlightRect(): IntArray {
        // A 132 by 132 card whose centre is 180 to the right of originX.
        val cx = originX() + 180
        val y = contentTop() + 4
        return intArrayOf(cx - 66, y, cx + 66, y + 132)
    }

    /** Grid cell for slot [index] of a multi-pull reveal: five across, centred on the content column. */
    private fun pullResultCellRect(index: Int): IntArray {
        val contentW = contentRight() - contentLeft()
        // Five 62-wide cells with four 6-wide gaps make 334, which gives a step of 68 between
        // columns.
        val gridW = 5 * 62 + 4 * 6
        val x0 = contentLeft() + (contentW - gridW) / 2 + (index % 5) * 68
        // Rows step by 84, which leaves 6 between 78-tall cells; index 7 falls in column 2 of row
        // 1.
        val y0 = contentTop() + 2 + (index / 5) * 84
        return intArrayOf(x0, y0, x0 + 62, y0 + 78)
    }

    /** The reveal's bottom-left and bottom-right buttons, bound to the content area. */
    private fun pullBackRect() =
        intArrayOf(contentLeft(), contentBottom() - 18, contentLeft() + 64, contentBottom())
    /**
     * The action button is 90 wide and the back button 64, and both are 18 tall at the content
     * bottom.
     */
    private fun pullActionRect() =
        intArrayOf(contentRight() - 90, contentBottom() - 18, contentRight(), contentBottom())

    /** Alpha of the one-shot flash for slot [index] at [openElapsed]: each slot's cue comes 45 ms
     *  after the previous one, and the flash fades over 350 ms from its cue. */
    private fun revealFlashAlpha(index: Int, openElapsed: Long, reduced: Boolean): Int {
        // Example: index 2 at 265 elapsed gives t = (265 − 90) / 350 = 0.5, so alpha is 112;
        // before its cue a slot stays at 224.
        val t = (openElapsed - index * 45L).toFloat() / 350L
        val alpha = if (t < 0f) 224 else if (t >= 1f) 0 else ((1f - t) * 224).toInt()
        return PullRevealFx.flashAlpha(alpha, reduced)
    }

    /** Chip text and colour for a pull result: a new unlock, a maxed starter (optionally with its
     *  RP payout), or the perk level reached. */
    private fun pullBadge(result: AdventureStarter, longForm: Boolean = true): Pair<String, Int> {
        // For "max", the RP suffix appears only when longForm is set and abilityName contains
        // digits, for example "Max +40 RP".
        return when (result.abilityDescription) {
            "new" -> "New" to 0x55D96A
            "max" -> ("Max" + if (result.abilityName.any(Char::isDigit) && longForm)
                " +${result.abilityName.filter(Char::isDigit)} RP" else "") to 0x58E8E0
            else -> "Perk ${result.levelUpgrades}" to 0xFFC94A
        }
    }

    /** Width of a result chip at scale 0.62 plus its frame. */
    private fun pullBadgeWidth(result: AdventureStarter, longForm: Boolean = true): Int =
        sw(pullBadge(result, longForm).first, 0.62f) + 6

    private fun drawPullBadge(
        g: class_332, result: AdventureStarter, x: Int, y: Int, centered: Boolean,
        withPoints: Boolean = true,
    ) {
        val (text, color) = pullBadge(result, withPoints)
        // The width is computed the same way as pullBadgeWidth, so measured and drawn chips match.
        val w = sw(text, 0.62f) + 6
        val x0 = if (centered) x - w / 2 else x
        fillRounded(g, x0, y, x0 + w, y + 9, argb(230, color))
        drawCenteredScaled(g, text, x0 + w / 2, y + 2, PLAY_INK, 0.62f, false)
    }

    /** Tooltip lines for one revealed starter: name, tier, what the pull did for it and, once
     *  shone, its shine and whether that cosmetic was unlocked. */
    private fun pullResultTooltip(result: AdventureStarter, t: Long, corner: Boolean): List<class_2561> {
        fun line(text: String, color: Int): class_2561 =
            class_2561.method_43470(text).method_54663(color)
        val lines = mutableListOf<class_2561>()
        lines += line(speciesDisplayName(result.speciesId), 0xFFFFFF)
        // Tiers of 6 or more are labelled "Featured" instead of by number.
        lines += line(if (result.tier >= 6) "Featured" else "Tier ${result.tier}",
            AdventureTheme.gachaTierColor(result.tier, t))
        lines += when (result.abilityDescription) {
            "new" -> line("New starter unlocked!", 0x55D96A)
            "max" -> line("Already Perk ${perkMax(result)}: ${result.abilityName}", 0x58E8E0)
            else -> line("Perk ${result.levelUpgrades}: ${result.abilityName}", 0xFFC94A)
        }
        // A shine value of 2 is radiant and any other non-zero value is plain shiny; shine lines
        // appear only when corner is set.
        val shiny = PullCardsPlan.shineOf(result.aspects)
        if (corner && shiny != 0) {
            val color = shineColor(shiny, t)
            lines += line(if (shiny == 2) "✦ Radiant Shiny" else "✦ Shiny", color)
            // The cosmetic unlock line is added only when abilityOwned is true.
            if (result.abilityOwned) {
                lines += line(cosmeticUnlockLine(shiny), color)
            }
        }
        return lines
    }

    /**
     * Radiant takes the animated tier-6 colour, and plain shiny uses a fixed gold.
     */
    private fun shineColor(shine: Int, fxTime: Long): Int =
        if (shine == 2) AdventureTheme.gachaTierColor(6, fxTime) else 0xFFC94A

    private fun cosmeticUnlockLine(shine: Int): String =
        if (shine == 2) "Radiant unlocked — toggle it in Starter Upgrades"
        else "Shiny unlocked — toggle it in Starter Upgrades"

    /** 0 for a new unlock, 2 for a maxed starter, 1 for a perk upgrade. */
    private fun pullOutcome(result: AdventureStarter): Int =
        when (result.abilityDescription) {
            "new" -> 0
            "max" -> 2
            else -> 1
        }

    private fun perkLine(result: AdventureStarter): String =
        "Perk ${result.levelUpgrades} · ${result.abilityName}"

    /** RP paid out for a maxed starter: the digits of its ability name (at most 12), or 0. */
    private fun maxPayout(result: AdventureStarter): Long =
        result.abilityName.filter { it.isDigit() }.take(12).toLongOrNull() ?: 0L

    // ──────────────────────── POKÉMON PREVIEW SPRITES ────────────────────────

    /** True when the species has a PROFILE sprite for these aspects; unresolved species and
     *  failed lookups count as sprites too. */
    private fun rendersAsSprite(speciesId: String, aspects: List<String>): Boolean {
        // Species that cannot be resolved are treated as sprites.
        val species = resolveSpecies(speciesId) ?: return true
        val state = monStates.getOrPut(portraitKey(speciesId, aspects)) { FloatingState() }
        // Aspects are overwritten on every call, so a reused state always matches the current
        // lookup.
        state.currentAspects = aspects.toSet()
        // Any exception from the lookup also counts as a sprite.
        return runCatching {
            VaryingModelRepository.getSprite(species.resourceIdentifier, state, SpriteType.PROFILE) != null
        }.getOrDefault(true)
    }

    private fun drawUnknownGlyph(g: class_332, box: IntArray) {
        // Insets the backdrop by an eighth of the box width on every side.
        val bx = (box[2] - box[0]) / 8
        fillRounded(g, box[0] + bx, box[1] + bx, box[2] - bx, box[3] - bx, argb(112, 0xFFFFFF))
        // The glyph scales with the box height over 16; a 64-tall box gives scale 4, and the glyph
        // is raised 16 to sit centred.
        val s = (box[3] - box[1]) / 16f
        drawCenteredScaled(g, "?", (box[0] + box[2]) / 2, (box[1] + box[3]) / 2 - (4 * s).toInt(),
            argb(230, 0x000000), s, false)
    }
}
