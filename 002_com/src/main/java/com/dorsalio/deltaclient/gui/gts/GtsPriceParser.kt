/*
 * Turns typed price text into a whole amount: a plain integer, or a decimal with a k or m
 * multiplier, with commas ignored and results beyond the Int range rejected.
 */
package com.dorsalio.deltaclient.gui.gts

internal object GtsPriceParser {
    private val suffixes = mapOf('k' to 1_000L, 'm' to 1_000_000L)
    /**
     * Matches partial entries such as an empty string or a trailing dot, so a field can be checked
     * while typing.
     */
    private val editableInput = Regex("^[0-9,.]*[kKmM]?$")

    fun acceptsInput(value: String) = editableInput.matches(value)

    fun parse(input: String): Long? {
        val normalized = input.trim().replace(",", "").lowercase()
        if (normalized.isEmpty()) return null
        normalized.toIntOrNull()?.let { return it.toLong() }
        if (normalized.length < 2 || normalized.last() !in suffixes) return null
        val base = normalized.dropLast(1).toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0 } ?: return null
        // For example, "1.5k" gives 1.5 × 1000 = 1500, and toLong drops any fraction left over.
        val value = base * suffixes.getValue(normalized.last())
        if (!value.isFinite()) return null
        val whole = value.toLong()
        if (whole > Int.MAX_VALUE || whole < Int.MIN_VALUE) return null
        return whole
    }
}
