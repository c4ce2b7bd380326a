/*
 * Holds a wiki button's label and action string, both empty by default.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiButton(
    val label: String = "",
    val action: String = "",
)
