package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoTrainer
import com.dorsalio.deltaclient.games.uno.UnoTrainers
import com.dorsalio.deltaclient.util.DevConfig
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.sin

/**
 * UNO table screen: trainer setup, pause overlay and round-end presentation.
 */
class UnoScreen : class_437(TITLE) {

    companion object {
        private val PANEL_BG = 0x60181818
    }

    private val chosen = ArrayList<UnoTrainer>()
    private var identityBySeat: Map<Int, SeatIdentity> = emptyMap()
    private var winnerSeat = -1
    private var winAtMs = 0L
    private var matchEndBanner: String? = null
    private var animNow = 0L
    private val modelQueue = UnoCardRenderer.ModelQueue()
    private val discardStack = ArrayList<Int>()
    private val shinyCards = HashSet<Int>()
    private val setupRects = HashMap<String, IntArray>()

    private fun renderPauseOverlay(gg: class_332) {
        gg.method_25294(0, 0, field_22789, field_22790, withAlpha(0, 0.55f))
        val title = if (multiplayer) "\u1d0d\u1d07\u0274\u1d1c" else "\u1d18\u1d00\u1d1c\u0455\u1d07\u1d05"
        drawScaledCenteredScreen(gg, field_22793, field_22789 / 2, field_22790 / 2 - 52, class_2561.method_43470(title), 2.0f)
    }

    private fun renderSetup(gg: class_332, mx: Int, my: Int) {
        // Hit rectangles are rebuilt every frame so clicks match what was last drawn.
        setupRects.clear()
        val f = field_22793
        drawScaledCenteredScreen(gg, f, field_22789 / 2, 32, class_2561.method_43470("\u1d05\u1d07\u029f\u1d1b\u1d00 \u1d21\u026a\u029f\u1d05!"), 2.4f)
        gg.method_27534(
            f,
            class_2561.method_43470("\u1d18\u1d0f\u1d0b\u1d07\u1d0d\u1d0f\u0274 \u1d1c\u0274\u1d0f \u00b7 \u1d18\u026a\u1d04\u1d0b 1-3 \u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b\u0455")
                .method_54663(0x9AA4B0),
            field_22789 / 2, 52, 0xFFFFFF
        )

        val cardW = 92
        val cardH = 104
        val gap = 12
        // Cards are laid out as one centred row: with n trainers, width is n*92 + (n-1)*12.
        val totalW = UnoTrainers.ROSTER.size * cardW + gap * (UnoTrainers.ROSTER.size - 1)
        val startX = (field_22789 - totalW) / 2
        val y = 74
        var x = startX
        for (t in UnoTrainers.ROSTER) {
            val selected = t in chosen
            val hover = mx in x..(x + cardW) && my in y..(y + cardH)
            setupRects[t.id] = intArrayOf(x, y, x + cardW, y + cardH)
            gg.method_25294(x, y, x + cardW, y + cardH, PANEL_BG)
            if (selected || hover) {
                val accent = if (selected) 0xFFD64A else 0x9AA4B0
                gg.method_25294(x, y, x + cardW, y + 1, withAlpha(accent, 0.9f))
                gg.method_25294(x, y + cardH - 1, x + cardW, y + cardH, withAlpha(accent, 0.9f))
                gg.method_25294(x, y, x + 1, y + cardH, withAlpha(accent, 0.9f))
                gg.method_25294(x + cardW - 1, y, x + cardW, y + cardH, withAlpha(accent, 0.9f))
            }
            UnoCardRenderer.drawSkinFace(gg, skinFor(t), x + cardW / 2f - 16f, y + 12f, 32f)
            // Shrink long names so they fit inside the card.
            val nameText = class_2561.method_43470(t.displayName)
            // Scale is capped at 1, so short names are never enlarged; 4 px of padding is kept on
            // each side.
            val scale = minOf(1f, (cardW - 8f) / f.method_27525(nameText))
            drawScaledCentered(gg, f, x + cardW / 2f, y + 52f, nameText, 0xFFFFFF, scale)
            // Difficulty is shown out of three; a value above 3 would make the hollow count
            // negative.
            val diff = "\u25b2".repeat(t.difficulty) + "\u25b3".repeat(3 - t.difficulty)
            gg.method_27534(f, class_2561.method_43470(diff).method_54663(0xFFD64A), x + cardW / 2, y + 66, 0xFFFFFF)
            val seat = chosen.indexOf(t)
            // Seats are numbered from 2 because seat 1 is the player; seat order follows pick
            // order.
            if (seat >= 0) gg.method_27534(f, class_2561.method_43470("\u0455\u1d07\u1d00\u1d1b " + (seat + 2)).method_54663(0xFFD64A), x + cardW / 2, y + 84, 0xFFFFFF)
            x += cardW + gap
        }

        val label = if (chosen.isEmpty())
            "\u1d18\u026a\u1d04\u1d0b \u1d00\u1d1b \u029f\u1d07\u1d00\u0455\u1d1b \u1d0f\u0274\u1d07 \u1d1b\u0280\u1d00\u026a\u0274\u1d07\u0280"
        else
            "${chosen.size + 1}-\u1d18\u029f\u1d00\u028f\u1d07\u0280 \u1d1b\u1d00\u0299\u029f\u1d07"
        gg.method_27534(f, class_2561.method_43470(label).method_54663(0x9AA4B0), field_22789 / 2, y + cardH + 12, 0xFFFFFF)
    }

