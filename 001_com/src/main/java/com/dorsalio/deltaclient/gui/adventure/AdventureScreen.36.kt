package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

// This file shows part of the class AdventureScreen. This part deals with drawing and clicking
// the ticket exchange, the oak lab banners, the pull buttons and the banner column layout.
// Members used here, declared in other parts:
//   private fun tryPull(armed: Boolean, pull: () -> Unit)
//   private fun exchangeArmed(): Boolean
//   private fun sendExchange(tickets: Int)
//   private fun navigate(page: Int, context: String)
//   private fun originX(): Int
//   private fun contentLeft(): Int
//   private fun contentRight(): Int
//   private fun contentTop(): Int
//   private fun contentBottom(): Int
//   private fun drawIconTexture(g: class_332, texture: class_2960, x: Int, y: Int, size: Int, alpha: Float)
//   private fun ticketBundles(s: AdventureMenuStatePacket): List<TicketBundle>
//   private fun exchangeResetAt(s: AdventureMenuStatePacket): Long?
//   private fun ticketCardRect(index: Int, count: Int): IntArray
//   private fun ticketExchangeButtonRect(card: IntArray): IntArray
//   private fun ticketBundleBlock(s: AdventureMenuStatePacket, bundle: TicketBundle, used: Int, limit: Int, resetAt: Long?, time: Long): BundleBlock?
//   private fun ticketTermsLine(terms: TicketExchangeTerms): String?
//   private fun speciesDisplayName(id: String): String?
//   private fun drawMonPortrait(g: class_332, speciesId: String, aspects: List<*>, x: Int, y: Int, size: Int, alpha: Float = ..., label: String? = ...)
//   private fun drawCenteredScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float, flag: Boolean = ...)
//   private fun drawPlate(g: class_332, r: IntArray, accent: Int, hover: Float)
//   private fun drawBorder(g: class_332, r: IntArray, color: Int)
//   private fun drawRoundedButtonBorder(g: class_332, r: IntArray, color: Int)
//   private fun drawChevron(g: class_332, x: Int, cy: Int, hovered: Boolean)
//   private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float)
//   private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float)
//   private fun ellipsize(text: String, maxWidth: Int): String
//   private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String
//   private fun hit(r: IntArray, x: Int, y: Int): Boolean
//   private fun argb(alpha: Int, rgb: Int): Int
//   private fun now(): Long
class AdventureScreen : class_437(null) {

    companion object {
        private val VOUCHER_TIERS = listOf(
            class_2960.method_60654("deltaclient:textures/gui/advent/vouchers/1_star.png"),
            class_2960.method_60654("deltaclient:textures/gui/advent/vouchers/2_star.png"),
            class_2960.method_60654("deltaclient:textures/gui/advent/vouchers/3_star.png"),
            class_2960.method_60654("deltaclient:textures/gui/advent/vouchers/4_star.png"),
            class_2960.method_60654("deltaclient:textures/gui/advent/vouchers/5_star.png")
        )

        // Ticket icon drawn on the exchange cards.
        private val TICKET_VOUCHER_ICON = class_2960.method_60654("deltaclient:textures/gui/advent/ticket_voucher.png")

        // (x, y) offset pairs for the fanned ticket icons on a multi-ticket exchange card.
        private val TX_FAN_OFFSETS = intArrayOf(
            -5, 4,
            0, 2,
            5, 0
        )
    }

    // Hovered element's tooltip lines, collected while drawing.
    private var pendingTooltip: List<class_2561>? = null

    // One exchangeable bundle in the ticket exchange; `tickets` is the amount received.
    private class TicketBundle(val row: AdventureRunUpgrade, val tickets: Int)

    // Why a bundle can't be exchanged right now. `short` is the inline text on the card; `lines` the tooltip.
    private class BundleBlock(val short: String, val lines: List<class_2561>)

