/*
 * Every value fits in 0xFFFFFF, so the constants carry no alpha byte.
 */
package com.dorsalio.deltaclient.util

/**
 * Shared RGB colour constants for the Delta client UI.
 */
object UiColors {
    // Brand accents.
    const val DELTA_GREEN = 0x539548
    const val SECONDARY_BLUE = 0x4A99D4

    // "Click hint" colours.
    const val CLICK_HINT_GREEN = 0x41D247
    const val CLICK_HINT_RED = 0xD03C3D
}
