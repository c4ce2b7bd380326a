/*
 * Turns typed price text such as "1,200" or "1.5k" into a whole number of at most Int.MAX_VALUE,
 * and separately checks partial text while it is still being edited.
 */
package com.dorsalio.deltaclient.gui.gts

import java.math.BigDecimal
import java.math.RoundingMode

object GtsPriceParser {
    private val suffixes = mapOf('k' to 1_000L, 'm' to 1_000_000L)
    private val editableInput = Regex("^[0-9,.]*[kKmM]?$")

    /**
     * Matches digits, commas, dots and one trailing k or m, and also the empty string, so
     * half-typed input passes.
     */
    fun acceptsInput(value: String) = editableInput.matches(value)

    fun parse(input: String): Long? {
        val value = input.trim().replace(",", "").lowercase()
        if (value.isEmpty()) return null
        value.toIntOrNull()?.let { return it.toLong() }
        if (value.length < 2) return null
        // Anything other than a k or m suffix fails here.
        val multiplier = suffixes[value.last()] ?: return null
        val base = value.dropLast(1).toBigDecimalOrNull() ?: return null
        if (base.signum() < 0) return null
        // Fractions are cut off, so "2.9999k" gives 2999.
        val product = base.multiply(BigDecimal.valueOf(multiplier))
            .setScale(0, RoundingMode.DOWN)
        // Prices must fit in an Int.
        if (product.compareTo(BigDecimal.valueOf(Int.MAX_VALUE.toLong())) > 0) return null
        return product.toLong()
    }
}