    // The ticket exchange's terms: what one ticket costs in Rogue Points and the per-day cap.
    private class TicketExchangeTerms(val pointsPerTicket: Long, val dailyLimit: Int)

    /**
     * Draws one exchange card. The plate, icon alpha, inline reason and button state all depend on
     * whether `block` is null. Because drawPullButton runs before the hover check below, a blocked
     * card's own tooltip lines replace the "Not enough" tooltip the button may have set.
     */
    private fun drawTicketBundle(g: class_332, s: AdventureMenuStatePacket, bundle: TicketBundle, r: IntArray,
                                 block: BundleBlock?, armed: Boolean, mouseX: Int, mouseY: Int) {
        val btn = ticketExchangeButtonRect(r)
        val btnHovered = hit(btn, mouseX, mouseY)
        /**
         * The plate lights up only when all three hold: the bundle is unblocked, the exchange is
         * armed and the pointer is on the button. Hovering elsewhere on the card leaves it dark.
         */
        drawPlate(g, r, 0xB58CFF, if (block == null && armed && btnHovered) 1f else 0f)
        // The ticket icon (fanned for a multi-ticket bundle, dimmed on a blocked one), then name,
        // price, the block reason and the Exchange button.
        val cx = (r[0] + r[2]) / 2
        /**
         * A blocked bundle keeps its icons visible at 45% opacity, so the card still shows what it
         * would give.
         */
        val iconAlpha = if (block == null) 1f else 0.45f
        /**
         * Each pair of ints is one icon. A multi-ticket bundle draws three overlapping icons, and
         * each later one is painted over the one before.
         */
        val offsets = if (bundle.tickets > 1) TX_FAN_OFFSETS else intArrayOf(0, 0) // single ticket: one, unfanned
        for (k in offsets.indices step 2) {
            // Each 64px icon is centered on the card, with its left edge at cx - 32. Its top sits
            // 8px above the card top (r[1] + 64 - 72), plus the pair's y offset. So the first
            // fanned icon lands at (cx - 37, r[1] - 4) and the last at (cx - 27, r[1] - 8).
            drawIconTexture(g, TICKET_VOUCHER_ICON, cx - 32 + offsets[k], r[1] + 64 - 72 + offsets[k + 1], 64, iconAlpha)
        }
        /**
         * The text width leaves 4px of padding on each side of the card.
         */
        val textW = r[2] - r[0] - 8
        /**
         * A blank row name falls back to the ticket count, for example "5 Tickets", or "1 Ticket"
         * for a single one.
         */
        val title = bundle.row.name.ifBlank { costText(bundle.tickets.toLong(), "Tickets") }
        drawCenteredScaled(g, ellipsizeScaled(title, textW, 1f), cx, r[1] + 16 + 32, 0xFFE8ECF2.toInt(), 1f) // y+48, full size
        /**
         * The price uses thousands grouping, so 12000 with a blank currency name reads "12,000
         * Rogue Points".
         */
        val price: String = "%,d %s".format(bundle.row.nextPrice, s.currencyName.ifBlank { "Rogue Points" })
        drawCenteredScaled(g, ellipsizeScaled(price, textW, 0.80f), cx, r[1] + 29 + 32, argb(255, 0xFFC94A), 0.80f)
        /**
         * The reason line sits 12px below the price at 0.62 scale and is drawn only for a blocked
         * bundle.
         */
        if (block != null) // inline reason on a blocked card
            drawCenteredScaled(g, ellipsizeScaled(block.short, textW, 0.62f), cx, r[1] + 41 + 32, argb(255, 0xFF5C5C), 0.62f)
        // Exchange button under the text; tooltip carries the why.
        drawPullButton(g, btn, "Exchange", block == null, armed, false, s.currencyName, mouseX, mouseY)
        /**
         * Tooltips are set only while the button is hovered. A blocked bundle always shows its
         * reason lines, whether or not it is armed. An unblocked, armed bundle gets the exchange
         * summary. An unblocked but unarmed bundle adds nothing here.
         */
        if (btnHovered) {
            val muted = 0x9AA3B2
            when {
                block != null -> { pendingTooltip = block.lines }
                armed -> {
                    pendingTooltip = listOf(
                        class_2561.method_43470("Exchange for ${costText(bundle.tickets.toLong(), "Tickets")}").method_54663(0xFFFFFF),
                        class_2561.method_43470("Price: ").method_54663(muted).method_10852(class_2561.method_43470(price).method_54663(0xFFC94A)),
                        class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                            .method_10852(class_2561.method_43470("Click to exchange.").method_54663(0x41D247))
                    )
                }
            }
        }
    }

