/*
 * Value holder for one option and whether it is selected.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureMaskOption(val id: String, val name: String, val aspect: String, val selected: Boolean)
