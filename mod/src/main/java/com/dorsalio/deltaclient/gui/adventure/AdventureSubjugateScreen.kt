/*
 * Plays a timed capture animation on an overlay screen, driven by the wall clock since start was
 * called. start stores the packet, builds a SubjugatePlan from it, resolves the species and ball
 * icon, and resets the cue, cry and portrait state. Every render computes t = now − startedAt and
 * asks the plan for each timing to draw the card, glow, pips, ball, portrait and title, firing
 * each audio cue once along the way. The screen leaves itself from the tick once the plan's close
 * time passes, or when the server or a close request ends it. On removal it reports the session id
 * to AdventureClientHooks.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.adventure.AdventureSubjugatePacket

import java.util.HashSet

import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7833
import net.minecraft.class_7923

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Capture animation for an adventure subjugate event. The ball drops in and wobbles for the
 * authored shake count, then either clicks shut (gold wash, sparkle burst, the mon is revealed
 * and cries) or bursts open (red wash, shockwave ring, the mon blinks and fades away).
 * Clicks are swallowed; the screen closes itself once the plan's close time has passed.
 */
class AdventureSubjugateScreen(
    private val parent: class_437?,
) : class_437(class_2561.method_43470("Capture")) {

    /**
     * Null until start; render then paints only the gradient, and the tick never auto-closes.
     */
    private var packet: AdventureSubjugatePacket? = null
    /**
     * Placeholder plan used before start; start always replaces it.
     */
    private var plan = SubjugatePlan(success = false, shakesIn = 3, durationMs = DEFAULT_DURATION_MS)
    /**
     * Wall-clock start in ms; every plan timing is an offset from it, so the animation keeps real
     * time whatever the frame rate.
     */
    private var startedAt = 0L

    /**
     * Null when the id is blank or unknown; drawPortrait then draws nothing.
     */
    private var species: Species? = null
    /**
     * Null only when both the packet's ball and FALLBACK_BALL fail to resolve; drawBall then skips
     * the ball and its cracks.
     */
    private var ballStack: class_1799? = null
    /**
     * Indices into plan.cues that have already played; cleared by start so a restart replays them.
     */
    private val fired = HashSet<Int>()
    private val audio = RevealAudio()
    private val portraits = TimedPortraitStates()
    /**
     * Set once the cry has played or its retry window has run out.
     */
    private var cryDone = false
    /**
     * Set by every exit path so the tick does not ask to return to the parent a second time.
     */
    private var closing = false

    /** The node/event accent, falling back to LUNAR when the author set none. */
    private val eventAccent: Int get() = packet?.accentRgb?.takeIf { it != 0 } ?: LUNAR

    /**
     * 0 before any packet arrives; this is the value passed to onSubjugateGone.
     */
    val sessionId: Int get() = packet?.sessionId ?: 0

    // No blurred or menu background; render paints its own gradient.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * May be called again to restart: it replaces the plan, resets the clock and clears fired,
     * cryDone and portraits. A durationMs of zero or below becomes DEFAULT_DURATION_MS.
     */
    fun start(state: AdventureSubjugatePacket) {
        packet = state
        plan = SubjugatePlan(
            success = state.success,
            shakesIn = state.shakes,
            durationMs = state.durationMs.takeIf { it > 0 } ?: DEFAULT_DURATION_MS,
        )
        startedAt = now()
        species = resolveSpecies(state.speciesId)
        ballStack = iconStack(state.ballId) ?: iconStack(FALLBACK_BALL)
        fired.clear()
        cryDone = false
        portraits.clear()
    }

    /**
     * Called when the server ends the capture: fades the audio out and returns to the parent screen.
     */
    fun serverClosed() {
        // Set before leaving so the tick cannot trigger a second switch.
        closing = true
        audio.fadeAll(SERVER_CLOSE_FADE_MS)
        field_22787?.method_1507(parent)
    }

    /**
     * Layers are painted in order (wash, card, glow, pips, ball, portrait, flash, sparkles,
     * title), so later ones cover earlier ones; effects are also raised to FX_Z.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        portraits.beginFrame()
        val state = packet
        val t = now() - startedAt
        // Cues fire before drawing so each sound lines up with the frame that first shows its
        // moment.
        if (state != null) fireCues(t)
        val reduced = PullRevealFx.reducedEffects()
        guiGraphics.method_25296(0, 0, field_22789, field_22790, 0x9C060B10.toInt(), 0xB80C1018.toInt())
        if (state == null) {
            super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
            return
        }

        val card = cardRect()
        val cx = (card[0] + card[2]) / 2f
        val cy = (card[1] + card[3]) / 2f
        val p = plan

        // A brief screen-wide wash in the outcome colour when the capture resolves
        val washAt = if (p.success) p.clickAt else p.popAt
        // Worked example: WASH_ALPHA is 0x30 (48), so 400 ms after washAt the alpha is 48 × (1 −
        // 400/800) = 24, falling linearly to 0 at 800 ms.
        if (t in washAt until washAt + WASH_MS) {
            val a = (WASH_ALPHA * (1f - (t - washAt) / WASH_MS.toFloat())).roundToInt()
            guiGraphics.method_25294(0, 0, field_22789, field_22790, argb(a, if (p.success) GOLD else RED))
        }

        guiGraphics.fillRounded(card[0], card[1], card[2], card[3], argb(0xE0, CARD_RGB))
        // One-pixel top rule in the current glow colour, inset by 1 px to match the chamfered
        // corners.
        guiGraphics.method_25294(card[0] + 1, card[1], card[2] - 1, card[1] + 1, argb(0xE6, glowColor(t)))
        guiGraphics.drawBorder(card, argb(0x40, 0xFFFFFF))

        // The ball wears its own glow
        PullRevealFx.drawGlow(guiGraphics, cx, cy + p.ballSink(t) * 0.5f, GLOW_R, glowColor(t), p.glowStrength(t, reduced))
        drawPips(guiGraphics, card, t)
        drawBall(guiGraphics, cx, cy, t, reduced)
        drawPortrait(guiGraphics, card, cx, cy, t, reduced)

        // Whenever the plan reports a flash, a white layer covers the whole card at FX_Z, its
        // alpha passed through flashAlpha with the reduced flag.
        val flash = p.popFlash(t)
        if (flash > 0) {
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            pose.method_46416(0f, 0f, FX_Z)
            guiGraphics.fillRounded(card[0], card[1], card[2], card[3], argb(PullRevealFx.flashAlpha(flash, reduced), 0xFFFFFF))
            pose.method_22909()
        }

        // Sparkle burst around the ball once the capture has clicked
        if (p.success) {
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            pose.method_46416(0f, 0f, FX_Z)
            val half = 38f // the ball's rest bounds
            val ballY = cy + p.ballSink(t)
            // The sparkle box is a 76 px square centred on the ball at its current sink, and the
            // burst clock starts at clickAt.
            val around = intArrayOf((cx - half).roundToInt(), (ballY - half).roundToInt(), (cx + half).roundToInt(), (ballY + half).roundToInt())
            // sparkles cycle through pale gold, gold and the event accent
            PullRevealFx.drawSparkleBurst(guiGraphics, around, card, t - p.clickAt, SPARKLE_MS, SPARKLES,
                SPARKLE_DRIFT, 2, reduced) { i ->
                when (i % 3) { 0 -> 0xFFF4CF; 1 -> GOLD; else -> eventAccent }
            }
            pose.method_22909()
        }

        // The title is drawn last so it sits over every other layer.
        drawTitle(guiGraphics, state, card, t)
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    /** Fire each authored cue once, exactly when the clock passes its offset. */
    private fun fireCues(t: Long) {
        // A cue whose offset passed during a long frame gap fires on the next frame, late rather
        // than skipped; several cues can fire in one frame.
        plan.cues.forEachIndexed { i, cue ->
            if (t >= cue.atMs && fired.add(i)) audio.fire(cue)
        }
    }

    /** Telegraph=eventAccent, click=gold, rattle=red, so the outcome is readable in the ball. */
    private fun glowColor(t: Long): Int = when {
        // Success turns gold from clickAt, failure turns red from rattleAt, and before either the
        // event accent is used.
        plan.success && t >= plan.clickAt -> GOLD
        !plan.success && t >= plan.rattleAt -> RED
        else -> eventAccent
    }

    private fun drawPips(g: class_332, card: IntArray, t: Long) {
        // Example: 3 shakes give totalW = 3×8 + 2×5 = 34, so the row starts at (x0 + x1 − 34)/2
        // and stays centred.
        val n = plan.shakes
        val totalW = n * PIP_W + (n - 1) * PIP_GAP
        var x = (card[0] + card[2] - totalW) / 2
        val y = card[3] - PIP_BOTTOM
        for (k in 0 until n) {
            val lit = t >= plan.wobbleStart(k)
            // Once the outcome is reached, every pip takes its colour at once, including unlit
            // ones. Before that, pip k lights when wobble k starts, and unlit pips are 0x50 white.
            val color = when {
                plan.success && t >= plan.clickAt -> argb(0xFF, GOLD)
                !plan.success && t >= plan.popAt -> argb(0xFF, RED)
                lit -> argb(0xFF, eventAccent)
                else -> argb(0x50, 0xFFFFFF)
            }
            g.method_25294(x, y, x + PIP_W, y + PIP_H, color)
            x += PIP_W + PIP_GAP
        }
    }

    /**
     * On failure after popAt only the shockwave is drawn and the function returns, so the ball
     * vanishes at the pop.
     */
    private fun drawBall(g: class_332, cx: Float, cy: Float, t: Long, reduced: Boolean) {
        val p = plan
        // Breaker: a short expanding shockwave ring at the pop, the shell is gone
        if (!p.success && t >= p.popAt) {
            val since = t - p.popAt
            if (since < RING_MS) {
                // The radius grows from 10 to 50 px and the stroke thins from 4 to 1 px over
                // RING_MS, while the alpha falls from 0xE0 to 0.
                val k = PullRevealFx.easeOutCubic(since / RING_MS.toFloat())
                val pose = g.method_51448()
                pose.method_22903()
                pose.method_46416(0f, 0f, FX_Z)
                PullRevealFx.strokeRing(g, cx, cy, 10f + 40f * k, 1f + 3f * (1f - k),
                    argb(PullRevealFx.flashAlpha(((1f - k) * 0xE0).roundToInt(), reduced), 0xFFFFFF))
                pose.method_22909()
            }
            return
        }
        val stack = ballStack ?: return
        // At ballScale 1, s is 4, so the icon is 64 px and half is 32.
        val s = BALL_SCALE * p.ballScale(t)
        val half = 8f * s
        val ballY = cy + p.dropOffset(t) + p.ballSink(t)
        // The pivot is BALL_BOTTOM × s below the ball centre, 24 px at s = 4.
        val pivotY = ballY + BALL_BOTTOM * s / 1f
        val pose = g.method_51448()
        pose.method_22903()
        // Wobble pivoted near the ball's bottom edge
        pose.method_46416(cx, pivotY, 0f)
        pose.method_22907(class_7833.field_40718.rotationDegrees(p.tiltDegrees(t)))
        pose.method_46416(-cx, -pivotY, 0f)
        // If the icon fails to render, the ball is skipped for this frame and the screen keeps
        // running.
        runCatching { renderScaledGuiItemIcon(stack, cx - half, ballY - half, s, matrix = pose) }
        // Cracks drawn over the ball, flickering unless effects are reduced
        val cracks = p.crackProgress(t)
        if (cracks > 0f) {
            // 0.75 + 0.25·cos(5πt/1000) swings between 0.5 and 1 with a 400 ms period, so the
            // crack alpha moves between 0x78 and 0xF0.
            val flicker = if (reduced) 1f else 0.75f + 0.25f * cos(5 * PI * t / 1000.0).toFloat()
            // Still inside the same push, so the cracks inherit the ball's tilt.
            pose.method_46416(0f, 0f, FX_Z)
            PullRevealFx.drawCracks(g, cx, ballY, cracks, argb((0xF0 * flicker).roundToInt(), 0xFFFFFF))
        }
        pose.method_22909()
    }

    /**
     * On success the portrait shows from revealAt onward at the card top; on failure it shows from
     * popAt until fadeEnd above the ball. It draws nothing without a species or packet.
     */
    private fun drawPortrait(g: class_332, card: IntArray, cx: Float, cy: Float, t: Long, reduced: Boolean) {
        val s = this.species ?: return
        val state = packet ?: return
        val p = plan
        val shownAt = if (p.success) p.revealAt else p.popAt
        if (t < shownAt) return // the success mon stays sealed in the ball until the reveal
        if (!p.success && t >= p.fadeEnd) return
        val since = t - shownAt
        val pop = PullRevealFx.easeOutBack((since / POP_IN_MS.toFloat()).coerceIn(0f, 1f))
        // Pop-in grows the portrait from 60% to 100% of PORTRAIT over POP_IN_MS; at since = 0, px
        // = round(72 × 0.6) = 43. It is never smaller than 8.
        val px = (PORTRAIT * (0.6f + 0.4f * pop)).roundToInt().coerceAtLeast(8)
        // On success the mon sits at the card top; on failure it rises above the ball and drifts up while it fades
        val centreY = if (p.success) card[1] + PORTRAIT_TOP + PORTRAIT / 2f
        else cy - 10.8f - 8f * ((t - p.fadeStart) / p.fadeMs.toFloat()).coerceIn(0f, 1f)
        val x = (cx - px / 2f).roundToInt()
        val y = (centreY - px / 2f).roundToInt()
        // The key includes the session id so each capture gets its own model state; advance
        // returns that state and the frame delta.
        val key = PORTRAIT_KEY + state.sessionId
        val (model, dt) = portraits.advance(key)
        // Drawing is limited to the portrait square inset by 1 px; the finally block undoes the
        // limit and the pose push even when drawing throws.
        g.method_44379(x + 1, y + 1, x + px - 1, y + px - 1)
        val pose = g.method_51448()
        pose.method_22903()
        try {
            // The model is anchored at the horizontal centre, 2/28 of the size down, with scale
            // 2.5 × px / 28; at the full 72 px that is about 6.43.
            pose.method_22904(x + px / 2.0, y + 2.0 * px / 28.0, 0.0)
            val ds = 2.5f * px / 28f
            pose.method_22905(ds, ds, 1f)
            runCatching {
                val r = RenderablePokemon(s, state.aspects.toSet())
                drawProfilePokemon(
                    r, pose, Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f)),
                    state = model, partialTicks = dt, scale = 4.5f,
                )
            }
        } finally {
            pose.method_22909()
            g.method_44380()
        }
        // White reveal flash on success; on failure a blink, then a fade into the card colour.
        val overlay = when {
            // Branch order matters: on failure the fade overrides the blink from fadeStart on. The
            // success flash runs from 0xC0 to 0 over 320 ms. The fade ramps the card colour from 0
            // to 255 over fadeMs, so the mon dissolves into the card.
            p.success -> if (since < REVEAL_FLASH_MS) argb(
                PullRevealFx.flashAlpha(((1f - since / REVEAL_FLASH_MS.toFloat()) * 0xC0).roundToInt(), reduced), 0xFFFFFF,
            ) else 0
            t >= p.fadeStart -> argb((0xFF * ((t - p.fadeStart) / p.fadeMs.toFloat()).coerceIn(0f, 1f)).roundToInt(), CARD_RGB)
            p.blinking(t) -> argb(PullRevealFx.flashAlpha(BLINK_ALPHA, reduced), 0xFFFFFF)
            else -> 0
        }
        // Skips the overlay when its alpha byte is zero.
        if (overlay ushr 24 > 0) {
            pose.method_22903()
            pose.method_46416(0f, 0f, PORTRAIT_FX_Z)
            g.method_25294(x, y, x + px, y + px, overlay)
            pose.method_22909()
        }
        // The cry plays once; give up if it is still unavailable after CRY_RETRY_MS
        if (p.success && !cryDone && t >= p.cryAt) {
            // The cry is retried every frame from cryAt until it is available. If it is still
            // unavailable at cryAt + 1000 ms, it is dropped silently.
            if (PullRevealFx.hasCry(model)) {
                PullRevealFx.playCry(model)
                cryDone = true
            } else if (t >= p.cryAt + CRY_RETRY_MS) {
                cryDone = true
            }
        }
    }

    /**
     * Hidden until titleAt. A blank packet title falls back to a fixed success or failure text.
     */
    private fun drawTitle(g: class_332, state: AdventureSubjugatePacket, card: IntArray, t: Long) {
        val since = t - plan.titleAt
        if (since < 0) return
        val p = PullRevealFx.easeOutBack((since / TITLE_IN_MS.toFloat()).coerceIn(0f, 1f))
        val color = if (plan.success) GOLD else RED
        val title = state.title.ifBlank { if (plan.success) "Caught!" else "It broke free!" }
        val ty = card[3] + TITLE_BELOW_CARD
        // The scale grows from 1.05 (0.7 × 1.5) towards 1.5 as p approaches 1.
        val scale = TITLE_SCALE * (0.7f + 0.3f * p)
        // Alpha reaches 255 after 120 ms and never drops below 0x10.
        val a = (0xFF * (since / TITLE_FADE_IN_MS.toFloat()).coerceIn(0f, 1f)).roundToInt().coerceAtLeast(0x10)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(field_22789 / 2f, ty.toFloat(), FX_Z)
        pose.method_22905(scale, scale, 1f)
        g.method_25300(field_22793, title, 0, -field_22793.field_2000 / 2, argb(a, color))
        pose.method_22909()
        // Thin accent rules either side of the title
        val halfW = ceil(field_22793.method_1727(title) * scale / 2f).toInt()
        val ruleLen = (30 * p).roundToInt()
        // The rules stay hidden until they are at least 2 px long.
        if (ruleLen > 1) {
            g.method_25294(field_22789 / 2 - halfW - 10 - ruleLen, ty, field_22789 / 2 - halfW - 10, ty + 1, argb((a * 0.8f).roundToInt(), color))
            g.method_25294(field_22789 / 2 + halfW + 10, ty, field_22789 / 2 + halfW + 10 + ruleLen, ty + 1, argb((a * 0.8f).roundToInt(), color))
        }
        state.subtitle.takeIf { it.isNotBlank() }?.let {
            var ly = ty + SUBTITLE_GAP
            // The subtitle wraps to the screen width minus 32 (at least 80 px), and only its first
            // two lines are drawn.
            for (line in field_22793.method_1728(class_2561.method_43470(it), (field_22789 - 32).coerceAtLeast(80)).take(2)) {
                g.method_35719(field_22793, line, field_22789 / 2, ly, argb(a, 0xE8ECF2))
                ly += field_22793.field_2000 + 1
            }
        }
    }

    // Clicks are swallowed while the animation plays
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = true

    /**
     * A close request returns to the parent at once; closing stops the tick from repeating the
     * switch.
     */
    override fun method_25419() {
        closing = true
        field_22787?.method_1507(parent)
    }

    override fun method_25393() {
        super.method_25393()
        // The auto-close needs a started packet and no exit already under way, and compares
        // elapsed time with plan.closeAt.
        if (packet != null && !closing && now() - startedAt >= plan.closeAt) {
            closing = true
            field_22787?.method_1507(parent)
        }
    }

    override fun method_25432() {
        // Runs whichever path removed the screen and reports sessionId, which is 0 if start never
        // ran.
        AdventureClientHooks.onSubjugateGone(sessionId)
        super.method_25432()
    }

    /**
     * The capture card around the ball as [x0, y0, x1, y1]: horizontally centred,
     * raised by CARD_RAISE above the vertical centre and kept at least 6px from the top.
     */
    private fun cardRect(): IntArray {
        // Example on a 427×240 screen: x0 = (427 − 150)/2 = 138 and y0 = (240 − 146)/2 − 16 = 31,
        // giving [138, 31, 288, 177]. At height 150, y0 would be −14 and is raised to 6.
        val x0 = (field_22789 - CARD_W) / 2
        val y0 = ((field_22790 - CARD_H) / 2 - CARD_RAISE).coerceAtLeast(6)
        return intArrayOf(x0, y0, x0 + CARD_W, y0 + CARD_H)
    }

    /** Ball-id to item stack, null for unknown ids or air, the caller then falls back. */
    private fun iconStack(id: String): class_1799? {
        if (id.isBlank()) return null
        val item = runCatching {
            // Anything after '#' is dropped and the rest trimmed, so "cobblemon:great_ball#x"
            // becomes "cobblemon:great_ball". Parse or lookup errors yield null.
            class_7923.field_41178.method_10223(class_2960.method_60654(id.substringBefore('#').trim()))
        }.getOrNull() ?: return null
        // An empty stack or an air item yields null, so start falls back to FALLBACK_BALL.
        return class_1799(item).takeIf { !it.method_7960() && item != class_1802.field_8162 }
    }

    /**
     * Resolve the species id; ids without a namespace are taken as cobblemon ones.
     * Returns null when the id is blank or can't be parsed, or when no species matches.
     */
    private fun resolveSpecies(id: String): Species? {
        if (id.isBlank()) return null
        val rl = runCatching {
            // "bulbasaur" goes through cobblemonResource, while "mod:name" is parsed as given.
            if (id.contains(':')) class_2960.method_60654(id) else cobblemonResource(id)
        }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(rl)
    }

    /**
     * Four one-pixel edges with the corner pixels left empty, matching fillRounded's chamfer.
     */
    private fun class_332.drawBorder(r: IntArray, color: Int) {
        method_25294(r[0] + 1, r[1], r[2] - 1, r[1] + 1, color)
        method_25294(r[0] + 1, r[3] - 1, r[2] - 1, r[3], color)
        method_25294(r[0], r[1] + 1, r[0] + 1, r[3] - 1, color)
        method_25294(r[2] - 1, r[1] + 1, r[2], r[3] - 1, color)
    }

    /**
     * Three fills leave each corner pixel blank, giving a 1 px chamfer; below 3 px in either
     * direction it draws a plain fill instead.
     */
    private fun class_332.fillRounded(x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        val w = x1 - x0
        val h = y1 - y0
        if (w < 3 || h < 3) {
            method_25294(x0, y0, x1, y1, color)
            return
        }
        method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        method_25294(x0, y0 + 1, x1, y1 - 1, color)
        method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /**
     * Alpha is clamped to 0..255 so eased values that overshoot cannot spill into the colour bits,
     * and rgb is masked to 24 bits. For example, argb(0xE0, 0x0B1018) = 0xE00B1018.
     */
    private fun argb(alpha: Int, rgb: Int) = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    private fun now() = System.currentTimeMillis()

    internal companion object {
        // Used when the packet's duration is zero or negative.
        const val DEFAULT_DURATION_MS = 4000
        /** Audio fade used when the server closes the screen. */
        const val SERVER_CLOSE_FADE_MS = 200L
        /** Ball shown when the packet's ball id is blank or unknown. */
        const val FALLBACK_BALL = "cobblemon:poke_ball"

        const val CARD_W = 150
        const val CARD_H = 146
        /** Card sits above centre: the ball is the subject, the mon stays readable. */
        const val CARD_RAISE = 16
        const val CARD_RGB = 0x0B1018
        // Accent used when the packet's accent is absent or 0.
        const val LUNAR = 0xE8A8F0
        const val GOLD = 0xFFD45C
        const val RED = 0xE5533C

        /** Ball scale in 16px icon steps, ball renders at BALL_SCALE * 16 px. */
        const val BALL_SCALE = 4f
        /** Wobble pivot below the ball's centre, in scale units. */
        const val BALL_BOTTOM = 6f
        /** Glow radius around the ball. */
        const val GLOW_R = 46f

        // Portrait layout
        const val PORTRAIT = 72
        const val PORTRAIT_TOP = 6

        // The shake-count readout under the card: lit pips show the wobbles so far
        const val PIP_W = 8
        const val PIP_H = 3
        const val PIP_GAP = 5
        // The pips sit this many pixels above the card's bottom edge.
        const val PIP_BOTTOM = 10

        /** Headline sits under the card. */
        const val TITLE_BELOW_CARD = 16
        const val TITLE_SCALE = 1.5f
        const val SUBTITLE_GAP = 13

        /** Effects and title live above the card. */
        const val FX_Z = 200f
        /** Depth of the overlays drawn on the portrait. */
        const val PORTRAIT_FX_Z = 150f

        const val WASH_MS = 800L
        const val WASH_ALPHA = 0x30
        const val RING_MS = 450L
        const val SPARKLE_MS = 900L
        const val SPARKLES = 14
        const val SPARKLE_DRIFT = 18f
        const val POP_IN_MS = 300L
        const val REVEAL_FLASH_MS = 320L
        const val BLINK_ALPHA = 0xB0
        const val FAIL_DRIFT_PX = 8f

        // How long after cryAt the cry is retried before being given up.
        const val CRY_RETRY_MS = 1000L
        const val TITLE_IN_MS = 260L
        const val TITLE_FADE_IN_MS = 120L
        // Joined with the session id to key the portrait's model state.
        const val PORTRAIT_KEY = "subjugate|"
    }
}
