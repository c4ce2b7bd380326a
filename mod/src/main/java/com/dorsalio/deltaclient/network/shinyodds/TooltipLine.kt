/*
 * A tooltip text with an integer color, decoded as a string and then an Int.
 */
package com.dorsalio.deltaclient.network.shinyodds

data class TooltipLine(val text: String, val color: Int)
