/*
 * Draws the banner page of the adventure menu from one AdventureMenuStatePacket: a featured
 * starter with its description, a grid of the other Tier 5 starters, a rates plate with shiny and
 * radiant odds, pity bars, a perk note and three research buttons. renderBanner drives the whole
 * page. It treats the first run upgrade as the banner and the first starter as featured, then
 * passes the boxes from bannerColumnLayout to the helper draw methods. The helpers do not draw
 * tooltips; they assign pendingTooltip when the mouse is over an element, so the last element hit
 * in a frame sets it.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_4587

/**
 * Only pageShownAt and pendingTooltip persist on the screen; everything drawn is recomputed from
 * the packet on each render.
 */
class AdventureScreen : class_437(class_2561.method_43473()) {

    private class TicketExchangeTerms(
        val pointsPerTicket: Long,
        val dailyLimit: Int,
    )

    /**
     * Passed to pullArmed for every pull button; nothing shown here assigns it, so it stays 0
     * unless set elsewhere.
     */
    private var pageShownAt = 0L
    /**
     * Null means no hover was found yet; each hovered element overwrites the list instead of
     * adding to it.
     */
    private var pendingTooltip: List<class_2561>? = null

    private fun drawBannerTier5(
        g: class_332, layout: BannerColumnLayout.Layout, pool: List<AdventureStarter>,
        time: Long, mouseX: Int, mouseY: Int,
    ) {
        // With no label box the layout left no room for the grid, so nothing is drawn.
        val label = layout.tier5Label ?: return
        val gold = AdventureTheme.gachaTierColor(5, time)
        val text = "Tier 5"
        drawScaled(g, text, label.x0, label.y0, argb(255, gold), 0.62f)
        // A 1px rule starts 4px after the scaled label text and runs to the label's right edge, at
        // alpha 80 of 255.
        g.method_25294(label.x0 + sw(text, 0.62f) + 4, label.y0 + 2, label.x1, label.y0 + 3, argb(80, gold))
        val count = layout.tier5Cells.size
        val overflow = pool.size > count
        for (i in 0 until count) {
            val r = layout.tier5Cells[i].toArray()
            val hover = hit(r, mouseX, mouseY)
            val size = r[2] - r[0]
            // With 7 starters and 5 cells, cells 0 to 3 show pool[0..3], and cell 4 shows "+3" for
            // pool[4..6]. Its tooltip lists those three names, then a Tier 5 line.
            if (overflow && i == count - 1) {
                // The last cell stands in for every starter that doesn't fit.
                val rest = pool.drop(count - 1)
                drawTierBackdrop(g, r, 5, time, if (hover) 144 else 96)
                drawCenteredScaled(g, "+" + rest.size, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 - 3, 0xFFFFFFFF.toInt(), 0.75f)
                if (hover) pendingTooltip =
                    rest.map { class_2561.method_43470(speciesDisplayName(it.speciesId)).method_54663(0xFFFFFF) } +
                            class_2561.method_43470("Tier 5").method_54663(gold)
            } else {
                val starter = pool[i]
                val name = speciesDisplayName(starter.speciesId)
                drawTierBackdrop(g, r, starter.tier, time, if (hover) 208 else 160, i * 0.2f)
                drawMonPortrait(g, starter.speciesId, starter.aspects, r[0], r[1], size)
                // tier5Names is indexed in step with tier5Cells, so the layout must give at least
                // as many name boxes as cells.
                val nameBox = layout.tier5Names[i]
                drawCenteredScaled(
                    g, ellipsizeScaled(name, nameBox.width, 0.62f), nameBox.centerX, nameBox.y0,
                    if (hover) 0xFFFFFFFF.toInt() else 0xFFE8ECF2.toInt(), 0.62f,
                )
                if (hover) pendingTooltip =
                    listOf(
                        class_2561.method_43470(name).method_54663(0xFFFFFF),
                        class_2561.method_43470("Tier 5").method_54663(gold),
                    )
            }
        }
    }

    private fun drawBannerPity(
        g: class_332, row: AdventureRunUpgrade, text: String, textColor: Int, accent: Int,
        left: Int, right: Int, y: Int,
    ) {
        // Each pity row stacks text at y, a 5px bar at y+11 and the label at y+19; renderBanner
        // moves its cursor 30px per row to fit this.
        drawScaled(g, ellipsizeScaled(text, right - left, 0.75f), left, y, textColor, 0.75f)
        drawProgressBar(g, left, y + 11, right - left, 5, row.level, row.maxLevel, accent)
        drawScaled(g, "Pity ${row.level}/${row.maxLevel}", left, y + 19, 0xFF9AA3B2.toInt(), 0.62f)
    }

