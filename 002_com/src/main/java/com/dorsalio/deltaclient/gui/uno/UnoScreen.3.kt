package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.AiController
import com.dorsalio.deltaclient.games.uno.UnoAction
import com.dorsalio.deltaclient.games.uno.UnoCard
import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.util.DevConfig
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833

class UnoScreen : class_437(class_2561.method_43473()) {
    private var mode = Mode.SETUP
    private var game: UnoGame? = null
    private var table: UnoTable? = null
    private var ais: List<AiController> = emptyList()
    private var paused = false
    private var animNow = 0L
    // negative until the first frame
    private var lastRealMs = -1L
    private val anim = UnoAnim()
    private val fx = UnoFx()
    private val modelQueue = UnoCardRenderer.ModelQueue()
    // table layout
    private var tableScale = 1f
    private var tableOx = 0; private var tableOy = 0
    private var shakeX = 0f; private var shakeY = 0f

    private var handOrder: List<Int> = emptyList()
    private val discardStack = ArrayList<Int>()

    // -1 when no picker is open
    private var wheelForCardId = -1
    private var targetPickerForCardId = -1

    private var holdingDeck = false
    private var holdStartedAt = 0L

    // direction ring spin
    private var ringAngle = 0f
    private var ringSpinVel = 0f

    private var bannerPoppedAt = 0L
    private var deckSquashAt = 0L
    private var discardSquashAt = 0L
    private var dealTremorUntil = 0L
    private var cueBaseMs = 0L
    private val shinyCards = HashSet<Int>()  // cards drawn with the holographic finish

    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()

    private val juiceRandom = Random.Default

    private enum class Mode { SETUP, PLAYING }

    companion object {
        private val DIM_BG = 0x33000000
        private val FELT_TOP = 0xFF1E8A5A.toInt()
        private val FELT_BOTTOM = 0xFF0A5C3A.toInt()
        private val RIM = 0xFF4E3B2B.toInt()
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (field_22787?.field_1724 == null) { method_25419(); return }
        val realNow = class_156.method_658()
        // The first frame seeds the clock so its delta is zero rather than the whole uptime.
        if (lastRealMs < 0L) lastRealMs = realNow
        // Clamped to 0..100 ms so a long stall, a clock step back or the first frame never
        // produces a huge or negative step; e.g. a 2 s hitch advances animation by only 100 ms.
        val dt = (realNow - lastRealMs).coerceIn(0L, 100L)
        lastRealMs = realNow

        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, DIM_BG)

        if (mode == Mode.SETUP) {
            renderSetup(guiGraphics, mouseX, mouseY)
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            return
        }

        val table = table ?: return

