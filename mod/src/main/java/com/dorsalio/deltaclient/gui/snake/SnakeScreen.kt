/*
 * Runs a snake minigame inside a screen: each render frame advances a SnakeGame by wall-clock
 * time, reacts to changes in its counters with sounds and a session best, then draws the panel,
 * header stats, grid board, snake and any pause or game-over overlay. The game rules live in
 * SnakeGame, while this class holds screen-side state: paused, last seen egg count, whether the
 * game-over audio played, and whether this run set a new best. restart swaps in a fresh SnakeGame
 * and resets those four fields together. The three overlay buttons are created once in
 * method_25426, and their flags are re-derived from paused and gameOver every frame. Key presses
 * toggle pause, restart the run, or forward a turn to the game.
 */
package com.dorsalio.deltaclient.gui.snake

import net.minecraft.class_1109
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Snake minigame screen.
 *
 * Controls: WASD/arrows to steer, ESC to pause (or to leave once the run is over),
 * R to restart while paused or after game over. Losing window focus pauses the run
 * (see [SnakeGame.resumeClock]).
 */
class SnakeScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43471("deltaclient.ui.snake.title")) {

    /**
     * Replaced wholesale by restart rather than reset in place, so every read must go through this
     * property and not through a cached instance.
     */
    private var game = SnakeGame()

    /** Pause is screen state, not game state. */
    private var paused = false

    /** Egg count last frame — used to play the chirp exactly once per egg eaten. */
    private var lastEggsSeen = 0

    /** Whether this run's game-over audio has already played. */
    private var gameOverSeen = false

    /** Whether this run already raised a new session best (for the flavor line). */
    private var newBestThisRun = false

    /**
     * All three are assigned in method_25426; refreshOverlayWidgets checks only resumeButton,
     * which works because the three are set in the same method.
     */
    private lateinit var resumeButton: class_4185
    private lateinit var restartButton: class_4185
    private lateinit var quitButton: class_4185

    /**
     * Centers the panel: with a 400-wide window, (400 - 300) / 2 = 50. Goes negative when the
     * window is narrower than PANEL_W.
     */
    private fun originX() = (field_22789 - PANEL_W) / 2
    private fun originY() = (field_22790 - PANEL_H) / 2

