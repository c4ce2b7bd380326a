/*
 * Runs a pinball minigame inside a client GUI screen. Each render pass advances the PinballGame
 * with the system millisecond clock, turns the game's frame events into sounds, particles, popups
 * and Pokémon model changes, and then draws the scaled table, either the side panels or a compact
 * HUD, and at most one overlay. Key presses drive the physics (flippers, plunger, nudges) only
 * while a ball is in play; in attract, paused, game-over and Dex states they drive menus instead.
 * Delayed sounds wait in a time-sorted queue that is drained every frame, and built Pokémon models
 * are cached by species and shininess.
 */
package com.dorsalio.deltaclient.gui.pinball

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin

/**
 * Pinball minigame screen: the table, the side panels, the overlays and the Pinball Dex.
 */
class PinballScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43471("deltaclient.ui.pinball.title")) {

    // --- Palettes ------------------------------------------------------------------------

    private class Palette(
        val border: Int, val field: Int, val lane: Int, val wall: Int,
        val accent: Int, val flipper: Int, val sling: Int, val trail: Int,
    )

    /**
     * Default palette, used whenever the Sapphire palette is not active. Colours are ARGB with
     * alpha in the top byte, so the trail colour's 0x80 alpha draws it half transparent.
     */
    private val ruby = Palette(
        border = 0xFFD85858.toInt(), field = 0xFF150A10.toInt(), lane = 0xFF200D14.toInt(), wall = 0xFFD88890.toInt(),
        accent = 0xFFE5533C.toInt(), flipper = 0xFFD84848.toInt(), sling = 0xFFC46464.toInt(), trail = 0x80FFD64A.toInt(),
    )
    /**
     * Alternate palette with the same slots as ruby; only the colour values differ.
     */
    private val sapphire = Palette(
        border = 0xFF4A90D9.toInt(), field = 0xFF0A1018.toInt(), lane = 0xFF0E1622.toInt(), wall = 0xFF88AAD8.toInt(),
        accent = 0xFF3C8CE5.toInt(), flipper = 0xFF3C78E5.toInt(), sling = 0xFF6488C4.toInt(), trail = 0x8055D9E5.toInt(),
    )

    /**
     * Recomputed on every access, so toggling the palette in PinballDex recolours the table from
     * the next drawn element onward, with no cached copy to refresh.
     */
    private val palette: Palette get() = if (PinballDex.sapphireActive()) sapphire else ruby

    // --- Core state ----------------------------------------------------------------------

    private var game: PinballGame = newGame()
    /**
     * Stops game.update and event handling, but effects, the sound queue, Dex saving and all
     * drawing keep running while paused.
     */
    private var paused = false
    /**
     * The Dex overlay wins over every other overlay in method_25394 and, while open, swallows all
     * game keys in method_25404.
     */
    private var showDex = false
    /**
     * Vertical pixel offset of the Dex grid, clamped in method_25401 and reset to 0 each time the
     * Dex is opened or closed.
     */
    private var dexScroll = 0f

    private val fx = PinballFx()
    /**
     * Nudge keys that are currently down; a nudge fires only when its key is first added, so key
     * auto-repeat cannot nudge again until the key is released or the set is cleared on pause.
     */
    private val heldKeys = HashSet<Int>()
    /** Timestamp of the last cosmetic update, or -1 before the first frame. */
    private var lastFxMs = -1L

    /**
     * Multiplier from table units (the table is 160 by 280 units) to screen pixels, set in
     * method_25426.
     */
    private var tableScale = 1.5f
    /**
     * Screen pixel position of the table's top-left corner, set in method_25426 together with
     * tableOy.
     */
    private var tableOx = 0
    private var tableOy = 0
    /**
     * False when the window is too narrow for a side panel left of the table; the compact HUD is
     * drawn instead.
     */
    private var panelsVisible = true

    // --- Deferred sound ------------------------------------------------------------------

    private val lastPlayedAt = HashMap<String, Long>()
    /**
     * Pairs of (due time in ms, action), kept in ascending due-time order by queue() so the render
     * loop can drain from the front.
     */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()

    // --- Model rendering -----------------------------------------------------------------

    private var wildRenderable: RenderablePokemon? = null
    /**
     * Shared animation state for both the wild model and the celebration model; renderWildPokemon
     * draws nothing while it is null.
     */
    private var wildState: FloatingState? = null
    private var celebrationRenderable: RenderablePokemon? = null
    /**
     * The celebration model replaces the wild model until the clock passes this time.
     */
    private var celebrationUntilMs = 0L
    /**
     * Game-over parade entries of species id, shiny flag and built model.
     */
    private var paradeList: List<Triple<String, Boolean, RenderablePokemon>> = emptyList()
    /**
     * Model cache keyed by species id, with a shiny suffix, so each variant keeps one model and
     * one animation state across frames.
     */
    private val modelStates = HashMap<String, Pair<RenderablePokemon, FloatingState>>()

    /**
     * Created in method_25426; refreshOverlayWidgets checks initialisation before touching them.
     */
    private lateinit var resumeButton: class_4185
    private lateinit var restartButton: class_4185
    private lateinit var quitButton: class_4185

    /**
     * Last counted bonus and its multiplier, copied from the BonusCounted event so the bonus
     * overlay can show them in later frames.
     */
    private var lastBonus = 0L
    private var lastBonusMultiplier = 1

    /**
     * Loads the Dex before building the game so the game is constructed against the loaded data;
     * PinballDex itself is handed over through a cast to the rules' DexAccess interface.
     */
    private fun newGame(): PinballGame {
        PinballDex.load()
        return PinballGame(PinballDex as PinballRules.DexAccess)
    }

    // --- Layout --------------------------------------------------------------------------

