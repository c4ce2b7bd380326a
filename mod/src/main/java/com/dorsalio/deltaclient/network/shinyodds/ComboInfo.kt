/*
 * Groups a species combo's name, count and two lists of tooltip lines.
 */
package com.dorsalio.deltaclient.network.shinyodds

data class ComboInfo(
    val species: String,
    val name: String,
    val count: Int,
    val rates: List<TooltipLine>,
    val details: List<TooltipLine>
)