    private fun renderRoundEnd(gg: class_332, pt: Float) {
        gg.method_25294(0, 0, field_22789, field_22790, withAlpha(0x000000, 0.45f))
        val f = field_22793
        // Pop-in progress from 0 to 1 over 420 ms after the win; clamping keeps easeOutBack from
        // being fed values outside its range before the win or after the animation ends.
        val t = ((animNow - winAtMs) / 420f).coerceIn(0f, 1f)
        val pop = UnoAnim.CandyEase.easeOutBack(t)
        val winner = identityBySeat[winnerSeat]
        val who = winner?.displayName ?: "?"
        // A match-end banner overrides the per-round wording and is always drawn grey.
        val banner = matchEndBanner
            ?: if (winnerSeat == localSeat) "$who \u1d21\u026a\u0274\u0455!" else "$who wins\u2026"
        val color = when {
            matchEndBanner != null -> 0x9AA4B0
            winnerSeat == localSeat -> 0xFFD64A
            else -> 0x9AA4B0
        }
        val pose = gg.method_51448()
        pose.method_22903()
        pose.method_46416(field_22789 / 2f, field_22790 / 2f - 46f, 0f)
        // Scale is applied around the translated centre, so the banner grows from its middle;
        // drawing at (0, -4) relies on this translation.
        pose.method_22905(pop * 2f, pop * 2f, 1f)
        gg.method_27534(f, class_2561.method_43470(banner).method_54663(color), 0, -4, 0xFFFFFF)
        // Pop the pose so the scale does not leak into the face and parade drawing below.
        pose.method_22909()
        // Winner's face just below the banner.
        winner?.skin?.invoke()?.let {
            // Face slides up 8 px to its rest position as the pop reaches 1.
            UnoCardRenderer.drawSkinFace(gg, it, field_22789 / 2f - 12f, field_22790 / 2f - 30f + (1f - pop) * 8f, 24f)
        }
        // The last few cards the table burned through — a little parade.
        val py = field_22790 - 70f
        // Parade keeps only the last six discards; slot i is centred at (i - 2.5) * 44 from
        // mid-screen, so six cards span -110..+110, and entries whose model can't be resolved are
        // skipped, leaving a gap in their slot.
        for ((i, id) in discardStack.takeLast(6).withIndex()) {
            val card = UnoCard.fromId(id)
            val sp = UnoSpecies.speciesFor(card)
            val shiny = id in shinyCards
            if (!modelQueue.resolvable(sp, shiny)) continue
            val cx = field_22789 / 2f + (i - 2.5f) * 44f
            // Each card bobs by up to ±3 px, with a phase offset of 0.9 rad per slot so they don't
            // move in lockstep.
            val bob = (sin(animNow / 350.0 + i * 0.9) * 3).toFloat()
            val size = 15f
            modelQueue.request(
                UnoCardRenderer.ModelQueue.Req(
                    sp,
                    cx,
                    py + bob + size * DevConfig.modelAnchor,
                    size,
                    0f,
                    intArrayOf((cx - 22f).toInt(), (py - 44f).toInt(), (cx + 22f).toInt(), (py + 16f).toInt()),
                    0,
                    shiny = shiny,
                )
            )
        }
        // Queued models are drawn together after the loop; the 6 matches the parade length.
        modelQueue.renderAll(gg, pt, 6)
    }
}