    // Resolves a click on a bundle's Exchange button. The click is consumed either way: a blocked
    // bundle does nothing (its tooltip explains why), otherwise the exchange goes through tryPull.
    private fun clickTicketExchange(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // The bundle list and card rectangles are rebuilt the same way as when drawing, so the
        // click areas line up with what was drawn.
        val bundles = ticketBundles(s)
        // With no bundles, the click is not consumed, and the caller can pass it on.
        if (bundles.isEmpty()) return false
        // The daily cap and the count already used are read from the first bundle's row. They are
        // shared by every card's block check.
        val limit = maxOf(0, bundles[0].row.maxLevel)
        val used = maxOf(0, bundles[0].row.level)
        // One timestamp is taken for the whole click, so every card is judged against the same
        // moment.
        val time = now()
        bundles.forEachIndexed { i, bundle ->
            val r = ticketCardRect(i, bundles.size)
            // Only the Exchange button counts as a click target. A click elsewhere on the card
            // falls through to the final false.
            if (hit(ticketExchangeButtonRect(r), mx, my)) {
                val block = ticketBundleBlock(s, bundle, used, limit, exchangeResetAt(s), time)
                // The send is passed as a lambda, so sendExchange runs only if tryPull decides to
                // invoke it with the current armed state.
                if (block == null) tryPull(exchangeArmed()) { sendExchange(bundle.tickets) }
                // This returns from clickTicketExchange itself, out of the inline forEachIndexed,
                // so later cards are not tested. A blocked card still consumes the click.
                return true
            }
        }
        return false
    }

    /**
     * "%,d" adds grouping, and an amount of exactly 1 drops one trailing "s". So 1 gives "1
     * Ticket" and 1500 gives "1,500 Tickets".
     */
    private fun costText(amount: Long, currency: String): String =
        "%,d %s".format(amount, if (amount == 1L) currency.removeSuffix("s") else currency)

    // Pity line for a banner: "<Prize> guaranteed in N researches", or null when the banner has no
    // pity. `left` defaults to the researches remaining on the row (at least 1).
    private fun pityText(row: AdventureRunUpgrade, prize: String, left: Int = maxOf(1, row.maxLevel - row.level)): String? {
        // A maxLevel of zero or less means the banner has no pity, so no line or bar is drawn for
        // it.
        if (row.maxLevel <= 0) return null
        // Only the first character is capitalised, so a prize "shiny" with 5 left reads "Shiny
        // guaranteed in 5 researches".
        val name = prize.replaceFirstChar { it.uppercase() }
        return "$name guaranteed in $left ${if (left == 1) "research" else "researches"}"
    }

    // Researches left until the tier-5 guarantee; one more when the featured banner's pity lands at
    // the same research or its cap is below it.
    private fun tier5PullsLeft(row: AdventureRunUpgrade, featured: AdventureRunUpgrade): Int {
        // This counts researches remaining on the tier-5 row, with a floor of 1. For example,
        // maxLevel 80 and level 70 give 10.
        val left = maxOf(1, row.maxLevel - row.level)
        // The featured pity counts only when that row has a cap. Continuing the example, featured
        // maxLevel 50 and level 40 also leave 10, which equals `left`, so 11 is returned. A
        // featured cap of 5 is below 10, which also gives 11. A featured maxLevel of 0 keeps 10.
        val featuredFirst = featured.maxLevel > 0 &&
            (maxOf(1, featured.maxLevel - featured.level) == left || featured.maxLevel < left)
        return if (featuredFirst) left + 1 else left
    }

