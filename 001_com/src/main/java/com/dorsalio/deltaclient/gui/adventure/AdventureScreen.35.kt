/*
 * Handles clicks on the summer exchange's claim buttons and draws the ticket exchange page from an
 * AdventureMenuStatePacket. Ticket bundles are picked out of the packet's run upgrades, and the
 * first bundle's level and max level act as today's used count and daily limit for the header and
 * every card. The reset time comes from the packet's restrictions, either as a delay relative to
 * exchangeReceivedAt or as an absolute time, and feeds the countdown in the header and in
 * blocked-card text. renderTicketExchange draws the header, then an info line, then one card per
 * bundle along with its block reason, if any.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import kotlin.math.min
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

// Summer exchange click handling and the ticket exchange: header, bundle cards and their blocked states.
// Other members used here are declared in the rest of the class.
public class AdventureScreen : class_437(class_2561.method_43470("Adventure Mode")) {
    /**
     * exchangeResetAt adds the relative "reset_in" delay to this value, so if it is not updated
     * when a state arrives, the countdown shifts.
     */
    private var exchangeReceivedAt: Long = 0L

    /**
     * This holds a short label and detail lines explaining why a bundle cannot be exchanged right
     * now.
     */
    private class BundleBlock(val short: String, val lines: List<class_2561>)

    private class SummerRequirement(val text: String, val met: Boolean)

    private class TicketBundle(val row: AdventureRunUpgrade, val tickets: Int)

    // ===== Adventure rendering ===================================================

    private fun clickSummerExchange(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        /**
         * Only the first three run upgrades get claim rectangles, and index i picks the slot.
         */
        val upgrades = s.runUpgrades.take(3)
        for ((i, u) in upgrades.withIndex()) {
            val r = summerClaimRect(summerExchangeRect(i))
            // A hit always consumes the click by returning true, even when the upgrade is already
            // claimed, its requirement is unmet or actions are blocked.
            if (hit(r, mx, my)) {
                // Only unclaimed upgrades at level 0 can be claimed, and a null requirement counts
                // as met.
                if (u.level == 0) {
                    val why = summerRequirement(s, u)
                    if (why == null || why.met) {
                        if (!actionsBlocked()) { playClick(); sendAction(14, key = u.key) }
                    }
                }
                return true
            }
        }
        return false
    }

    // Bundles are the run upgrades keyed "tickets:<count>" with a positive count.
    private fun ticketBundles(s: AdventureMenuStatePacket): List<TicketBundle> = s.runUpgrades
        .mapNotNull { u ->
            if (u.key.startsWith("tickets:")) {
                // For example, "tickets: 50" yields 50, while "tickets:0" or a non-numeric suffix
                // is dropped; at most four bundles are kept.
                val n = u.key.removePrefix("tickets:").trim().toIntOrNull()
                if (n != null && n > 0) TicketBundle(u, n) else null
            } else null
        }
        .take(4)

    // Relative "reset_in" delay counted from when the state arrived, else the absolute "reset" time.
    private fun exchangeResetAt(s: AdventureMenuStatePacket): Long? {
        // The relative delay takes priority, and the absolute "reset" value is parsed only when it
        // is absent; a non-positive absolute value gives null.
        val ms = exchangeResetIn(s)
        if (ms == null) {
            val p = s.restrictions.firstOrNull { r -> r.token == "reset" }
                ?.name?.trim()?.toLongOrNull() ?: return null
            return if (p > 0L) p else null
        }
        // For example, a state received at 1,000,000 with reset_in 60,000 resets at 1,060,000.
        return exchangeReceivedAt + ms
    }

    private fun exchangeResetIn(s: AdventureMenuStatePacket): Long? {
        val ms = s.restrictions.firstOrNull { r -> r.token == "reset_in" }
            ?.name?.trim()?.toLongOrNull() ?: return null
        // Zero is accepted, so the countdown can start at "Resetting…", while negative values are
        // rejected.
        return if (ms >= 0L) ms else null
    }

    private fun exchangeCountdown(resetAt: Long?, time: Long): String? = resetAt?.let {
        // A null reset time gives null, so callers skip the line, and a time already passed shows
        // "Resetting…".
        if (it > time) "Resets in ${countdownText(it - time)}" else "Resetting…"
    }

    /**
     * The header is 44 pixels tall, the info line sits at +50 and the cards start at +62.
     */
    private fun ticketHeaderRect(): IntArray =
        intArrayOf(contentLeft(), contentTop(), contentRight(), contentTop() + 44)

    private fun ticketCardRect(i: Int, n: Int): IntArray {
        val gap = 8
        val avail = contentRight() - contentLeft()
        // For example, with avail 400 and n 4, w is (400-24)/4 = 94 and the row fills the area;
        // with n 2, w is capped at 164, giving a total of 336 centred with a 32-pixel offset.
        val w = min(164, (avail - (n - 1) * gap) / n)
        val total = n * w + (n - 1) * gap
        val x0 = contentLeft() + (avail - total) / 2 + i * (w + gap)
        val y0 = contentTop() + 62
        return intArrayOf(x0, y0, x0 + w, y0 + 116)
    }

    private fun ticketExchangeButtonRect(r: IntArray): IntArray {
        // The button is at most 96 pixels wide with 8 pixels of padding per side, centred, and
        // sits 10 pixels above the card's bottom.
        val w = min(96, r[2] - r[0] - 2 * 8)
        val x = (r[0] + r[2] - w) / 2
        val y = r[3] - 10 - 18
        return intArrayOf(x, y, x + w, y + 18)
    }

    private fun ticketBundleBlock(
        s: AdventureMenuStatePacket, bundle: TicketBundle,
        used: Int, limit: Int, resetAt: Long?, time: Long,
    ): BundleBlock? {
        val lines = mutableListOf<class_2561>()
        val short: String
        val muted = 0x9AA3B2
        val red = 0xFF5C5C
        val reset = exchangeCountdown(resetAt, time)?.let { class_2561.method_43470("$it.").method_54663(muted) }
        // A limit of 0 or less skips the limit check entirely.
        val room = maxOf(0, limit - used)
        // For example, with limit 100, used 80 and a 50-ticket bundle, room is 20, so "Only 20
        // more today" is shown; at used 100, room is 0 and the daily limit is reached.
        if (limit > 0 && bundle.tickets > room) {
            if (room == 0) {
                short = "Daily limit reached"
                lines += class_2561.method_43470("Daily limit reached.").method_54663(red)
                lines += class_2561.method_43470("You can exchange ${costText(limit.toLong(), "Tickets")} a day.").method_54663(muted)
                reset?.let { lines += it }
            } else {
                short = "Only %,d more today".format(room)
                lines += class_2561.method_43470("Over today's limit.").method_54663(red)
                lines += class_2561.method_43470("You can exchange ${costText(room.toLong(), "Tickets")} more today.").method_54663(muted)
                reset?.let { lines += it }
            }
            return BundleBlock(short, lines)
        }
        // The limit check runs before the price check, so a bundle over the limit shows only the
        // limit reason even if it is also unaffordable.
        val currency = if (s.currencyName.isBlank()) "Rogue Points" else s.currencyName
        if (s.balance < bundle.row.nextPrice) {
            short = "Not enough $currency"
            lines += class_2561.method_43470("Not enough $currency.").method_54663(red)
            lines += class_2561.method_43470("It costs %,d; you have %,d.".format(bundle.row.nextPrice, s.balance)).method_54663(muted)
            return BundleBlock(short, lines)
        }
        // Null means the bundle can be exchanged.
        return null
    }

    private fun renderTicketExchange(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val bundles = ticketBundles(s)
        if (bundles.isEmpty()) {
            val cy = ((contentTop() + contentBottom()) / 2) - 4
            g.method_25300(field_22793, "The Ticket Exchange is unavailable right now.",
                originX() + 180, cy, 0xFF9AA3B2.toInt())
            return
        }
        val time = now()
        // Every card shares the first bundle's limit and used count, with negatives clamped to 0.
        val limit = maxOf(0, bundles[0].row.maxLevel)
        val used = maxOf(0, bundles[0].row.level)
        val resetAt = exchangeResetAt(s)
        // This is the reset description shown in the info line, unlike the numeric name that
        // drives the countdown.
        val resetText = s.restrictions.firstOrNull { r -> r.token == "reset" }?.description?.trim() ?: ""
        drawTicketHeader(g, s, used, limit, resetAt, time)

        val parts = listOfNotNull(
            if (limit > 0) "Up to ${costText(limit.toLong(), "Tickets")} a day" else null,
            if (resetText.isNotEmpty()) "resets at $resetText" else null,
        )
        // The first surviving part is capitalised, so a lone reset text reads "Resets at …", and
        // with no parts nothing is drawn.
        val info = parts.joinToString(" · ").replaceFirstChar { it.uppercase() }
        if (info.isNotEmpty()) {
            drawCenteredScaled(g, ellipsizeScaled(info, contentRight() - contentLeft(), 0.62f), originX() + 180,
                contentTop() + 50, 0xFF9AA3B2.toInt(), 0.62f)
        }

        // The armed state is read once per frame and passed to every card.
        val armed = exchangeArmed()
        for ((i, b) in bundles.withIndex()) {
            val block = ticketBundleBlock(s, b, used, limit, resetAt, time)
            drawTicketBundle(g, s, b, ticketCardRect(i, bundles.size), block, armed, mouseX, mouseY)
        }
    }

    private fun drawTicketHeader(
        g: class_332, s: AdventureMenuStatePacket, used: Int, limit: Int,
        resetAt: Long?, time: Long,
    ) {
        val r = ticketHeaderRect()
        drawPlate(g, r, 0xB58CFF, 0f)
        val icon = TICKET_VOUCHER_ICON
        drawIconTexture(g, icon, r[0] + 6, r[1] + 6, 32)
        val restriction = s.restrictions.firstOrNull { r -> r.token == "tickets" }
        // A missing or unparsable ticket count is drawn as "?".
        val tickets = restriction?.name?.trim()?.toLongOrNull()
        drawScaled(g, TX_TICKETS_LABEL, r[0] + 40, r[1] + 11, 0xFF9AA3B2.toInt(), 0.62f)
        drawScaled(g, tickets?.let { "%,d".format(it) } ?: "?", r[0] + 40, r[1] + 21, argb(255, 0xFFC94A), 1.2f)
        // The 150-pixel bar area ends 10 pixels from the header's right edge, and the used text is
        // right-aligned to that edge using its measured width.
        val barX = r[2] - 10 - 150
        val barXR = r[2] - 10
        // Reaching the limit turns the text and the bar gold.
        val full = limit > 0 && used >= limit
        drawScaled(g, TX_USED_LABEL, barX, r[1] + 10, 0xFF9AA3B2.toInt(), 0.62f)
        val usedText = if (limit > 0) "%,d / %,d".format(used, limit) else "%,d".format(used)
        val ut = sw(usedText, 0.75f)
        drawScaled(g, usedText, barXR - ut, r[1] + 9, if (full) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.75f)
        if (limit > 0) drawProgressBar(g, barX, r[1] + 19, 150, 5, used, limit, if (full) 0xFFC94A else 0xB58CFF)
        exchangeCountdown(resetAt, time)?.let { drawScaled(g, it, barX, r[1] + 29, 0xFF9AA3B2.toInt(), 0.62f) }
        if (limit > 0) {
            // Because full covers used >= limit, limit - used is always positive here.
            val remaining = if (full) "Daily limit reached" else "%,d left today".format(limit - used)
            drawScaled(g, remaining, barXR - sw(remaining, 0.62f), r[1] + 29, if (full) argb(255, 0xFFC94A) else 0xFFE8ECF2.toInt(), 0.62f)
        }
    }
}