    /**
     * Button positions are computed here from the current panel origin: a column 112 px in and 74
     * px down, with rows 24 px apart (20 px tall plus a 4 px gap). Ends by syncing the button
     * flags to the current state instead of waiting for the first frame.
     */
    override fun method_25426() {
        val bx = originX() + 112
        val by = originY() + 74
        resumeButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.snake.resume")) { setPaused(false) }
                .method_46434(bx, by, 76, 20).method_46431(),
        )
        restartButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.snake.restart")) { restart() }
                .method_46434(bx, by + 24, 76, 20).method_46431(),
        )
        quitButton = method_37063(
            class_4185.method_46430(class_2561.method_43471("deltaclient.ui.snake.quit")) { method_25419() }
                .method_46434(bx, by + 48, 76, 20).method_46431(),
        )
        refreshOverlayWidgets()
    }

    /**
     * Resume is shown only while paused on a live run; restart and quit are shown whenever paused
     * or over. Both flags on each button get the same value. Example: gameOver true, paused false
     * gives show = true, resume hidden, restart and quit shown.
     */
    private fun refreshOverlayWidgets() {
        if (!::resumeButton.isInitialized) return
        val show = paused || game.gameOver
        resumeButton.field_22764 = show && !game.gameOver
        resumeButton.field_22763 = resumeButton.field_22764
        restartButton.apply { field_22764 = show; field_22763 = show }
        quitButton.apply { field_22764 = show; field_22763 = show }
    }

    /**
     * The game gets the current time only on the paused-to-running transition; setPaused(false) on
     * a running game leaves the clock alone.
     */
    private fun setPaused(value: Boolean) {
        if (paused && !value) game.resumeClock(class_156.method_658())
        paused = value
        refreshOverlayWidgets()
    }

    /**
     * Resets every per-run field, so the new run's first egg chirps again and its game-over sound
     * can play once.
     */
    private fun restart() {
        game = SnakeGame()
        paused = false
        lastEggsSeen = 0
        gameOverSeen = false
        newBestThisRun = false
        refreshOverlayWidgets()
    }

    /**
     * Per frame, the order is: focus check, update, event polling, widget refresh, then drawing.
     * Polling after update lets an egg or death from this frame's step be heard in the same frame.
     * If field_22787 or its field_1724 is null, the screen closes and draws nothing.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (field_22787?.field_1724 == null) { method_25419(); return }

        // Taken once, so the update, egg pulse, death flash, prompt blink and tongue all use the
        // same timestamp.
        val now = class_156.method_658()
        // Losing window focus pauses the run.
        if (!paused && !game.gameOver && game.started && field_22787?.method_1569() == false) setPaused(true)
        // The game does not advance while paused or after it ends.
        if (!paused && !game.gameOver) game.update(now)
        pollGameEvents()
        refreshOverlayWidgets()

        val ox = originX()
        val oy = originY()
        // Border ring + panel body.
        guiGraphics.method_25294(ox - 1, oy - 1, ox + PANEL_W + 1, oy + PANEL_H + 1, PANEL_BORDER)
        // The border fill is 1 px larger on every side and the body fill covers its interior,
        // leaving a 1 px ring.
        guiGraphics.method_25294(ox, oy, ox + PANEL_W, oy + PANEL_H, PANEL_BG)

        renderHeader(guiGraphics, ox, oy, now)
        renderBoard(guiGraphics, ox, oy, now)

        if (paused || game.gameOver) renderOverlay(guiGraphics, ox, oy)
        // Called after the panel and overlay are drawn, so the buttons appear on top of the
        // dimming.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    /** Edge-triggered audio + best-score tracking, driven off game counters. */
    private fun pollGameEvents() {
        // Edge detection compares against the last seen count, so a jump of several eggs in one
        // frame still chirps once. The best only moves on a strict increase. Example: best 5 and
        // the run reaches 6 gives best 6 and newBestThisRun true, while merely tying 5 sets
        // nothing.
        if (game.eggs > lastEggsSeen) {
            lastEggsSeen = game.eggs
            if (game.eggs > sessionBest) {
                sessionBest = game.eggs
                newBestThisRun = true
            }
            playSound(class_3417.field_15219, 1.2f)
        }
        // gameOverSeen limits this to one sound per run; won picks which of the two sounds plays.
        if (game.gameOver && !gameOverSeen) {
            gameOverSeen = true
            playSound(if (game.won) class_3417.field_14709 else class_3417.field_14938, 1.0f)
        }
    }

    private fun renderHeader(guiGraphics: class_332, ox: Int, oy: Int, now: Long) {
        guiGraphics.method_27535(
            field_22793,
            class_2561.method_43470("ᴇᴋᴀɴѕ").method_54663(TITLE_PURPLE),
            ox + 10,
            oy + HEADER_TEXT_Y,
            VALUE,
        )
        // The egg count shows gold for the first 300 ms after lastAteAtMs, then white.
        val eggsColor = if (now - game.lastAteAtMs < EAT_PULSE_MS) GOLD else VALUE
        val stats = listOf(
            class_2561.method_43470("ѕᴘᴅ ").method_54663(LABEL)
                .method_10852(class_2561.method_43470("${game.speed}").method_54663(VALUE)),
            class_2561.method_43470("ʙᴇѕᴛ ").method_54663(LABEL)
                .method_10852(class_2561.method_43470("$sessionBest").method_54663(GOLD)),
            class_2561.method_43470("ᴇɢɢѕ ").method_54663(LABEL)
                .method_10852(class_2561.method_43470("${game.eggs}").method_54663(eggsColor)),
        )
        // Stats are placed right to left, ending at the board's right edge (ox + 290). Each text
        // ends at right, then right moves left by its width plus 10, so the first list entry
        // (speed) is rightmost and eggs is leftmost.
        var right = ox + 10 + BOARD_W
        for (stat in stats) {
            val w = field_22793.method_27525(stat)
            guiGraphics.method_27535(field_22793, stat, right - w, oy + HEADER_TEXT_Y, VALUE)
            right -= w + 10
        }
    }

    /**
     * Draws, in order: inset and grid, egg, snake, then the start prompt, so later layers cover
     * earlier ones.
     */
    private fun renderBoard(guiGraphics: class_332, ox: Int, oy: Int, now: Long) {
        val bx = ox + BOARD_X
        val by = oy + BOARD_Y

        // Little inset: border ring, then the grid backdrop.
        guiGraphics.method_25294(bx - 1, by - 1, bx + BOARD_W + 1, by + BOARD_H + 1, PANEL_BORDER)
        guiGraphics.method_25294(bx, by, bx + BOARD_W, by + BOARD_H, BOARD_BG)
        // The board is exactly 28 × 17 cells (280 / 10, 170 / 10). Interior lines sit at columns 1
        // to 27 and rows 1 to 16; edges are left to the ring.
        for (col in 1 until BOARD_W / CELL) {
            guiGraphics.method_25294(bx + col * CELL, by, bx + col * CELL + 1, by + BOARD_H, GRID_LINE)
        }
        for (row in 1 until BOARD_H / CELL) {
            guiGraphics.method_25294(bx, by + row * CELL, bx + BOARD_W, by + row * CELL + 1, GRID_LINE)
        }

        // Drawn before the body, so any snake segment on the egg's cell covers it.
        drawEgg(guiGraphics, bx + game.egg.col * CELL, by + game.egg.row * CELL)

        val length = game.length
        game.body.forEachIndexed { i, cell ->
            val x = bx + cell.col * CELL
            val y = by + cell.row * CELL
            val color = when {
                i == 0 -> headColor(now)
                // Precedence matters: index 0 is always the head, even in a two-segment snake.
                // Example with length 5: 0 head, 1 alt purple, 2 purple, 3 rattle yellow, 4 rattle
                // tip.
                i >= length - RATTLE_SEGMENTS -> if (i == length - 1) RATTLE_TIP else RATTLE_YELLOW
                i % 2 == 0 -> BODY_PURPLE
                else -> BODY_PURPLE_ALT
            }
            drawCell(guiGraphics, x, y, color)
            // Drawn after the head fill so the eyes and tongue sit on top.
            if (i == 0) drawFace(guiGraphics, x, y, now)
        }

        // Blinks in 500 ms halves: shown when now / 500 is even, hidden when it is odd. Shown only
        // before the first move of an unpaused run.
        if (!game.started && !game.gameOver && !paused && (now / 500L) % 2L == 0L) {
            guiGraphics.method_27534(
                field_22793,
                class_2561.method_43470("ᴘʀᴇѕѕ ᴀɴ ᴀʀʀᴏᴡ ᴋᴇʏ ᴛᴏ ʙᴇɢɪɴ").method_54663(LABEL),
                ox + PANEL_W / 2,
                by + BOARD_H / 2 - 4,
                VALUE,
            )
        }
    }

    /**
     * The flash happens only on a loss. It alternates every 100 ms for DEATH_FLASH_MS: red for
     * 0–99, purple for 100–199, and so on, with five red phases in total, then it stays purple.
     */
    private fun headColor(now: Long): Int {
        if (game.gameOver && !game.won) {
            val age = now - game.diedAtMs
            if (age < DEATH_FLASH_MS && (age / 100L) % 2L == 0L) return DEATH_RED
        }
        return HEAD_PURPLE
    }

    /**
     * d = 10 / 5 = 2, giving 2×2 eyes. Offsets 2 and CELL - 4 = 6 put the eyes on pixels 2–3 and
     * 6–7 of the leading edge.
     */
    private fun drawFace(guiGraphics: class_332, x: Int, y: Int, now: Long) {
        val d = CELL / 5
        // Two eyes on the leading side of the head.
        val (e1, e2) = when (game.direction) {
            SnakeGame.Direction.RIGHT -> Pair(
                intArrayOf(x + CELL - 4, y + 2),
                intArrayOf(x + CELL - 4, y + CELL - 4),
            )
            SnakeGame.Direction.LEFT -> Pair(
                intArrayOf(x + 2, y + 2),
                intArrayOf(x + 2, y + CELL - 4),
            )
            SnakeGame.Direction.UP -> Pair(
                intArrayOf(x + 2, y + 2),
                intArrayOf(x + CELL - 4, y + 2),
            )
            SnakeGame.Direction.DOWN -> Pair(
                intArrayOf(x + 2, y + CELL - 4),
                intArrayOf(x + CELL - 4, y + CELL - 4),
            )
        }
        guiGraphics.method_25294(e1[0], e1[1], e1[0] + d, e1[1] + d, EYE_YELLOW)
        guiGraphics.method_25294(e2[0], e2[1], e2[0] + d, e2[1] + d, EYE_YELLOW)
        // Forked tongue flicking out ahead of the head, periodically.
        if (!game.gameOver && game.started && now % TONGUE_PERIOD_MS < TONGUE_ON_MS) {
            // first() requires a non-empty body.
            val head = game.body.first()
            val ahead = SnakeGame.Cell(
                head.col + game.direction.dc,
                head.row + game.direction.dr,
            )
            // The tongue is drawn only when the cell ahead is on the board, so it never pokes past
            // the board ring. Each shape is a 3 px shaft plus two 1 px fork tips, out during the
            // first 150 ms of every 600 ms.
            if (ahead.col in 0 until BOARD_W / CELL && ahead.row in 0 until BOARD_H / CELL) {
                when (game.direction) {
                    SnakeGame.Direction.RIGHT -> {
                        guiGraphics.method_25294(x + CELL, y + 4, x + CELL + 3, y + 5, TONGUE_RED)
                        guiGraphics.method_25294(x + CELL + 3, y + 3, x + CELL + 4, y + 4, TONGUE_RED)
                        guiGraphics.method_25294(x + CELL + 3, y + 5, x + CELL + 4, y + 6, TONGUE_RED)
                    }
                    SnakeGame.Direction.LEFT -> {
                        guiGraphics.method_25294(x - 3, y + 4, x, y + 5, TONGUE_RED)
                        guiGraphics.method_25294(x - 4, y + 3, x - 3, y + 4, TONGUE_RED)
                        guiGraphics.method_25294(x - 4, y + 5, x - 3, y + 6, TONGUE_RED)
                    }
                    SnakeGame.Direction.UP -> {
                        guiGraphics.method_25294(x + 4, y - 3, x + 5, y, TONGUE_RED)
                        guiGraphics.method_25294(x + 3, y - 4, x + 4, y - 3, TONGUE_RED)
                        guiGraphics.method_25294(x + 5, y - 4, x + 6, y - 3, TONGUE_RED)
                    }
                    SnakeGame.Direction.DOWN -> {
                        guiGraphics.method_25294(x + 4, y + CELL, x + 5, y + CELL + 3, TONGUE_RED)
                        guiGraphics.method_25294(x + 3, y + CELL + 3, x + 4, y + CELL + 4, TONGUE_RED)
                        guiGraphics.method_25294(x + 5, y + CELL + 3, x + 6, y + CELL + 4, TONGUE_RED)
                    }
                }
            }
        }
    }

    /** Body segment with a 1px top/left highlight and bottom/right shadow — reads as a bead, not a tile. */
    private fun drawCell(guiGraphics: class_332, x: Int, y: Int, color: Int) {
        // The light edges take the top row and the left column from y + 1. The dark right column
        // stops at y + CELL - 1, so the top-right pixel stays light and the bottom-left pixel
        // turns dark.
        guiGraphics.method_25294(x, y, x + CELL, y + CELL, color)
        val light = shade(color, 0.35f)
        val dark = shade(color, -0.35f)
        guiGraphics.method_25294(x, y, x + CELL, y + 1, light)
        guiGraphics.method_25294(x, y + 1, x + 1, y + CELL, light)
        guiGraphics.method_25294(x, y + CELL - 1, x + CELL, y + CELL, dark)
        guiGraphics.method_25294(x + CELL - 1, y + 1, x + CELL, y + CELL - 1, dark)
    }

    /** The egg glyph: shell, shading and speckles drawn from plain fills. */
    private fun drawEgg(guiGraphics: class_332, x: Int, y: Int) {
        // Fits inside the 10×10 cell at x + 2..x + 8, y + 1..y + 9. Two overlapping fills give the
        // rounded outline, and -1 is opaque white.
        guiGraphics.method_25294(x + 3, y + 1, x + 7, y + 9, EGG_SHELL)
        guiGraphics.method_25294(x + 2, y + 3, x + 8, y + 8, EGG_SHELL)
        guiGraphics.method_25294(x + 3, y + 8, x + 7, y + 9, EGG_SHADE)
        // Left and right shading columns past the 4px center body.
        guiGraphics.method_25294(x + 2, y + 6, x + 3, y + 8, EGG_SHADE)
        guiGraphics.method_25294(x + 7, y + 6, x + 8, y + 8, EGG_SHADE)
        guiGraphics.method_25294(x + 4, y + 2, x + 5, y + 3, -1) // highlight speck
        guiGraphics.method_25294(x + 5, y + 4, x + 6, y + 5, EGG_SPECKLE)
        guiGraphics.method_25294(x + 3, y + 6, x + 4, y + 7, EGG_SPECKLE)
    }

    /** Per-channel mix toward black (negative [amount]) or white (positive). */
    private fun shade(color: Int, amount: Float): Int {
        // Alpha is kept and each channel moves fraction t toward 255 or 0. Example for a 160
        // channel: +0.35 gives 160 + 95 × 0.35 = 193 (truncated); -0.35 gives 160 - 56 = 104. An
        // amount of 0 returns the color unchanged.
        val target = if (amount > 0f) 255 else 0
        val t = if (amount > 0f) amount else -amount
        fun mix(c: Int): Int = (c + (target - c) * t).toInt().coerceIn(0, 255)
        val r = mix((color ushr 16) and 0xFF)
        val g = mix((color ushr 8) and 0xFF)
        val b = mix(color and 0xFF)
        return (color and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Black at alpha 0x99 over the whole panel. won is tested before gameOver so a win shows its
     * own title. The score line appears on any game over, but the new-best or fainted line appears
     * only on a loss.
     */
    private fun renderOverlay(guiGraphics: class_332, ox: Int, oy: Int) {
        // Dim the whole panel behind the paused/game-over buttons.
        guiGraphics.method_25294(ox, oy, ox + PANEL_W, oy + PANEL_H, 0x99000000.toInt())
        val title = when {
            game.won -> class_2561.method_43471("deltaclient.ui.snake.you_win")
            game.gameOver -> class_2561.method_43471("deltaclient.ui.snake.game_over")
            else -> class_2561.method_43471("deltaclient.ui.snake.paused")
        }
        guiGraphics.method_27534(field_22793, title, ox + PANEL_W / 2, oy + 36, VALUE)
        if (game.gameOver) {
            val score = class_2561.method_43470("ᴇɢɢѕ ").method_54663(LABEL)
                .method_10852(class_2561.method_43470("${game.eggs}").method_54663(VALUE))
            guiGraphics.method_27534(field_22793, score, ox + PANEL_W / 2, oy + 48, VALUE)
            if (!game.won) {
                val flavor = if (newBestThisRun) {
                    class_2561.method_43470("ɴᴇᴡ ʙᴇѕᴛ!").method_54663(GOLD)
                } else {
                    class_2561.method_43471("deltaclient.ui.snake.fainted").method_54663(LABEL)
                }
                guiGraphics.method_27534(field_22793, flavor, ox + PANEL_W / 2, oy + 60, VALUE)
            }
        }
    }

    /**
     * ESC is always consumed. While paused or over, only R is handled and everything else goes to
     * super. On a live run, the eight steering keys are consumed and all other keys pass on.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // ESC pauses a live run; it only exits for real once the game is over.
            if (game.gameOver) method_25419() else setPaused(!paused)
            return true
        }
        if (paused || game.gameOver) {
            if (keyCode == GLFW.GLFW_KEY_R) { restart(); return true }
            return super.method_25404(keyCode, scanCode, modifiers)
        }
        when (keyCode) {
            GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> game.turn(SnakeGame.Direction.UP)
            GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> game.turn(SnakeGame.Direction.DOWN)
            GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> game.turn(SnakeGame.Direction.LEFT)
            GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> game.turn(SnakeGame.Direction.RIGHT)
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        return true
    }

    // No background blur or darkening behind the panel.
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(partialTick: class_332) {}

    override fun method_25421(): Boolean = false
    override fun method_25422(): Boolean = false // ESC pauses instead

    /**
     * Goes back to parent, which defaults to null when the screen was opened without one.
     */
    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    /**
     * Safe calls mean nothing plays when field_22787 or its method_1483 result is null.
     */
    private fun playSound(sound: class_3414, pitch: Float) {
        field_22787?.method_1483()?.method_4873(class_1109.method_4758(sound, pitch))
    }

    companion object {
        /**
         * Layout: a 280 × 170 board at (10, 20) in a 300 × 196 panel leaves 10 px at each side, 20
         * px for the header and 6 px below.
         */
        private const val PANEL_W = 300
        private const val PANEL_H = 196
        private const val CELL = 10
        private const val BOARD_X = 10
        private const val BOARD_Y = 20
        private const val BOARD_W = 280
        private const val BOARD_H = 170
        private const val HEADER_TEXT_Y = 6

        /** How long the head flashes after death. */
        private const val DEATH_FLASH_MS = 1000L

        /** The eggs-eaten stat pulses gold this long after each egg. */
        private const val EAT_PULSE_MS = 300L

        /** Tongue flick cadence: stick the tongue out for [TONGUE_ON_MS] every [TONGUE_PERIOD_MS]. */
        private const val TONGUE_PERIOD_MS = 600L
        private const val TONGUE_ON_MS = 150L

        private const val OPAQUE = 0xFF000000.toInt()

        // Palette (0xAARRGGBB, text colors 0xRRGGBB).
        private const val PANEL_BG = 0xF5101418.toInt()
        private const val PANEL_BORDER = 0xFFA868C0.toInt()
        private const val BOARD_BG = 0xFF06080A.toInt()
        private const val GRID_LINE = 0xFF15191D.toInt()
        /**
         * Text colors carry no alpha byte, unlike the fill colors around them.
         */
        private const val LABEL = 0x9AA4B0
        private const val VALUE = 0xFFFFFF
        private const val GOLD = 0xFFD64A
        private const val TITLE_PURPLE = 0xC77FD9
        private const val HEAD_PURPLE = 0xFFC468D4.toInt()
        private const val BODY_PURPLE = 0xFFA040A0.toInt()
        private const val BODY_PURPLE_ALT = 0xFFAD53AD.toInt()
        private const val RATTLE_YELLOW = 0xFFE8C84A.toInt()
        private const val RATTLE_TIP = 0xFFD4AF37.toInt()
        private const val DEATH_RED = 0xFFE5533C.toInt()
        private const val EYE_YELLOW = 0xFFF6E27A.toInt()
        private const val TONGUE_RED = 0xFFE5533C.toInt()

        /** Tail segments drawn in rattle colors. */
        private const val RATTLE_SEGMENTS = 2

        /**
         * Egg fills: base shell, lower-edge shading and the small dark specks.
         */
        private const val EGG_SHELL = 0xFFF2EBD7.toInt()
        private const val EGG_SHADE = 0xFFD9CFB4.toInt()
        private const val EGG_SPECKLE = 0xFFB99C6B.toInt()

        /** Best eggs count of this session; kept across screen reopens until the JVM exits. */
        private var sessionBest: Int = 0
    }
}