    // Display name of the featured mon on a banner card: the featured starter's species, else the
    // banner name.
    private fun featuredName(banner: AdventureRunUpgrade, featured: AdventureStarter?): String =
        featured?.let { speciesDisplayName(it.speciesId) } ?: banner.name

    // Tier-colored gradient backdrop behind a starter portrait, bordered in the tier's top color.
    // `alpha` sets its strength; `phase` offsets the color per banner.
    private fun drawTierBackdrop(g: class_332, r: IntArray, tier: Int, time: Long, alpha: Int, phase: Float = 0f) {
        // The top and bottom colors come from the same tier animation, with the bottom 0.18
        // further along in phase, so the gradient shifts as time advances.
        val top = AdventureTheme.gachaTierColor(tier, time, phase)
        val bottom = AdventureTheme.gachaTierColor(tier, time, phase + 0.18f)
        // The bottom color uses three quarters of the given alpha. At 176 the top is drawn at 176
        // and the bottom at 132.
        g.method_25296(r[0], r[1], r[2], r[3], argb(alpha, top), argb(alpha * 3 / 4, bottom))
        drawBorder(g, r, argb(255, top))
    }

    // Progress bar: a dark track with an accent fill topped by a 1px highlight line.
    private fun drawProgressBar(g: class_332, x: Int, y: Int, w: Int, h: Int, value: Int, max: Int, accent: Int) {
        // The track is always drawn, at alpha 102 black, even when the fill is empty.
        g.method_25294(x, y, x + w, y + h, argb(102, 0))
        // The value is clamped to 0..max and scaled to the width in Long arithmetic, so a large
        // width times value cannot overflow Int. For w 150, value 30 and max 90, the fill is 50. A
        // max of 0 or less leaves only the empty track.
        val fillW = if (max > 0) ((w.toLong() * value.coerceIn(0, max)) / max).toInt() else 0
        if (fillW > 0) {
            g.method_25294(x, y, x + fillW, y + h, argb(230, accent))
            g.method_25294(x, y, x + fillW, y + 1, argb(128, 0xFFFFFF)) // soft top highlight
        }
    }

    // Shared pill button for pulls and exchanges. Enabled only when affordable and armed; `pulse`
    // adds a breathing border. An unaffordable button explains itself in the tooltip, with the
    // exchange terms when `exchange` is given.
    private fun drawPullButton(g: class_332, r: IntArray, label: String, affordable: Boolean,
                               armed: Boolean, pulse: Boolean, currency: String, mouseX: Int, mouseY: Int,
                               scale: Float = pullLabelScale(r, label), exchange: TicketExchangeTerms? = null) {
        // The hover test uses the same rectangle that is drawn, so the tooltip and the click area
        // agree.
        val hovered = hit(r, mouseX, mouseY)
        val cx = (r[0] + r[2]) / 2
        // Six is subtracted from the height before halving. In a 20px button, the label starts 7px
        // below the top.
        val textY = r[1] + ((r[3] - r[1]) - 6) / 2
        // Both conditions must hold for the bright label. If either fails, the label is muted.
        val enabled = affordable && armed
        AdventureTheme.buttonBacking(g, r, hovered, enabled)
        if (enabled) {
            if (pulse) {
                // Breathing border: full alpha at the crest, settling to 70% at the trough.
                val phase = 0.5f + 0.5f * Math.sin(now() / 350.0).toFloat()
                drawRoundedButtonBorder(g, r, argb(((0.7f + 0.3f * phase) * 255).toInt(), 0xFFE9A8))
            }
            // A color of -1 is opaque white.
            drawCenteredScaled(g, label, cx, textY, -1, scale)
        } else {
            drawCenteredScaled(g, label, cx, textY, 0xFF9AA3B2.toInt(), scale)
            // Blocked pull: the tooltip gives the disabled reason (red).
            if (hovered && !affordable) pendingTooltip = buildList {
                // The currency name is inserted as given, so a blank name gives "Not enough ."
                add(class_2561.method_43470("Not enough $currency.").method_54663(0xFF5C5C))
                // Restate the exchange terms when given.
                if (exchange != null) ticketTermsLine(exchange)?.let { add(class_2561.method_43470(it).method_54663(0x9AA3B2)) }
                // Hint that a click trades Rogue Points for Tickets.
                if (exchange != null) add(
                    class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                        .method_10852(class_2561.method_43470("Click to trade Rogue Points for Tickets.").method_54663(0x41D247))
                )
            }
        }
    }

