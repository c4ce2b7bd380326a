/*
 * Runs a word search puzzle on screen: a WordSearchGame holds the letter grid, the words to find
 * and the runs already found, and this screen draws them and turns mouse input into selections. A
 * left press on a grid cell sets anchor and cursor, each drag moves cursor (clamped to the grid),
 * and the release hands selectionCells() to game.tryFind, so the three drag fields only carry
 * meaning between press and release. All layout is recomputed from the current screen size through
 * originX and originY, so drawing and the hit tests in the mouse handlers always agree. The header
 * timer reads from startMillis until frozenElapsed is set by completion or by SOLVE, and restart
 * resets every piece of this state together.
 */
package com.dorsalio.deltaclient.gui.wordsearch

import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchGame.Cell

import java.util.Locale

import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.roundToInt

import net.minecraft.class_1109
import net.minecraft.class_124
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_7833

/**
 * In-game word search puzzle: drag across the letter grid to mark the words listed below it.
 */
class WordSearchScreen(private val parent: class_437? = null) :
    class_437(class_2561.method_43471("deltaclient.ui.wordsearch.title")) {

    /**
     * Replaced wholesale by restart; nothing else reassigns it, so found runs and the grid are
     * only ever read from whichever game is current.
     */
    private var game: WordSearchGame = newGame()

    /** Client-tick counter, drives the complete banner pulse. */
    private var ticks = 0

    /**
     * Millisecond clock reading taken at construction and again on every restart; elapsedMillis
     * subtracts it from the current reading.
     */
    private var startMillis = class_156.method_658()

    /** Set once the puzzle resolves so the timer freezes instead of running on. */
    private var frozenElapsed: Long? = null

    /**
     * True only after SOLVE is pressed, which is how the header tells a given-up puzzle ("solved",
     * muted) from one the player finished ("complete!", pulsing).
     */
    private var solved = false

    /**
     * Cell where the current drag began; it is null whenever no drag is in progress.
     */
    private var anchor: Cell? = null
    /**
     * Last cell under the pointer during a drag, always inside the grid because the drag handler
     * clamps it.
     */
    private var cursor: Cell? = null
    /**
     * Gates the drag and release handlers and hides the hover highlight while a selection is being
     * drawn.
     */
    private var dragging = false

    private fun newGame(): WordSearchGame = WordSearchGame(
        GRID_COLS, GRID_ROWS, WORD_POOL, WORD_COUNT,
    )

    /**
     * Centres the panel horizontally with integer division; a screen 480 wide gives (480 - 345) /
     * 2 = 67.
     */
    private val originX: Int get() = (this.field_22789 - PANEL_W) / 2
    private val originY: Int get() = (this.field_22790 - PANEL_H) / 2

    /**
     * A frozen value takes priority, so once the puzzle ends the header shows a fixed time instead
     * of a running one.
     */
    private fun elapsedMillis(): Long =
        frozenElapsed ?: (class_156.method_658() - startMillis)

    /**
     * The header pulse reads ticks / 10, so the banner colour flips every ten calls to this
     * method.
     */
    override fun method_25393() {
        ticks++
        super.method_25393()
    }

    // No blurred or menu background behind the panel.
    override fun method_57734(partialTick: Float) {}

    override fun method_57735(partialTick: class_332) {}

    override fun method_25421(): Boolean = false

    /**
     * The border is filled first and the background inset by one pixel over it, leaving a
     * one-pixel outline. super is called last so anything it draws lands on top of the panel.
     */
    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val ox = originX
        val oy = originY
        fillRoundedRect(guiGraphics, ox, oy, ox + PANEL_W, oy + PANEL_H, PANEL_BORDER)
        fillRoundedRect(guiGraphics, ox + 1, oy + 1, ox + PANEL_W - 1, oy + PANEL_H - 1, PANEL_BG)

        renderHeader(guiGraphics, ox, oy, mouseX, mouseY)
        renderGrid(guiGraphics, ox, oy, mouseX, mouseY)
        renderWordTable(guiGraphics, ox, oy)

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
    }

    /**
     * The header lays out from right to left: pills against the right margin, the counter 8 px
     * left of the leftmost pill, then the timer 8 px left of the counter.
     */
    private fun renderHeader(guiGraphics: class_332, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        val font = class_310.method_1551().field_1772
        guiGraphics.method_27535(
            font,
            class_2561.method_43470("ᴡᴏʀᴅ ѕᴇᴀʀᴄʜ").method_27692(class_124.field_1054),
            ox + GRID_X, oy + HEADER_TEXT_Y, 0xFFFFFF,
        )

        val newPill = newPillBounds()
        drawPill(guiGraphics, font, newPill, NEW_LABEL, CYAN, mouseX, mouseY)

        val solvePill = solvePillBounds()
        if (solvePill != null) {
            drawPill(guiGraphics, font, solvePill, SOLVE_LABEL, GOLD, mouseX, mouseY)
        }

        // solved is tested before game.complete, so a puzzle ended with SOLVE never shows the
        // pulsing banner.
        val counterText: class_2561
        when {
            solved -> {
                counterText = class_2561.method_43470("ѕᴏʟᴠᴇᴅ").method_54663(MUTED)
            }
            game.complete -> {
                counterText = class_2561.method_43470("ᴄᴏᴍᴘʟᴇᴛᴇ!").method_54663(
                    if ((ticks / 10) % 2 == 0) GOLD else 0xFFFFFF,
                )
            }
            else -> {
                val found = class_2561.method_43470("ᴡᴏʀᴅѕ ").method_54663(MUTED)
                    .method_10852(class_2561.method_43470("${game.foundCount}").method_54663(CYAN))
                    .method_10852(class_2561.method_43470("/${game.words.size}").method_54663(MUTED))
                counterText = found
            }
        }
        // Left edge of the SOLVE pill while it exists, otherwise of the NEW pill, since SOLVE
        // disappears once the game is complete.
        val controlRight = (solvePill ?: newPill)[0]
        val counterX = controlRight - 8 - font.method_27525(counterText)
        guiGraphics.method_27535(font, counterText, counterX, oy + HEADER_TEXT_Y, 0xFFFFFF)

        // Whole seconds split into minutes and seconds; 125000 ms gives 125 s and "02:05". Past 99
        // minutes the minute field grows wider than two digits.
        val secs = (elapsedMillis()) / 1000
        val timerText = String.format(Locale.ROOT, "%02d:%02d", secs / 60, secs % 60)
        // Gold only when the player completed the puzzle; a solved or unfinished puzzle keeps the
        // muted colour.
        val timerColor = if (game.complete && !solved) GOLD else MUTED
        val timerX = counterX - 8 - font.method_1727(timerText)
        guiGraphics.method_25303(font, timerText, timerX, oy + HEADER_TEXT_Y, timerColor)

    }

    /**
     * Drawing order matters: border, hover cell, found bands, drag band, then letters last, so the
     * letters sit on top of the translucent bands.
     */
    private fun renderGrid(guiGraphics: class_332, ox: Int, oy: Int, mouseX: Int, mouseY: Int) {
        val gridX = ox + GRID_X
        val gridY = oy + GRID_Y

        // Recessed border around the letter grid.
        guiGraphics.method_25294(gridX - 2, gridY - 2, gridX + GRID_W + 2, gridY + GRID_H + 2, BOX_BORDER)
        guiGraphics.method_25294(gridX - 1, gridY - 1, gridX + GRID_W + 1, gridY + GRID_H + 1, BOX_BG)

        if (!dragging) {
            // Without clamping, cellAt returns null off the grid, so no cell lights up when the
            // pointer is outside it.
            val hovered = cellAt(mouseX.toDouble(), mouseY.toDouble(), clampToGrid = false)
            if (hovered != null) {
                guiGraphics.method_25294(
                    gridX + hovered.col * CELL, gridY + hovered.row * CELL,
                    gridX + (hovered.col + 1) * CELL, gridY + (hovered.row + 1) * CELL,
                    HOVER_FILL,
                )
            }
        }

        // BAND_ALPHA shifted into the top byte turns each 24-bit palette colour into a translucent
        // ARGB fill.
        for (run in game.foundRuns) {
            capsule(
                guiGraphics, gridX, gridY, run.cells,
                (BAND_ALPHA shl 24) or paletteColor(run.colorIndex),
            )
        }

        if (dragging) {
            capsule(guiGraphics, gridX, gridY, selectionCells(), SELECTION_FILL)
        }

        val font = class_310.method_1551().field_1772
        for (r in 0 until GRID_ROWS) {
            for (c in 0 until GRID_COLS) {
                val letter = game.grid[r][c].toString()
                // Cell takes column first and row second; letters that belong to any found run are
                // drawn white.
                val color = if (Cell(c, r) in game.foundCells) LETTER_FOUND else LETTER
                // Centres the glyph in its 11 px cell; a glyph 5 px wide gets an offset of (11 -
                // 5) / 2 = 3.
                val tx = gridX + c * CELL + (CELL - font.method_1727(letter)) / 2
                guiGraphics.method_51433(font, letter, tx, gridY + r * CELL + 2, color, false)
            }
        }
    }

    /**
     * Words fill the table row by row, TABLE_COLS per row; word 7 lands in row 1, column 2. The
     * column width uses a literal 5 while row and column come from TABLE_COLS, so both must change
     * together.
     */
    private fun renderWordTable(guiGraphics: class_332, ox: Int, oy: Int) {
        val font = class_310.method_1551().field_1772
        val x0 = ox + GRID_X
        guiGraphics.method_25294(x0 - 2, oy + TABLE_BOX_TOP, x0 + GRID_W + 2, oy + TABLE_BOX_BOTTOM, BOX_BORDER)
        guiGraphics.method_25294(x0 - 1, oy + TABLE_BOX_TOP + 1, x0 + GRID_W + 1, oy + TABLE_BOX_BOTTOM - 1, BOX_BG)

        // Five columns spread evenly across the grid width; words are drawn at WORD_SCALE so they fit.
        val colW = GRID_W / 5f
        for ((i, word) in game.words.withIndex()) {
            val row = i / TABLE_COLS
            val col = i % TABLE_COLS
            val rowY = oy + TABLE_ROWS_TOP + row * TABLE_ROW_H
            // colW is 319 / 5 = 63.8, so column 2 starts round(127.6) = 128 px in, plus a 4 px
            // margin.
            val xStart = x0 + (colW * col).roundToInt() + 4
            val run = game.runFor(word)

            // A 3 by 3 swatch before each word: the run's palette colour made opaque once found,
            // otherwise the box border grey.
            val swatch = if (run != null) {
                paletteColor(run.colorIndex) or OPAQUE
            } else {
                BOX_BORDER
            }
            guiGraphics.method_25294(
                xStart,
                rowY + 1,
                xStart + 3,
                rowY + 4,
                swatch,
            )

            // A found word carries its own formatting and palette colour on the text; WORD_UNFOUND
            // is only the colour passed to the draw call.
            val renderWord: class_2561 = if (run != null) {
                class_2561.method_43470(word).method_27692(class_124.field_1055)
                    .method_54663(paletteColor(run.colorIndex))
            } else {
                class_2561.method_43470(word)
            }
            drawScaled(
                guiGraphics, font,
                xStart + 6, rowY,
                renderWord,
                WORD_UNFOUND, WORD_SCALE,
            )
        }
    }

    /**
     * Wraps the run's index over the ten palette entries, so index 12 reuses PALETTE[2].
     */
    private fun paletteColor(index: Int): Int = PALETTE[index % PALETTE.size]

    /**
     * Translates before scaling so the text keeps its origin at (x, y) and only shrinks; the push
     * and pop must stay paired or the scale leaks into everything drawn afterwards.
     */
    private fun drawScaled(
        guiGraphics: class_332,
        font: class_327,
        x: Int,
        y: Int,
        text: class_2561,
        color: Int,
        scale: Float,
    ) {
        val pose = guiGraphics.method_51448()
        pose.method_22903()
        pose.method_46416(x.toFloat(), y.toFloat(), 0.0f)
        pose.method_22905(scale, scale, 1.0f)
        guiGraphics.method_51439(font, text, 0, 0, color, false)
        pose.method_22909()
    }

    private fun capsule(guiGraphics: class_332, gridX: Int, gridY: Int, cells: List<Cell>, argb: Int) {
        // An empty selection draws nothing.
        if (cells.isEmpty()) return
        val first = cells.first()
        val last = cells.last()
        // Despite its name, this is true for vertical runs too: any run whose ends share a column
        // or a row.
        val horizontal = first.col == last.col || first.row == last.row

        // Axis-aligned runs fill the covered cells as one band inset by a pixel. A diagonal run is
        // drawn as a rotated band from the first cell's center to the last cell's center.
        if (!horizontal) {
            // Centre of the first cell; column 2 gives gridX + 22 + 5.5. The band is drawn about
            // this point after translating and rotating the pose.
            val cx = gridX + first.col * CELL + CELL / 2f
            val cy = gridY + first.row * CELL + CELL / 2f
            val ex = gridX + last.col * CELL + CELL / 2f
            val ey = gridY + last.row * CELL + CELL / 2f
            // For a diagonal three steps long, dx = dy = 33, so the angle is 45° and the length
            // round(46.67) = 47. The band then reaches 4 px past both centres and spans -4 to +5
            // across the line.
            val angle = atan2(ey - cy, ex - cx)
            val length = hypot(ex - cx, ey - cy).roundToInt()
            val half = 4
            val pose = guiGraphics.method_51448()
            pose.method_22903()
            pose.method_46416(cx, cy, 0.0f)
            pose.method_22907(class_7833.field_40718.rotation(angle))
            fillRoundedRect(guiGraphics, -half, -half, length + half, half + 1, argb)
            pose.method_22909()
            return
        }

        // Takes the min and max of both ends so runs drawn in either direction cover the same box,
        // inset by one pixel on every side.
        val left = gridX + minOf(first.col, last.col) * CELL + 1
        val top = gridY + minOf(first.row, last.row) * CELL + 1
        val right = gridX + (maxOf(first.col, last.col) + 1) * CELL - 1
        val bottom = gridY + (maxOf(first.row, last.row) + 1) * CELL - 1
        fillRoundedRect(guiGraphics, left, top, right, bottom, argb)
    }

    /**
     * A fill with its four corner pixels left out, built from three axis-aligned rects.
     */
    private fun fillRoundedRect(guiGraphics: class_332, x0: Int, y0: Int, x1: Int, y1: Int, argb: Int) {
        // The full-height middle strip stops one pixel short of each side, and the two side strips
        // skip the top and bottom rows, which leaves exactly the four corner pixels empty.
        guiGraphics.method_25294(x0 + 1, y0, x1 - 1, y1, argb)
        guiGraphics.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb)
        guiGraphics.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, argb)
    }

    /**
     * Converts a screen point to a grid cell using the same origin as the drawing code.
     */
    private fun cellAt(mouseX: Double, mouseY: Double, clampToGrid: Boolean): Cell? {
        // floor rather than truncation, so a point 1 px left of the grid gives -1 instead of 0 and
        // counts as outside. With clampToGrid it snaps to the nearest edge cell instead, which
        // keeps a drag that leaves the grid pinned to the border.
        val col = floor((mouseX - (originX + GRID_X)) / CELL).toInt()
        val row = floor((mouseY - (originY + GRID_Y)) / CELL).toInt()
        if (!clampToGrid && (col !in 0 until GRID_COLS || row !in 0 until GRID_ROWS)) return null
        return Cell(
            col.coerceIn(0, GRID_COLS - 1),
            row.coerceIn(0, GRID_ROWS - 1),
        )
    }

    /**
     * Resolves the in-progress drag to a run. The direction is snapped to the nearest of the eight
     * grid octants, so a slightly-off line still selects the word you meant to draw.
     */
    private fun selectionCells(): List<Cell> {
        // Without an anchor there is no selection; a missing cursor is treated as the anchor
        // itself.
        val a = anchor ?: return emptyList()
        val b = cursor ?: a
        val dc = b.col - a.col
        val dr = b.row - a.row
        if (dc == 0 && dr == 0) return listOf(a)

        // Rows grow downward, so atan2(dr, dc) measures clockwise from east, matching the octant
        // tables. For dc = 5 and dr = 2 the angle 0.38 rad is 0.48 eighths of a turn, which rounds
        // to octant 0 (east). floorMod maps negative results such as -1 to 7.
        val octant = Math.floorMod(
            Math.round(atan2(dr.toDouble(), dc.toDouble()) / (Math.PI / 4)).toInt(), 8,
        )
        val stepCol = OCTANT_COL[octant]
        val stepRow = OCTANT_ROW[octant]

        // Project the drag onto the snapped direction, clamped so the run stays inside the grid.
        var steps = ((dc * stepCol + dr * stepRow).toFloat() / (stepCol * stepCol + stepRow * stepRow))
            .roundToInt().coerceAtLeast(0)
        // For a diagonal drag of dc = 3, dr = 4 the projection is 7 / 2 = 3.5, which rounds to 4
        // steps. With the anchor in column 26, moving right only leaves 28 - 26 = 2 steps, so the
        // run is cut to 2. A backward projection is raised to 0.
        if (stepCol != 0) steps = minOf(steps, if (stepCol > 0) GRID_COLS - 1 - a.col else a.col)
        if (stepRow != 0) steps = minOf(steps, if (stepRow > 0) GRID_ROWS - 1 - a.row else a.row)

        // steps + 1 cells, starting with the anchor, so a run of length n has n - 1 steps.
        return (0..steps).map { Cell(a.col + stepCol * it, a.row + stepRow * it) }
    }

    /**
     * Returns [left, top, right, bottom] with the pill right-aligned to x1 and padded 5 px on each
     * side of its label; right and bottom are exclusive in the hover tests.
     */
    private fun pillBounds(label: String, x1: Int): IntArray {
        val width = class_310.method_1551().field_1772.method_1727(label) + PILL_PAD_X * 2
        val y0 = originY + PILL_GAP - 1
        return intArrayOf(x1 - width, y0, x1, y0 + PILL_HEIGHT)
    }

    /**
     * originX + 345 - 13 equals the grid's right edge (originX + 13 + 319), so NEW lines up with
     * the grid.
     */
    private fun newPillBounds(): IntArray =
        pillBounds(NEW_LABEL, originX + PANEL_W - GRID_X)

    /**
     * Returning null once the game is complete removes SOLVE from drawing, header layout and click
     * handling in one place.
     */
    private fun solvePillBounds(): IntArray? {
        if (game.complete) return null
        val newPill = newPillBounds()
        return pillBounds(SOLVE_LABEL, newPill[0] - PILL_GAP)
    }

    private fun drawPill(
        guiGraphics: class_332,
        font: class_327,
        bounds: IntArray,
        label: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Uses the same half-open ranges as isOver so the highlight and the click area match.
        val hovered =
            mouseX >= bounds[0] && mouseX < bounds[2] && mouseY >= bounds[1] && mouseY < bounds[3]
        val fg = if (hovered) 0xFFFFFF else accent
        // The accent (or white while hovered) fills the whole pill, and the dark inner fill inset
        // by a pixel leaves it as an outline. OPAQUE is ORed in because these colours have no
        // alpha byte.
        fillRoundedRect(guiGraphics, bounds[0], bounds[1], bounds[2], bounds[3], fg or OPAQUE)
        fillRoundedRect(guiGraphics, bounds[0] + 1, bounds[1] + 1, bounds[2] - 1, bounds[3] - 1, PILL_BG or OPAQUE)
        val textX = bounds[0] + (bounds[2] - bounds[0] - font.method_1727(label)) / 2
        guiGraphics.method_25303(font, label, textX, bounds[1] + 2, fg)
    }

    private fun isOver(bounds: IntArray?, mouseX: Double, mouseY: Double): Boolean =
        bounds != null && mouseX >= bounds[0] && mouseX < bounds[2] && mouseY >= bounds[1] && mouseY < bounds[3]

    /**
     * Only the left button is handled here. The pills sit above the grid, so their tests never
     * overlap a cell; isOver treats a null SOLVE pill as missed.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (isOver(newPillBounds(), mouseX, mouseY)) {
                restart()
                return true
            }
            if (isOver(solvePillBounds(), mouseX, mouseY)) {
                solve()
                return true
            }
            cellAt(mouseX, mouseY, clampToGrid = false)?.let { hit ->
                dragging = true
                anchor = hit
                cursor = hit
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (dragging && button == 0) {
            // Each move clamps the cursor to the grid, so the selection stays valid however far
            // the pointer strays.
            cursor = cellAt(mouseX, mouseY, clampToGrid = true)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (dragging && button == 0) {
            // The selection is resolved before anchor and cursor are cleared, because
            // selectionCells reads both.
            dragging = false
            val found = game.tryFind(selectionCells())
            anchor = null
            cursor = null
            // A hit plays a sound; if it was the last word, the timer is frozen at this moment and
            // a second sound plays.
            if (found != null) {
                playSound(class_3417.field_15015.comp_349(), 1.6f)
                if (game.complete) {
                    frozenElapsed = class_156.method_658() - startMillis
                    playSound(class_3417.field_14709, 1.0f)
                }
            }
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * Resets the timer, the solved flag and any drag along with the game, so no stale selection or
     * frozen time carries over.
     */
    private fun restart() {
        game = newGame()
        startMillis = class_156.method_658()
        frozenElapsed = null
        solved = false
        dragging = false
        anchor = null
        cursor = null
        playSound(class_3417.field_15015.comp_349(), 1.0f)
    }

    /**
     * The drag is cleared too, so a button release after SOLVE is passed to super instead of being
     * submitted as a guess.
     */
    private fun solve() {
        game.solve()
        solved = true
        frozenElapsed = class_156.method_658() - startMillis
        dragging = false
        anchor = null
        cursor = null
        playSound(class_3417.field_15015.comp_349(), 0.8f)
    }

    /**
     * Skipped when field_22787 is null.
     */
    private fun playSound(sound: class_3414, pitch: Float) {
        this.field_22787?.method_1483()?.method_4873(
            class_1109.method_4758(sound, pitch),
        )
    }

    /**
     * The key that passes isInventoryKeyPressed closes this screen the same way method_25419 does.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) {
            method_25419()
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Hands the stored parent, which may be null, to field_22787.method_1507.
     */
    override fun method_25419() {
        this.field_22787?.method_1507(parent)
    }

    /**
     * The grid is 29 × 11 = 319 px wide and 13 × 11 = 143 px high. The word rows start at 19 + 143
     * + 9 = 171, so four rows of 10 px end at 211, inside a table box from 166 to 210.
     */
    companion object {
        const val PANEL_W = 345
        const val PANEL_H = 216

        private const val CELL = 11
        private const val GRID_COLS = 29
        private const val GRID_ROWS = 13
        private const val GRID_X = 13
        private const val GRID_Y = 19
        private const val GRID_W = GRID_COLS * CELL
        private const val GRID_H = GRID_ROWS * CELL

        /**
         * Twenty words fill four rows of five table columns, which is what the table box height
         * allows.
         */
        private const val WORD_COUNT = 20

        private const val TABLE_COLS = 5
        private const val TABLE_ROWS_TOP = GRID_Y + GRID_H + 9
        private const val TABLE_ROW_H = 10
        private const val TABLE_BOX_TOP = GRID_Y + GRID_H + 4
        private const val TABLE_BOX_BOTTOM = PANEL_H - 6

        private const val HEADER_TEXT_Y = 5
        private const val PILL_GAP = 4
        private const val PILL_HEIGHT = 12
        private const val PILL_PAD_X = 5

        private const val NEW_LABEL = "NEW"
        private const val SOLVE_LABEL = "SOLVE"

        /**
         * ORed with the 24-bit colours below to give them full alpha for fills.
         */
        private const val OPAQUE = 0xFF000000.toInt()

        /**
         * Alpha out of 255 for found-run bands, applied in renderGrid.
         */
        private const val BAND_ALPHA = 140

        private const val WORD_SCALE = 0.75f

        private const val PANEL_BG = 0xF5101418.toInt()
        private const val PANEL_BORDER = 0xFF2FC7D9.toInt()
        private const val BOX_BG = 0xFF06080A.toInt()
        private const val BOX_BORDER = 0xFF3A444C.toInt()
        /**
         * Colours written without an alpha byte are used either as text colours or ORed with
         * OPAQUE. HOVER_FILL and SELECTION_FILL carry their own low alpha so the letters show
         * through.
         */
        private const val PILL_BG = 0x0E1418
        private const val CYAN = 0x2FC7D9
        private const val GOLD = 0xFFD64A
        private const val MUTED = 0x9AA4B0
        private const val LETTER = 0xAEB9C4
        private const val LETTER_FOUND = 0xFFFFFF
        private const val WORD_UNFOUND = 0xC3CBD4
        private const val HOVER_FILL = 0x1EFFFFFF
        private const val SELECTION_FILL = 0x46FFFFFF

        /**
         * Highlight colors for found runs and their word-list dots, picked by the run's color index.
         */
        private val PALETTE = intArrayOf(
            0x2FC7D9,
            0xFFD64A,
            0x55D96A,
            0xE5533C,
            0x55D9B2,
            0xBE7CDE,
            0xD98A45,
            0x49D0C5,
            0xE570A6,
            0x8FA8FF,
        )

        // Step direction in cells for each of the eight octants, indexed clockwise starting east.
        private val OCTANT_COL = intArrayOf(1, 1, 0, -1, -1, -1, 0, 1)
        private val OCTANT_ROW = intArrayOf(0, 1, 1, 1, 0, -1, -1, -1)

        /**
         * The game is built from this pool of 28 words and asked for WORD_COUNT of them.
         */
        private val WORD_POOL = listOf(
            "PIKACHU", "EEVEE", "SNORLAX", "GENGAR", "MEWTWO", "DRAGONITE", "GYARADOS",
            "LUCARIO", "GARCHOMP", "RAYQUAZA", "MAGIKARP", "LAPRAS", "ARCEUS", "DITTO",
            "GRENINJA", "TYRANITAR", "BULBASAUR", "CHARIZARD", "SQUIRTLE", "JIGGLYPUFF",
            "METAGROSS", "BLAZIKEN", "SCEPTILE", "SWAMPERT", "ABSOL", "MILOTIC", "DARKRAI",
            "GIRATINA",
        )
    }
}
