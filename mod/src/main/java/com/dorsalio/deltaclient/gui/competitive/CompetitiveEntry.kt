/*
 * Models one hub button that either opens a wiki page by id or runs a stored handler that receives
 * the hub screen as its parent.
 */
package com.dorsalio.deltaclient.gui.competitive

import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_437

/**
 * One button on the Competitive hub. Either points at a wiki page ([pageId])
 * or runs a custom [action].
 */
class CompetitiveEntry(
    /** Button text on the hub page — full names, e.g. "Ranked Viability Rankings". */
    val label: String,
    /** Shorter name, e.g. "Viability Rankings". */
    val sidebarLabel: String,
    /** Wiki page id (null = no wiki page; uses [action] instead). */
    val pageId: String? = null,
    /** Custom handler for non-wiki entries. Receives the hub screen (the Competitive page) as the parent. */
    private val action: ((class_437) -> Unit)? = null,
) {
    /** Opens the wiki page, or runs [action] with [parentScreen]. */
    fun open(parentScreen: class_437) {
        // pageId takes precedence, so an entry given both a pageId and an action never runs the
        // action. An entry with neither does nothing when opened.
        if (pageId != null) DeltaClient.openWikiPage(pageId)
        else action?.invoke(parentScreen)
    }
}
