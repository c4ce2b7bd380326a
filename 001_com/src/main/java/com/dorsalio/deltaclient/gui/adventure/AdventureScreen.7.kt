/*
 * Draws the hub page of an adventure menu and maps clicks on it to page navigation. Its data comes
 * from `snapshot`, the last `AdventureMenuStatePacket`, and from the Pokecard figures in
 * `AdventureClientHooks`. Each frame, `renderHub` lays out the hub cards, advances each card's
 * hover value in `hubHover` by its index, and draws claim glows chosen by restriction tokens on
 * page 0. It then draws the achievements icon and the Pokecard chip. Drawing methods write
 * `pendingTooltip`, so the element drawn last in a frame decides which tooltip is kept.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.sin

public class AdventureScreen : class_437(null) {

    private var snapshot: AdventureMenuStatePacket? = null
    private val hubHover: FloatArray

    /** Tooltip lines collected during rendering. */
    private var pendingTooltip: List<class_2561>? = null

    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)

    /** Where the card count stands *right now*: the server's figure moved forward along its period. */
    private fun pokecardsNow(): PokecardsNow? {
        /**
         * A null result means no Pokecard data has arrived yet, and the chip is then not drawn.
         */
        val pc = AdventureClientHooks.pokecards ?: return null
        /**
         * When the count is full or `nextInMs` is negative, the count is shown as received, with
         * no countdown.
         */
        if (pc.count >= pc.max || pc.nextInMs < 0L) return PokecardsNow(pc.count, pc.max, null)
        /**
         * This is clamped at zero so a clock reading earlier than the receive time cannot produce
         * a negative elapsed time.
         */
        val elapsed = (now() - AdventureClientHooks.pokecardsReceivedAt).coerceAtLeast(0L)
        if (elapsed < pc.nextInMs) return PokecardsNow(pc.count, pc.max, pc.nextInMs - elapsed)
        /**
         * With no positive period, only the one scheduled card is granted, which also avoids
         * dividing by zero below.
         */
        if (pc.periodMs <= 0L) return PokecardsNow((pc.count + 1).coerceAtMost(pc.max), pc.max, null)
        val past = elapsed - pc.nextInMs
        /**
         * Example: count 3, max 5, nextInMs 10000, periodMs 60000 and elapsed 30000 give past
         * 20000, gained 1, count 4 and a next card in 40000. With elapsed 80000 instead, gained is
         * 2, the count reaches max 5 and the countdown is null.
         */
        val gained = 1 + past / pc.periodMs
        /**
         * The sum is done in Long and clamped to max before narrowing back to Int.
         */
        val count = (pc.count + gained).coerceAtMost(pc.max.toLong()).toInt()
        val nextInMs = if (count >= pc.max) null else pc.periodMs - past % pc.periodMs
        return PokecardsNow(count, pc.max, nextInMs)
    }

    /** The "Next Pokecard in ..." countdown, or null when there is no countdown. */
    private fun pokecardNextText(cards: PokecardsNow): String? =
        cards.nextInMs?.let { "Next Pokecard in ${countdownText(it)}" }

    /**
     * Whether the Pokecard icon texture exists in the loaded resources; checked once and
     * cached, with a failed lookup counting as absent.
     */
    private fun pokecardIconPresent(): Boolean =
        pokecardIconChecked ?: runCatching {
            // A failed lookup is cached as false too, so the texture is never looked up again for
            // the life of this screen.
            class_310.method_1551().method_1478().method_14486(POKECARD_ICON).isPresent
        }.getOrDefault(false).also {
            pokecardIconChecked = it
        }

    private fun drawPokecardIcon(g: class_332, x: Int, y: Int, alpha: Float = 1f) {
        if (pokecardIconPresent()) {
            drawIconTexture(g, POKECARD_ICON, x, y, 16, alpha)
        } else {
            // If `iconStack` returns null, the chip has no icon at all.
            iconStack("minecraft:paper")?.let {
                com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon(it, x.toDouble(), y.toDouble(), 1.0, matrixStack = g.method_51448())
            }
        }
    }

    private fun renderHub(g: class_332, mouseX: Int, mouseY: Int, dt: Float) {
        var hoveredDescription: String? = null
        val cards = hubEntries()
        // Passing page 0 means hints only appear while the snapshot itself is on the hub page.
        val claimHints = listClaimHints(snapshot, page = 0)
        val starterClaimable = claimHints.isNotEmpty()
        val rpClaimable = snapshot?.takeIf { it.page == 0 }
            ?.restrictions?.any { it.token == "roguepath:claimable" } == true
        cards.forEachIndexed { i, entry ->
            val r = hubCardRect(i, cards.size)
            val hot = hit(r, mouseX, mouseY)
            // `hubHover` must hold at least as many entries as there are cards, because it is
            // indexed by card position.
            advanceHover(hubHover, i, hot, dt)
            val t = hubHover[i]
            if (hot) hoveredDescription = entry.description
            drawPlate(g, r, entry.accent, t)
            if (starterClaimable && entry.page == 9) {
                drawClaimHighlight(g, r, t)
                // The hint tooltip replaces any earlier one in the same frame.
                if (hot) pendingTooltip = claimHints.map { class_2561.method_43470(it).method_54663(0xFFC94A) }
            }
            // Rogue Path rewards waiting to be claimed get the same hub glow.
            if (rpClaimable && entry.page == 32) {
                drawClaimHighlight(g, r, t)
                if (hot) pendingTooltip = listOf(
                    class_2561.method_43470("Rogue Path rewards are waiting to be claimed.").method_54663(0xFFC94A)
                )
            }
            val cx = (r[0] + r[2]) / 2
            // The icon grows with the hover state while keeping its centre.
            val s = 2f + 0.3f * t
            // At scale s the 16-pixel icon is 16s wide, so subtracting 8s keeps it centred on cx.
            // At full hover, s is 2.3.
            val ix = cx - 8.0 * s
            // The top edge moves up by 8(s-2), so the vertical centre stays at r[1]+30. At s =
            // 2.3, the top is at r[1]+11.6 and the height is 36.8.
            val iy = r[1] + 14 - 8.0 * (s - 2f)
            entry.texture?.let {
                // The push and pop around the translate and scale keep the transform from leaking
                // into later drawing.
                g.method_51448().method_22903()
                g.method_51448().method_22904(ix, iy, 0.0)
                g.method_51448().method_22905(s, s, 1f)
                drawIconTexture(g, it, 0, 0, 16)
                g.method_51448().method_22909()
            } ?: iconStack(entry.icon)?.let {
                com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon(it, ix, iy, s.toDouble(), matrixStack = g.method_51448())
            }
            val label = entry.label
            val color = if (hot) argb(0xFF, entry.accent) else 0xFFE8ECF2.toInt()
            // The label shrinks to fit the card width less 10 and is never enlarged past 1.2.
            // Example: a 100-wide card with a 120-wide label gives 90/120 = 0.75. The maxOf guard
            // avoids dividing by zero for an empty label.
            val labelScale = minOf(1.2f, (r[2] - r[0] - 10).toFloat() / maxOf(1, field_22793.method_1727(label)))
            drawCenteredScaled(g, label, cx, r[3] - 20, color, labelScale)
        }
        // The hovered card's description is shown centred at the bottom.
        hoveredDescription?.let {
            g.method_25300(field_22793, it, originX() + 180, contentBottom() - 8, 0xFF9AA3B2.toInt())
        }
        // These are drawn after the cards, so their tooltips override a card's tooltip when both
        // are hovered.
        snapshot?.takeIf { achievementsOffered(it) }?.let { drawAchievementsIcon(g, it, mouseX, mouseY) }
        snapshot?.let { drawPokecardChip(g, it, mouseX, mouseY) }
    }

    private fun clickHub(mx: Int, my: Int): Boolean {
        val s = snapshot
        // The achievements icon is tested before the cards, so a click inside it never reaches a
        // card.
        if (s != null && achievementsOffered(s) && hit(achIconRect(), mx, my)) {
            navigate(24)
            return true
        }
        val entries = hubEntries()
        entries.forEachIndexed { i, e ->
            if (hit(hubCardRect(i, entries.size), mx, my)) {
                navigate(e.page)
                // Because `forEachIndexed` is inline, this returns from `clickHub` on the first
                // card that is hit.
                return true
            }
        }
        return false
    }

    /** The chip sits left of the achievements icon, or of the back button when there is none. */
    private fun pokecardChipRect(s: AdventureMenuStatePacket, text: String): IntArray {
        // The chip's right edge leaves a 6-pixel gap before whichever element sits to its right.
        val right = (if (achievementsOffered(s)) achIconRect()[0] else backRect()[0]) - 6
        // The width allows 20 for the icon and its padding, the text at scale 0.75, and a 5-pixel
        // right margin.
        val left = right - (20 + sw(text, 0.75f) + 5)
        return intArrayOf(left, originY() + 3, right, originY() + 18 - 3)
    }

    /** Hub chip with the current Pokecard count; hover shows the countdown to the next card. */
    private fun drawPokecardChip(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        // The chip is shown only on the hub page.
        if (s.page != 0) return
        val cards = pokecardsNow() ?: return
        val text = "${cards.count}/${cards.max}"
        val r = pokecardChipRect(s, text)
        val hovered = hit(r, mouseX, mouseY)
        drawPlate(g, r, 0xFFC94A, if (hovered) 1f else 0f)
        drawPokecardIcon(g, r[0] + 2, originY() + 1)
        val color = when {
            // The count is drawn red when empty and gold when full.
            cards.count <= 0 -> argb(0xFF, 0xFF5C5C)
            cards.count >= cards.max -> argb(0xFF, 0xFFC94A)
            else -> 0xFFE8ECF2.toInt()
        }
        drawScaled(g, text, r[0] + 2 + 16 + 2, originY() + 7, color, 0.75f)
        if (hovered) {
            val muted = 0x9AA3B2
            // `listOfNotNull` drops the countdown line when no next card is pending.
            pendingTooltip = listOfNotNull(
                class_2561.method_43470("Pokecards: $text").method_54663(0xFFFFFF),
                pokecardNextText(cards)?.let { class_2561.method_43470(it).method_54663(muted) },
                class_2561.method_43470("Spend one on the Run Summary to redeem a run's Rogue Points.").method_54663(muted),
            )
        }
    }

    private fun achievementsOffered(s: AdventureMenuStatePacket): Boolean =
        s.page == 0 && s.restrictions.any { it.token == "cap:achievements" }

    private fun achIconRect(): IntArray {
        val back = backRect()
        val rx1 = back[0] - 6
        val y = originY() + 1
        // This is a 16-pixel square that ends 6 pixels left of the back button.
        return intArrayOf(rx1 - 16, y, rx1, y + 16)
    }

    private fun drawAchievementsIcon(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val r = achIconRect()
        val hot = hit(r, mouseX, mouseY)
        val fresh = s.restrictions.any { it.token == "achievements:new" }
        if (fresh) {
            val pulse = noticePulse()
            // The wash extends 2 pixels left and right of the icon. Its alpha runs from 56 to 152
            // with the pulse, plus 32 when hovered.
            fillRounded(g, r[0] - 2, r[1], r[2] + 2, r[3],
                argb((56 + 96 * pulse).toInt() + (if (hot) 32 else 0), 0xFFC94A))
        } else if (hot) {
            fillRounded(g, r[0] - 2, r[1], r[2] + 2, r[3], argb(0x24, 0xFFFFFF))
        }
        blitk(g.method_51448(), SEAL_ICON, r[0], r[1], 16, 16, textureWidth = 16, textureHeight = 16)
        if (fresh) drawNoticeDot(g, r[2] - 4, r[1])
        if (hot) {
            val lines = mutableListOf<class_2561>(class_2561.method_43470("Achievements").method_54663(0xFFFFFF))
            if (fresh) lines.add(class_2561.method_43470("New achievements to check!").method_54663(0xFFC94A))
            pendingTooltip = lines
        }
    }

    /** 0..1 ease for the notice highlight, so the gold fades in and out rather than popping. */
    private fun noticePulse(): Float {
        // With `now()` in milliseconds, as `pokecardsNow` treats it, one full cycle lasts about
        // 1.9 seconds.
        return 0.5f + 0.5f * sin(now() / 300.0).toFloat()
    }

    /** A small red notice dot with a dark rim. */
    private fun drawNoticeDot(g: class_332, x: Int, y: Int) {
        // These two overlapping dark rectangles form a 5x5 rim with its corners cut off, and the
        // 3x3 red fill is drawn over its middle.
        g.method_25294(x + 1, y, x + 4, y + 5, 0xFF0D2133.toInt())
        g.method_25294(x, y + 1, x + 5, y + 4, 0xFF0D2133.toInt())
        g.method_25294(x + 1, y + 1, x + 4, y + 4, argb(0xFF, 0xFF5C5C))
    }

    /** Whether the snapshot is on [page] and has a Starter List claim waiting. */
    private fun starterListClaimable(s: AdventureMenuStatePacket?, page: Int): Boolean =
        s != null && s.page == page && s.restrictions.any { it.token == "starterlist:claimable" }

    /** Whether the snapshot is on [page] and has a Pokemon List claim waiting. */
    private fun pokemonListClaimable(s: AdventureMenuStatePacket?, page: Int): Boolean =
        s != null && s.page == page && s.restrictions.any { it.token == "pokemonlist:claimable" }

    /** Hub tooltip lines for whatever claims are waiting. */
    private fun listClaimHints(s: AdventureMenuStatePacket?, page: Int): List<String> = buildList {
        if (starterListClaimable(s, page)) add("Tickets to claim in the Starter List!")
        if (pokemonListClaimable(s, page)) add("Rogue Points to claim in the Pokemon List!")
    }

    /**
     * Pulsing gold highlight for a card with a claim waiting: an optional rounded wash,
     * two rings and a notice dot. [wash] off skips the tint.
     */
    private fun drawClaimHighlight(g: class_332, r: IntArray, hoverT: Float, wash: Boolean = true) {
        val pulse = noticePulse()
        // The wash alpha ranges from 12 up to 56 at full pulse and full hover.
        if (wash) fillRounded(g, r[0], r[1], r[2], r[3],
            argb((12 + 28 * pulse + 16 * hoverT).toInt(), 0xFFC94A))
        // The inner ring's alpha ranges from 80 to 240. The outer ring, drawn one pixel further
        // out, gets a third of that.
        val rim = (80 + 128 * pulse + 32 * hoverT).toInt()
        drawRoundedRing(g, r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, argb(rim, 0xFFC94A))
        drawRoundedRing(g, r[0] - 2, r[1] - 2, r[2] + 2, r[3] + 2, argb(rim / 3, 0xFFC94A))
        drawNoticeDot(g, r[2] - 3, r[1] - 2)
    }
}