    override fun method_25426() {
        // Table scale snaps to quarter steps so the table fits the screen height.
        val availableH = field_22790 - V_MARGIN * 2
        // Fits the 280-unit table height into the screen height minus both margins, rounded down
        // to a quarter step and clamped to 0.75–2.5. Example: height 480 gives 468 / 280 × 4 =
        // 6.69, floored to 6, so the scale is 1.5; height 240 gives 3.26, floored to 3, so 0.75.
        tableScale = (floor(availableH / 280f * 4f) / 4f).coerceIn(0.75f, 2.5f)
        val tableW = (160 * tableScale).toInt()
        val tableH = (280 * tableScale).toInt()
        // Centres the table; at scale 1.5 the table is 240 × 420 px, so on an 854 px wide screen
        // tableOx is (854 − 240) / 2 = 307.
        tableOx = (field_22789 - tableW) / 2
        tableOy = (field_22790 - tableH) / 2
        // Needs room for the 96 px panel plus 8 px of gap; with tableOx 307 the panels show, while
        // any window that leaves less than 104 px beside the table falls back to the compact HUD.
        panelsVisible = tableOx >= SIDE_PANEL_W + 8

        // The three pause buttons are 76 px wide, centred horizontally and stacked 24 px apart
        // starting 24 px above the vertical centre.
        val bw = 76
        val bx = (field_22789 - bw) / 2
        val by = field_22790 / 2 - 24
        // The resume button goes through setPaused so the game clock skips the time spent paused.
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.pinball.resume")) {
                setPaused(false)
            }.method_46434(bx, by, bw, 20).method_46431()
        )
        restartButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.pinball.restart")) {
                restart()
            }.method_46434(bx, by + 24, bw, 20).method_46431()
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.pinball.quit")) {
                // Quit goes through method_25419, which flushes the Dex before leaving.
                method_25419()
            }.method_46434(bx, by + 48, bw, 20).method_46431()
        )
        // Applies the current pause and Dex flags so the buttons start hidden unless the screen is
        // already paused.
        refreshOverlayWidgets()
    }

    /**
     * Both phase checks read the current game each time, so they follow a restart.
     */
    private val gameOver get() = game.rules.phase == PinballRules.Phase.GAME_OVER
    private val inAttract get() = game.rules.phase == PinballRules.Phase.ATTRACT

    /**
     * Shows and enables the three buttons only while paused with the Dex closed; returns early
     * until method_25426 has created them, because restart and the pause setters can run without
     * them.
     */
    private fun refreshOverlayWidgets() {
        if (!::resumeButton.isInitialized) return
        val showPauseTrio = paused && !showDex
        resumeButton.apply { field_22764 = showPauseTrio; field_22763 = showPauseTrio }
        restartButton.apply { field_22764 = showPauseTrio; field_22763 = showPauseTrio }
        quitButton.apply { field_22764 = showPauseTrio; field_22763 = showPauseTrio }
    }

    private fun setPaused(value: Boolean) {
        // Only the paused-to-running transition resumes the clock; pausing twice or unpausing when
        // not paused leaves the clock alone.
        if (paused && !value) {
            // Leaving pause: let the game clock skip the paused interval.
            game.resumeClock(class_156.method_658())
        }
        paused = value
        // Pausing drops all held inputs so a flipper held at the moment of pausing does not stay
        // up, and a nudge key held through the pause can nudge again afterwards.
        if (value) releaseHeldInputs()
        refreshOverlayWidgets()
    }

    private fun setShowDex(value: Boolean) {
        // Any Dex toggle starts the grid at the top and re-evaluates the pause buttons, which hide
        // while the Dex covers them.
        showDex = value
        dexScroll = 0f
        refreshOverlayWidgets()
    }

    /** Releases held keys, both flippers and the plunger. */
    private fun releaseHeldInputs() {
        heldKeys.clear()
        game.physics.setFlipper(left = true, pressed = false)
        game.physics.setFlipper(left = false, pressed = false)
        // Cancels the plunger instead of releasing it, so a charge held when pausing is not fired.
        game.physics.cancelPlunger()
    }

    /**
     * Clears pause directly rather than through setPaused, so no clock resume is applied to a game
     * that is about to be replaced. The new game is started at once, so a restart skips the
     * attract screen.
     */
    private fun restart() {
        paused = false
        setShowDex(false)
        fx.reset()
        // The wild model and parade are dropped, but the shared wildState and the model cache are
        // kept.
        wildRenderable = null
        wildState = null
        celebrationRenderable = null
        paradeList = emptyList()
        game = newGame()
        game.rules.startGame(class_156.method_658())
        refreshOverlayWidgets()
    }

    // --- Tick + render -------------------------------------------------------------------

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Without a client player there is nothing to play against, so the screen closes itself
        // before any update or drawing.
        if (field_22787?.field_1724 == null) {
            method_25419()
            return
        }
        // One timestamp serves the whole frame, so the game, the sound queue and every blink or
        // pulse use the same time.
        val now = class_156.method_658()

        // Auto-pause a running game when the window loses focus.
        if (!paused && !gameOver && !inAttract && field_22787?.method_1569() == false) {
            setPaused(true)
        }

        if (!paused) {
            // The update runs before event handling in the same frame, so the events handled are
            // the ones produced by this update.
            game.update(now)
            handleEvents(now)
        }
        // Cosmetic effects advance by the measured frame time, capped at 100 ms.
        if (lastFxMs < 0L) lastFxMs = now
        // Elapsed time is clamped to 0–100 ms, so after a 2 s stall the effects advance only 100
        // ms, and a clock going backwards advances them by 0.
        fx.update((now - lastFxMs).coerceIn(0L, 100L).toFloat())
        lastFxMs = now

        // Runs every action that is due, oldest first; because the queue is sorted the loop can
        // stop at the first future entry. The queue drains even while paused.
        while (pendingSounds.isNotEmpty() && pendingSounds.first().first <= now) {
            pendingSounds.removeFirst().second.invoke()
        }

        // Called every frame, including while paused.
        PinballDex.tickSave()

        // Drawing order is table, then panels or HUD, then one overlay, then the inherited render,
        // which draws the pause buttons on top.
        renderTable(guiGraphics, now, partialTick)
        if (panelsVisible) {
            renderLeftPanel(guiGraphics, now)
            renderRightPanel(guiGraphics, now)
        } else {
            renderCompactHud(guiGraphics)
        }
        when {
            showDex -> renderDexOverlay(guiGraphics, now, partialTick)
            inAttract -> renderAttract(guiGraphics, now, partialTick)
            gameOver -> renderGameOver(guiGraphics, now, partialTick)
            paused -> renderPauseOverlay(guiGraphics)
            game.rules.phase == PinballRules.Phase.BONUS -> renderBonus(guiGraphics)
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    // --- Table rendering -----------------------------------------------------------------

    private fun renderTable(guiGraphics: class_332, now: Long, partialTick: Float) {
        val p = palette
        val table = game.table
        val rules = game.rules
        // Interpolation factor between previous and current physics states, used for balls, trails
        // and flippers.
        val alpha = game.getRenderAlpha()

        val tableW = (160 * tableScale).toInt()
        val tableH = (280 * tableScale).toInt()
        // The border is drawn in plain screen pixels before the table transform, as a 2 px frame
        // around the scaled table.
        guiGraphics.method_25294(tableOx - 2, tableOy - 2, tableOx + tableW + 2, tableOy + tableH + 2, p.border)

        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // Shake offsets are in table units, so they are multiplied by tableScale because the
        // translate is applied before the scale.
        pose.method_46416(tableOx + fx.shakeOffsetX(now) * tableScale, tableOy + fx.shakeOffsetY(now) * tableScale, 0f)
        pose.method_22905(tableScale, tableScale, 1f)

        // Playfield and plunger lane.
        guiGraphics.method_25294(0, 0, 160, 280, p.field)
        // The plunger lane is the strip from x 145 to 156 and y 60 to 250.
        guiGraphics.method_25294(145, 60, 156, 250, p.lane)

        renderLamps(guiGraphics, now)

        // Ramp rails; they glow gold while a ball rides them.
        val rampBusy = game.physics.balls.any { it.state == PinballPhysics.BallState.RAIL }
        // The rails brighten to semi-transparent gold while any ball is in the RAIL state, and are
        // otherwise a faint white.
        val rampColor = if (rampBusy) 0x66FFD64A else 0x22FFFFFF
        // Points are a flat x, y array; segment i joins points 2i..2i+1 to 2i+2..2i+3, so
        // segmentCount segments read 2 × (segmentCount + 1) values.
        repeat(table.rampPath.segmentCount) { i ->
            PinballShapes.strokeSegment(
                guiGraphics,
                table.rampPath.points[i * 2], table.rampPath.points[i * 2 + 1],
                table.rampPath.points[i * 2 + 2], table.rampPath.points[i * 2 + 3],
                1.2f, rampColor,
            )
        }

        // Table walls without an id.
        for (wall in table.walls) {
            // Only walls with a null id are stroked here; walls that carry an id are skipped by
            // this loop.
            if (wall.id != null) continue
            PinballShapes.strokeSegment(guiGraphics, wall.ax, wall.ay, wall.bx, wall.by, wall.halfWidth, p.wall)
        }

        // Drop targets.
        table.targets.forEachIndexed { i, target ->
            val lit = rules.catchLetters.getOrNull(i) == true
            PinballShapes.strokeSegment(
                guiGraphics, target.ax, target.ay, target.bx, target.by,
                target.halfWidth + 0.5f, if (lit) 0xFFFFD64A.toInt() else 0xFF6A5A32.toInt(),
            )
        }

        renderSpinner(guiGraphics, table.spinner)
        for (bumper in table.bumpers) renderBumper(guiGraphics, bumper, now)
        renderScoop(guiGraphics, now)

        // During multiball a translucent black layer dims everything drawn so far; the wild model,
        // slingshots, flippers and balls are drawn over it.
        if (rules.multiballActive) guiGraphics.method_25294(0, 0, 160, 280, 0x50000000)

        renderWildPokemon(guiGraphics, now, partialTick)

        // Slingshots.
        for (sling in table.slingshots) {
            // A slingshot shows white for 120 ms after its last hit.
            val flash = now - sling.lastHitMs < 120L
            // The fill triangle uses both ends of the slingshot's second segment plus the far end
            // of its face.
            PinballShapes.fillTriangle(
                guiGraphics,
                sling.segments[1].ax, sling.segments[1].ay,
                sling.segments[1].bx, sling.segments[1].by,
                sling.face.bx, sling.face.by,
                if (flash) 0xFFFFFFFF.toInt() else p.sling,
            )
        }

        renderPlunger(guiGraphics)
        renderFlipper(guiGraphics, table.flipperLeft, alpha)
        renderFlipper(guiGraphics, table.flipperRight, alpha)

        // Ball saver glow and tilt warning.
        if (rules.saverActive(now) && !inAttract) {
            // The pulse swings between 0.10 and 0.60 alpha with a period of about 1.26 s (2π × 200
            // ms).
            val pulse = (0.35f + 0.25f * sin(now / 200.0)).toFloat()
            PinballShapes.fillCircle(guiGraphics, 73f, 258f, 7f, withAlpha(0x2FC7D9, pulse))
            drawScaled(guiGraphics, field_22793, 62f, 252f, class_2561.method_43470(""), 0x2FC7D9, 0.6f)
        }
        // Drawn in red at double scale, centred on x 73, while the physics reports a tilt.
        if (game.physics.tilted) {
            drawScaledCentered(guiGraphics, field_22793, 73f, 200f, class_2561.method_43470(""), VOLTORB_RED, 2f)
        }

        // Effects trails (under the balls).
        val liveIds = HashSet<Int>()
        for (ball in game.physics.balls) liveIds.add(ball.id)
        fx.clearStaleTrails(liveIds)
        for (ball in game.physics.balls) {
            // Only FREE and RAIL balls extend and draw a trail; other states, such as a staged
            // ball, add no points.
            if (ball.state == PinballPhysics.BallState.FREE || ball.state == PinballPhysics.BallState.RAIL) {
                fx.trailPoint(ball.id, lerp(ball.prevX, ball.x, alpha), lerp(ball.prevY, ball.y, alpha))
                // Golden flippers also turn every trail gold, overriding the palette's trail
                // colour.
                fx.drawTrail(guiGraphics, ball.id, if (PinballDex.goldenFlippersUnlocked()) 0x80FFD64A.toInt() else p.trail)
            }
        }
        fx.drawParticles(guiGraphics)

        // Balls are drawn after trails and particles so they sit on top.
        for (ball in game.physics.balls) renderBall(guiGraphics, ball, alpha, now)

        renderModeBanner(guiGraphics, now)
        renderPopups(guiGraphics)

        // The effect flash covers the whole table last, tinting everything beneath it.
        if (fx.flashAlpha > 0f) {
            guiGraphics.method_25294(0, 0, 160, 280, withAlpha(fx.flashColor, fx.flashAlpha))
        }

        // Restores the pose pushed at the start, leaving later panels in screen coordinates.
        pose.method_22909()
    }

    private fun renderLamps(guiGraphics: class_332, now: Long) {
        val rules = game.rules
        // pulse ranges from 0.10 to 0.80 alpha; flutter alternates between 0.85 and 0.25 every 80
        // ms for a strobe.
        val pulse = (0.45f + 0.35f * sin(now / 320.0)).toFloat()
        val flutter = if ((now / 80) % 2L == 0L) 0.85f else 0.25f
        val LAMP_CATCH = PinballTable.LAMP_CATCH
        val LAMP_EVO = PinballTable.LAMP_EVO
        val LAMP_STRAIT = PinballTable.LAMP_STRAIT
        val LAMP_ORBIT = PinballTable.LAMP_ORBIT
        val LAMP_RAMP = PinballTable.LAMP_RAMP

        // Local helper for the evolution lamps: radius 3.5 with 12 segments.
        fun lamp(x: Float, y: Float, color: Int) {
            PinballShapes.fillCircle(guiGraphics, x, y, 3.5f, color, 12)
        }

        // Evolution lane lamps; the skill-shot lane strobes while a ball is staged.
        for ((i, pt) in LAMP_EVO.withIndex()) {
            val lit = rules.evoLetters[i]
            // The skill-shot lane strobes only while unpaused, in the PLAYING phase, with a staged
            // ball, and only for the lamp whose index equals skillLaneIndex.
            val skillArmed = !paused && rules.phase == PinballRules.Phase.PLAYING &&
                game.physics.balls.any { it.state == PinballPhysics.BallState.STAGED } &&
                rules.skillLaneIndex == i
            // The skill-shot strobe wins over the lit state; unlit lamps still show at 15% alpha.
            val color = when {
                skillArmed -> withAlpha(GOLD, flutter)
                lit -> withAlpha(0x55D96A, 0.80f)
                else -> withAlpha(0x55D96A, 0.15f)
            }
            lamp(pt.first, pt.second, color)
        }
        for ((i, pt) in LAMP_CATCH.withIndex()) {
            // Catch lamps are smaller (radius 2) and are either 90% or 15% gold.
            val lit = rules.catchLetters[i]
            PinballShapes.fillCircle(guiGraphics, pt.first, pt.second, 2f, withAlpha(GOLD, if (lit) 0.90f else 0.15f), 10)
        }

        // Scoop lamp by priority: jackpot, catch, evolution, lock.
        val scoopColor = when {
            rules.evoScoopLit || rules.superJackpotLit -> withAlpha(GOLD, flutter)
            rules.catchLit -> withAlpha(0xE5533C, flutter)
            rules.evolutionLit -> withAlpha(0xBE7CDE, pulse)
            rules.lockLit -> withAlpha(0x2FC7D9, pulse)
            else -> 0
        }
        if (scoopColor != 0) PinballShapes.fillCircle(guiGraphics, 48f, 130f, 11f, scoopColor)

        // Strait lane: jackpot lit, else evolution needs-Strait cue.
        val straitColor = when {
            rules.multiballActive && rules.jackpotLit -> withAlpha(GOLD, flutter)
            rules.mode == PinballRules.Mode.EVOLUTION &&
                PinballRules.Major.STRAIT !in rules.evoShards -> withAlpha(0xBE7CDE, pulse)
            else -> 0
        }
        if (straitColor != 0) PinballShapes.fillCircle(guiGraphics, LAMP_STRAIT.first, LAMP_STRAIT.second, 4f, straitColor)

        // Evolution mode hints on the orbit / ramp lamps.
        if (rules.mode == PinballRules.Mode.EVOLUTION) {
            if (PinballRules.Major.ORBIT !in rules.evoShards) PinballShapes.fillCircle(guiGraphics, LAMP_ORBIT.first, LAMP_ORBIT.second, 4f, withAlpha(0xBE7CDE, pulse))
            if (PinballRules.Major.RAMP !in rules.evoShards) PinballShapes.fillCircle(guiGraphics, LAMP_RAMP.first, LAMP_RAMP.second, 4f, withAlpha(0xBE7CDE, pulse))
        }
    }

    private fun renderSpinner(guiGraphics: class_332, spinner: PinballTable.Spinner) {
        // edgeFactor is |cos(2π × phase)|, so the blade looks longest at phase 0 and 0.5 and
        // edge-on at 0.25 and 0.75.
        val edgeFactor = abs(cos2pi(spinner.phase))
        val midX = (spinner.ax + spinner.bx) / 2f
        val midY = (spinner.ay + spinner.by) / 2f
        // The drawn half length runs from 25% to 100% of the real half width; at phase 0.25 a
        // 10-unit spinner draws 2.5 units across.
        val halfLen = (spinner.bx - spinner.ax) / 2f * (0.25f + 0.75f * edgeFactor)
        PinballShapes.strokeSegment(guiGraphics, midX - halfLen, midY, midX + halfLen, midY, 1.2f, 0xFFE8C84A.toInt())
    }

    /**
     * Cosine of a phase measured in turns; t = 0.5 gives cos(π) = −1.
     */
    private fun cos2pi(t: Float): Float = kotlin.math.cos(t * 3.1415927f * 2f)

    private fun renderBumper(guiGraphics: class_332, bumper: PinballTable.Bumper, now: Long) {
        // For 130 ms after a hit the bumper grows 1.5 units and switches to flash colours.
        val flash = now - bumper.lastHitMs < 130L
        val r = bumper.r + if (flash) 1.5f else 0f
        // Ink collar.
        PinballShapes.fillCircle(guiGraphics, bumper.cx, bumper.cy, r + 1f, 0xFF201014.toInt())
        // Poké Ball halves split at the bumper's horizontal axis.
        val topPts = FloatArray(20)
        val botPts = FloatArray(20)
        // Ten points from angle 0 to π in steps of π/9 trace a semicircle; the top half subtracts
        // sine from cy and the bottom half adds it, giving two halves that share the horizontal
        // diameter.
        for (i in 0 until 10) {
            val a = Math.PI * i / 9.0
            topPts[i * 2] = bumper.cx + (r * kotlin.math.cos(a)).toFloat()
            topPts[i * 2 + 1] = bumper.cy - (r * sin(a)).toFloat()
            botPts[i * 2] = bumper.cx + (r * kotlin.math.cos(a)).toFloat()
            botPts[i * 2 + 1] = bumper.cy + (r * sin(a)).toFloat()
        }
        PinballShapes.fillConvexPoly(guiGraphics, topPts, if (flash) 0xFFFF8A6A.toInt() else VOLTORB_RED)
        PinballShapes.fillConvexPoly(guiGraphics, botPts, if (flash) 0xFFFFFFFF.toInt() else VOLTORB_WHITE)
        // The dark band across the diameter and the two dots above it are drawn over both halves.
        PinballShapes.strokeSegment(guiGraphics, bumper.cx - r, bumper.cy, bumper.cx + r, bumper.cy, 0.7f, 0xFF201014.toInt())
        PinballShapes.fillCircle(guiGraphics, bumper.cx - r * 0.4f, bumper.cy - r * 0.35f, 1.1f, 0xFF201014.toInt(), 8)
        PinballShapes.fillCircle(guiGraphics, bumper.cx + r * 0.4f, bumper.cy - r * 0.35f, 1.1f, 0xFF201014.toInt(), 8)
        // A gold halo 4 units larger than the bumper appears during the flash.
        if (flash) PinballShapes.fillCircle(guiGraphics, bumper.cx, bumper.cy, r + 4f, withAlpha(GOLD, 0.35f))
    }

    /**
     * Fixed position 48, 130 matches the centre of the scoop lamp drawn in renderLamps.
     */
    private fun renderScoop(guiGraphics: class_332, now: Long) {
        val sx = 48f
        val sy = 130f
        val r = 7f
        PinballShapes.fillCircle(guiGraphics, sx, sy, r, 0xFF08060A.toInt())
        PinballShapes.fillCircle(guiGraphics, sx, sy, r - 1.5f, 0xFF16101C.toInt())
        // Poké Ball band and button.
        PinballShapes.strokeSegment(guiGraphics, sx - r, sy - 1f, sx + r, sy - 1f, 0.8f, withAlpha(0xE5533C, 0.9f))
        PinballShapes.fillCircle(guiGraphics, sx, sy - 1f, 1.5f, VOLTORB_WHITE, 10)
    }

    private fun renderPlunger(guiGraphics: class_332) {
        val charge = game.physics.plungerCharge
        // The rod's top moves down 6 units per unit of charge, so a charge of 1 puts the top at y
        // 255 while the rod's bottom stays at 262.
        val topY = 249f + charge * 6f
        // Plunger rod, with a glow that brightens as it charges.
        PinballShapes.strokeSegment(guiGraphics, 150.25f, topY, 150.25f, 262f, 2.2f, 0xFF8A93A0.toInt())
        // The crossbar sits 1.5 units above the rod top and its glow alpha rises from 0.5 with the
        // charge.
        PinballShapes.strokeSegment(guiGraphics, 147f, topY - 1.5f, 153.5f, topY - 1.5f, 1.2f, withAlpha(0xE5533C, 0.5f + charge * 0.5f))
    }

    private fun renderFlipper(guiGraphics: class_332, flipper: PinballTable.Flipper, alpha: Float) {
        // Angles are in radians, since they go straight into cos and sin to place the tip at
        // length from the pivot.
        val angle = lerp(flipper.prevAngle, flipper.angle, alpha)
        val tx = flipper.pivotX + flipper.length * kotlin.math.cos(angle)
        val ty = flipper.pivotY + flipper.length * sin(angle)
        PinballShapes.fillCapsule(
            guiGraphics, flipper.pivotX, flipper.pivotY, tx, ty, flipper.capR,
            if (PinballDex.goldenFlippersUnlocked()) GOLD_FLIPPER else palette.flipper,
        )
        // The pivot cap is drawn last, one unit wider than the capsule end, covering the flipper's
        // root.
        PinballShapes.fillCircle(guiGraphics, flipper.pivotX, flipper.pivotY, flipper.capR + 1f, palette.wall, 12)
    }

    private fun renderBall(guiGraphics: class_332, ball: PinballPhysics.Ball, alpha: Float, now: Long) {
        // Interpolated between the previous and current physics position with the same alpha as
        // the flippers.
        val x = lerp(ball.prevX, ball.x, alpha)
        val y = lerp(ball.prevY, ball.y, alpha)
        // The shadow is offset down-right by (1, 1.5) and drawn before the body; the small white
        // dot up-left is the highlight.
        PinballShapes.fillCircle(guiGraphics, x + 1f, y + 1.5f, 4.5f, BALL_SHADOW)
        PinballShapes.fillCircle(guiGraphics, x, y, 4.5f, BALL_BODY)
        PinballShapes.fillCircle(guiGraphics, x - 1.4f, y - 1.6f, 1.3f, 0xFFFFFFFF.toInt(), 10)
        // Every ball gets a faint halo during multiball.
        if (game.rules.multiballActive) {
            PinballShapes.fillCircle(guiGraphics, x, y, 6.1f, withAlpha(VALUE, 0.25f), 16)
        }
    }

    private fun renderWildPokemon(guiGraphics: class_332, now: Long, partialTick: Float) {
        // A celebration model is preferred only until celebrationUntilMs; after that the wild
        // model, if any, shows again.
        val renderable = celebrationRenderable?.takeIf { now < celebrationUntilMs } ?: wildRenderable
        val state = wildState
        // Both a model and an animation state are required; clearWild keeps the state so a
        // following celebration can use it.
        if (renderable == null || state == null) return
        val bob = (sin(now / 400.0) * 1.5).toFloat()
        val pose = guiGraphics.method_51448()

        // Clip the model to the table's screen area.
        val tableW = (160 * tableScale).toInt()
        val tableH = (280 * tableScale).toInt()
        // The scissor takes screen pixels, so it uses tableOx and tableOy, while the translate
        // below is in table units because the table transform is still active.
        guiGraphics.method_44379(tableOx, tableOy, tableOx + tableW, tableOy + tableH)
        pose.method_22903()
        // Places the model at table position (74, 163), bobbing ±1.5 units every 2.5 s, and pushed
        // to depth 150 so it renders above flat GUI fills.
        pose.method_46416(74f, 163f + bob, 150f)
        drawProfilePokemon(
            renderable, pose, Quaternionf().fromEulerXYZDegrees(PROFILE_ROTATION),
            state = state, partialTicks = partialTick, scale = 16f,
        )
        pose.method_22909()
        // Depth is cleared before the scissor is removed, so later table elements such as
        // slingshots and balls are not hidden behind the model.
        clearModelDepth(guiGraphics)
        guiGraphics.method_44380()
    }

    /**
     * Flushes pending GUI draws and clears the depth buffer so UI drawn afterwards is not hidden
     * behind the model.
     */
    private fun clearModelDepth(guiGraphics: class_332) {
        guiGraphics.method_51450().method_22993()
        RenderSystem.clear(256, class_310.field_1703)
    }

    private fun renderModeBanner(guiGraphics: class_332, now: Long) {
        val rules = game.rules
        // Each mode yields text, end time, full duration and colour; catch mode with no species,
        // and any mode other than the three listed, return without drawing a banner.
        val (text, endsAt, totalMs, color) = when (rules.mode) {
            PinballRules.Mode.CATCH -> Quad(
                class_2561.method_43469("deltaclient.ui.pinball.wild_appeared", speciesDisplayName(rules.catchSpecies ?: return)),
                rules.modeEndsAtMs, 45000L, 0xE5533C,
            )
            PinballRules.Mode.EVOLUTION -> Quad(
                class_2561.method_43471("deltaclient.ui.pinball.mode.evolution"),
                rules.modeEndsAtMs, 60000L, 0xBE7CDE,
            )
            PinballRules.Mode.MULTIBALL -> {
                // Multiball has no timer, so it only draws its label at the top and returns before
                // the bar code.
                drawScaledCentered(guiGraphics, field_22793, 80f, 8f, class_2561.method_43471("deltaclient.ui.pinball.mode.multiball"), GOLD, 1f)
                return
            }
            else -> return
        }
        // Example: 30 000 ms left of the 45 000 ms catch mode gives frac 0.667, so the bar spans x
        // 20 to 93 of its 110-unit width.
        val remaining = (endsAt - now).coerceAtLeast(0L)
        val frac = remaining.toFloat() / totalMs
        val urgent = remaining < 10000L
        // Under 10 s left the text turns red and blinks, visible during alternate 250 ms windows.
        if (!urgent || (now / 250) % 2L == 0L) {
            drawScaledCentered(guiGraphics, field_22793, 75f, 6f, text, if (urgent) 0xE5533C else color, 0.8f)
        }
        // The bar is two units tall; if endsAt is later than the full duration ahead, frac exceeds
        // 1 and the bar grows past 110 units.
        guiGraphics.method_25294(20, 13, (20 + 110 * frac).toInt(), 15, withAlpha(if (urgent) 0xE5533C else color, 0.9f))

        if (rules.mode == PinballRules.Mode.CATCH) {
            // One red dot per remaining catch hit, spaced 7 units apart from x 60.
            for (i in 0 until rules.catchHitsRemaining) {
                PinballShapes.fillCircle(guiGraphics, 60f + i * 7f, 170f, 2.4f, withAlpha(0xE5533C, 0.9f), 10)
            }
        }
    }

    /**
     * Value holder so the mode branches can be destructured into text, end time, duration and
     * colour.
     */
    private data class Quad(val text: class_2561, val endsAt: Long, val totalMs: Long, val color: Int)

    private fun renderPopups(guiGraphics: class_332) {
        for (popup in fx.popups) {
            // Popups live for 800 ms: at 400 ms t is 0.5, the ease-out gives 0.75, so the text has
            // risen 9 of its 12 units at half alpha.
            val t = (popup.ageMs / 800f).coerceIn(0f, 1f)
            val eased = 1f - (1f - t) * (1f - t)
            val alpha = (1f - t).coerceIn(0f, 1f)
            val rise = eased * 12f
            // Alpha is floored at 0.05 so a popup past 800 ms stays faintly visible rather than at
            // zero alpha.
            drawScaledCentered(guiGraphics, field_22793, popup.x, popup.y - rise, class_2561.method_43470(popup.text), withAlpha(popup.color, alpha.coerceAtLeast(0.05f)), if (popup.big) 1f else 0.7f)
        }
    }

    // --- Panels --------------------------------------------------------------------------

    private fun renderLeftPanel(guiGraphics: class_332, now: Long) {
        val rules = game.rules
        // The panel sits 4 px left of the table and is 96 px wide.
        val panelX = tableOx - SIDE_PANEL_W - 4
        var y = tableOy + 4

        // The background starts 4 px left of panelX and is a fixed 150 px tall.
        guiGraphics.method_25294(panelX - 4, tableOy, panelX + SIDE_PANEL_W, tableOy + 150, PANEL_BG)
        drawScaled(guiGraphics, field_22793, panelX.toFloat(), y.toFloat(), class_2561.method_43471("deltaclient.ui.pinball.score").method_54663(LABEL), LABEL, 1f)
        y += 10
        drawScaled(guiGraphics, field_22793, panelX.toFloat(), y.toFloat(), class_2561.method_43470(formatScore(rules.score)).method_54663(VALUE), VALUE, 1.4f)
        y += 18
        guiGraphics.method_51439(field_22793, class_2561.method_43469("deltaclient.ui.pinball.ball", rules.ballNumber, rules.totalBalls).method_54663(LABEL), panelX, y, VALUE, false)
        y += 14

        // Combo tier and its countdown bar.
        if (rules.comboTier > 1) {
            // The combo bar assumes a 4000 ms window: 2000 ms left gives frac 0.5 and a 35 px bar
            // out of 70.
            val frac = ((rules.comboExpiresAtMs - now).coerceAtLeast(0L)).toFloat() / 4000L
            val label = class_2561.method_43469("deltaclient.ui.pinball.combo", rules.comboTier)
            // Tiers of 5 and above are drawn in gold.
            val color = if (rules.comboTier >= 5) GOLD else VALUE
            guiGraphics.method_51439(field_22793, label.method_54663(color), panelX, y, VALUE, false)
            guiGraphics.method_25294(panelX, y + 10, panelX + (70 * frac).toInt(), y + 13, 0xFFFFD64A.toInt())
            y += 18
        } else {
            // Both branches advance 18 px, so the rows below keep their place whether or not a
            // combo is shown.
            y += 18
        }

        // Catch lamps.
        drawLetterRow(guiGraphics, panelX, y, "CATCH", rules.catchLetters.toList(), GOLD)
        y += 12
        drawLetterRow(guiGraphics, panelX, y, "", rules.evoLetters.toList(), 0x55D96A)
        y += 12

        // Bonus multiplier.
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43470("").method_54663(LABEL)
                .method_10852(class_2561.method_43470("" + rules.bonusMultiplier).method_54663(GOLD)),
            panelX, y, VALUE, false,
        )
        y += 12

        // Multiball Lock.
        if (!rules.multiballActive && (rules.lockProgress > 0 || rules.ballsLocked > 0 || rules.lockLit)) {
            val text: class_2561 = if (rules.lockLit) class_2561.method_43471("deltaclient.ui.pinball.lock_lit") else
                class_2561.method_43470("" + rules.ballsLocked + "" + rules.lockProgress + "/" + rules.lockProgressNeeded)
            // method_27661 copies the text before colouring, since the translated branch is
            // otherwise used as is.
            guiGraphics.method_51439(field_22793, text.method_27661().method_54663(0x2FC7D9), panelX, y, VALUE, false)
            y += 12
        }
        // During multiball the current jackpot value is shown in gold.
        if (rules.multiballActive) {
            guiGraphics.method_51439(
                field_22793,
                class_2561.method_43470("")
                    .method_54663(LABEL)
                    .method_10852(class_2561.method_43470(formatScore(rules.jackpotValue)).method_54663(GOLD)),
                panelX, y, VALUE, false,
            )
            y += 12
        }
        // The tilt warning row shows only while tiltMeter exceeds 1.6 and before an actual tilt.
        if (game.physics.tiltMeter > 1.6f && !game.physics.tilted) {
            guiGraphics.method_51439(field_22793, class_2561.method_43470("").method_54663(0xE5533C), panelX, y, VALUE, false)
        }
    }

    private fun renderRightPanel(guiGraphics: class_332, now: Long) {
        // Starts 8 px right of the scaled table edge.
        val panelX = tableOx + (160 * tableScale).toInt() + 8
        var y = tableOy + 4

        guiGraphics.method_25294(panelX - 4, tableOy, panelX + SIDE_PANEL_W, tableOy + 120, PANEL_BG)
        guiGraphics.method_51439(field_22793, class_2561.method_43471("deltaclient.ui.pinball.dex").method_54663(0xBE7CDE), panelX, y, VALUE, false)
        y += 12
        // Total species in the game's list, used both for the progress fraction and the shiny
        // charm label.
        val species = PinballRules.ALL_SPECIES.size
        val unique = PinballDex.uniqueCount()
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43469("deltaclient.ui.pinball.dex_progress", unique, species).method_54663(VALUE),
            panelX, y, VALUE, false,
        )
        y += 14
        guiGraphics.method_51439(field_22793, class_2561.method_43471("deltaclient.ui.pinball.high_score").method_54663(LABEL), panelX, y, VALUE, false)
        y += 10
        // The high score comes from the saved Dex data, not from the running game.
        guiGraphics.method_51439(field_22793, class_2561.method_43470(formatScore(PinballDex.data.highScore)).method_54663(GOLD), panelX, y, VALUE, false)
        y += 14

        // Three unlock rows, 10 px apart, each gold when unlocked and grey otherwise.
        drawUnlock(guiGraphics, panelX, y, PinballDex.sapphireUnlocked(), "")
        y += 10
        drawUnlock(guiGraphics, panelX, y, PinballDex.goldenFlippersUnlocked(), "")
        y += 10
        drawUnlock(guiGraphics, panelX, y, PinballDex.shinyCharmUnlocked(), "" + species + ")")
        y += 14

        drawScaled(guiGraphics, field_22793, panelX.toFloat(), y.toFloat(), class_2561.method_43470("").method_54663(LABEL), LABEL, 0.8f)
    }

    /**
     * Draws one unlock row at 0.8 scale; the colour and the prefix both depend on unlocked.
     */
    private fun drawUnlock(guiGraphics: class_332, x: Int, y: Int, unlocked: Boolean, label: String) {
        val color = if (unlocked) GOLD else LABEL
        drawScaled(guiGraphics, field_22793, x.toFloat(), y.toFloat(), class_2561.method_43470((if (unlocked) "" else "") + label).method_54663(color), color, 0.8f)
    }

    /**
     * Single-line fallback drawn with a shadow just above the table, clamped to y 0 when there is
     * no room above.
     */
    private fun renderCompactHud(guiGraphics: class_332) {
        val rules = game.rules
        val line = class_2561.method_43470(formatScore(rules.score)).method_54663(VALUE)
            .method_10852(class_2561.method_43470("").method_54663(LABEL))
            .method_10852(class_2561.method_43469("deltaclient.ui.pinball.ball", rules.ballNumber, rules.totalBalls).method_54663(LABEL))
        guiGraphics.method_51439(field_22793, line, tableOx, (tableOy - 10).coerceAtLeast(0), VALUE, true)
    }

    /**
     * Draws one character per letter, lit when the matching list entry is true; each next
     * character starts 3 px after the previous one's measured width.
     */
    private fun drawLetterRow(guiGraphics: class_332, x: Int, y: Int, letters: String, lit: List<Boolean>, litColor: Int) {
        var lx = x
        for ((i, ch) in letters.withIndex()) {
            val on = lit.getOrNull(i) == true
            guiGraphics.method_51439(field_22793, class_2561.method_43470(ch.toString()).method_54663(if (on) litColor else 0x3A4148), lx, y, VALUE, false)
            lx += field_22793.method_1727(ch.toString()) + 3
        }
    }

    // --- Overlays ------------------------------------------------------------------------

    private fun renderAttract(guiGraphics: class_332, now: Long, partialTick: Float) {
        // The attract overlay dims the whole screen, not only the table.
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0x88000000.toInt())
        val cx = field_22789 / 2
        var y = field_22790 / 2 - 60
        // The accent colour is OR-ed with OPAQUE so the title is fully opaque whatever alpha the
        // palette value carries.
        drawScaledCenteredScreen(guiGraphics, field_22793, cx, y, class_2561.method_43471("deltaclient.ui.pinball.title").method_54663(palette.accent or OPAQUE), 2f)
        y += 24
        guiGraphics.method_27534(
            field_22793,
            class_2561.method_43471("deltaclient.ui.pinball.high_score").method_27693(": ").method_54663(LABEL)
                .method_10852(class_2561.method_43470(formatScore(PinballDex.data.highScore)).method_54663(GOLD)),
            cx, y, VALUE,
        )
        y += 12
        guiGraphics.method_27534(
            field_22793,
            class_2561.method_43469("deltaclient.ui.pinball.dex_progress", PinballDex.uniqueCount(), PinballRules.ALL_SPECIES.size).method_54663(LABEL),
            cx, y, VALUE,
        )
        y += 20
        // The start prompt blinks, visible in alternate 500 ms windows.
        if ((now / 500) % 2L == 0L) {
            guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.press_start").method_54663(VALUE), cx, y, VALUE)
        }
        y += 18
        guiGraphics.method_27534(field_22793, class_2561.method_43470("").method_54663(LABEL), cx, y, VALUE)

        // Showcase up to three caught Pokémon, or a fallback when the Dex is empty.
        val species = PinballDex.data.entries.keys.take(3).ifEmpty { listOf("ekans") }
        for ((i, entry) in species.withIndex()) {
            // Tiles sit 60 px apart starting 60 px left of centre, 50 px below the last text line,
            // and each index shifts the bob phase so the models do not bob in step.
            renderModelTile(guiGraphics, cx - 60 + i * 60, y + 50, entry, PinballDex.data.entries[entry]?.shiny == true, 12f, now, partialTick, i.toFloat())
        }
    }

    /**
     * The pause overlay only dims and labels the screen; the buttons themselves are the widgets
     * drawn by the inherited render.
     */
    private fun renderPauseOverlay(guiGraphics: class_332) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0x99000000.toInt())
        guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.paused"), field_22789 / 2, field_22790 / 2 - 48, VALUE)
        // Palette hint only exists once the Sapphire palette has been earned.
        if (PinballDex.sapphireUnlocked()) {
            guiGraphics.method_27534(
                field_22793,
                class_2561.method_43470("").method_54663(LABEL)
                    .method_10852(class_2561.method_43470(if (PinballDex.sapphireActive()) "" else "").method_54663(GOLD)),
                field_22789 / 2, field_22790 / 2 + 78, VALUE,
            )
        }
    }

    /**
     * A 60 px band across the screen centre; the multiplier line appears only when the last bonus
     * multiplier was above 1.
     */
    private fun renderBonus(guiGraphics: class_332) {
        guiGraphics.method_25294(0, field_22790 / 2 - 30, field_22789, field_22790 / 2 + 30, 0xAA000000.toInt())
        guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.bonus").method_54663(LABEL), field_22789 / 2, field_22790 / 2 - 18, VALUE)
        drawScaledCenteredScreen(guiGraphics, field_22793, field_22789 / 2, field_22790 / 2 - 4, class_2561.method_43470(formatScore(lastBonus)).method_54663(GOLD), 1.4f)
        if (lastBonusMultiplier > 1) guiGraphics.method_27534(field_22793, class_2561.method_43470("" + lastBonusMultiplier).method_54663(VALUE), field_22789 / 2, field_22790 / 2 + 14, VALUE)
    }

    private fun renderGameOver(guiGraphics: class_332, now: Long, partialTick: Float) {
        val rules = game.rules
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000.toInt())
        val cx = field_22789 / 2
        var y = field_22790 / 2 - 76
        guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.game_over"), cx, y, VALUE)
        y += 14
        drawScaledCenteredScreen(guiGraphics, field_22793, cx, y, class_2561.method_43470(formatScore(rules.score)).method_54663(GOLD), 1.6f)
        y += 20
        // The new-high-score line shifts the rest of the layout down 12 px only when present.
        if (rules.gameOverNewHighScore) {
            guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.new_high_score").method_54663(GOLD), cx, y, VALUE)
            y += 12
        }
        y += 4
        if (paradeList.isNotEmpty()) {
            guiGraphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.pinball.new_catches").method_54663(LABEL), cx, y, VALUE)
            y += 40
            val spacing = 52
            // Centres the row of tiles: three entries with 52 px spacing start at cx − 52, so the
            // middle tile sits on cx.
            val startX = cx - (paradeList.size - 1) * spacing / 2
            for ((i, entry) in paradeList.withIndex()) {
                // Each parade tile's bob phase is offset by 0.8, so the models bob out of step.
                renderModelTile(guiGraphics, startX + i * spacing, y, entry.first, entry.second, 14f, now, partialTick, i * 0.8f)
            }
            y += 14
        }
        y += 8
        guiGraphics.method_27534(
            field_22793,
            class_2561.method_43470("" + rules.catchesThisGame + "" + rules.bestComboChain).method_54663(LABEL),
            cx, y, VALUE,
        )
        y += 16
        guiGraphics.method_27534(field_22793, class_2561.method_43470("").method_54663(LABEL), cx, y, VALUE)
    }

    private fun renderDexOverlay(guiGraphics: class_332, now: Long, partialTick: Float) {
        guiGraphics.method_25294(0, 0, field_22789, field_22790, 0xE0090B10.toInt())
        val tileW = 56
        val tileH = 56
        // Columns fit the width minus 40 px, clamped to 3–8; width 400 gives 360 / 56 = 6 columns,
        // a 336 px grid starting at x 32.
        val cols = ((field_22789 - 40) / tileW).coerceIn(3, 8)
        val gridW = cols * tileW
        val startX = (field_22789 - gridW) / 2
        val caught = PinballDex.uniqueCount()
        val total = PinballRules.ALL_SPECIES.size
        // Integer percentage, rounded down: 7 of 30 gives 23.
        val pct = caught * 100 / total
        guiGraphics.method_51439(field_22793, class_2561.method_43471("deltaclient.ui.pinball.dex").method_54663(0xBE7CDE), startX, 8, VALUE, false)
        guiGraphics.method_51439(field_22793, class_2561.method_43470(caught.toString() + "/" + total + "" + pct + "%").method_54663(VALUE), startX + 90, 8, VALUE, false)
        val records = class_2561.method_43470(
            "" + formatScore(PinballDex.data.highScore) + "" + PinballDex.data.mostCatchesOneGame +
                "" + PinballDex.data.bestComboChain + "" + PinballDex.data.totalGames
        ).method_54663(LABEL)
        drawScaled(guiGraphics, field_22793, startX.toFloat(), 20f, records, LABEL, 0.8f)

        val gridTop = 34
        for ((index, entry) in PinballRules.ALL_SPECIES.withIndex()) {
            val col = index % cols
            val row = index / cols
            val x = startX + col * tileW
            // Rows are 56 px apart below the 34 px header, shifted up by the scroll offset.
            val y = gridTop + row * tileH - dexScroll.toInt()
            // Tiles wholly above the header line or below the screen are skipped, so off-screen
            // models are not built or drawn.
            if (y + tileH < gridTop || y > field_22790) continue
            val data = PinballDex.data.entries[entry]
            // Caught tiles get a slightly lighter background than uncaught ones.
            guiGraphics.method_25294(x, y, x + tileW - 4, y + tileH - 4, if (data != null) 0xFF141820.toInt() else 0xFF0D0F14.toInt())
            if (data != null) {
                // Each caught model is clipped to its own 52 × 52 tile and stands 40 px below the
                // tile's top.
                renderModelTile(guiGraphics, x + (tileW - 4) / 2, y + 40, entry, data.shiny, 13f, now, partialTick, 0f,
                    scissor = intArrayOf(x, y, x + tileW - 4, y + tileH - 4))
                // The label is the raw species id with its first letter capitalised, not the
                // translated name.
                val name = entry.replaceFirstChar { it.uppercase() }
                val nameColor = if (data.shiny) GOLD else VALUE
                drawScaled(guiGraphics, field_22793, x + 2f, y + tileH - 12f, class_2561.method_43470(name).method_54663(nameColor), VALUE, 0.7f)
                // The count badge appears only for species caught more than once.
                if (data.count > 1) drawScaled(guiGraphics, field_22793, x + tileW - 16f, y + 2f, class_2561.method_43470("" + data.count).method_54663(LABEL), LABEL, 0.7f)
                if (data.shiny) drawScaled(guiGraphics, field_22793, x + 2f, y + 2f, class_2561.method_43470("").method_54663(GOLD), GOLD, 0.8f)
            } else {
                // Uncaught species show a large grey question mark instead of a model.
                drawScaledCenteredScreen(guiGraphics, field_22793, x + (tileW - 4) / 2, y + 20, class_2561.method_43470("?").method_54663(0x3A4148), 1.6f)
            }
        }
        guiGraphics.method_27534(field_22793, class_2561.method_43470("").method_54663(LABEL), field_22789 / 2, field_22790 - 12, VALUE)
    }

    /**
     * Draws a cached, gently bobbing Pokémon model at ([x], [y]), optionally clipped to [scissor]
     * (left, top, right, bottom).
     */
    private fun renderModelTile(
        guiGraphics: class_332,
        x: Int,
        y: Int,
        species: String,
        shiny: Boolean,
        scale: Float,
        now: Long,
        partialTick: Float,
        bobPhase: Float,
        scissor: IntArray? = null,
    ) {
        // Shiny and normal variants of a species get separate cache entries.
        val cacheKey = if (shiny) "$species+shiny" else species
        val cached = modelStates.getOrPut(cacheKey) {
            // If the species id does not resolve, this return leaves renderModelTile entirely
            // without caching anything, so the lookup is retried on the next frame.
            val style = resolveSpecies(species) ?: return
            RenderablePokemon(style, if (shiny) setOf("shiny") else emptySet()) to FloatingState()
        }
        // Bobs ±1.5 px with a period of about 2.2 s (2π × 350 ms), shifted by bobPhase.
        val bob = (sin(now / 350.0 + bobPhase) * 1.5).toFloat()
        if (scissor != null) guiGraphics.method_44379(scissor[0], scissor[1], scissor[2], scissor[3])
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        // Depth 150 lifts the model above flat GUI fills; clearModelDepth afterwards keeps it from
        // covering later text.
        pose.method_46416(x.toFloat(), y + bob, 150f)
        drawProfilePokemon(
            cached.first, pose, Quaternionf().fromEulerXYZDegrees(PROFILE_ROTATION),
            state = cached.second, partialTicks = partialTick, scale = scale,
        )
        pose.method_22909()
        clearModelDepth(guiGraphics)
        // The scissor is disabled only when this call enabled one, so a caller's own scissor is
        // not removed otherwise.
        if (scissor != null) guiGraphics.method_44380()
    }

    // --- Events --------------------------------------------------------------------------

    private fun handleEvents(now: Long) {
        // Handles every event the last update produced, in order; sound effects, particles, popups
        // and model changes are all driven from here.
        for (event in game.frameEvents) {
            when (event) {
                is PinballEvent.FlipperFlipped -> playCapped("flipper", 40L, class_3417.field_14962, 1.6f)
                is PinballEvent.BallLaunched -> playSound(class_3417.field_14702, 1.3f)
                is PinballEvent.BumperHit -> {
                    // Bumper pitch rises 0.15 per bumper id, so bumper 0 plays at 0.9 and bumper 2
                    // at 1.2.
                    playCapped("bumper", 50L, class_3417.field_15047.comp_349(), 0.9f + event.id * 0.15f)
                    fx.sparks(event.x, event.y, 5, GOLD)
                    fx.shake(0.4f)
                }
                is PinballEvent.SlingshotHit -> {
                    playCapped("sling", 50L, class_3417.field_14708.comp_349(), 1.2f)
                    // The alpha byte is masked off the accent because the spark colour is given as
                    // plain RGB.
                    fx.sparks(event.x, event.y, 5, palette.accent and 0xFFFFFF)
                }
                is PinballEvent.SpinnerTick -> {
                    // Throttled by the 70ms cap; pitch follows spin speed.
                    val pitch = 0.8f + (event.rate / 10f).coerceAtMost(0.8f)
                    playCapped("spinner", 70L, class_3417.field_14627, pitch)
                }
                is PinballEvent.TargetHit -> {
                    // Pitch climbs 0.1 for each position in the catch target id list; ids outside
                    // that list give −1, coerced to stage 0.
                    val stage = PinballTable.CATCH_TARGET_IDS.indexOf(event.id).coerceAtLeast(0)
                    playCapped("target", 60L, class_3417.field_14776.comp_349(), 1.0f + stage * 0.1f)
                    fx.sparks(event.x, event.y, 4, GOLD)
                }
                is PinballEvent.SensorCrossed -> when (event.id) {
                    "inlane_l", "inlane_r" -> playCapped("inlane", 120L, class_3417.field_15204.comp_349(), 1.3f)
                    "outlane_l", "outlane_r" -> playCapped("outlane", 200L, class_3417.field_14624.comp_349(), 0.6f)
                }
                is PinballEvent.RampEntered -> playSound(class_3417.field_14622.comp_349(), 1.1f)
                is PinballEvent.WallThunk -> playCapped("thunk", 90L, class_3417.field_14658, 0.7f)
                is PinballEvent.NudgeUsed -> {
                    playCapped("nudge", 150L, class_3417.field_24062, 0.8f)
                    fx.shake(2.5f)
                }
                is PinballEvent.TiltWarning -> {
                    playCapped("tiltwarn", 300L, class_3417.field_18310.comp_349(), 0.7f)
                    fx.shake(1.5f)
                }
                is PinballEvent.Tilted -> {
                    playSound(class_3417.field_14833, 0.5f)
                    fx.flash(0xE5533C, 0.3f)
                    fx.shake(4f)
                }
                is PinballEvent.BallDrained -> {
                    playCapped("drain", 300L, class_3417.field_14624.comp_349(), 0.7f)
                    fx.poof(73f, 260f, LABEL)
                }
                is PinballEvent.SaverUsed -> {
                    playSound(class_3417.field_15095, 0.7f)
                    fx.popup("", 73f, 230f, 0x2FC7D9)
                }
                is PinballEvent.ScoreAward -> fx.popup(formatScore(event.points), event.x, event.y, VALUE)
                // --- Modes ---
                is PinballEvent.ComboTier -> {
                    // Arpeggio grows with the tier; notes are queued 70 ms apart.
                    val notes = when (event.tier) {
                        2 -> intArrayOf(0, 4)
                        3 -> intArrayOf(0, 4, 7)
                        else -> intArrayOf(0, 4, 7, 12)
                    }
                    queueNotes(now, notes) { pitch ->
                        playSound(class_3417.field_15114.comp_349(), pitch)
                    }
                    // The tier popup is drawn big from tier 5 upward.
                    fx.popup("" + event.tier, 73f, 120f, GOLD, event.tier >= 5)
                }
                is PinballEvent.DeltaCombo -> {
                    playSound(class_3417.field_14709, 1.8f)
                    fx.popup("", 73f, 100f, GOLD, true)
                    fx.confetti(20)
                }
                is PinballEvent.SkillShot -> {
                    playSound(class_3417.field_14622.comp_349(), 1.8f)
                    fx.popup("", 74.5f, 60f, GOLD, true)
                }
                is PinballEvent.CatchLetter -> playSound(class_3417.field_14776.comp_349(), 0.9f + event.count * 0.1f)
                is PinballEvent.CatchLit -> {
                    queueNotes(now, intArrayOf(0, 5, 9)) { pitch -> playSound(class_3417.field_14622.comp_349(), pitch) }
                    fx.popup("", 48f, 118f, 0xE5533C, true)
                }
                is PinballEvent.EvoSetComplete -> {
                    queueNotes(now, intArrayOf(0, 4, 9)) { pitch -> playSound(class_3417.field_14725.comp_349(), pitch) }
                    fx.popup("" + event.multiplier, 74.5f, 56f, 0x55D96A)
                }
                is PinballEvent.CatchModeStart -> {
                    playSound(class_3417.field_14703, 1.4f)
                    // Swaps in the wild model for the catch; a shiny spawn also plays an extra
                    // high sound and a gold popup.
                    setWild(event.species, event.shiny)
                    if (event.shiny) {
                        playSound(class_3417.field_43154, 2f)
                        fx.popup("", 74f, 126f, GOLD, true)
                    }
                }
                is PinballEvent.CatchProgress -> {
                    playCapped("wildhit", 150L, class_3417.field_15047.comp_349(), 1.2f)
                    fx.sparks(event.x, event.y, 8, 0xE5533C)
                    // Each catch hit sparks at the hit position and adds a faint white flash.
                    fx.flash(VALUE, 0.12f)
                }
                is PinballEvent.CatchSuccess -> {
                    // Three rising notes 70 ms apart, with one more sound queued 240 ms after now,
                    // after the third note.
                    queueNotes(now, intArrayOf(0, 4, 8)) { pitch -> playSound(class_3417.field_26980, pitch) }
                    queue(now + 240) { playSound(class_3417.field_14709, 1.5f) }
                    fx.confetti(40)
                    fx.flash(VALUE, 0.4f)
                    fx.shake(3f)
                    fx.popup(if (event.newEntry) "" else "", 74f, 130f, GOLD, true)
                    // The wild model is dropped once the catch resolves, whether it succeeds or
                    // fails.
                    clearWild()
                }
                is PinballEvent.CatchFailed -> {
                    playSound(class_3417.field_15008, 0.9f)
                    fx.popup("", 74f, 130f, LABEL)
                    clearWild()
                }
                is PinballEvent.EvolutionModeStart -> {
                    playSound(class_3417.field_14703, 1.1f)
                    setWild(event.species, false)
                }
                is PinballEvent.EvolutionShard -> {
                    // Pitch rises 0.15 per shard collected out of three: remaining 2 gives 1.35
                    // and remaining 0 gives 1.65.
                    playSound(class_3417.field_14725.comp_349(), 1.2f + (3 - event.remaining) * 0.15f)
                    fx.popup(if (event.remaining > 0) "" + event.remaining + "" else "", 74f, 90f, 0xBE7CDE)
                }
                is PinballEvent.EvolutionComplete -> {
                    playSound(class_3417.field_14931, 1f)
                    fx.confetti(40)
                    fx.flash(0xBE7CDE, 0.4f)
                    clearWild()
                    // The evolved species is shown for 2.5 s using the shared wild state,
                    // replacing the cleared wild model.
                    setCelebration(event.toSpecies, now + 2500)
                    fx.popup("", 74f, 130f, 0xBE7CDE, true)
                }
                is PinballEvent.EvolutionFailed -> {
                    playSound(class_3417.field_15008, 0.8f)
                    clearWild()
                }
                is PinballEvent.LockLit -> {
                    playSound(class_3417.field_17265, 0.7f)
                    fx.popup("", 48f, 118f, 0x2FC7D9)
                }
                is PinballEvent.BallLocked -> {
                    playSound(class_3417.field_17265, 1f)
                    fx.popup("" + event.locked + "", 48f, 118f, 0x2FC7D9, true)
                }
                is PinballEvent.MultiballStart -> {
                    // The first two notes have the same pitch (semitone 0) and the third is five
                    // semitones up, about 1.335 times the base; another sound follows at 200 ms.
                    queueNotes(now, intArrayOf(0, 0, 5)) { pitch -> playSound(class_3417.field_17265, pitch) }
                    queue(now + 200) { playSound(class_3417.field_15188, 1f) }
                    fx.flash(GOLD, 0.35f)
                    fx.shake(4f)
                    fx.popup("", 73f, 110f, GOLD, true)
                }
                is PinballEvent.MultiballEnd -> playSound(class_3417.field_14624.comp_349(), 0.6f)
                is PinballEvent.Jackpot -> {
                    playSound(class_3417.field_14833, 1.5f)
                    queue(now + 80) { playSound(class_3417.field_14622.comp_349(), 2f) }
                    fx.flash(GOLD, 0.35f)
                    fx.shake(4f)
                    // The jackpot popup appears at the Strait lamp, where the jackpot lamp is
                    // drawn.
                    fx.popup("", PinballTable.LAMP_STRAIT.first, PinballTable.LAMP_STRAIT.second, GOLD, true)
                }
                is PinballEvent.SuperJackpot -> {
                    playSound(class_3417.field_14833, 1.5f)
                    queue(now + 80) { playSound(class_3417.field_14800, 1f) }
                    fx.confetti(30)
                    fx.flash(GOLD, 0.45f)
                    fx.shake(4f)
                    fx.popup("", 48f, 116f, GOLD, true)
                }
                is PinballEvent.JackpotRelit -> playSound(class_3417.field_14622.comp_349(), 1.5f)
                is PinballEvent.ExtraBall -> {
                    playSound(class_3417.field_14709, 0.5f)
                    fx.popup("", 73f, 130f, GOLD, true)
                }
                is PinballEvent.BonusCounted -> {
                    // Stored so renderBonus can keep showing the values after this frame's event
                    // list is gone.
                    lastBonus = event.bonus
                    lastBonusMultiplier = event.multiplier
                    queueNotes(now, intArrayOf(0, 2, 4)) { pitch -> playSound(class_3417.field_15204.comp_349(), pitch) }
                }
                is PinballEvent.GameOver -> {
                    // Records the final score and this game's catch, evolution and combo totals in
                    // the Dex.
                    PinballDex.recordGameOver(event.score, game.rules.catchesThisGame, game.rules.evolutionsThisGame, game.rules.bestComboChain)
                    // The parade is built from the game's new-catch list as the game ends, so the
                    // game-over overlay can show it.
                    buildParade()
                    clearWild()
                    if (event.newHighScore) playSound(class_3417.field_15195, 1f)
                }
                is PinballEvent.GameStarted -> {
                    // A new game wipes leftover effects from the previous one.
                    fx.reset()
                    playSound(class_3417.field_15015.comp_349(), 1f)
                }
                else -> {}
            }
        }
    }

    // --- Wild / celebration / parade ------------------------------------------------------

    private fun setWild(species: String, shiny: Boolean) {
        // An unresolvable species clears both the model and its state, so nothing is drawn for it.
        val style = resolveSpecies(species)
        if (style == null) {
            wildRenderable = null
            wildState = null
            return
        }
        // Shininess is expressed as the "shiny" aspect on the renderable.
        wildRenderable = RenderablePokemon(style, if (shiny) setOf("shiny") else emptySet())
        // Each new wild spawn gets a fresh animation state.
        wildState = FloatingState()
    }

    private fun setCelebration(species: String, untilMs: Long) {
        // An unresolvable species leaves any current celebration and its end time unchanged.
        val style = resolveSpecies(species) ?: return
        celebrationRenderable = RenderablePokemon(style, emptySet())
        celebrationUntilMs = untilMs
        // The state is only created if missing, so the celebration draws even when no wild was
        // ever set.
        if (wildState == null) wildState = FloatingState()
    }

    /**
     * Only the model is cleared, leaving wildState for a celebration that may follow in the same
     * frame.
     */
    private fun clearWild() {
        wildRenderable = null
        // wildState is kept — the celebration beat reuses it.
    }

    /** Builds the game-over parade from up to six of this game's new catches. */
    private fun buildParade() {
        // take(6) runs before mapNotNull, so species that fail to resolve shrink the parade below
        // six instead of being replaced by later catches.
        paradeList = game.rules.newCatchesThisGame.take(6).mapNotNull { (species, shiny) ->
            val style = resolveSpecies(species) ?: return@mapNotNull null
            Triple(species, shiny, RenderablePokemon(style, if (shiny) setOf("shiny") else emptySet()))
        }
    }

    // --- Helpers -------------------------------------------------------------------------

    private fun resolveSpecies(name: String): Species? = PokemonSpecies.getByName(name)

    /**
     * Prefers the species' translated name; an unresolved id falls back to the id with its first
     * letter capitalised.
     */
    private fun speciesDisplayName(name: String): class_2561 =
        resolveSpecies(name)?.translatedName ?: class_2561.method_43470(name.replaceFirstChar { it.uppercase() })

    private fun playSound(sound: class_3414, pitch: Float) {
        // Without a client or sound manager the sound is silently skipped.
        val soundManager = field_22787?.method_1483() ?: return
        soundManager.method_4873(class_1109.method_4758(sound, pitch))
    }

    /**
     * Drops a sound played under the same key within minIntervalMs; with a 50 ms cap, bumper hits
     * at 0, 30 and 60 ms play only at 0 and 60.
     */
    private fun playCapped(key: String, minIntervalMs: Long, sound: class_3414, pitch: Float) {
        val now = class_156.method_658()
        // A key with no entry counts as last played at time 0, so its first sound always passes
        // against the millisecond clock.
        if (now - (lastPlayedAt[key] ?: 0L) < minIntervalMs) return
        // The timestamp updates only when the sound actually plays, so dropped calls do not push
        // the window forward.
        lastPlayedAt[key] = now
        playSound(sound, pitch)
    }

    /**
     * Inserts before the first entry due strictly later, keeping the queue sorted with equal times
     * in insertion order.
     */
    private fun queue(atMs: Long, action: () -> Unit) {
        val index = pendingSounds.indexOfFirst { it.first > atMs }
        if (index < 0) pendingSounds.addLast(atMs to action) else pendingSounds.add(index, atMs to action)
    }

    /** Queues one note every 70 ms, each pitched by its semitone offset. */
    private fun queueNotes(now: Long, semitones: IntArray, play: (Float) -> Unit) {
        // Notes are due at now, now + 70, now + 140 and so on; the pitch is 2^(semitone / 12), so
        // 7 semitones gives about 1.498 and 12 gives 2.0.
        for ((i, semitone) in semitones.withIndex()) {
            queue(now + i * 70L) { play(2f.pow(semitone / 12f)) }
        }
    }

    private fun formatScore(score: Long): String = String.format(Locale.ROOT, "", score)

    private fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t

    /**
     * Replaces the alpha byte with alpha × 255, clamped to 0–255: withAlpha(GOLD, 0.35f) gives 89,
     * that is 0x59FFD64A.
     */
    private fun withAlpha(rgb: Int, alpha: Float): Int {
        val a = (alpha * 255f).toInt().coerceIn(0, 255)
        return (a shl 24) or (rgb and 0xFFFFFF)
    }

    /**
     * Translate then scale, so the text is drawn at (0, 0) in a local space and lands at (x, y)
     * scaled about its top-left corner.
     */
    private fun drawScaled(guiGraphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun drawScaledCentered(guiGraphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        // The measured width is multiplied by the scale so centring matches the scaled text.
        val w = font.method_27525(text) * scale
        drawScaled(guiGraphics, font, cx - w / 2f, y, text, color, scale)
    }

    /**
     * Screen-space shortcut that always draws in VALUE white; callers set any other colour on the
     * text itself.
     */
    private fun drawScaledCenteredScreen(guiGraphics: class_332, font: class_327, cx: Int, y: Int, text: class_2561, scale: Float) {
        drawScaledCentered(guiGraphics, font, cx.toFloat(), y.toFloat(), text, VALUE, scale)
    }

    // --- Input ---------------------------------------------------------------------------

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val now = class_156.method_658()

        // Escape is always consumed: it closes the Dex first, leaves the screen from attract or
        // game over, and otherwise toggles pause.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            when {
                // Nested Dex first: close it, not the game.
                showDex -> setShowDex(false)
                inAttract || gameOver -> method_25419()
                else -> setPaused(!paused)
            }
            return true
        }

        // The Dex can be toggled in attract, paused and game-over states.
        if (keyCode == GLFW.GLFW_KEY_D && (inAttract || paused || gameOver)) {
            setShowDex(!showDex)
            return true
        }

        // While the Dex is open, game keys are ignored.
        if (showDex) {
            // The inventory key closes the Dex; any other key goes to the inherited handler, so
            // none reach the game.
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
                setShowDex(false); return true
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }

        if (inAttract) {
            // Space starts the game from attract; the inventory key leaves the screen.
            if (keyCode == GLFW.GLFW_KEY_SPACE) {
                game.rules.startGame(now); return true
            }
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
                method_25419(); return true
            }
            return super.method_25404(keyCode, scanCode, modifiers)
        }

        // Paused and game-over states take R to restart, P to switch palette (paused and unlocked
        // only) and the inventory key to close; no physics input gets through.
        if (paused || gameOver) {
            return when {
                keyCode == GLFW.GLFW_KEY_R -> { restart(); true }
                keyCode == GLFW.GLFW_KEY_P && paused && PinballDex.sapphireUnlocked() -> {
                    PinballDex.togglePalette()
                    playSound(class_3417.field_15015.comp_349(), 1.2f)
                    true
                }
                isInventoryKeyPressed(field_22787, keyCode, scanCode) -> {
                    method_25419(); true
                }
                else -> super.method_25404(keyCode, scanCode, modifiers)
            }
        }

        // Reached only in active play. Flipper and plunger presses repeat harmlessly on key
        // repeat, while nudges are gated by heldKeys.
        when (keyCode) {
            GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN ->
                game.physics.setPlungerHeld(true)
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.physics.setFlipper(left = true, pressed = true)
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.physics.setFlipper(left = false, pressed = true)
            // E nudges with 1, Q with −1, and W or Up with 0, each once per key press.
            GLFW.GLFW_KEY_E -> if (heldKeys.add(keyCode)) game.physics.nudge(1)
            GLFW.GLFW_KEY_Q -> if (heldKeys.add(keyCode)) game.physics.nudge(-1)
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP ->
                if (heldKeys.add(keyCode)) game.physics.nudge(0)
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Removed first so a released nudge key can nudge again on its next press.
        heldKeys.remove(keyCode)
        when (keyCode) {
            GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN ->
                if (!paused && !gameOver && !inAttract) game.physics.setPlungerHeld(false)
            // Flipper releases are sent in every state, which lowers a flipper even if the key
            // went up in a menu.
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.physics.setFlipper(left = true, pressed = false)
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.physics.setFlipper(left = false, pressed = false)
            else -> return super.method_16803(keyCode, scanCode, modifiers)
        }
        return true
    }

    /**
     * The wheel scrolls only the Dex; otherwise it goes to the inherited handler.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (showDex) {
            // Same column count as the Dex grid.
            val cols = ((field_22789 - 40) / 56).coerceIn(3, 8)
            val rows = (PinballRules.ALL_SPECIES.size + cols - 1) / cols
            // Allows 80 px beyond the screen height: 30 species in 6 columns is 5 rows, so 5 × 56
            // − 240 + 80 = 120 px on a 240 px tall screen; each wheel step moves 24 px.
            val maxScroll = (rows * 56 - field_22790 + 80).coerceAtLeast(0)
            dexScroll = (dexScroll - scrollY.toFloat() * 24f).coerceIn(0f, maxScroll.toFloat())
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(guiGraphics: class_332) {}

    /**
     * Every exit path (Escape, inventory key, Quit, lost player) runs through here, so the Dex is
     * flushed before the screen changes.
     */
    override fun method_25419() {
        // Saves the Dex and returns to the parent screen.
        PinballDex.flush()
        // Switches to the parent screen, which is null when none was given.
        field_22787?.method_1507(parent)
    }

    companion object {
        /**
         * Screen pixel margin kept above and below the table when choosing its scale.
         */
        private const val V_MARGIN = 6
        private const val SIDE_PANEL_W = 96
        /**
         * OR-ed into RGB colours to make them fully opaque.
         */
        private const val OPAQUE = 0xFF000000.toInt()
        /**
         * LABEL, VALUE and GOLD are plain RGB; withAlpha or OPAQUE adds alpha where a fill needs
         * it, while the ARGB constants below already carry their alpha.
         */
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private val PANEL_BG = 0xF5101418.toInt()
        private val BALL_BODY = 0xFFF2F2F5.toInt()
        /**
         * Black at alpha 0x55, drawn offset under each ball.
         */
        private val BALL_SHADOW = 0x55000000
        private val GOLD_FLIPPER = 0xFFE8C84A.toInt()
        private val VOLTORB_RED = 0xFFE5533C.toInt()
        private val VOLTORB_WHITE = 0xFFF2EBE0.toInt()

        /** Euler rotation in degrees used for every profile model render on this screen. */
        private val PROFILE_ROTATION = Vector3f(13f, 35f, 0f)
    }
}
