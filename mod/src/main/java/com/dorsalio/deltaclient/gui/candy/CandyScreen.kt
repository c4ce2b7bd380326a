/*
 * Runs a match-3 minigame screen that switches between a level-select grid and a playing view,
 * drawing everything itself each render call. While playing and unpaused, each render call
 * advances CandyGame with the current time, turns that update's frameEvents into sounds and
 * effects in handleEvents, and then draws the board, side panels or compact HUD, banner and any
 * win, fail or pause overlay. Mouse presses and drags pick a cell and go through attemptSwap to
 * CandyGame.trySwap. Delayed actions wait in pendingSounds and run from render. Pausing stops that
 * queue and the effects, and shifts the queue by the paused time on resume. The overlay buttons
 * are created once per layout pass and shown or hidden by refreshOverlayWidgets after each state
 * change.
 */
package com.dorsalio.deltaclient.gui.candy

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Match-3 minigame GUI: level-select grid, playing view, paused / win / fail overlays.
 * The board scales to fit the window; side panels show only when they fit beside it.
 */
class CandyScreen(
    private val parent: class_437? = null,
) : class_437(class_2561.method_43471("deltaclient.ui.candy.title")) {

    /**
     * LEVEL_SELECT shows the tile grid and PLAYING shows the board; render also falls back to the
     * grid whenever game is null, whatever the mode.
     */
    private enum class Mode { LEVEL_SELECT, PLAYING }

    // --- state ---------------------------------------------------------------------------------

    private var mode = Mode.LEVEL_SELECT
    /**
     * Null outside a level run: startLevel replaces it with a fresh CandyGame and toLevelSelect
     * drops it.
     */
    private var game: CandyGame? = null
    /**
     * One-based level number, clamped into 1..LEVELS.size by startLevel, so the Next button can
     * pass levelId + 1 without its own bounds check.
     */
    private var levelId = 1
    /**
     * While true, render skips the game update, event handling, effect and banner ageing and the
     * pending-sound scan, so the whole scene freezes in place.
     */
    private var paused = false

    /**
     * Effect state is advanced by render with a clamped frame delta; lastFxMs starts at -1 so the
     * very first frame uses a delta of zero.
     */
    private val fx = CandyFx()
    private var lastFxMs = -1L
    /**
     * The banner on screen; one created with blocksInput makes playInputBlocked refuse board
     * clicks until render removes it once its age reaches totalMs.
     */
    private var banner: Banner? = null

    // --- layout (recomputed in init) -----------------------------------------------------------

    private var boardScale = 1.5f
    /**
     * Screen-pixel origin of the board; renderBoard translates to it and cellAt subtracts it to
     * map the mouse back to a cell.
     */
    private var boardOx = 0
    private var boardOy = 0
    /**
     * Set in the layout pass: true only when the space left of the board is wide enough for a full
     * side panel plus a gap.
     */
    private var panelsVisible = true
    /**
     * Board index 0..63 of the candy picked by the first click, or -1 when none is picked.
     */
    private var selected = -1
    /**
     * Cell pressed at the start of the current drag, or -1 when no drag may start a swap.
     */
    private var dragAnchor = -1
    private var dragStartX = 0.0
    private var dragStartY = 0.0
    /**
     * Set once a drag has passed the threshold, so one press can trigger at most one swap; reset
     * on release.
     */
    private var dragConsumed = false
    /**
     * Last click or swap time; the move hint appears only after HINT_IDLE_MS have passed since it.
     */
    private var lastInteractionMs = 0L

    // --- per-phase render memory ---------------------------------------------------------------

    private val prevFallP = FloatArray(64)
    /**
     * Milliseconds since each cell's piece landed; 1e9 is the marker for no landing in progress,
     * and render only advances entries below it.
     */
    private val landAge = FloatArray(64) { 1e9f }
    /**
     * Last CandyGame.fallSerial seen by trackPhase, so per-cell fall memory is reset once for each
     * new fall wave.
     */
    private var lastFallSerial = -1
    /**
     * Best score read at level start before the game is built, so the new-best sound and label
     * compare against the best before this run.
     */
    private var priorBest = 0
    /**
     * Time of the LevelWon event; the win overlay times each star pop from it using the same 400
     * ms plus 350 ms per star offsets as the queued star chimes.
     */
    private var wonAtMs = 0L
    /**
     * Makes the bonus banner and flash appear only on the first BonusMoveFired of a run;
     * startLevel clears it.
     */
    private var sugarRushShown = false
    /**
     * Score shown in the left panel, eased toward the game score each frame so gains count up
     * rather than jump.
     */
    private var displayScore = 0f
    /**
     * Vertical scroll of the level grid in pixels, clamped by the scroll handler to 0 and the grid
     * overflow.
     */
    private var selectScroll = 0f

    /**
     * Last play time per playCapped key, so each kind of sound is rate limited on its own.
     */
    private val lastPlayedAt = HashMap<String, Long>()
    /**
     * Delayed actions as pairs of due time in milliseconds and the action to run. The list is not
     * kept sorted, so render scans all of it each unpaused frame.
     */
    private val pendingSounds = ArrayDeque<Pair<Long, () -> Unit>>()
    /**
     * Moment the pause began; setPaused uses it to shift the queue on resume and renderBoard
     * freezes the shake at it.
     */
    private var pausedAtMs = 0L

    // --- overlay buttons -----------------------------------------------------------------------

    private lateinit var resumeButton: class_4185
    private lateinit var restartButton: class_4185
    private lateinit var pauseSelectButton: class_4185
    private lateinit var quitButton: class_4185
    private lateinit var nextButton: class_4185
    private lateinit var replayButton: class_4185
    private lateinit var winSelectButton: class_4185
    private lateinit var retryButton: class_4185
    private lateinit var failSelectButton: class_4185

    /**
     * Loads saved progress, sizes and centres the board for the current field_22789 by field_22790
     * area, then builds three stacks of 96 by 20 buttons: four for pause, three for a win and two
     * for a loss. Every button starts with the visibility that refreshOverlayWidgets derives from
     * the present state.
     */
    override fun method_25426() {
        CandyProgress.load()
        // Fit the board to the window, snapping the scale to quarter steps between 1x and 3x.
        val avail = minOf(field_22790 - V_MARGIN * 2, field_22789 - V_MARGIN)
        // The scale is rounded down to a quarter step. Example with field_22789 427 and
        // field_22790 240: avail = min(224, 419) = 224, 224 / 160 * 4 = 5.6, floor 5, so the scale
        // is 1.25, the board is 200 px wide, boardOx 113 and boardOy 20.
        val raw = (avail / BOARD.toFloat() * 4f).let { floor(it.toDouble()).toFloat() / 4f }
        boardScale = raw.coerceIn(1f, 3f)
        val bw = (BOARD * boardScale).toInt()
        boardOx = (field_22789 - bw) / 2
        boardOy = (field_22790 - bw) / 2
        // Needs SIDE_PANEL_W plus 12 px to the left of the board; in the 427-wide example, boardOx
        // 113 is at least 108, so the panels show.
        panelsVisible = boardOx >= SIDE_PANEL_W + 12

        // Shared left edge for all buttons: a 96-wide column centred on screen. The pause stack
        // starts 24 px above the vertical centre with 24 px steps.
        val bx = (field_22789 - 96) / 2
        val by = field_22790 / 2 - 24
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.resume")) { setPaused(false) }
                .method_46434(bx, by, 96, 20).method_46431()
        )
        restartButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.restart")) { startLevel(levelId) }
                .method_46434(bx, by + 24, 96, 20).method_46431()
        )
        pauseSelectButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.level_select")) { toLevelSelect() }
                .method_46434(bx, by + 48, 96, 20).method_46431()
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.quit")) { method_25419() }
                .method_46434(bx, by + 72, 96, 20).method_46431()
        )

        // Win and fail stacks both start 26 px below centre and overlap on screen;
        // refreshOverlayWidgets shows each only when the game reports won or lost.
        val wy = field_22790 / 2 + 26
        nextButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.next")) { startLevel(levelId + 1) }
                .method_46434(bx, wy, 96, 20).method_46431()
        )
        replayButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.replay")) { startLevel(levelId) }
                .method_46434(bx, wy + 24, 96, 20).method_46431()
        )
        winSelectButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.level_select")) { toLevelSelect() }
                .method_46434(bx, wy + 48, 96, 20).method_46431()
        )
        retryButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.retry")) { startLevel(levelId) }
                .method_46434(bx, wy, 96, 20).method_46431()
        )
        failSelectButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.candy.level_select")) { toLevelSelect() }
                .method_46434(bx, wy + 24, 96, 20).method_46431()
        )
        // Without this every new button would keep its initial visibility even when no overlay
        // should be showing.
        refreshOverlayWidgets()
    }

    // The screen paints its own backdrop in render; skip vanilla's blur and menu background.
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(graphics: class_332) {}
    override fun method_25421(): Boolean = false
    override fun method_25422(): Boolean = false

    /**
     * Shows the pause stack while paused in an unfinished game, the win stack after a win and the
     * fail stack after a loss, and hides every other button. Both visibility flags of each button
     * are set to the same value. It must run after any change to mode, paused, game or the game's
     * finished state, or stale buttons stay clickable.
     */
    private fun refreshOverlayWidgets() {
        if (!::resumeButton.isInitialized) return
        val g = game
        // A finished game hides the pause buttons even if paused is still true, so the win or fail
        // stack is the only one shown.
        val showPause = mode == Mode.PLAYING && paused && g?.finished != true
        val showWin = mode == Mode.PLAYING && g?.won == true
        val showFail = mode == Mode.PLAYING && g?.lost == true
        listOf(resumeButton, restartButton, pauseSelectButton, quitButton).forEach { b ->
            b.field_22764 = showPause; b.field_22763 = showPause
        }
        // Next is hidden on the last level, where levelId equals LEVELS.size.
        val hasNext = showWin && levelId < CandyLevels.LEVELS.size
        nextButton.field_22764 = hasNext
        nextButton.field_22763 = hasNext
        listOf(replayButton, winSelectButton).forEach { b ->
            b.field_22764 = showWin; b.field_22763 = showWin
        }
        listOf(retryButton, failSelectButton).forEach { b ->
            b.field_22764 = showFail; b.field_22763 = showFail
        }
    }

    /**
     * Only a change of state does work: going from playing to paused stores the start time, and
     * going back resumes the game clock and delays queued actions. Calls that repeat the current
     * value just refresh the buttons.
     */
    private fun setPaused(value: Boolean) {
        val now = class_156.method_658()
        if (!paused && value) pausedAtMs = now
        if (paused && !value) {
            game?.resumeClock(now)
            // Queued sounds are scheduled in wall time; shift them by however long we were
            // paused so they don't fire as a burst the instant play resumes.
            val pausedFor = now - pausedAtMs
            // Example: an action due at 1000 ms, paused at 900 and resumed at 1500, is moved to
            // 1600, so it still fires 100 ms after play resumes.
            if (pausedFor > 0 && pendingSounds.isNotEmpty()) {
                // The pairs are immutable, so the deque is rebuilt with the shifted times instead
                // of being edited in place.
                val shifted = pendingSounds.map { (t, a) -> (t + pausedFor) to a }
                pendingSounds.clear()
                pendingSounds.addAll(shifted)
            }
        }
        paused = value
        refreshOverlayWidgets()
    }

    /**
     * Drops the current run: clears game, pause, banner, effects and the pending queue, so no
     * stale sound from the old level fires on the grid.
     */
    private fun toLevelSelect() {
        mode = Mode.LEVEL_SELECT
        game = null
        paused = false
        banner = null
        fx.reset()
        pendingSounds.clear()
        refreshOverlayWidgets()
    }

    /**
     * Starts or restarts a level and resets all per-run state: selection, drag, score easing, fall
     * memory, effects, queue and the bonus flag. It opens with a 1400 ms banner that blocks input
     * and a two-note chime.
     */
    private fun startLevel(id: Int) {
        // Out-of-range ids are pulled in: 0 becomes 1, and LEVELS.size + 1 from the Next button
        // becomes the last level.
        levelId = id.coerceIn(1, CandyLevels.LEVELS.size)
        priorBest = CandyProgress.bestScore(levelId)
        game = CandyGame(CandyLevels.byId(levelId), CandyProgress)
        mode = Mode.PLAYING
        paused = false
        selected = -1
        dragAnchor = -1
        displayScore = 0f
        wonAtMs = 0L
        sugarRushShown = false
        // Fall memory is reset so progress and landing timers from the previous run cannot trigger
        // landings on the new board.
        prevFallP.fill(0f)
        landAge.fill(1e9f)
        lastFallSerial = -1
        lastInteractionMs = class_156.method_658()
        fx.reset()
        pendingSounds.clear()
        val level = CandyLevels.byId(levelId)
        val title = class_2561.method_43469("deltaclient.ui.candy.level", levelId).method_54663(GOLD)
        banner = Banner(title, objectiveText(level), VALUE, 1400f, blocksInput = true)
        val now = class_156.method_658()
        // Notes are 0 and 4 semitones, 70 ms apart, giving pitches 1.0 and 2^(4/12), about 1.26.
        queueNotes(now, intArrayOf(0, 4)) { p ->
            playSound(class_3417.field_14622.comp_349(), p)
        }
        refreshOverlayWidgets()
    }

    /**
     * Maps each of the three objective kinds to its line of text; the when has no else, so a new
     * kind must be added here as well.
     */
    private fun objectiveText(level: CandyLevels.LevelDef): class_2561 = when (val o = level.objective) {
        is CandyLevels.Objective.ScoreTarget ->
            class_2561.method_43469("deltaclient.ui.candy.objective.score", formatScore(o.target))
        is CandyLevels.Objective.ClearJelly ->
            class_2561.method_43471("deltaclient.ui.candy.objective.jelly")
        is CandyLevels.Objective.Ingredients ->
            class_2561.method_43469("deltaclient.ui.candy.objective.ingredient", o.count)
    }

    // --- main render ---------------------------------------------------------------------------

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Closes itself and draws nothing when field_22787 or its field_1724 is null.
        if (field_22787?.field_1724 == null) {
            method_25419(); return
        }
        // One timestamp is used for the whole frame, so the game update, event handling and
        // drawing all see the same now.
        val now = class_156.method_658()
        val g = game
        // The order matters: update first, then handleEvents reads the frameEvents from that
        // update, then trackPhase checks for a new fall wave before renderPiece uses the fall
        // memory.
        if (mode == Mode.PLAYING && g != null) {
            // Auto-pause as soon as the game window loses focus.
            if (!paused && !g.finished) {
                val client = field_22787
                // method_1569 returning false triggers the auto-pause; a finished game is never
                // auto-paused, so its result overlay stays up.
                if (client != null && !client.method_1569()) setPaused(true)
            }
            if (!paused) {
                g.update(now)
                handleEvents(g, now)
                trackPhase(g)
            }
        }
        // The frame delta is clamped to 0..100 ms, so after a stall or a long pause the effects
        // move on at most 100 ms. Example: frames 250 ms apart give dt 100.
        val dt = when {
            lastFxMs < 0L -> 0f
            else -> ((now - lastFxMs).coerceIn(0L, 100L)).toFloat()
        }
        lastFxMs = now
        if (!paused) {
            fx.update(dt)
            // Only landing timers in progress advance; the 1e9 marker entries stay put.
            for (i in landAge.indices) if (landAge[i] < 1e9f) landAge[i] += dt
            banner?.let { b ->
                b.ageMs += dt
                // Removing the banner here also ends its input block, since playInputBlocked only
                // looks at the current banner.
                if (b.ageMs >= b.totalMs) banner = null
            }
        }
        if (!paused) {
            // Due actions are removed through the iterator before they run; actions not yet due
            // stay in the queue in their current order.
            val it = pendingSounds.iterator()
            while (it.hasNext()) {
                val (t, a) = it.next()
                if (t <= now) {
                    it.remove(); a()
                }
            }
        }
        // Called every frame, on the grid as well as in play.
        CandyProgress.tickSave()

        graphics.method_25294(0, 0, field_22789, field_22790, 0xB0060809.toInt())

        if (mode == Mode.LEVEL_SELECT || g == null) {
            renderLevelSelect(graphics, now, mouseX, mouseY)
        } else {
            // Closes dt/120 of the gap each frame and snaps once dt reaches 120 ms. Example: score
            // 1000, display 0, dt 16 raises it to about 133.
            displayScore += (g.score - displayScore) * minOf(1f, dt / 120f)
            renderBoard(graphics, g, now, mouseX, mouseY)
            if (panelsVisible) {
                renderLeftPanel(graphics, g, now)
                renderRightPanel(graphics, g)
            } else {
                renderCompactHud(graphics, g)
            }
            renderBanner(graphics)
            // Only one overlay is drawn: won wins over lost, and both win over paused.
            when {
                g.won -> renderWinOverlay(graphics, g, now)
                g.lost -> renderFailOverlay(graphics, g)
                paused -> renderPauseOverlay(graphics)
            }
        }
        // The superclass draw comes last, so the overlay buttons sit on top of the dimmed
        // overlays.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * When CandyGame starts a new fall wave, each cell's previous fall progress goes back to zero,
     * and every cell with fall info loses any landing squash so its next landing can fire afresh.
     */
    private fun trackPhase(g: CandyGame) {
        if (g.fallSerial != lastFallSerial) {
            lastFallSerial = g.fallSerial
            for (i in 0 until 64) {
                // Freshly spawned cells start their fall from zero progress.
                prevFallP[i] = 0f
                if (g.fallInfo(i) != null) landAge[i] = 1e9f
            }
        }
    }

    // --- board ---------------------------------------------------------------------------------

    private fun renderBoard(graphics: class_332, g: CandyGame, now: Long, mouseX: Int, mouseY: Int) {
        // Drawing below happens in board units, 0..160 on each axis, after a translate to the
        // shaken origin and a scale by boardScale; bw is the same square in screen pixels for the
        // frame and the clip calls.
        val bw = (BOARD * boardScale).toInt()
        // Board frame.
        graphics.method_25294(boardOx - 2, boardOy - 2, boardOx + bw + 2, boardOy + bw + 2, FRAME)

        val pose = graphics.method_51448()
        pose.method_22903()
        // While paused the shake is sampled at the pause time, so the board holds still instead of
        // jumping.
        val shakeNow = if (paused) pausedAtMs else now
        pose.method_46416(
            boardOx + fx.shakeOffsetX(shakeNow) * boardScale,
            boardOy + fx.shakeOffsetY(shakeNow) * boardScale,
            0f,
        )
        pose.method_22905(boardScale, boardScale, 1f)

        renderCells(graphics, g, now, mouseX, mouseY)
        // Flushed at each boundary of the method_44379 / method_44380 bracket, so cell shapes and
        // piece shapes are each drawn before that region changes. The bracket takes screen-pixel
        // bounds and wraps only renderPieces; effects drawn after it are outside it.
        CandySprites.flushShapes(graphics)
        graphics.method_44379(boardOx, boardOy, boardOx + bw, boardOy + bw)
        renderPieces(graphics, g, now)
        CandySprites.flushShapes(graphics)
        graphics.method_44380()

        // VFX pass on top of the pieces.
        fx.drawWorld(graphics)
        // The flash fills the whole board square in board units, with alpha from the effect state.
        if (fx.flashAlpha > 0f) {
            graphics.method_25294(0, 0, BOARD, BOARD, withAlpha(fx.flashColor, fx.flashAlpha))
        }
        renderPopups(graphics)
        renderTierPopup(graphics)
        pose.method_22909()
    }

    /**
     * Draws the grid background, jelly layers and coloured candy backplates, with highlights for
     * the selection, the hint pair and the hovered cell. Hover is only worked out in the IDLE
     * phase while unpaused, and the hint needs the IDLE phase, a hint pair and HINT_IDLE_MS with
     * no interaction.
     */
    private fun renderCells(graphics: class_332, g: CandyGame, now: Long, mouseX: Int, mouseY: Int) {
        val b = g.board
        val hover = if (g.phase == CandyGame.Phase.IDLE && !paused) cellAt(mouseX.toDouble(), mouseY.toDouble()) else -1
        val hint = g.hintPair
        val showHint = g.phase == CandyGame.Phase.IDLE &&
            now - lastInteractionMs > HINT_IDLE_MS && hint != null
        for (r in 0 until 8) for (c in 0 until 8) {
            val i = CandyBoard.idx(c, r)
            val x = c * CELL
            val y = r * CELL
            when (b.cells[i]) {
                CandyBoard.CellState.HOLE -> { /* nothing */ }
                CandyBoard.CellState.BLOCKED -> {
                    graphics.method_25294(x, y, x + CELL, y + CELL, ROCK_EDGE)
                    graphics.method_25294(x + 2, y + 2, x + CELL - 2, y + CELL - 2, ROCK)
                }
                CandyBoard.CellState.OPEN -> {
                    graphics.method_25294(x, y, x + CELL, y + CELL, if ((c + r) % 2 == 0) CELL_A else CELL_B)
                    val j = b.jelly[i]
                    if (j > 0) {
                        // Each cell's pulse is shifted by c + r, so the jelly shimmer runs
                        // diagonally; the sine period is 900 * 2π ms, about 5.7 s.
                        val pulse = (0.5f + 0.5f * sin(now / 900.0 + c + r)).toFloat()
                        // A single jelly layer fills at alpha 0.26..0.32; two or more fill at
                        // 0.42..0.48 and add an inset square at 0.30.
                        val a = (if (j >= 2) 0.42f else 0.26f) + 0.06f * pulse
                        fillRoundedRect(graphics, x + 1, y + 1, x + CELL - 1, y + CELL - 1, withAlpha(JELLY_PINK, a))
                        if (j >= 2) fillRoundedRect(
                            graphics, x + 3, y + 3, x + CELL - 3, y + CELL - 3,
                            withAlpha(JELLY_PINK, 0.30f)
                        )
                    }
                    val p = b.pieces[i]
                    if (p != null && p.kind == CandyBoard.PieceKind.CANDY) {
                        val col = p.color?.let { CandySprites.PALETTE[it] }
                        if (col != null) {
                            val hinted = showHint && hint != null && (i == hint.first || i == hint.second)
                            // Priority is selected, then hinted, then hovered, then base 0.20; the
                            // selected plate pulses between 0.35 and 0.55.
                            val alpha = when {
                                i == selected -> 0.45f + 0.10f * sin(now / 160.0).toFloat()
                                hinted -> 0.32f + 0.12f * sin(now / 300.0).toFloat()
                                i == hover -> 0.34f
                                else -> 0.20f
                            }
                            fillRoundedRect(graphics, x + 1, y + 1, x + CELL - 1, y + CELL - 1, withAlpha(col, alpha))
                        }
                    }
                    // The hover wash is skipped on the selected cell so it does not dim the
                    // selection pulse.
                    if (i == hover && i != selected) graphics.method_25294(x, y, x + CELL, y + CELL, HOVER_FILL)
                }
            }
        }
        // Exit-lane markers for ingredient levels.
        if (g.level.objective is CandyLevels.Objective.Ingredients) for (col in g.level.exitCols) {
            val exit = g.board.exitCell(col) ?: continue
            val y = (CandyBoard.rowOf(exit) + 1) * CELL - 2
            val x = col * CELL
            for (i in 0 until 3) graphics.method_25294(x + 2 + i * 6, y, x + 6 + i * 6, y + 2, withAlpha(GOLD, 0.55f))
        }
    }

    /**
     * Draws every piece in index order. During SWAPPING and SWAP_FAIL the two swapping pieces are
     * left out of that pass and drawn after it, swapA last, so they pass over their neighbours.
     */
    private fun renderPieces(graphics: class_332, g: CandyGame, now: Long) {
        // Deferred draw keeps the swapping gems above stationary neighbours.
        val defer = g.phase == CandyGame.Phase.SWAPPING || g.phase == CandyGame.Phase.SWAP_FAIL
        for (i in 0 until 64) {
            if (defer && (i == g.swapA || i == g.swapB)) continue
            renderPiece(graphics, g, i, now)
        }
        if (defer) {
            renderPiece(graphics, g, g.swapB, now)
            renderPiece(graphics, g, g.swapA, now)
        }
    }

    /**
     * Starts each piece at its cell centre at full size and opacity, adjusts position, scale,
     * alpha and rotation for the current phase, then applies the landing squash and the selection
     * pulse. Colour bombs use their own drawing; other pieces draw a sprite plus any stripe or
     * wrapper overlay.
     */
    private fun renderPiece(graphics: class_332, g: CandyGame, i: Int, now: Long) {
        val piece = g.board.pieces[i] ?: return
        var cx = CandyBoard.colOf(i) * CELL + CELL / 2f
        var cy = CandyBoard.rowOf(i) * CELL + CELL / 2f
        var sx = 1f
        var sy = 1f
        var alpha = 1f
        var rot = 0f
        when (g.phase) {
            // Moves along an eased path toward the partner's centre and stretches along the move
            // axis. The stretch peaks halfway: at t 0.5 a horizontal swap draws at 1.18 by 0.82.
            CandyGame.Phase.SWAPPING -> if (i == g.swapA || i == g.swapB) {
                val other = if (i == g.swapA) g.swapB else g.swapA
                val t = CandySprites.easeOutCubic(g.phaseProgress())
                val ox = CandyBoard.colOf(other) * CELL + CELL / 2f
                val oy = CandyBoard.rowOf(other) * CELL + CELL / 2f
                val horiz = CandyBoard.rowOf(other) == CandyBoard.rowOf(i)
                cx += (ox - cx) * t
                cy += (oy - cy) * t
                val stretch = 0.18f * sin(PI.toFloat() * t)
                if (horiz) { sx = 1f + stretch; sy = 1f - stretch } else { sx = 1f - stretch; sy = 1f + stretch }
            }
            // For the first 45% the pieces move across as in a swap. The rest brings them back
            // with easeOutBack overshoot plus a wobble of up to 8 units of rot over one and a half
            // sine cycles, fading out by the end.
            CandyGame.Phase.SWAP_FAIL -> if (i == g.swapA || i == g.swapB) {
                val other = if (i == g.swapA) g.swapB else g.swapA
                val p = g.phaseProgress()
                val ox = CandyBoard.colOf(other) * CELL + CELL / 2f
                val oy = CandyBoard.rowOf(other) * CELL + CELL / 2f
                val half = 0.45f
                if (p < half) {
                    val t = CandySprites.easeOutQuad(p / half)
                    cx += (ox - cx) * t; cy += (oy - cy) * t
                } else {
                    val rt = (p - half) / (1f - half)
                    val back = 1f - CandySprites.easeOutBack(rt)
                    cx += (ox - cx) * back; cy += (oy - cy) * back
                    rot = 8f * sin(3f * PI.toFloat() * rt) * (1f - rt)
                }
            }
            // A cleared piece grows to 1.25 by t 0.35, then shrinks to 0; alpha stays 1 until t
            // 0.4 and then falls off linearly. Example: t 0.7 gives alpha 0.5.
            CandyGame.Phase.CLEARING -> if (i in g.clearingCells) {
                val t = g.phaseProgress()
                val scale = if (t < 0.35f) 1f + 0.25f * CandySprites.easeOutQuad(t / 0.35f)
                else (1.25f * (1f - CandySprites.easeInQuad((t - 0.35f) / 0.65f))).coerceAtLeast(0f)
                sx = scale; sy = scale
                alpha = if (t < 0.4f) 1f else (1f - (t - 0.4f) / 0.6f).coerceIn(0f, 1f)
            }
            // Each piece has its own delay and duration inside the phase, and the drop eases
            // quadratically. Example: fromRow -1, target row 3, p 0.5 gives rowF = -1 + 4 * 0.25 =
            // 0, so the piece is drawn on row 0.
            CandyGame.Phase.FALLING -> g.fallInfo(i)?.let { f ->
                val elapsed = g.phaseProgress() * g.phaseDurationMs
                val p = ((elapsed - f.delayMs) / f.durationMs).coerceIn(0f, 1f)
                val rowF = f.fromRow + (CandyBoard.rowOf(i) - f.fromRow) * (p * p)
                cy = rowF * CELL + CELL / 2f
                // Landing fires on the one frame where progress reaches 1 while the stored
                // previous value was below 1.
                if (p >= 1f && prevFallP[i] < 1f) onPieceLanded(g, i, CandyBoard.rowOf(i))
                prevFallP[i] = p
            }
            // Only pieces whose shuffleFrom entry differs from their index move. They fade out at
            // their old cell over the first 40%, are hidden from 40% to 50%, then pop in at the
            // new cell with easeOutBack, at a scale never below 0.05.
            CandyGame.Phase.SHUFFLING -> {
                val from = g.shuffleFrom?.get(i) ?: i
                if (from != i) {
                    val t = g.phaseProgress()
                    if (t < 0.4f) {
                        cx = CandyBoard.colOf(from) * CELL + CELL / 2f
                        cy = CandyBoard.rowOf(from) * CELL + CELL / 2f
                        alpha = 1f - (t / 0.4f)
                    } else if (t < 0.5f) {
                        return
                    } else {
                        sx = CandySprites.easeOutBack((t - 0.5f) / 0.5f).coerceAtLeast(0.05f)
                        sy = sx
                    }
                }
            }
            else -> {}
        }
        // A squash only during FALLING, over LAND_MS. At landAge 0 it is 1.22 wide by 0.78 tall
        // and shifted (1 - 0.78) * 8 = 1.76 units down; all three settle back as t reaches 1.
        if (landAge[i] < LAND_MS && g.phase == CandyGame.Phase.FALLING) {
            val t = CandySprites.easeOutBack(landAge[i] / LAND_MS).coerceIn(0f, 1f)
            sx *= 1.22f - 0.22f * t
            sy *= 0.78f + 0.22f * t
            cy += (1f - (0.78f + 0.22f * t)) * 8f
        }
        // The selected piece breathes by plus or minus 8% in size.
        if (i == selected) {
            val pulse = 1f + 0.08f * sin(now / 180.0).toFloat()
            sx *= pulse; sy *= pulse
        }
        // Colour bombs use their own drawing and ignore scale and rotation; only position and
        // alpha carry over.
        if (piece.special == CandyBoard.Special.COLOR_BOMB) {
            renderColorBomb(graphics, cx, cy, alpha, now)
            return
        }

        val sprite: class_2960 = if (piece.kind == CandyBoard.PieceKind.INGREDIENT) {
            // The sprite index wraps by the list size, so any ingredientSprite value picks a
            // sprite.
            CandySprites.INGREDIENTS[piece.ingredientSprite % CandySprites.INGREDIENTS.size]
        } else {
            // A candy with no colour, or a colour missing from CANDY, draws nothing.
            piece.color?.let { CandySprites.CANDY[it] } ?: return
        }
        CandySprites.drawSprite(graphics, sprite, cx, cy, 16f, sx, sy, alpha, rot)

        // Special overlays on top of the candy sprite.
        val overlay = piece.color?.let { CandySprites.PALETTE[it] } ?: 0xFFFFFF
        when (piece.special) {
            CandyBoard.Special.STRIPED_H, CandyBoard.Special.STRIPED_V -> {
                val horizontal = piece.special == CandyBoard.Special.STRIPED_H
                renderStripes(graphics, cx, cy, horizontal, alpha, now)
            }
            CandyBoard.Special.WRAPPED -> renderWrapper(graphics, cx, cy, overlay, alpha, piece.armed, now)
            else -> {}
        }
    }

    /** Animated stripes on striped candies, one stroke segment per band. */
    private fun renderStripes(graphics: class_332, cx: Float, cy: Float, horizontal: Boolean, alpha: Float, now: Long) {
        // Three bands 6 steps apart cycle through offsets -9..8 every 18 ticks of 16 ms (288 ms),
        // and only offsets within ±7 are drawn. Example: now / 16 = 5 puts band 0 at -4.
        val color = withAlpha(0xFFFFFF, 0.55f * alpha)
        for (i in 0 until 3) {
            val off = ((now / 16 + i * 6) % 18) - 9f
            if (off !in -7f..7f) continue
            if (horizontal) PinballShapes.strokeSegment(graphics, cx - 6.5f, cy + off, cx + 6.5f, cy + off, 1.1f, color)
            else PinballShapes.strokeSegment(graphics, cx + off, cy - 6.5f, cx + off, cy + 6.5f, 1.1f, color)
        }
    }

    /** Pulsing wrapper frame; armed wrappers pulse faster in white. */
    private fun renderWrapper(graphics: class_332, cx: Float, cy: Float, tint: Int, alpha: Float, armed: Boolean, now: Long) {
        // Armed wrappers pulse with a sine period of about 0.69 s, others about 1.57 s. The
        // half-size swings between 7.4 and 6.2.
        val pulse = (0.5f + 0.5f * sin(now / if (armed) 110.0 else 250.0)).toFloat()
        val half = 8.4f - (1f + 1.2f * pulse)
        val col = withAlpha(if (armed) 0xFFFFFF else tint, (if (armed) 0.95f else 0.80f) * alpha)
        val t = 0.7f
        // Four bars of thickness 1.4 form a square frame; the side bars stop short of the top and
        // bottom bars so corners are not drawn twice.
        fillBar(graphics, cx - half - t, cy - half - t, cx + half + t, cy - half + t, col)
        fillBar(graphics, cx - half - t, cy + half - t, cx + half + t, cy + half + t, col)
        fillBar(graphics, cx - half - t, cy - half + t, cx - half + t, cy + half - t, col)
        fillBar(graphics, cx + half - t, cy - half + t, cx + half + t, cy + half - t, col)
    }

    private fun fillBar(graphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, color: Int) {
        // An axis-aligned rectangle sent as a four-corner convex polygon, so it can sit on
        // fractional coordinates.
        PinballShapes.fillConvexPoly(graphics, floatArrayOf(x0, y0, x1, y0, x1, y1, x0, y1), color)
    }

    /** Color bomb: dark orb, orbiting colour dots and a twinkle. */
    private fun renderColorBomb(graphics: class_332, cx: Float, cy: Float, alpha: Float, now: Long) {
        // Six dots per CandyColor entry are not assumed: each entry gets a dot π/3 further round,
        // and the ring turns once every 1400 ms. The palette lookup uses !!, so every CandyColor
        // needs a PALETTE entry.
        PinballShapes.fillCircle(graphics, cx, cy, 7.5f, withAlpha(0x3A2A4A, alpha))
        PinballShapes.fillCircle(graphics, cx, cy, 6.6f, withAlpha(0x1A1022, alpha))
        CandyBoard.CandyColor.entries.forEachIndexed { i, c ->
            val ang = now / 1400.0 * 2 * PI + i * PI / 3
            val dx = (5.4f * cos(ang)).toFloat()
            val dy = (5.4f * sin(ang)).toFloat()
            PinballShapes.fillCircle(graphics, cx + dx, cy + dy, 1.4f, withAlpha(CandySprites.PALETTE[c]!!, alpha), 10)
        }
        // The twinkle cross fades in and out with a sine period of about 2 s.
        val tw = (0.5f + 0.5f * sin(now / 320.0)).toFloat()
        PinballShapes.strokeSegment(graphics, cx - 2f, cy, cx + 2f, cy, 0.6f, withAlpha(0xFFFFFF, tw * alpha))
        PinballShapes.strokeSegment(graphics, cx, cy - 2f, cx, cy + 2f, 0.6f, withAlpha(0xFFFFFF, tw * alpha))
    }

    /**
     * Starts the squash timer, plays a thud whose pitch rises 0.05 per row, rate limited to one
     * every 50 ms across all pieces, and puts a small burst at the cell's bottom edge.
     */
    private fun onPieceLanded(g: CandyGame, i: Int, row: Int) {
        landAge[i] = 0f
        playCapped("land", 50, class_3417.field_15047.comp_349(), 0.8f + 0.05f * row)
        val cx = CandyBoard.colOf(i) * CELL + 10f
        fx.burst(cx, (row + 1) * CELL - 3f, LABEL, 3)
    }

    private fun renderPopups(graphics: class_332) {
        for (p in fx.popups) {
            // Popups rise 12 units with easeOutQuad over 800 ms while fading; alpha never drops
            // below 0.05. Big popups draw at full text size, others at 0.7.
            val t = (p.ageMs / 800f).coerceIn(0f, 1f)
            val e = CandySprites.easeOutQuad(t)
            val alpha = (1f - t).coerceAtLeast(0.05f)
            val y = p.y - 12f * e
            drawScaledCentered(
                graphics, field_22793, p.x, y, class_2561.method_43470(p.text),
                withAlpha(p.color, alpha), if (p.big) 1.0f else 0.7f
            )
        }
    }

    /**
     * The tier word pops in with overshoot over 220 ms up to scale 1.6. After 72% of its 1100 ms
     * (792 ms) it fades and rises 12 units; y is in board units.
     */
    private fun renderTierPopup(graphics: class_332) {
        val t = fx.tierPopup ?: return
        val k = (t.ageMs / 1100f).coerceIn(0f, 1f)
        val enter = CandySprites.easeOutBack((t.ageMs / 220f).coerceAtMost(1f))
        val scale = 1.6f * enter.coerceAtLeast(0.05f)
        val alpha = if (k > 0.72f) 1f - (k - 0.72f) / 0.28f else 1f
        val y = 54.4f - if (k > 0.72f) 12f * (k - 0.72f) / 0.28f else 0f
        drawScaledCentered(
            graphics, field_22793, BOARD / 2f, y, class_2561.method_43470(t.text),
            withAlpha(t.color, alpha.coerceAtLeast(0.05f)), scale
        )
    }

    /**
     * Draws in screen pixels across the middle of the board. The title slides in from one board
     * width to the left over the first 18% of its life, holds, then slides out to the right over
     * the last 18%. For the 1400 ms level banner each slide takes 252 ms.
     */
    private fun renderBanner(graphics: class_332) {
        val b = banner ?: return
        val bw = (BOARD * boardScale).toInt()
        val y = boardOy + bw / 2 - 16
        val k = (b.ageMs / b.totalMs).coerceIn(0f, 1f)
        // Slide in (first 18%), hold, slide out (last 18%).
        val slide = when {
            k < 0.18f -> -(1f - CandySprites.easeOutCubic(k / 0.18f)) * bw
            k > 0.82f -> CandySprites.easeInQuad((k - 0.82f) / 0.18f) * bw
            else -> 0f
        }
        graphics.method_25294(boardOx, y, boardOx + bw, y + 32, 0xC0000000.toInt())
        val cx = boardOx + bw / 2f + slide
        // Banner colours are plain RGB, so full alpha is ORed in before drawing.
        drawScaledCentered(graphics, field_22793, cx, y + 5f, b.title, b.color or 0xFF000000.toInt(), 1.3f)
        b.subtitle?.let {
            drawScaledCentered(graphics, field_22793, cx, y + 20f, it, 0xFF9AA4B0.toInt(), 0.9f)
        }
    }

    // --- HUD panels ----------------------------------------------------------------------------

    private fun renderLeftPanel(graphics: class_332, g: CandyGame, now: Long) {
        // Stacks level, objective, eased score, moves, star bar and chain from top to bottom left
        // of the board; each y step matches the height of the text scale above it.
        val x = boardOx - SIDE_PANEL_W - 4
        var y = boardOy + 4
        graphics.method_25294(x - 4, boardOy, x + SIDE_PANEL_W, boardOy + 150, PANEL_BG)
        graphics.method_51439(
            field_22793, class_2561.method_43469("deltaclient.ui.candy.level", levelId).method_54663(GOLD),
            x, y, VALUE, false
        )
        y += 12
        val objective = objectiveText(g.level).method_27661().method_54663(LABEL)
        drawScaled(graphics, field_22793, x.toFloat(), y.toFloat(), objective, LABEL, 0.8f)
        y += 12
        graphics.method_51439(field_22793, class_2561.method_43471("deltaclient.ui.candy.score").method_54663(LABEL), x, y, VALUE, false)
        y += 10
        val score = class_2561.method_43470(formatScore(displayScore.toInt())).method_54663(VALUE)
        drawScaled(graphics, field_22793, x.toFloat(), y.toFloat(), score, VALUE, 1.4f)
        y += 18
        // With five or fewer moves in an unfinished game, the count blinks red on the positive
        // half of a sine with a half period of about 628 ms.
        val movesColor = if (g.movesLeft <= 5 && !g.finished && sin(now / 200.0) > 0) RED else VALUE
        graphics.method_51439(
            field_22793, class_2561.method_43471("deltaclient.ui.candy.moves").method_54663(LABEL)
                .method_10852(class_2561.method_43470("  " + g.movesLeft).method_54663(movesColor)),
            x, y, VALUE, false
        )
        y += 16
        // Star progress bar with a marker at each star threshold.
        val target = g.level.starScores[2].toFloat()
        val frac = (g.score / target).coerceIn(0f, 1f)
        val barW = SIDE_PANEL_W - 26
        graphics.method_25294(x, y, x + barW, y + 5, ROCK_EDGE)
        graphics.method_25294(x, y, x + (barW * frac).toInt(), y + 5, 0xFFFFD64A.toInt())
        for (s in g.level.starScores) {
            // Markers are clamped into 2..barW before the 2 px shift, so none sits outside the
            // bar.
            val mx = x + (barW * (s.toFloat() / target)).toInt().coerceIn(2, barW) - 2
            graphics.method_25294(mx, y - 2, mx + 3, y + 7, if (g.score >= s) 0xFFFFD64A.toInt() else ROCK)
            drawScaled(graphics, field_22793, mx - 2f, y + 8f, class_2561.method_43470(""), if (g.score >= s) 0xFFFFD64A.toInt() else 0x553A4148, 0.7f)
        }
        y += 20
        // The chain count appears only from chain 2 on.
        if (g.chain >= 2) {
            val chain = class_2561.method_43470("${g.chain}").method_54663(GOLD)
            drawScaled(graphics, field_22793, x.toFloat(), y.toFloat(), chain, GOLD, 1.1f)
        }
    }

    /**
     * Shows objective progress, with the score capped at the target, jelly left or ingredients out
     * of the total, which turns gold once met, then the saved best score and best star count.
     */
    private fun renderRightPanel(graphics: class_332, g: CandyGame) {
        val x = boardOx + (BOARD * boardScale).toInt() + 8
        var y = boardOy + 4
        graphics.method_25294(x - 4, boardOy, x + SIDE_PANEL_W, boardOy + 110, PANEL_BG)
        when (val o = g.level.objective) {
            is CandyLevels.Objective.ScoreTarget -> {
                graphics.method_51439(field_22793, class_2561.method_43470("").method_54663(LABEL), x, y, VALUE, false)
                y += 10
                val cur = g.score.coerceAtMost(o.target)
                val text = "${formatScore(cur)} / ${formatScore(o.target)}"
                graphics.method_51439(
                    field_22793, class_2561.method_43470(text).method_54663(if (g.score >= o.target) GOLD else VALUE),
                    x, y, VALUE, false
                )
            }
            is CandyLevels.Objective.ClearJelly -> {
                graphics.method_51439(field_22793, class_2561.method_43470("").method_54663(JELLY_PINK), x, y, VALUE, false)
                y += 10
                val left = if (g.jellyRemaining == 0) "" else "${g.jellyRemaining}"
                graphics.method_51439(
                    field_22793, class_2561.method_43470(left).method_54663(if (g.jellyRemaining == 0) GOLD else VALUE),
                    x, y, VALUE, false
                )
            }
            is CandyLevels.Objective.Ingredients -> {
                graphics.method_51439(field_22793, class_2561.method_43470("").method_54663(GOLD), x, y, VALUE, false)
                y += 10
                graphics.method_51439(
                    field_22793, class_2561.method_43470("${g.ingredientsExited} / ${o.count}")
                        .method_54663(if (g.ingredientsExited >= o.count) GOLD else VALUE),
                    x, y, VALUE, false
                )
            }
        }
        y += 16
        graphics.method_51439(field_22793, class_2561.method_43471("deltaclient.ui.candy.best").method_54663(LABEL), x, y, VALUE, false)
        y += 10
        val bestStars = CandyProgress.bestStars(levelId)
        val best = class_2561.method_43470(formatScore(CandyProgress.bestScore(levelId))).method_54663(GOLD)
            .method_10852(class_2561.method_43470("  " + "".repeat(bestStars)).method_54663(GOLD))
        graphics.method_51439(field_22793, best, x, y, VALUE, false)
        y += 16
        drawScaled(graphics, field_22793, x.toFloat(), y.toFloat(), class_2561.method_43470("").method_54663(LABEL), LABEL, 0.8f)
        y += 10
        drawScaled(graphics, field_22793, x.toFloat(), y.toFloat(), class_2561.method_43470("").method_54663(LABEL), LABEL, 0.8f)
    }

    private fun renderCompactHud(graphics: class_332, g: CandyGame) {
        // Used when the side panels do not fit: one line above the board with score and moves;
        // moves turn red at five or fewer and it is never drawn above y 0.
        val top = class_2561.method_43470(formatScore(g.score)).method_54663(VALUE)
            .method_10852(class_2561.method_43470("").method_54663(LABEL))
            .method_10852(class_2561.method_43471("deltaclient.ui.candy.moves").method_54663(LABEL))
            .method_10852(class_2561.method_43470(" ${g.movesLeft}").method_54663(if (g.movesLeft <= 5) RED else VALUE))
        graphics.method_51439(field_22793, top, boardOx, (boardOy - 10).coerceAtLeast(0), VALUE, true)
    }

    // --- game events ---------------------------------------------------------------------------

    private fun handleEvents(g: CandyGame, now: Long) {
        // Reacts to every event from this frame's update with immediate sounds, queued notes and
        // effects. Delays are added to now, so they are in wall time and are shifted if the game
        // is paused before they run.
        for (e in g.frameEvents) {
            when (e) {
                is CandyEvent.SwapDone -> { /* the swap sound already played in attemptSwap */ }
                is CandyEvent.SwapFailed -> {
                    playSound(class_3417.field_14624.comp_349(), 0.6f)
                    // The failure sound is a pair: one now and a second 90 ms later at pitch 1.2.
                    queue(now + 90) { playSound(class_3417.field_15008, 1.2f) }
                }
                is CandyEvent.WaveCleared -> {
                    // Pitch climbs two semitones per chain step after the first, capped at 16
                    // semitones from chain 9 on. Example: chain 3 gives 4 semitones, about 1.26;
                    // chain 1 gives 1.0.
                    val semis = (minOf(e.chain - 1, 8) * 2).coerceAtLeast(0)
                    playCapped("clear", 60, CobblemonSounds.MEDICINE_CANDY_USE, 2.0.pow(semis / 12.0).toFloat())
                    // Clears of four or more cells add a second sound pitched up 0.05 per cell,
                    // rate limited separately.
                    if (e.count >= 4) playCapped(
                        "clearbig", 90, class_3417.field_14776.comp_349(),
                        1.0f + 0.05f * e.count
                    )
                    burstWave(g, e.cells)
                    val (cx, cy) = cellCentroid(e.cells)
                    fx.popup("+${formatScore(e.points)}", cx, cy, 0xFFFFFF, big = e.points >= 1000)
                    // Shake grows with the chain as 0.6 + 0.45 * chain, capped at 4: chain 2 gives
                    // 1.5 and chain 8 would give 4.2, so 4 is used.
                    if (e.chain >= 2) fx.shake(minOf(4f, 0.6f + 0.45f * e.chain))
                }
                is CandyEvent.SpecialCreated -> {
                    val tones = when (e.kind) {
                        CandyBoard.Special.WRAPPED -> intArrayOf(0, 4, 7)
                        CandyBoard.Special.COLOR_BOMB -> intArrayOf(0, 7, 12)
                        else -> intArrayOf(0, 7)
                    }
                    // orderIndex spaces out specials made in the same wave by 60 ms each, so their
                    // chords do not stack.
                    queueNotes(now + e.orderIndex * 60L, tones) { p ->
                        playSound(class_3417.field_14622.comp_349(), p)
                    }
                    if (e.kind == CandyBoard.Special.COLOR_BOMB) playSound(class_3417.field_43154, 0.8f)
                    val col = e.color?.let { CandySprites.PALETTE[it] } ?: 0xFFFFFF
                    fx.burst(cellCx(e.index), cellCy(e.index), col, 8)
                }
                is CandyEvent.SpecialActivated -> handleActivation(g, e, now)
                is CandyEvent.ComboFired -> {
                    playSound(CobblemonSounds.EVOLUTION_UI, 1f)
                    queueNotes(now + 80, intArrayOf(0, 4, 7, 12)) { p ->
                        playSound(class_3417.field_15114.comp_349(), p)
                    }
                    fx.shake(e.tier.toFloat())
                    fx.flash(0xFFFFFF, 0.08f + 0.06f * e.tier)
                }
                is CandyEvent.JellyCleared -> {
                    playCapped("jelly", 70, CobblemonSounds.BERRY_EAT, 1.3f)
                    fx.jellySplash(cellCx(e.index), cellCy(e.index))
                }
                is CandyEvent.IngredientSpawned -> playCapped("ingspawn", 200, class_3417.field_15204.comp_349(), 0.8f)
                is CandyEvent.IngredientExited -> {
                    playSound(CobblemonSounds.ITEM_USE, 1f)
                    queue(now + 120) {
                        playSound(class_3417.field_14709, 1.6f)
                    }
                    fx.burst(cellCx(e.index), cellCy(e.index), GOLD, 14)
                    fx.popup("", cellCx(e.index), cellCy(e.index) - 8f, GOLD, big = true)
                    fx.shake(1.5f)
                }
                is CandyEvent.ComboTier -> {
                    // Tiers are treated as 1..4 and index the word, colour and chord arrays at
                    // tier - 1; tier 4 also adds confetti and a gold flash.
                    fx.tier(TIER_WORDS[e.tier - 1], TIER_COLORS[e.tier - 1])
                    val chords = arrayOf(
                        intArrayOf(0, 4), intArrayOf(0, 4, 7),
                        intArrayOf(0, 4, 7, 12), intArrayOf(0, 4, 7, 12, 16)
                    )
                    queueNotes(now, chords[e.tier - 1]) { p ->
                        playSound(class_3417.field_15114.comp_349(), p)
                    }
                    if (e.tier >= 4) {
                        fx.confetti(20)
                        fx.flash(GOLD, 0.25f)
                    }
                }
                is CandyEvent.StarReached -> {
                    // Star n plays 4n semitones up: star 1 at about 1.26, star 3 at 2.0.
                    playSound(class_3417.field_26980, 2.0.pow(e.star * 4 / 12.0).toFloat())
                    fx.popup("", 80f, 8f, GOLD, big = true)
                }
                is CandyEvent.BoardShuffled -> {
                    playSound(CobblemonSounds.POKE_BALL_HIT, 0.9f)
                    queue(now + 200) { playSound(class_3417.field_14725.comp_349(), 1.2f) }
                    // The shuffle banner lasts 900 ms and does not block input.
                    banner = Banner(class_2561.method_43471("deltaclient.ui.candy.shuffle"), null, 0xFFFFFF, 900f, false)
                }
                is CandyEvent.BonusMoveFired -> {
                    // The banner and flash come only on the first bonus move of a run; the sound
                    // plays on every one, at most once per 100 ms.
                    if (!sugarRushShown) {
                        sugarRushShown = true
                        val title = class_2561.method_43471("deltaclient.ui.candy.bonus").method_54663(GOLD)
                        banner = Banner(title, null, GOLD, 1100f, false)
                        fx.flash(GOLD, 0.20f)
                    }
                    playCapped("bonus", 100, class_3417.field_14793.comp_349(), 1.2f + 0.6f * randomPitch(now))
                }
                is CandyEvent.LevelWon -> {
                    wonAtMs = now
                    playSound(CobblemonSounds.EVOLUTION_NOTIFICATION, 1f)
                    // One chime per earned star at 400 ms plus 350 ms per star, the same times the
                    // win overlay uses to pop each star.
                    for (s in 1..e.stars) queue(now + 400L + (s - 1) * 350L) {
                        playSound(class_3417.field_26980, 2.0.pow(s * 4 / 12.0).toFloat())
                    }
                    // The new-best sound needs an earlier best above zero, so a first clear never
                    // plays it.
                    if (e.score > priorBest && priorBest > 0) {
                        queue(now + 700) { playSound(class_3417.field_15195, 1f) }
                    }
                    fx.confetti(40)
                    fx.flash(GOLD, 0.3f)
                    // Refreshed here so the win buttons appear on the same frame as the overlay.
                    refreshOverlayWidgets()
                }
                is CandyEvent.LevelLost -> {
                    playSound(class_3417.field_15008, 0.8f)
                    queueNotes(now + 150, intArrayOf(4, 2, 0)) { p ->
                        playSound(class_3417.field_14624.comp_349(), p)
                    }
                    refreshOverlayWidgets()
                }
            }
        }
    }

    /**
     * Starts the effect for a triggered special. Each effect is held back by its orderIndex times
     * 60 ms, so chained specials play in turn. The tint comes from the piece still at the index,
     * or gold when none is there.
     */
    private fun handleActivation(g: CandyGame, e: CandyEvent.SpecialActivated, now: Long) {
        val cx = cellCx(e.index)
        val cy = cellCy(e.index)
        val tint = g.board.pieces[e.index]?.color?.let { CandySprites.PALETTE[it] } ?: GOLD
        when (e.kind) {
            CandyBoard.Special.STRIPED_H, CandyBoard.Special.STRIPED_V -> {
                val horiz = e.kind == CandyBoard.Special.STRIPED_H
                fx.schedule(e.orderIndex * 60f) { fx.beam(cx, cy, horiz, tint) }
                val style = if (horiz) CandyGame.ClearStyle.BEAM_H else CandyGame.ClearStyle.BEAM_V
                // Beam bursts step 18 ms per cell of distance and wrapper bursts 10 ms, so a beam
                // sweeps out more slowly than a blast.
                scheduleStyledBursts(g, e.index, style, 18f, e.orderIndex * 60f)
                playCapped("beam", 80, class_3417.field_14702, 1.5f)
            }
            CandyBoard.Special.WRAPPED -> {
                // Ring at the wrapper plus staggered bursts over the blast area.
                fx.schedule(e.orderIndex * 60f) { fx.ring(cx, cy, tint) }
                scheduleStyledBursts(g, e.index, CandyGame.ClearStyle.BLAST, 10f, e.orderIndex * 60f)
                playCapped("blast", 120, class_3417.field_15152.comp_349(), 1.6f)
                fx.shake(3f)
            }
            CandyBoard.Special.COLOR_BOMB -> {
                playSound(CobblemonSounds.EVOLUTION_NOTIFICATION, 1.4f)
                fx.shake(2.5f)
                // Zaps fan out to the bomb's victims, nearest first.
                val victims = g.clearingCells.filter { it != e.index && g.clearStyle(it) == CandyGame.ClearStyle.BOMB }
                    .sortedBy {
                        abs(CandyBoard.colOf(it) - CandyBoard.colOf(e.index)) +
                            abs(CandyBoard.rowOf(it) - CandyBoard.rowOf(e.index))
                    }
                victims.take(24).forEachIndexed { n, from ->
                    fx.schedule(e.orderIndex * 60f + n * 12f) {
                        fx.zap(cx, cy, cellCx(from), cellCy(from), GOLD)
                        fx.burst(cellCx(from), cellCy(from), GOLD, 4)
                    }
                }
            }
            else -> {}
        }
    }

    /** Bursts on cells cleared with [style], staggered by Manhattan distance from the origin cell. */
    private fun scheduleStyledBursts(g: CandyGame, origin: Int, style: CandyGame.ClearStyle, msPerCell: Float, baseDelay: Float) {
        // Staggers a burst on each cell cleared with the given style, timed by Manhattan distance
        // from the origin. Example: origin at column 2 row 3 and a beam cell at column 5 row 3 is
        // 3 away, so its burst comes 54 ms after the base delay.
        val oc = CandyBoard.colOf(origin)
        val orw = CandyBoard.rowOf(origin)
        var count = 0
        for (cell in g.clearingCells) {
            if (g.clearStyle(cell) != style || cell == origin) continue
            // The post-increment stops the loop after 20 bursts, which limits particle load on
            // large clears.
            if (count++ >= 20) break
            val col = g.board.pieces[cell]?.color?.let { CandySprites.PALETTE[it] } ?: 0xFFFFFF
            val dist = abs(CandyBoard.colOf(cell) - oc) + abs(CandyBoard.rowOf(cell) - orw)
            val ccx = cellCx(cell)
            val ccy = cellCy(cell)
            fx.schedule(baseDelay + dist * msPerCell) { fx.burst(ccx, ccy, col, 5) }
        }
    }

    /**
     * Plain bursts only for POP-style cells, at most 24; cells cleared by a special get their
     * effects from handleActivation.
     */
    private fun burstWave(g: CandyGame, cells: List<Int>) {
        var n = 0
        for (cell in cells) {
            if (g.clearStyle(cell) != CandyGame.ClearStyle.POP) continue
            if (n++ >= 24) break
            val col = g.board.pieces[cell]?.color?.let { CandySprites.PALETTE[it] } ?: 0xFFFFFF
            fx.burst(cellCx(cell), cellCy(cell), col)
        }
    }

    /**
     * Centre of a cell in board units: column or row times 20 plus 10.
     */
    private fun cellCx(i: Int): Float = CandyBoard.colOf(i) * CELL + CELL / 2f
    private fun cellCy(i: Int): Float = CandyBoard.rowOf(i) * CELL + CELL / 2f

    /**
     * Average centre of the cells, raised 6 units so the score popup starts just above the match;
     * an empty list falls back to the board centre.
     */
    private fun cellCentroid(cells: List<Int>): Pair<Float, Float> {
        if (cells.isEmpty()) return BOARD / 2f to BOARD / 2f
        var mx = 0f
        var my = 0f
        for (c in cells) {
            mx += cellCx(c)
            my += cellCy(c)
        }
        return mx / cells.size to my / cells.size - 6f
    }

    /**
     * Stepping value from the clock, not a random source: it runs 0.00..0.99 in 0.01 steps that
     * change every 7 ms.
     */
    private fun randomPitch(now: Long): Float = 0.0f + (now / 7 % 100) / 100f

    // --- audio ---------------------------------------------------------------------------------

    private fun playSound(sound: class_3414, pitch: Float) {
        // Does nothing when field_22787 or its method_1483 result is null.
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, pitch))
    }

    /** Plays at most once per [minIntervalMs] per key so combo floods never machine-gun. */
    private fun playCapped(key: String, minIntervalMs: Long, sound: class_3414, pitch: Float) {
        // A key with no entry is compared against 0, so its first play always goes through.
        // Example: with a 60 ms gap, a second clear 40 ms after the first is dropped.
        val now = class_156.method_658()
        if (now - (lastPlayedAt[key] ?: 0L) < minIntervalMs) return
        lastPlayedAt[key] = now
        playSound(sound, pitch)
    }

    private fun queue(atMs: Long, action: () -> Unit) {
        // Appends to the end; queued actions need not be in time order, because render checks
        // every entry.
        pendingSounds.addLast(atMs to action)
    }

    /**
     * Notes are 70 ms apart from startMs, each pitched 2^(semitones / 12): 7 gives about 1.498 and
     * 12 gives 2.0.
     */
    private fun queueNotes(startMs: Long, semitones: IntArray, play: (Float) -> Unit) {
        semitones.forEachIndexed { k, st ->
            queue(startMs + k * 70L) { play(2.0.pow(st / 12.0).toFloat()) }
        }
    }

    // --- input ---------------------------------------------------------------------------------

    private fun cellAt(mouseX: Double, mouseY: Double): Int {
        // Reverses the board transform without the shake offset. floor makes points left of or
        // above the board negative, so they return -1. Example: scale 1.25, boardOx 113, mouse x
        // 150 gives 37 / 25 = 1.48, which is column 1.
        val size = CELL * boardScale
        val c = floor((mouseX - boardOx) / size).toInt()
        val r = floor((mouseY - boardOy) / size).toInt()
        return if (c in 0..7 && r in 0..7) CandyBoard.idx(c, r) else -1
    }

    private fun playInputBlocked(): Boolean {
        // No game counts as blocked.
        val g = game ?: return true
        return paused || g.finished || banner?.blocksInput == true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any button other than the left one goes to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (mode == Mode.LEVEL_SELECT) {
            // Clicks above y 40 or within 20 px of the bottom are outside the clipped tile area
            // and are not tested against tiles.
            if (mouseY < 40.0 || mouseY > field_22790 - 20) return super.method_25402(mouseX, mouseY, button)
            val cols = selectTileCols()
            val left = (field_22789 - cols * 56) / 2
            val unlocked = CandyProgress.highestUnlocked()
            for (level in CandyLevels.LEVELS) {
                val (tx, ty) = levelTileBounds(level.id, cols, left) ?: continue
                if (mouseX >= tx && mouseX < tx + 52 && mouseY >= ty && mouseY < ty + 48) {
                    // A locked tile plays a low sound and still consumes the click.
                    if (level.id <= unlocked) {
                        playSound(CobblemonSounds.GUI_CLICK, 1f)
                        startLevel(level.id)
                    } else {
                        playSound(class_3417.field_14624.comp_349(), 0.5f)
                    }
                    return true
                }
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        val g = game ?: return super.method_25402(mouseX, mouseY, button)
        // Board clicks are only taken in the IDLE phase with no pause, result or blocking banner.
        if (playInputBlocked() || g.phase != CandyGame.Phase.IDLE) return super.method_25402(mouseX, mouseY, button)
        val cell = cellAt(mouseX, mouseY)
        // The click must be on an OPEN cell that holds a piece; holes, rocks and empty cells fall
        // through.
        if (cell < 0 || g.board.cells[cell] != CandyBoard.CellState.OPEN || g.board.pieces[cell] == null) {
            return super.method_25402(mouseX, mouseY, button)
        }
        // Every valid press can also start a drag from this cell, whatever the click does to the
        // selection below.
        dragAnchor = cell
        dragStartX = mouseX
        dragStartY = mouseY
        dragConsumed = false
        lastInteractionMs = class_156.method_658()
        // Selection rules: the first click selects, clicking the selected cell again deselects, an
        // adjacent cell tries a swap, and any other cell moves the selection there.
        if (selected < 0) {
            selected = cell
            playSound(CobblemonSounds.GUI_CLICK, 1.2f)
        } else if (cell == selected) {
            selected = -1
        } else if (adjacent(selected, cell)) {
            attemptSwap(selected, cell)
            dragAnchor = -1 // click-swap: the next click should select, not count as a drag
        } else {
            selected = cell
            playSound(CobblemonSounds.GUI_CLICK, 1.2f)
        }
        return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val g = game
        if (button == 0 && g != null && dragAnchor >= 0 && !dragConsumed && !playInputBlocked() &&
            g.phase == CandyGame.Phase.IDLE
        ) {
            // Offsets are measured from the press point, not from the last move.
            val dx = mouseX - dragStartX
            val dy = mouseY - dragStartY
            // The drag threshold is measured on screen px, so the dead zone scales with the zoom.
            if (hypot(dx, dy) > 10.0 * boardScale) {
                // Marked consumed even when the target is off the board, so a drag toward the edge
                // does nothing until release.
                dragConsumed = true
                // The dominant axis decides the direction; on a tie the swap is vertical. Example:
                // at scale 1.5 the threshold is 15 px, and dx 20, dy -5 swaps with the right
                // neighbour.
                val c = CandyBoard.colOf(dragAnchor) + if (abs(dx) > abs(dy)) (if (dx > 0) 1 else -1) else 0
                val r = CandyBoard.rowOf(dragAnchor) + if (abs(dx) > abs(dy)) 0 else (if (dy > 0) 1 else -1)
                if (c in 0..7 && r in 0..7) attemptSwap(dragAnchor, CandyBoard.idx(c, r))
            }
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Release ends the drag, so the next press can start a new one.
            dragAnchor = -1
            dragConsumed = false
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * True only for orthogonal neighbours; diagonal cells are at distance 2.
     */
    private fun adjacent(a: Int, b: Int): Boolean =
        abs(CandyBoard.colOf(a) - CandyBoard.colOf(b)) + abs(CandyBoard.rowOf(a) - CandyBoard.rowOf(b)) == 1

    /**
     * Clears the selection whether or not the swap is accepted. The swap sound plays only when
     * trySwap returns true, rate limited to one per 80 ms.
     */
    private fun attemptSwap(a: Int, b: Int) {
        val g = game ?: return
        selected = -1
        lastInteractionMs = class_156.method_658()
        if (g.trySwap(a, b)) playCapped("swap", 80, class_3417.field_15204.comp_349(), 1.4f)
        // Failed swaps animate + play their sound via the swap-fail phase events.
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (mode == Mode.LEVEL_SELECT) {
            val cols = selectTileCols()
            // Rows are rounded up, and the maximum scroll is rows * 56 - field_22790 + 100, never
            // below zero. Example: 20 levels in 6 columns make 4 rows, which at field_22790 240
            // gives 224 - 240 + 100 = 84.
            val rows = (CandyLevels.LEVELS.size + cols - 1) / cols
            selectScroll = (selectScroll - scrollY.toFloat() * 24f)
                .coerceIn(0f, (rows * 56 - field_22790 + 100).coerceAtLeast(0).toFloat())
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val g = game
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes the grid, returns to it from a finished game, and otherwise toggles
            // pause.
            when {
                mode == Mode.LEVEL_SELECT -> method_25419()
                g?.finished == true -> toLevelSelect()
                else -> setPaused(!paused)
            }
            return true
        }
        if (mode == Mode.PLAYING) {
            // R restarts the current level at any point in play, including while paused or after a
            // result.
            if (keyCode == GLFW.GLFW_KEY_R) { startLevel(levelId); return true }
        }
        if (isInventoryKeyPressed(this, field_22787, keyCode, scanCode)) {
            // The inventory key closes the grid. In play it leaves for the grid only when paused
            // or finished, and is consumed otherwise.
            if (mode == Mode.LEVEL_SELECT) method_25419() else if (g?.finished == true || paused) toLevelSelect()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    // --- overlays ------------------------------------------------------------------------------

    private fun renderPauseOverlay(graphics: class_332) {
        // Dims the whole screen; the pause buttons themselves are drawn by the superclass call at
        // the end of render.
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99000000.toInt())
        graphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.candy.paused"), field_22789 / 2, field_22790 / 2 - 44, VALUE)
    }

    private fun renderWinOverlay(graphics: class_332, g: CandyGame, now: Long) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000.toInt())
        val cx = field_22789 / 2
        // Positions step down from 78 px above centre, ending above the win buttons that start 26
        // px below centre.
        var y = field_22790 / 2 - 78
        graphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.candy.win").method_54663(GOLD), cx, y, VALUE)
        y += 14
        val score = class_2561.method_43470(formatScore(g.score)).method_54663(GOLD)
        drawScaledCentered(graphics, field_22793, cx.toFloat(), y.toFloat(), score, 0xFFFFD64A.toInt(), 1.6f)
        y += 20
        // The new-best line takes no space when absent; y still advances, so the stars stay put.
        if (g.score > priorBest && priorBest > 0) {
            graphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.candy.new_best").method_54663(GOLD), cx, y, VALUE)
        }
        y += 14
        // Stars land one by one with elastic pops.
        val earned = g.starsEarned
        // Each earned star pops at wonAtMs + 400 + 350s ms, the same moment as its chime. Unearned
        // stars, and earned ones before their time, are drawn grey at scale 1.5.
        for (s in 0 until 3) {
            val sx = cx - 30 + s * 30
            val land = wonAtMs + 400 + s * 350L
            val lit = s < earned
            if (lit && now >= land) {
                val k = ((now - land) / 300f).coerceIn(0f, 1f)
                // Starts at 2.6 and eases down to 1.5 over 300 ms. easeOutBack can overshoot below
                // 1.5, which the floor in the draw call cuts off.
                val scale = 2.6f - 1.1f * CandySprites.easeOutBack(k)
                drawScaledCentered(
                    graphics, field_22793, sx.toFloat(), y.toFloat(), class_2561.method_43470(""),
                    0xFFFFD64A.toInt(), scale.coerceAtLeast(1.5f)
                )
            } else {
                drawScaledCentered(graphics, field_22793, sx.toFloat(), y.toFloat(), class_2561.method_43470(""), ROCK, 1.5f)
            }
        }
    }

    private fun renderFailOverlay(graphics: class_332, g: CandyGame) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000.toInt())
        val cx = field_22789 / 2
        var y = field_22790 / 2 - 60
        graphics.method_27534(field_22793, class_2561.method_43471("deltaclient.ui.candy.fail").method_54663(RED), cx, y, VALUE)
        y += 14
        val score = class_2561.method_43470(formatScore(g.score)).method_54663(VALUE)
        drawScaledCentered(graphics, field_22793, cx.toFloat(), y.toFloat(), score, 0xFFFFFFFF.toInt(), 1.4f)
        y += 18
        graphics.method_27534(field_22793, objectiveText(g.level).method_27661().method_54663(LABEL), cx, y, VALUE)
    }

    // --- level select --------------------------------------------------------------------------

    private fun selectTileCols(): Int = ((field_22789 - 40) / 56).coerceIn(3, 8)

    /**
     * Draws the title and total stars, then the tile grid inside a clip from y 40 to 20 px above
     * the bottom. Tiles are 52 by 48 on a 56 px pitch; locked ones are dim and show only their
     * number.
     */
    private fun renderLevelSelect(graphics: class_332, now: Long, mouseX: Int, mouseY: Int) {
        val cols = selectTileCols()
        val left = (field_22789 - cols * 56) / 2
        drawScaledCentered(
            graphics, field_22793, field_22789 / 2f, 10f, class_2561.method_43471("deltaclient.ui.candy.title")
                .method_54663(GOLD), 0xFFFFD64A.toInt(), 1.6f
        )
        graphics.method_27534(
            field_22793, class_2561.method_43470("${CandyProgress.totalStars()}/${CandyProgress.maxStars()}")
                .method_54663(LABEL), field_22789 / 2, 28, VALUE
        )
        val unlocked = CandyProgress.highestUnlocked()
        // The lower bound is kept at 41 or more, so the clip area never has zero or negative
        // height on very short windows.
        graphics.method_44379(0, 40, field_22789, (field_22790 - 20).coerceAtLeast(41))
        for (level in CandyLevels.LEVELS) {
            val (tx, ty) = levelTileBounds(level.id, cols, left) ?: continue
            // Tiles fully above the clip top or below the screen are skipped.
            if (ty + 48 < 40 || ty > field_22790) continue
            val ok = level.id <= unlocked
            // Hover is only shown on unlocked tiles, which are the only ones that start a level.
            val hover = ok && mouseX >= tx && mouseX < tx + 52 && mouseY >= ty && mouseY < ty + 48
            graphics.method_25294(tx, ty, tx + 52, ty + 48, if (ok) 0xFF141820.toInt() else 0xFF0D0F14.toInt())
            if (hover) fillRoundedRect(graphics, tx, ty, tx + 52, ty + 48, 0x2EFFFFFF)
            if (ok) {
                drawScaledCentered(
                    graphics, field_22793, tx + 26f, ty + 8f, class_2561.method_43470("${level.id}").method_54663(VALUE),
                    0xFFFFFFFF.toInt(), 1.4f
                )
                val stars = CandyProgress.bestStars(level.id)
                for (s in 0 until 3) drawScaledCentered(
                    graphics, field_22793, tx + 14f + s * 12f, ty + 26f,
                    class_2561.method_43470(if (s < stars) "" else ""), if (s < stars) 0xFFFFD64A.toInt() else ROCK, 0.9f
                )
                val (glyph, col) = when (level.objective) {
                    is CandyLevels.Objective.ScoreTarget -> "" to LABEL
                    is CandyLevels.Objective.ClearJelly -> "" to JELLY_PINK
                    is CandyLevels.Objective.Ingredients -> "" to GOLD
                }
                drawScaledCentered(graphics, field_22793, tx + 26f, ty + 38f, class_2561.method_43470(glyph).method_54663(col), col or 0xFF000000.toInt(), 0.7f)
            } else {
                drawScaledCentered(
                    graphics, field_22793, tx + 26f, ty + 14f, class_2561.method_43470("${level.id}").method_54663(0x3A4148),
                    ROCK, 1.4f
                )
                drawScaledCentered(
                    graphics, field_22793, tx + 26f, ty + 32f, class_2561.method_43471("deltaclient.ui.candy.locked").method_54663(0x3A4148),
                    ROCK, 0.7f
                )
            }
        }
        graphics.method_44380()
        graphics.method_27534(
            field_22793, class_2561.method_43470("").method_54663(LABEL), field_22789 / 2, field_22790 - 12, VALUE
        )
    }

    private fun levelTileBounds(id: Int, cols: Int, left: Int): Pair<Int, Int>? {
        // Tiles fill rows left to right from left with the scroll subtracted. Example: id 8 with 6
        // columns is index 7, so column 1, row 1, at tx = left + 56 and ty = 98 - scroll.
        val idx = id - 1
        val tx = left + (idx % cols) * 56
        val ty = 42 + (idx / cols) * 56 - selectScroll.toInt()
        return tx to ty
    }

    override fun method_25419() {
        // Saves progress before opening parent, which may be null.
        CandyProgress.flush()
        field_22787?.method_1507(parent)
    }

    // --- helpers -------------------------------------------------------------------------------

    private fun formatScore(score: Int): String = String.format(Locale.ROOT, "", score)

    private fun withAlpha(rgb: Int, alpha: Float): Int =
        (alpha * 255f).toInt().coerceIn(0, 255) shl 24 or (rgb and 0xFFFFFF)

    /** Flat axis-clipped approximation of a rounded rect (cross of three fills). */
    private fun fillRoundedRect(graphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        // Three fills make a cross that leaves each one-pixel corner empty; the side strips are
        // one pixel shorter at each end than the middle strip.
        graphics.method_25294(x0 + 1, y0, x1 - 1, y1, argb)
        graphics.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb)
        graphics.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb)
    }

    /**
     * Scales about the text's top-left corner by pushing the pose, translating, scaling and
     * drawing at 0,0, then popping so later draws are unaffected.
     */
    private fun drawScaled(graphics: class_332, font: class_327, x: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_46416(x, y, 0f)
        pose.method_22905(scale, scale, 1f)
        graphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun drawScaledCentered(graphics: class_332, font: class_327, cx: Float, y: Float, text: class_2561, color: Int, scale: Float) {
        // Centres using the text width times the scale, since the scaling is done inside
        // drawScaled.
        val w = font.method_27525(text) * scale
        drawScaled(graphics, font, cx - w / 2f, y, text, color, scale)
    }

    /**
     * Timed centre-strip message; totalMs sets its life and slide timing, and only banners with
     * blocksInput stop board input.
     */
    private class Banner(
        val title: class_2561,
        val subtitle: class_2561?,
        val color: Int,
        val totalMs: Float,
        val blocksInput: Boolean,
    ) {
        /**
         * Advanced by render only while unpaused, so a banner keeps its place in its animation
         * across a pause.
         */
        var ageMs = 0f
    }

    companion object {
        // Board geometry: 8 cells of 20 px.
        private const val CELL = 20
        /**
         * Must stay 8 * CELL; layout, clipping and the board-unit drawing all assume a 160-unit
         * square.
         */
        private const val BOARD = 160

        /** Side panel width; panels only render when a full panel fits beside the board. */
        private const val SIDE_PANEL_W = 96
        /**
         * Margin kept top and bottom and split left and right when fitting the board.
         */
        private const val V_MARGIN = 8

        /**
         * Plain RGB text and accent colours; where full colours are needed they go through
         * withAlpha or are ORed with 0xFF000000.
         */
        private const val GOLD = 0xFFD64A
        private const val VALUE = 0xFFFFFF
        private const val LABEL = 0x9AA4B0
        private const val JELLY_PINK = 0xE570A6
        private const val RED = 0xE5533C
        /**
         * Colours that already carry an alpha byte and are used directly in fills.
         */
        private const val PANEL_BG = 0xF5101418.toInt()
        private const val FRAME = 0xFF2FC7D9.toInt()
        private const val CELL_A = 0xFF10141A.toInt()
        private const val CELL_B = 0xFF0C1015.toInt()
        private const val ROCK = 0xFF3A4148.toInt()
        private const val ROCK_EDGE = 0xFF262C33.toInt()
        private const val HOVER_FILL = 0x1EFFFFFF

        private val TIER_WORDS = arrayOf("", "", "", "")
        /**
         * Indexed by tier - 1 alongside TIER_WORDS, so both arrays must hold one entry per tier.
         */
        private val TIER_COLORS = intArrayOf(0x2FC7D9, 0x55D96A, 0xBE7CDE, GOLD)

        /**
         * Idle time before the hint pair starts glowing.
         */
        private const val HINT_IDLE_MS = 6000L
        /**
         * Length of the landing squash in milliseconds; landAge is compared against it.
         */
        private const val LAND_MS = 130f
    }
}
