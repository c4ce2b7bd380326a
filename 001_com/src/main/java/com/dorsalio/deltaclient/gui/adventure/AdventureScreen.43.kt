/*
 * Declares the adventure screen and the small value types it uses to lay out and label its pages.
 * Most nested classes only carry data between layout and drawing code. StarterListCell is the
 * exception: it turns one starter's win record and optional ladder borders into tier states, a
 * best tier, reveal and claim flags and a voucher icon. That voucher icon is looked up by position
 * in VOUCHER_TIERS, so the order of that list matters.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureDifficultyRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureHistoryEntry
import com.dorsalio.deltaclient.network.adventure.AdventureRunUpgrade
import com.dorsalio.deltaclient.network.adventure.AdventureStarterWinRecord
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_437

/**
 * The screen title is a fixed literal text built once and passed straight to the superclass
 * constructor.
 */
class AdventureScreen : class_437(class_2561.method_43470("Pixelmon Adventure")) {

    /**
     * StarterListCell.voucher indexes VOUCHER_TIERS directly, so tier 0 gets the first icon and
     * every tier from 3 upward shares the last one.
     */
    private companion object {
        // Reward voucher icons, lowest tier first.
        val VOUCHER_TIERS: List<class_2960> = listOf(
            class_2960.method_60655("deltaclient", "textures/item/common_voucher.png"),
            class_2960.method_60655("deltaclient", "textures/item/rare_voucher.png"),
            class_2960.method_60655("deltaclient", "textures/item/epic_voucher.png"),
            class_2960.method_60655("deltaclient", "textures/item/mythic_voucher.png"),
        )
    }

    /**
     * Each hint is a list of lines rather than one string; PERK and CLEAR carry empty lists, so
     * they have no hint text.
     */
    private enum class FilterRow(val label: String, val hint: List<String>) {
        UNLOCKED("Unlocked only", listOf("Only the starters you own.")),
        SHINY("Shiny unlocked", listOf("Only starters researched shiny in Steven's Lab,", "whether their shiny toggle is on or off.")),
        RADIANT("Radiant unlocked", listOf("Only starters researched radiant in Steven's Lab,", "whether their radiant toggle is on or off.")),
        PERK("Perk \u2265", emptyList()),
        CLEAR("Clear filters", emptyList()),
    }

    private class HelpEntry(val text: class_2561, val joined: Boolean = false)

    private class HistoryView(
        val pinned: AdventureHistoryEntry?,
        val recent: List<AdventureHistoryEntry>,
        val recentLabelY: Int,
        val listTop: Int,
    )

    private class HubEntry(
        val label: String,
        val description: String,
        val icon: String,
        val accent: Int,
        val page: Int,
        val texture: class_2960? = null,
    )

    private class LbBoard(val token: String, val label: String)

    private class PickerRow(
        val top: Int,
        val height: Int,
        val tier: Int,
        val restriction: AdventureDifficultyRestriction?,
    )

    private class PokecardsNow(val count: Int, val max: Int, val nextInMs: Long?)

    private class PokemonList(
        val cells: List<StarterListCell>,
        val grid: StarterGrid,
        val groups: List<PokemonListGroup>,
        val capable: Boolean,
    )

    /**
     * won and total start at zero and are mutable, so a group can be created first and its counts
     * added up afterwards.
     */
    private class PokemonListGroup(val label: String, var won: Int = 0, var total: Int = 0)

    private class ShopEntry(
        val label: String,
        val description: String,
        val icon: String,
        val accent: Int,
        val page: Int,
        val texture: class_2960? = null,
        val textureSize: Int = 24,
    )

    private class StarterCosmetic(val kind: String, val label: String, val aspect: String,
                                  val pull: String, val hint: String, val rainbow: Boolean)

    private class StarterGrid(val cellRects: List<IntArray>, val headers: List<Pair<Int, Int>>, val totalHeight: Int)

    /**
     * Holds the same cells, grid and capable flag as PokemonList, but without the group tallies.
     */
    private class StarterList(val cells: List<StarterListCell>, val grid: StarterGrid, val capable: Boolean)

    /** One starter card: its win record plus its ladder borders. */
    internal class StarterListCell(
        val record: AdventureStarterWinRecord,
        val tier: Int?,
        val borders: AdventureListBorders.Borders?,
    ) {
        // Without borders all seven ladder tiers count as unearned.
        val states = borders?.states ?: List(7) {
            AdventureListBorders.State.UNEARNED
        }
        // Without borders, the best tier is derived from wins alone: for example, 3 wins gives 0
        // and 0 wins gives -1, meaning no tier.
        val best = borders?.best ?: if (record.wins > 0) 0 else -1
        // A starter with no borders, 0 attempts and 0 wins has best -1, so it stays hidden until
        // it is attempted or wins.
        val revealed = record.attempts > 0 || best >= 0
        val unclaimedCount = borders?.unclaimedCount ?: 0
        // With no borders, unclaimedCount falls back to 0, so the card is never claimable.
        val claimable = unclaimedCount > 0
        // The voucher icon comes from the highest unclaimed tier, capped at the last voucher.
        val voucher = borders?.highestUnclaimed?.takeIf { it >= 0 }
            ?.let { VOUCHER_TIERS[minOf(it, VOUCHER_TIERS.size - 1)] }
    }

    /**
     * claimHint defaults to null, so a button only carries a hint when one is passed.
     */
    private class StatsButton(val label: String, val page: Int, val claimHint: String? = null)

    private class StatsWins(val tiers: IntArray)

    private enum class SummaryButton { RETRY, CANCEL, LEAVE, REDEEM }

    private class SummaryListEntry(
        val name: String,
        val rgb: Int,
        val description: String,
        val disabled: Boolean,
    )

    private class SummerRequirement(val text: String, val met: Boolean)

    private class TicketBundle(val row: AdventureRunUpgrade, val tickets: Int)

    /**
     * pointsPerTicket is a Long while dailyLimit is an Int, so point totals are not limited to the
     * Int range.
     */
    private class TicketExchangeTerms(val pointsPerTicket: Long, val dailyLimit: Int)

}