    private fun drawBannerOdds(
        g: class_332, s: AdventureMenuStatePacket, left: Int, right: Int, y: Int,
        time: Long, mouseX: Int, mouseY: Int,
    ) {
        // Only the first restriction with each token is used; if both are missing the method
        // returns before drawing or setting a tooltip.
        val shiny = s.restrictions.firstOrNull { it.token == "shiny" }
        val radiant = s.restrictions.firstOrNull { it.token == "radiant" }
        if (shiny == null && radiant == null) return
        val rainbow = AdventureTheme.gachaTierColor(6, time)
        val parts = ArrayList<Pair<String, Int>>()
        if (shiny != null) {
            parts += "✦ ${shiny.name} " to argb(255, 0xFFC94A)
            parts += shiny.description to 0xFFE8ECF2.toInt()
        }
        if (radiant != null) {
            // The spacer is added only when a shiny part comes before the radiant one.
            if (parts.isNotEmpty()) parts += "   " to 0xFF9AA3B2.toInt()
            parts += "${radiant.name} " to argb(255, rainbow)
            parts += radiant.description to 0xFFE8ECF2.toInt()
        }
        val full = parts.joinToString("") { it.first }
        val w = sw(full, 0.62f)
        // When the parts don't fit, they collapse into one muted, ellipsized string aligned right,
        // and the per-part colors are lost.
        if (w > right - left) {
            val text = ellipsizeScaled(full, right - left, 0.62f)
            drawScaled(g, text, right - sw(text, 0.62f), y, 0xFF9AA3B2.toInt(), 0.62f)
        } else {
            // Right-aligned, each part in its own color at 0.62 scale.
            val pose: class_4587 = g.method_51448()
            pose.method_22903()
            pose.method_22905(0.62f, 0.62f, 1.0f)
            // Coordinates are divided by the scale because the pose is scaled. For right 300 and w
            // 62, x = round(238 / 0.62) = 384, which lands on screen at 238.
            var x = Math.round((right - w) / 0.62f)
            for ((text, color) in parts) {
                g.method_51433(field_22793, text, x, Math.round(y / 0.62f), color, true)
                // The width is unscaled because drawing happens inside the scaled pose.
                x += field_22793.method_1727(text)
            }
            pose.method_22909()
        }
        // The hover area covers the drawn width, capped at the space available, and one text line
        // from y-1 to y+7.
        val hoverRect = intArrayOf(right - minOf(w, right - left), y - 1, right, y + 7)
        if (hit(hoverRect, mouseX, mouseY)) {
            val muted = 0x9AA3B2
            val lines = mutableListOf<class_2561>()
            lines += class_2561.method_43470("Shiny & Radiant").method_54663(0xFFFFFF)
            if (shiny != null) lines +=
                class_2561.method_43470("${shiny.name}: ${shiny.description} per research").method_54663(0xFFC94A)
            if (radiant != null) lines +=
                class_2561.method_43470("${radiant.name}: ${radiant.description} per research (a radiant is shiny too)")
                    .method_54663(rainbow)
            lines += class_2561.method_43470("A shiny research result unlocks that starter's Shiny toggle in")
                .method_54663(muted)
            lines += class_2561.method_43470("Starter Upgrades; a radiant one unlocks Radiant too.")
                .method_54663(muted)
            pendingTooltip = lines.toList()
        }
    }

