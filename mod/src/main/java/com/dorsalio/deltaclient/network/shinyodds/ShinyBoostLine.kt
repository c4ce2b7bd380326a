/*
 * Pairs a boost label with its display value string.
 */
package com.dorsalio.deltaclient.network.shinyodds

data class ShinyBoostLine(val label: String, val value: String)
