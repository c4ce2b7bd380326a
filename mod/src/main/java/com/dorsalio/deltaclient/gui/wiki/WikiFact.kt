/*
 * Pairs a fact's label with its value; both default to empty strings.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiFact(
    val label: String = "",
    val value: String = "",
)
