package com.dorsalio.deltaclient.gui.connect4

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.games.connect4.C4Game
import com.dorsalio.deltaclient.gui.pinball.PinballShapes
import com.dorsalio.deltaclient.gui.uno.UnoAnim
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * Connect Four visual effects: ball sprites, contact shadows and the
 * animated stroke along the winning run, drawn with [PinballShapes]'s
 * quads and circles.
 *
 * Animated quantities take a normalized `[0, 1]` progress value and read
 * [UnoAnim]'s shared easing curve.
 */
object C4Fx {

    // ---- Textures --------------------------------------------------------

    private val POKE_BALL = class_2960.method_60655(
        "cobblemon", "textures/item/poke_balls/poke_ball.png",
    )
    private val GREAT_BALL = class_2960.method_60655(
        "cobblemon", "textures/item/poke_balls/great_ball.png",
    )

    /** Poke Ball for seat 0, Great Ball for the other seat. */
    fun ballTexture(seat: Int): class_2960 = if (seat == 0) POKE_BALL else GREAT_BALL

    /**
     * Draws the seat's ball sprite centered at ([cx], [cy]) in a square
     * footprint of [diameter].
     */
    fun drawBall(
        guiGraphics: class_332,
        seat: Int,
        cx: Float,
        cy: Float,
        diameter: Float,
        alpha: Float = 1f,
    ) {
        val poseMatrix = guiGraphics.method_51448()
        blitk(
            poseMatrix, ballTexture(seat), cx - diameter / 2f, cy - diameter / 2f, diameter, diameter,
            alpha = alpha,
        )
    }

    /** Cheap contact shadow: a flat dark circle slightly offset down and
     *  to the right of the ball. */
    fun drawBallShadow(guiGraphics: class_332, cx: Float, cy: Float, diameter: Float, alpha: Float = 0.30f) {
        PinballShapes.fillCircle(
            guiGraphics, cx + 0.7f, cy + 1.1f, diameter / 2f,
            (((alpha * 255f).toInt().coerceIn(0, 255)) shl 24),
        )
    }

    // ---- Win stroke ------------------------------------------------------

    // Milliseconds.
    const val STROKE_MS = 460f
    const val STROKE_STAGGER_MS = 260f

    /**
     * Splits [winCells] into maximal straight runs along each win
     * direction and returns the start and end cell of every run of
     * length ≥ 4.
     */
    fun winSegments(winCells: List<Int>): List<Pair<Int, Int>> {
        // Cells are indexed row·7 + col, matching cellCenter. A cell can belong to runs in several
        // directions, and each run of four or more adds its own segment.
        if (winCells.isEmpty()) return emptyList()
        val set = winCells.toHashSet()
        val segments = ArrayList<Pair<Int, Int>>()
        for ((dc, dr) in C4Game.WIN_DIRECTIONS) {
            // The loop walks the list, not the set, so a repeated start cell yields a repeated
            // segment.
            for (cell in winCells) {
                // Only start counting from cells that have no continuation
                // in the reverse direction (start of a run).
                val prevCol = (cell % 7) - dc
                val prevRow = (cell / 7) - dr
                // A cell whose predecessor is also a win cell lies mid-run. Skipping it makes each
                // run yield one segment, not one per cell.
                if (prevCol in 0..6 && prevRow in 0..5 && C4Game.cellIndex(prevCol, prevRow) in set) continue
                var col = cell % 7
                var row = cell / 7
                var runLen = 1
                var end = cell
                while (true) {
                    col += dc
                    row += dr
                    if (col !in 0..6 || row !in 0..5) break
                    val ni = C4Game.cellIndex(col, row)
                    if (ni !in set) break
                    runLen++
                    end = ni
                }
                // Shorter runs in other directions through the same cells are dropped, so only
                // real lines of four or more are stroked.
                if (runLen >= 4) segments.add(cell to end)
            }
        }
        return segments
    }

    /**
     * Animates a stroke drawing along each winning segment, each segment
     * starting [STROKE_STAGGER_MS] after the previous one.
     */
    fun drawWinStroke(
        guiGraphics: class_332,
        segments: List<Pair<Int, Int>>,
        sinceMs: Float,
        color: Int,
    ) {
        for ((n, segment) in segments.withIndex()) {
            // Segment n starts n·260 ms in and is complete 460 ms later. For example, n = 1 at 490
            // ms gives t = (490 − 260) / 460 = 0.5.
            val t = ((sinceMs - n * STROKE_STAGGER_MS) / STROKE_MS).coerceIn(0f, 1f)
            // Segments whose stagger hasn't elapsed are skipped entirely, end dots included.
            if (t <= 0f) continue
            val eased = UnoAnim.CandyEase.easeOutCubic(t)
            val (ax, ay) = C4Layout.cellCenter(segment.first)
            val (bx, by) = C4Layout.cellCenter(segment.second)
            val tipX = ax + (bx - ax) * eased
            val tipY = ay + (by - ay) * eased
            // A wide tinted stroke with a thin white core, capped by a dot
            // at each end.
            PinballShapes.strokeSegment(guiGraphics, ax, ay, tipX, tipY, 2.6f, withAlpha(color, 0.35f))
            PinballShapes.strokeSegment(guiGraphics, ax, ay, tipX, tipY, 1.1f, withAlpha(0xFFFFFF, 0.85f))
            PinballShapes.fillCircle(guiGraphics, ax, ay, 2.2f, withAlpha(color, 0.80f))
            PinballShapes.fillCircle(guiGraphics, tipX, tipY, 2.2f, withAlpha(color, 0.80f))
        }
    }

    private fun withAlpha(rgb: Int, alpha: Float): Int =
        ((alpha * 255f).toInt().coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}
