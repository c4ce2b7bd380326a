/*
 * Computes the geometry of a scrollable grid of dialogue choices and the scrollbar beside it.
 * Callers first turn per-choice heights into row heights with measureRows, then build the layout
 * from those rows. Cell tops and bottoms are in content coordinates starting at zero, while lefts
 * are on screen. Hit testing therefore adds the scroll offset to the pointer's y.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

const val DIALOGUE_CHOICE_PREVIEW_ROWS = 3

class DialogueChoiceLayout(
    val left: Int,
    val top: Int,
    contentWidth: Int,
    val height: Int,
    rowHeights: List<Int>,
    rowGap: Int,
    choiceCount: Int,
    columns: Int
) {
    private data class Row(val top: Int, val bottom: Int)

    data class Cell(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
        val row: Int,
        val column: Int
    )

    val contentRight = left + contentWidth
    val bottom = top + height
    /**
     * A scrollbar is reserved whenever there are more than three rows, whether or not the rows
     * overflow height, so maxScroll can still be zero.
     */
    val hasScrollbar = rowHeights.size > 3
    val scrollbarLeft = contentRight + SCROLLBAR_GAP
    val right = if (hasScrollbar) scrollbarLeft + SCROLLBAR_WIDTH else contentRight

    private val rows: List<Row>
    /**
     * For example, a contentWidth of 200 with two columns gives (200 - 4) / 2 = 98, and integer
     * division drops any remainder.
     */
    private val cellWidth = tileWidth(contentWidth, columns)
    val cells: List<Cell>
    private val contentHeight: Int
    val maxScroll: Int
    val thumbHeight: Int
    val thumbTravel: Int

    init {
        val positionedRows = mutableListOf<Row>()
        var nextTop = 0
        rowHeights.forEach { rowHeight ->
            positionedRows.add(Row(nextTop, nextTop + rowHeight))
            nextTop += rowHeight + rowGap
        }
        rows = positionedRows

        // rowHeights must hold every row that rowForChoice reaches for this choiceCount and column
        // count, as measureRows produces; otherwise rows[rowIndex] throws.
        cells = (0 until choiceCount).map { index ->
            val rowIndex = rowForChoice(index, columns)
            // With two columns, choices 0-2 fill column 0 and choices 3-5 fill column 1. Choice 6
            // wraps back to column 0 on row 3.
            val column = index / DIALOGUE_CHOICE_PREVIEW_ROWS % columns
            val cellLeft = left + column * (cellWidth + COLUMN_GAP)
            val row = rows[rowIndex]
            Cell(
                left = cellLeft,
                top = row.top,
                right = cellLeft + cellWidth,
                bottom = row.bottom,
                row = rowIndex,
                column = column
            )
        }

        contentHeight = rows.lastOrNull()?.bottom ?: 0
        maxScroll = (contentHeight - height).coerceAtLeast(0)
        // The thumb is height squared over contentHeight, clamped so it never fills the track
        // while scrolling is possible. Height 60 and content 150 give 24, leaving 36 of travel.
        thumbHeight = if (maxScroll <= 0 || height <= 1) {
            height
        } else {
            (height.toDouble() * height / contentHeight).roundToInt()
                .coerceIn(min(8, height - 1), height - 1)
        }
        thumbTravel = height - thumbHeight
    }

    fun clamp(scroll: Double): Double = scroll.coerceIn(0.0, maxScroll.toDouble())

    fun thumbTop(scroll: Double): Int =
        top + if (maxScroll <= 0) 0 else (clamp(scroll) * thumbTravel / maxScroll).roundToInt()

    fun contains(x: Double, y: Double): Boolean = x >= left && x < right && y >= top && y < bottom

    fun choiceAt(x: Double, y: Double, scroll: Double): Int {
        if (!contains(x, y)) return -1
        val contentY = y - top + clamp(scroll).roundToInt()
        return cells.indexOfFirst { cell ->
            x >= cell.left && x < cell.right && contentY >= cell.top && contentY < cell.bottom
        }
    }

    fun reveal(choiceIndex: Int, scroll: Double): Double {
        val cell = cells.getOrNull(choiceIndex) ?: return clamp(scroll)
        val current = clamp(scroll)
        return clamp(
            when {
                // A cell above the view, or one at least as tall as the view, is aligned to its
                // top. Otherwise the view scrolls just far enough to show the cell's bottom, so
                // height 60 and a cell ending at 130 need scroll 70.
                cell.top < current -> cell.top.toDouble()
                cell.bottom - cell.top >= height -> cell.top.toDouble()
                else -> max(current, (cell.bottom - height).toDouble())
            }
        )
    }

    fun moveVertically(fromChoiceIndex: Int, step: Int): Int {
        // With no valid source, down starts at the first choice and up starts at the last.
        val source = cells.getOrNull(fromChoiceIndex) ?: return if (step > 0) 0 else cells.lastIndex
        val columnCells = cells.indices.filter { cells[it].column == source.column }
        val position = columnCells.indexOf(fromChoiceIndex)
        // Movement wraps within the column, so stepping up from its first cell lands on its last.
        return columnCells[Math.floorMod(position + step, columnCells.size)]
    }

    fun moveHorizontally(fromChoiceIndex: Int, step: Int): Int {
        val source = cells.getOrNull(fromChoiceIndex) ?: return fromChoiceIndex
        // Only a cell on the same row in the neighbouring column qualifies; otherwise the index
        // stays put.
        val destination = cells.indexOfFirst { it.row == source.row && it.column == source.column + step }
        return if (destination >= 0) destination else fromChoiceIndex
    }

    companion object {
        private const val SCROLLBAR_GAP = 3
        private const val SCROLLBAR_WIDTH = 5
        const val SCROLLBAR_GUTTER = SCROLLBAR_GAP + SCROLLBAR_WIDTH
        private const val COLUMN_GAP = 4

        fun tileWidth(contentWidth: Int, columns: Int): Int =
            (contentWidth - COLUMN_GAP * (columns - 1)) / columns

        fun measureRows(choiceHeights: List<Int>, columns: Int): List<Int> {
            val result = mutableListOf<Int>()
            choiceHeights.forEachIndexed { index, height ->
                val rowIndex = rowForChoice(index, columns)
                // Rows are first met in increasing order, so a new row is appended and a revisited
                // row keeps its tallest choice.
                if (rowIndex == result.size) result.add(height) else result[rowIndex] = max(result[rowIndex], height)
            }
            return result
        }

        // Choices fill each column in bands of preview rows before the next band of rows starts.
        private fun rowForChoice(choiceIndex: Int, columns: Int): Int =
            (choiceIndex / (DIALOGUE_CHOICE_PREVIEW_ROWS * columns)) * DIALOGUE_CHOICE_PREVIEW_ROWS +
                choiceIndex % DIALOGUE_CHOICE_PREVIEW_ROWS
    }
}
