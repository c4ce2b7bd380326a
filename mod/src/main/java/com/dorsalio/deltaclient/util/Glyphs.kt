/*
 * Holds one-character string constants used as mouse-click and shift hint glyphs.
 */
package com.dorsalio.deltaclient.util

object Glyphs {
    const val LEFT_CLICK = "ภ"
    const val RED_LEFT_CLICK = "ย"
    const val RIGHT_CLICK = "ม"
    const val SHIFT = "ุ"
}
