/*
 * One named feature with its value string and optional tooltip lines.
 */
package com.dorsalio.deltaclient.network.shinyodds

data class RadiantFeatureOdds(val name: String, val value: String, val lines: List<TooltipLine> = emptyList())
