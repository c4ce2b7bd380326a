/*
 * Pairs a type string with a count, sent in the types list.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureMovePickType(val type: String, val count: Int)
