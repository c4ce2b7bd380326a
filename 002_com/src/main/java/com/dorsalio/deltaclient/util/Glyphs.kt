/*
 * Holds one compile-time string constant made of a single escaped character.
 */
package com.dorsalio.deltaclient.util

object Glyphs {
    const val LEFT_CLICK = "\u0e20"
}
