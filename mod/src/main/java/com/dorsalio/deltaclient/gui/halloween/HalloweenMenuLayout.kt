/*
 * Fits the fixed 345 by 207 menu inside the screen with a 4-pixel margin on each side and centres
 * it. It also turns screen mouse coordinates into menu-local units.
 */
package com.dorsalio.deltaclient.gui.halloween

class HalloweenMenuLayout(screenWidth: Int, screenHeight: Int) {
    /**
     * The scale is capped at 1, so the menu never grows. For example, a 300-wide screen gives 292
     * / 345 ≈ 0.846.
     */
    val scale = minOf(1f, minOf((screenWidth - 8).coerceAtLeast(1) / WIDTH.toFloat(), (screenHeight - 8).coerceAtLeast(1) / HEIGHT.toFloat()))
    val left = (screenWidth - WIDTH * scale) / 2f
    val top = (screenHeight - HEIGHT * scale) / 2f
    fun localX(mouseX: Double) = (mouseX - left) / scale
    fun localY(mouseY: Double) = (mouseY - top) / scale
    companion object { const val WIDTH = 345; const val HEIGHT = 207 }
}
