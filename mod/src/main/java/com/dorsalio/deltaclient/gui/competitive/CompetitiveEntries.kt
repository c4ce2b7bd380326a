/*
 * Holds the ordered list of Competitive hub entries and finds an entry by wiki page id. Entries
 * with a pageId open that wiki page. The rest carry a lambda that either calls method_45730 with a
 * fixed string on the result of method_1562, skipped when that result is null, or opens speed
 * tiers with the given parent. forPage compares ids ignoring case.
 */
package com.dorsalio.deltaclient.gui.competitive

import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_310

/**
 * The ordered Competitive page list. Reorder entries here to change the
 * hub page. Wiki-backed entries set [CompetitiveEntry.pageId];
 * all other entries provide an action instead.
 */
object CompetitiveEntries {

    /** Tile id of the Competitive hub. */
    const val TILE_ID = "competitive"

    /**
     * List order is the order the hub draws and hit-tests its buttons, top to bottom. forPage
     * returns the first match, so a repeated pageId resolves to the earlier entry.
     */
    val all: List<CompetitiveEntry> = listOf(
        // label, sidebar label (short), wiki page id (null = custom action)
        CompetitiveEntry("Ranked Viability Rankings", "Viability Rankings", pageId = "viability"),
        CompetitiveEntry(
            "Ranked Usage Stats", "Usage Stats",
            action = {
                class_310.method_1551().method_1562()
                    ?.method_45730("usagestats")
            }
        ),
        CompetitiveEntry(
            "Speed Tiers", "Speed Tiers",
            action = { parent -> DeltaClient.openSpeedTiers(parent) }
        ),
        CompetitiveEntry("Gyms & Elite 4", "Gyms & Elite 4", pageId = "gyms"),
        CompetitiveEntry("Ranked", "Ranked", pageId = "ranked"),
        CompetitiveEntry(
            "Ban List", "Ban List",
            action = {
                class_310.method_1551().method_1562()
                    ?.method_45730("gyms banlist")
            }
        ),
    )

    /** The entry that opens [pageId], or null when [pageId] is null or unknown. */
    fun forPage(pageId: String?): CompetitiveEntry? =
        if (pageId == null) null
        else all.firstOrNull { it.pageId.equals(pageId, ignoreCase = true) }
}