        // Auto-pause single-player when the window loses focus. In multiplayer the
        // game keeps animating even while paused.
        if (!paused && !getRoundOver() && field_22787?.method_1569() == false && !DevConfig.enabled && !getMultiplayer()) {
            setPaused(true)
        }
        // Animation time only advances while unpaused, except in multiplayer where the shared game
        // cannot stop; animNow is the clock every timer in this screen compares against.
        val animating = !paused || getMultiplayer()
        if (animating) {
            animNow += dt
            fx.update(dt)

            // holding the deck for 350ms accepts the stacked penalty
            if (!paused && holdingDeck && animNow - holdStartedAt >= 350) {
                // Cleared before checking the phase so one hold fires at most one action even when
                // the conditions fail.
                holdingDeck = false
                val v = table.view()
                // No penalty is accepted while a colour wheel or target picker is open, so a hold
                // cannot bypass a pending choice.
                if (wheelForCardId < 0 && targetPickerForCardId < 0 && v.isMyTurn &&
                    v.phase == UnoGame.Phase.AWAIT_STACK_RESPONSE) {
                    submitLocal(UnoAction.AcceptPenalty)
                }
            }

            // AI driver (held while an animation blocks input)
            if (!getRoundOver() && !anim.inputBlocked) {
                game?.let { g ->
                    val seat = g.currentSeat
                    val ai = ais.getOrNull(seat)
                    if (ai != null) {
                        val action = ai.update(g.view(seat), animNow)
                        // A rejected AI action falls back to the first legal action so an AI seat
                        // can never stall the round; if none is legal nothing is submitted.
                        if (action != null && !g.submit(seat, action)) {
                            // if the AI's choice is rejected, play the first legal action instead
                            g.view(seat).legalActions().firstOrNull()?.let { g.submit(seat, it) }
                        }
                    }
                }
            }

            // drain engine events; in multiplayer they wait while input is blocked
            if (!getMultiplayer() || !anim.inputBlocked) {
                handleEvents(table.drainEvents())
            }
            anim.update(animNow)

            if (pendingSounds.isNotEmpty()) {
                // Due callbacks are gathered first and run after iteration, so a callback that
                // queues another sound does not modify the deque mid-iteration.
                val due = ArrayList<() -> Unit>()
                val iterator = pendingSounds.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    // Entries are not assumed sorted; every entry is checked, and each fires once
                    // when animNow reaches its time.
                    if (entry.first <= animNow) {
                        due.add(entry.second)
                        iterator.remove()
                    }
                }
                due.forEach { it() }
            }
        }

        UnoStats.tickSave()
        val view = table.view()

        // ring spin: steady turn in the play direction plus a decaying extra velocity
        if (animating) {
            // Exponential decay with a 270 ms time constant: after 270 ms about 37% of the extra
            // spin remains.
            ringSpinVel *= exp(-dt / 270f)
            // Base speed is 18 degrees per second signed by the play direction; e.g. direction -1
            // with no extra velocity turns -1.8 degrees per 100 ms.
            ringAngle += (18f * view.direction + ringSpinVel) * (dt / 1000f)
        }

        shakeX = fx.shakeOffsetX(animNow) * tableScale
        shakeY = fx.shakeOffsetY(animNow) * tableScale
        handOrder = sortedHand(view)
        // While paused in multiplayer the hand still lays out, but hover is suppressed so the
        // pause overlay does not show hover feedback.
        if (!paused) updateHandTargets(mouseX, mouseY)
        else if (getMultiplayer()) updateHandTargets(mouseX, mouseY, suppressHover = true)

        buildModelBudget()
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416((tableOx + shakeX), (tableOy + shakeY), 0f)
        pose.method_22905(tableScale, tableScale, 1f)

        renderFelt(guiGraphics)
        renderCenter(guiGraphics, view)
        renderOpponents(guiGraphics, view)
        // Batched table geometry is flushed before the pose pop so it is drawn with the table
        // transform.
        UnoCardRenderer.flushBatch(guiGraphics);pose.method_22909()

        // queued card models, then the local hand and the cards in flight
        modelQueue.renderAll(guiGraphics, partialTick, 0, field_22793)
        renderLocalHand(guiGraphics, view, partialTick)
        renderFlights(guiGraphics, partialTick)
        // table-space effects, popups, bubbles and pickers on top
        pose.method_22903()
        // The table transform is rebuilt identically so effects and pickers line up with the felt.
        pose.method_46416((tableOx + shakeX), (tableOy + shakeY), 0f)
        pose.method_22905(tableScale, tableScale, 1f)
        // fx world effects are flushed before popups so the popups draw over them.
        fx.drawWorld(guiGraphics);UnoCardRenderer.flushBatch(guiGraphics);renderPopups(guiGraphics)
        renderBubbles(guiGraphics)

        if (wheelForCardId >= 0) renderWheel(guiGraphics, mouseX, mouseY, view)
        if (targetPickerForCardId >= 0) renderTargetPicker(guiGraphics, mouseX, mouseY, view)
        pose.method_22909()

        if (fx.flashAlpha > 0f) {
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790,
                withAlpha(fx.flashColor, fx.flashAlpha))
        }
        renderHud(guiGraphics, view)

        if (paused && !getRoundOver()) renderPauseOverlay(guiGraphics)
        if (getRoundOver()) renderRoundEnd(guiGraphics, partialTick)

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // ===== Table =====

    private fun renderFelt(guiGraphics: class_332) {
        // rim, then the gradient felt
        UnoCardRenderer.fillRoundedRect(guiGraphics, -4f, -4f, 344f, 204f, 8f, RIM)
        // The rim fill is 4 px larger on every side than the 340x200 felt, leaving a 4 px border.
        UnoCardRenderer.fillGradientQuad(guiGraphics, 0f, 0f, 340f, 200f, FELT_TOP, FELT_BOTTOM)
        val vignette = withAlpha(0x000000, 0.22f)
        guiGraphics.method_25294(0, 0, 340, 7, vignette)
        guiGraphics.method_25294(0, 193, 340, 200, vignette)
        guiGraphics.method_25294(0, 7, 7, 193, vignette)
        guiGraphics.method_25294(333, 7, 340, 193, vignette)
        PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(20f, 0f, 130f, 0f, 60f, 200f, 0f, 200f, 0f, 60f), withAlpha(0xFFFFFF, 0.03f))
    }

    private fun renderCenter(guiGraphics: class_332, view: UnoView) {
        renderDirectionRing(guiGraphics, view)

        // Draw pile
        val tremble = when {
            // Pile tremble grows 0.25 px per pending card, capped at 2 px; e.g. +4 gives 1 px, +12
            // gives 2 px.
            view.pendingDraw > 0 -> minOf(view.pendingDraw * 0.25f, 2f)
            animNow < dealTremorUntil -> 0.7f
            else -> 0f
        }
        // deck squash: the pile settles back over ~220ms
        val squashT = ((animNow - deckSquashAt) / 220f).coerceIn(0f, 1f)
        // The ease output is clamped to 1.2 so the overshoot cannot invert the squash; at t=0 the
        // pile is 84% height, at t>=1 it is full height.
        val squash = 1f - 0.16f * (1f - UnoAnim.CandyEase.easeOutBack(squashT).coerceIn(0f, 1.2f))
        val pose = guiGraphics.method_51448()
        // Drawn back to front so the top layer (i = 0) paints last; each lower layer is offset 1.1
        // px.
        for (i in 2 downTo 0) {
            pose.method_22903()
            val jx = if (tremble > 0f) (Math.sin((animNow / 23.0) + i) * tremble).toFloat() else 0f
            val jy = if (tremble > 0f) (Math.cos((animNow / 31.0) + i) * tremble).toFloat() else 0f
            pose.method_46416(140f + i * 1.1f + jx, 100f - i * 1.1f + jy, 0f)
            pose.method_22905(1f, squash, 1f)
            // Layer 0 is always drawn so an empty pile still shows a back under its count.
            if (view.drawPileCount > i || i == 0) {
                UnoCardRenderer.drawCardBack(guiGraphics)
            }
            pose.method_22909()
        }
        drawScaledCentered(guiGraphics, field_22793, 140f, 121f,
            class_2561.method_43470("${view.drawPileCount}"), 0x9AA4B0, 0.6f)

        // Discard stack — per-card stable jitter + rotation, settle squash on the top card
        discardStack.forEachIndexed { index, cardId ->
            val isTop = index == discardStack.lastIndex
            // A card still animating toward the pile is skipped so it is not drawn twice.
            if (anim.isInFlight(cardId)) return@forEachIndexed
            // Offsets come from the card id, so each card keeps the same scatter across frames.
            val (dx, dy, drot) = scatterFor(cardId)
            pose.method_22903()
            pose.method_46416(186f + dx, 100f + dy, 0f)
            pose.method_22907(class_7833.field_40718.rotationDegrees(drot))
            if (isTop) {
                val st = ((animNow - discardSquashAt) / 180f).coerceIn(0f, 1f)
                val s = 1f + 0.12f * (1f - UnoAnim.CandyEase.easeOutQuad(st))
                pose.method_22905(s, s, 1f)
            }
            val card = UnoCard.fromId(cardId)
            // Only the top card may request a 3D model; the rest use the flat face.
            val usedModel = isTop && requestCardModel(
                cardId, card, 186f + dx, 100f + dy, drot, 1f, 0)
            val shiny = shinyCards.contains(cardId)
            UnoCardRenderer.drawCardFace(guiGraphics, field_22793, card, usedModel, shiny)
            pose.method_22909()
            // holographic cards keep sparking on top of the pile
            if (isTop && shiny && juiceRandom.nextFloat() < 0.06f) {
                fx.burstElectric(186f + dx + (juiceRandom.nextFloat() - 0.5f) * 16f,
                    100f + dy + (juiceRandom.nextFloat() - 0.5f) * 22f, 2)
            }
        }
        // chosen wild color badge
        if (discardStack.isNotEmpty() && view.activeColor != null) {
            UnoCardRenderer.drawTypeEmblem(guiGraphics, view.activeColor!!, 206f, 84f, 3.2f)
        }

        // stack banner
        if (view.pendingDraw > 0 && animNow >= cueBaseMs) {
            val bt = ((animNow - bannerPoppedAt) / 260f).coerceIn(0f, 1f)
            // Banner grows 0.08 per pending card up to 12 cards (max 1.96x), then pops in from 0.7
            // to 1.0 over 260 ms.
            val bs = (1f + 0.08f * view.pendingDraw.coerceAtMost(12)) *
                    (0.7f + 0.3f * UnoAnim.CandyEase.easeOutBack(bt))
            drawScaledCentered(guiGraphics, field_22793, 140f, 74f,
                class_2561.method_43470("+${view.pendingDraw}"), 0xE5533C, bs)
        }
    }

    private fun renderDirectionRing(guiGraphics: class_332, view: UnoView) {
        val cx = 163f
        val cy = 100f
        // Without an active colour the ring falls back to white.
        val color = view.activeColor?.let { UnoSpecies.PALETTE.getValue(it) } ?: 0xFFFFFF
        val ringColor = withAlpha(color, 0.35f)
        // Fourteen 10° segments make each arc 140°, leaving two 40° gaps between the two arcs.
        val segs = 14
        for (arc in 0 until 2) {
            val start = ringAngle + arc * 180f
            // each arc is a strip of small 10° segments
            for (i in 0 until segs) {
                val a0 = Math.toRadians((start + i * 10f).toDouble())
                val a1 = Math.toRadians((start + (i + 1) * 10f).toDouble())
                val r = 33f
                val w = 2f
                PinballShapes.fillConvexPoly(guiGraphics, floatArrayOf(
                    cx + r * cos(a0).toFloat(), cy + r * sin(a0).toFloat(),
                    cx + (r + w) * cos(a0).toFloat(), cy + (r + w) * sin(a0).toFloat(),
                    cx + (r + w) * cos(a1).toFloat(), cy + (r + w) * sin(a1).toFloat(),
                    cx + r * cos(a1).toFloat(), cy + r * sin(a1).toFloat()), ringColor)
            }
            // arrow head at the arc end (flips with direction)
            val endA = Math.toRadians((start + segs * 10f).toDouble())
            val hx = cx + 34f * cos(endA).toFloat()
            val hy = cy + 34f * sin(endA).toFloat()
            // Rotating the end angle by ±90° gives the tangent, so the arrow tip points along the
            // current play direction.
            val tangent = endA + view.direction * Math.PI / 2
            val tx = cos(tangent).toFloat()
            val ty = sin(tangent).toFloat()
            PinballShapes.fillTriangle(guiGraphics, hx + tx * 4f, hy + ty * 4f,
                hx - ty * 2.4f, hy + tx * 2.4f, hx + ty * 2.4f, hy - tx * 2.4f,
                withAlpha(color, 0.55f))
        }
    }
}
