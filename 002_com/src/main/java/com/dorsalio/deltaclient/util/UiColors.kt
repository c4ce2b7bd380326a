/*
 * Holds one compile-time integer constant, written as six hex digits.
 */
package com.dorsalio.deltaclient.util

object UiColors {
    const val CLICK_HINT_GREEN = 0x41D247
}