    // Label scale for a pull button: at most 0.75, shrunk to fit the button's width.
    private fun pullLabelScale(r: IntArray, label: String): Float =
        minOf(0.75f, (r[2] - r[0] - 8).toFloat() / maxOf(1, field_22793.method_1727(label)))

    // ── Oak's Lab (page 19) ─────────────────────────────────────
    // Banner rows: full content width, 54px tall, 60px apart.
    private fun labBannerRect(index: Int): IntArray {
        // Rows start 16px below the content top. Index 2 runs from contentTop() + 136 to
        // contentTop() + 190, leaving 6px gaps between rows.
        val top = contentTop() + 16 + index * 60
        return intArrayOf(
            contentLeft(), top,
            contentRight(), top + 54
        )
    }

    /**
     * Draws up to three research banners. Row i pairs the i-th run upgrade with the i-th starter.
     * clickOakLab uses the same three rows and labBannerRect, so what is drawn and what is clicked
     * stay aligned.
     */
    private fun renderOakLab(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        drawCenteredScaled(
            g,
            "Research starters using your Tickets!",
            originX() + 180,
            contentTop() + 3, 0xFF9AA3B2.toInt(), 0.75f
        )

        // Only the first three upgrades are shown as banners. Any others are ignored on this page.
        val banners = s.runUpgrades.take(3)
        if (banners.isEmpty()) {
            // The empty message is centered on the same x as the header, 4px above the content's
            // vertical middle.
            g.method_25300(field_22793, "No banners are open right now.", originX() + 180, (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        val time = now()
        banners.forEachIndexed { i, banner ->
            val r = labBannerRect(i)
            // If no starter exists at this index, the tile keeps its backdrop at tier 6 and gets
            // no portrait.
            val featured = s.starters.getOrNull(i)
            val hovered = hit(r, mouseX, mouseY)
            drawPlate(g, r, 0xB58CFF, if (hovered) 1f else 0f)
            // 46px portrait tile at the row's top-left, over a tier-colored backdrop.
            val portrait = intArrayOf(r[0] + 4, r[1] + 4, r[0] + 4 + 46, r[1] + 4 + 46)
            // Each row's color phase is offset by 0.2 per index, so adjacent banners are not in
            // step.
            drawTierBackdrop(g, portrait, featured?.tier ?: 6, time, 176, i * 0.2f)
            featured?.also { drawMonPortrait(g, it.speciesId, it.aspects, portrait[0], portrait[1], 46) }
            // Text block right of the tile, ending before the chevron. Title brightens to the accent on hover.
            drawChevron(g, r[2] - 12, (r[1] + r[3]) / 2, hovered)
            // The text starts 8px right of the portrait tile.
            val textX = portrait[2] + 8
            // This reserves 22px at the right for the chevron, which is drawn 12px in from the
            // edge, plus a 10px gap.
            val textW = r[2] - 12 - 10 - textX // stop clear of the chevron
            val titleColor = if (hovered) argb(255, 0xB58CFF) else 0xFFE8ECF2.toInt()
            drawScaled(g, ellipsize(banner.name, textW), textX, r[1] + 7, titleColor, 1.0f)
            // Subtitle: the banner's own blurb at 0.7 scale.
            drawScaled(
                g,
                ellipsizeScaled(banner.description, textW, 0.7f),
                textX, r[1] + 19, 0xFF9AA3B2.toInt(), 0.7f
            )
            // Pity line and bar: progress toward the banner's guarantee.
            pityText(banner, featuredName(banner, featured))?.also {
                drawScaled(
                    g,
                    ellipsizeScaled(it, textW, 0.7f),
                    textX, r[1] + 30, argb(255, 0xFFC94A), 0.7f
                )
                // The bar has a fixed width of 150px, whatever textW is, and is filled by the
                // banner's level out of its maxLevel.
                drawProgressBar(g, textX, r[1] + 41, 150, 4, banner.level, banner.maxLevel, 0xB58CFF)
            }
        }
    }

    // A click on a banner row opens page 19 with the banner's key as context.
    private fun clickOakLab(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // This uses the same take(3) and labBannerRect as renderOakLab, so only the visible rows
        // respond to clicks.
        s.runUpgrades.take(3).forEachIndexed { i, banner ->
            if (hit(labBannerRect(i), mx, my)) {
                navigate(19, banner.key)
                // The first matching row wins and consumes the click.
                return true
            }
        }
        // A click outside every row is left for the caller to handle.
        return false
    }

    // Left edge of the banner column.
    private fun bannerColumnLeft(): Int = contentLeft() + 108 + 12

    // Two pull buttons side by side along the content bottom, 20px tall, 8px apart.
    private fun bannerPullRect(index: Int): IntArray {
        val left = bannerColumnLeft()
        // For contentLeft() 0 and contentRight() 400, left is 120 and w is (400 - 120 - 8) / 2 =
        // 136. The buttons then span 120..256 and 264..400.
        val w = (contentRight() - left - 8) / 2
        // Any index other than 0 is right-aligned, so the 8px gap is kept even when the width is
        // odd.
        val x = if (index == 0) left else contentRight() - w
        return intArrayOf(x, contentBottom() - 20, x + w, contentBottom())
    }

    // Tier of a rate token "tierN", clamped to 1..5; 6 for anything else.
    private fun rateTier(token: String): Int =
        token.removePrefix("tier").toIntOrNull()?.coerceIn(1, 5) ?: 6

    /**
     * && binds tighter than ||, so this accepts "featured" or "tier" followed by an integer.
     * "tier0" and "tier-1" pass, while a bare "tier" fails because the empty remainder does not
     * parse.
     */
    private fun isRateToken(token: String): Boolean =
        token == "featured" || token.startsWith("tier") && token.removePrefix("tier").toIntOrNull() != null

    // Voucher texture for a rate token; non-tier tokens get the highest tier's voucher.
    private fun rateVoucher(token: String): class_2960 =
        VOUCHER_TIERS[(token.removePrefix("tier").toIntOrNull()?.coerceIn(1, VOUCHER_TIERS.size) ?: VOUCHER_TIERS.size) - 1]

    // The "tier5" row among the run upgrades after the first.
    private fun tier5PityRow(s: AdventureMenuStatePacket): AdventureRunUpgrade? =
        s.runUpgrades.drop(1).firstOrNull { it.key == "tier5" }

    /**
     * Passes the current content bounds, the description line count and the tier-5 count to
     * BannerColumnLayout.compute, which returns the column geometry.
     */
    private fun bannerColumnLayout(descriptionLines: Int, tier5Count: Int): BannerColumnLayout.Layout =
        BannerColumnLayout.compute(contentLeft(), contentTop(), contentBottom(), descriptionLines, tier5Count)

}
