/*
 * Holds the fixed table coordinates for the placement board, ship tray and firing boards. It
 * converts between 10×10 grid cell indices and screen positions. Cells are numbered row by row
 * from 0 to 99, so the column is index % 10 and the row is index / 10.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.games.battleship.BsFleet
import com.dorsalio.deltaclient.games.battleship.BsPlacement
import kotlin.math.floor

object BsLayout {
    const val TABLE_W = 340f
    const val TABLE_H = 200f

    // placement board and ship tray
    const val PLACE_CELL = 14f
    const val PLACE_X = 36f
    const val PLACE_Y = 36f
    const val TRAY_X = 196f
    const val TRAY_Y = 40f
    const val TRAY_W = 128f
    const val TRAY_ROW_H = 22f

    // firing boards: target board and own board
    const val TARGET_CELL = 13f
    const val TARGET_X = 24f
    const val TARGET_Y = 42f
    const val OWN_CELL = 8f
    const val OWN_X = 232f
    const val OWN_Y = 58f

    // rival sits top, you sit bottom
    const val MID_X = 193f
    const val ENEMY_AVATAR_Y = 56f
    const val OWN_AVATAR_Y = 144f

    fun gridSize(cell: Float) = cell * 10f

    /**
     * For example, with origin 36, cell size 14 and index 23, the column is 3, so the centre x is
     * 36 + 3.5 × 14 = 85.
     */
    fun cellCenterX(originX: Float, cell: Float, index: Int) = originX + ((index % 10) + 0.5f) * cell

    fun cellCenterY(originY: Float, cell: Float, index: Int) = originY + ((index / 10) + 0.5f) * cell

    /**
     * Returns -1 for any point outside the board. Using floor keeps points left of or above the
     * origin negative instead of truncating them to 0. For example, with origin (36, 36) and size
     * 14, the point (85, 65) gives gx 3 and gy 2, which is cell 23.
     */
    fun cellAt(originX: Float, originY: Float, cell: Float, vx: Float, vy: Float): Int {
        val gx = floor((vx - originX) / cell).toInt()
        val gy = floor((vy - originY) / cell).toInt()
        return if (gx in 0..9 && gy in 0..9) gx + gy * 10 else -1
    }

    // segment from the first to the last cell centre, plus the stroke radius
    fun hullStroke(originX: Float, originY: Float, cell: Float, placement: BsPlacement): FloatArray {
        val cells = BsFleet.cells(placement)
        return floatArrayOf(
            cellCenterX(originX, cell, cells.first()),
            cellCenterY(originY, cell, cells.first()),
            cellCenterX(originX, cell, cells.last()),
            cellCenterY(originY, cell, cells.last()),
            cell / 2f - 1.2f
        )
    }

    /**
     * Takes the midpoint of the two end-cell centres, which is the middle of the stroke that
     * hullStroke draws.
     */
    fun hullCenter(originX: Float, originY: Float, cell: Float, placement: BsPlacement): Pair<Float, Float> {
        val cells = BsFleet.cells(placement)
        val cx = (cellCenterX(originX, cell, cells.first()) + cellCenterX(originX, cell, cells.last())) / 2f
        val cy = (cellCenterY(originY, cell, cells.first()) + cellCenterY(originY, cell, cells.last())) / 2f
        return cx to cy
    }

    /**
     * Returns left, top, right and bottom for a tray row. For example, row 1 gives 196, 62, 324,
     * 81, and the 3-pixel cut leaves a gap before the next row.
     */
    fun trayRow(row: Int): FloatArray {
        val y = TRAY_Y + row * TRAY_ROW_H
        return floatArrayOf(TRAY_X, y, TRAY_X + TRAY_W, y + TRAY_ROW_H - 3f)
    }
}