    private fun renderBanner(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // An empty upgrade list shows only the unavailable message and skips the rest of the page.
        val banner = s.runUpgrades.firstOrNull()
        if (banner == null) {
            g.method_25300(
                field_22793, "This banner is no longer available.", originX() + 180,
                (contentTop() + contentBottom()) / 2 - 4, 0xFF9AA3B2.toInt(),
            )
            return
        }
        val starters = s.starters
        val featured = starters.firstOrNull()
        val name = featuredName(banner, featured)
        val time = now()
        // With a single starter the Tier 5 pool is empty, and the grid is skipped at the guard
        // below.
        val tier5Pool = starters.drop(1)
        val descScale = 0.7f
        val blurb = if (banner.description.isBlank()) emptyList() else
            wrapStrings(banner.description.trim(), 108, descScale)
        // The layout may give fewer description boxes than wrapped lines.
        val column = bannerColumnLayout(blurb.size, tier5Pool.size)

        val pr = column.portrait.toArray()
        // Without a featured starter the backdrop falls back to tier 6 and no portrait is drawn.
        drawTierBackdrop(g, pr, featured?.tier ?: 6, time, 176)
        if (featured != null) drawMonPortrait(g, featured.speciesId, featured.aspects, pr[0], pr[1], 108)
        drawCenteredScaled(g, ellipsizeScaled(name, 108, 0.9f), column.name.centerX, column.name.y0, 0xFFFFFFFF.toInt(), 0.9f)

        val shown = column.description.size
        for ((i, box) in column.description.withIndex()) {
            val line = blurb[i]
            val text = if (blurb.size > shown && i == shown - 1) ellipsizeScaled("$line…", 108, descScale) else line
            drawCenteredScaled(g, text, box.centerX, box.y0, 0xFF9AA3B2.toInt(), descScale)
        }
        if (tier5Pool.isNotEmpty()) drawBannerTier5(g, column, tier5Pool, time, mouseX, mouseY)

        val detailX = bannerColumnLeft()
        val right = contentRight()
        // At most 6 rate rows are drawn; the plate is 6px plus 11px per row, so 4 rates make it
        // 50px tall.
        val rates = s.restrictions.filter { isRateToken(it.token) }.take(6)
        val rateTop = contentTop() + 9
        val plate = intArrayOf(detailX, rateTop, right, rateTop + 6 + rates.size * 11)
        if (rates.isNotEmpty()) {
            drawScaled(g, "Rates", detailX, contentTop() + 1, 0xFF9AA3B2.toInt(), 0.62f)
            drawPlate(g, plate, 0xB58CFF, 0f)
        }
        // The odds sit on the "Rates" baseline, 8px past that label, and are drawn even when there
        // are no rate rows.
        drawBannerOdds(g, s, detailX + sw("Rates", 0.62f) + 8, right - 1, contentTop() + 1, time, mouseX, mouseY)
        for ((i, rate) in rates.withIndex()) {
            val rowY = plate[1] + 4 + i * 11
            val color = AdventureTheme.gachaTierColor(rateTier(rate.token), time)
            drawIconTexture(g, rateVoucher(rate.token), detailX + 5, rowY, 10)
            val percent = rate.description
            val pw = sw(percent, 0.75f)
            // The name gets the width between the icon column at detailX+17 and the right-aligned
            // percent, with 6px margins on each side.
            drawScaled(
                g, ellipsizeScaled(rate.name, right - 6 - pw - 6 - (detailX + 17), 0.75f),
                detailX + 17, rowY + 2, argb(255, color), 0.75f,
            )
            drawScaled(g, percent, right - 6 - pw, rowY + 2, 0xFFFFFFFF.toInt(), 0.75f)
        }

        // Even with no rates, plate[3] is rateTop+6, so the cursor still starts below where the
        // plate would be.
        var cursor = plate[3] + 7
        pityText(banner, name)?.let {
            drawBannerPity(g, banner, it, argb(255, 0xFFC94A), 0xB58CFF, detailX, right, cursor)
            cursor += 30
        }
        tier5PityRow(s)?.let {
            val text = pityText(it, "a Tier 5", tier5PullsLeft(it, banner))
            if (text != null) {
                val tier5 = AdventureTheme.gachaTierColor(5, time)
                drawBannerPity(g, it, text, argb(255, tier5), tier5, detailX, right, cursor)
                cursor += 30
            }
        }

        // Lines are 7px apart and clamped to 0 to 3. Integer division truncates toward zero, so
        // 10px gives 2 lines and -5px still gives 1 line, while -20px gives 0.
        val infoRoom = bannerPullRect(0)[1] - 4 - cursor - 5
        val infoLines = (infoRoom / 7 + 1).coerceIn(0, 3)
        // A missing or non-positive maxLevelUpgrades falls back to 8.
        val maxPerk = featured?.maxLevelUpgrades?.takeIf { it > 0 } ?: 8
        val info = wrap("A duplicate raises that starter's Perk Level (max $maxPerk); one at Perk $maxPerk pays out Rogue Points instead.", right - detailX, 0.62f)
            .take(infoLines)
        info.forEachIndexed { i, line ->
            drawScaled(g, line, detailX, cursor + i * 7, 0xFF9AA3B2.toInt(), 0.62f)
        }

        val labels = PULL_COUNTS.map { count ->
            "Research x$count (${costText(banner.nextPrice * count, s.currencyName)})"
        }
        // All three buttons use the smallest scale any label needs, so their text sizes match.
        val fit = PULL_COUNTS.indices.minOf { pullLabelScale(bannerPullRect(it), labels[it]) }
        val ex = ticketExchangeTerms(s)
        for ((i, count) in PULL_COUNTS.withIndex()) {
            // A button is enabled when balance covers nextPrice times the count; only multi-pull
            // buttons pulse.
            val price = banner.nextPrice * count
            drawPullButton(
                g, bannerPullRect(i), labels[i], s.balance >= price,
                pullArmed(pageShownAt), pulse = count > 1, currency = s.currencyName,
                mouseX = mouseX, mouseY = mouseY, scale = fit, exchange = ex,
            )
        }
    }

    companion object {
        /**
         * The index of each count picks its button box through bannerPullRect(0..2).
         */
        private val PULL_COUNTS = listOf(1, 10, 100)
    }
}
