/*
 * Holds an option's item, name, lines and disabled reason, defaulting empty.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureOptionPickOption(
    val itemId: String = "",
    val name: String = "",
    val lines: List<String> = emptyList(),
    val disabledReason: String = "",
)
