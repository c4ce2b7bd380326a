/*
 * Holds one type string that refers to a module in wiki data.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiModuleRef(
    val type: String = "",
)
