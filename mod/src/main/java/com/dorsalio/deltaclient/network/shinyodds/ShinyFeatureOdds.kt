/*
 * A feature's odds as a denominator, plus optional tooltip lines and badges.
 */
package com.dorsalio.deltaclient.network.shinyodds

data class ShinyFeatureOdds(
    val name: String, val denominator: Int,
    val lines: List<TooltipLine> = emptyList(),
    val badges: List<String> = emptyList(),
)
