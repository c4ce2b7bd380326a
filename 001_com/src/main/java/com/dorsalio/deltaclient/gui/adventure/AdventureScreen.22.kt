/*
 * Builds, draws and handles clicks for a scrollable Pokemon list page of an adventure menu, along
 * with a Claim All chip for unclaimed borders. The list is built from the menu state packet's
 * starter win records and restriction rows. It is rebuilt only when the packet instance or the
 * content left edge changes, so drawing, clicking, scroll limits and Claim All all read one cached
 * list. Drawing clamps the scroll offset, draws group headers and visible cells, and stores the
 * hovered cell's tooltip in pendingTooltip. Clicking a claimable cell sends an action carrying its
 * species id.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class AdventureScreen : class_437(class_2561.method_43473()) {
    /** Scroll offset (px) of the Pokemon list grid. */
    private var starterScroll = 0
    /**
     * Tooltip lines for whatever was hovered while drawing, set by both the list and the Claim All
     * chip.
     */
    private var pendingTooltip: List<class_2561>? = null

    /** Last built Pokemon list, reused while the menu state and the content left edge stay the same. */
    private var pokemonListCache: PokemonList? = null
    /**
     * Compared by identity, so a new packet with equal contents still forces a rebuild.
     */
    private var pokemonListCacheFor: AdventureMenuStatePacket? = null
    private var pokemonListCacheLeft = 0

    private class ClaimAllState(val borders: Int, val total: Long, val currency: String)

    private class HelpEntry(val text: class_2561, val joined: Boolean = false)

    private class PokemonListGroup(val label: String, var won: Int = 0, var total: Int = 0)

    private fun pokemonList(s: AdventureMenuStatePacket): PokemonList {
        val left = contentLeft()
        val cached = pokemonListCache
        /**
         * The cache is reused only if both the packet instance and the left edge match, because
         * cell rects depend on the left edge.
         */
        if (cached != null && pokemonListCacheFor === s && pokemonListCacheLeft == left) {
            return cached
        }
        /**
         * Without the cap:pokemonlist token the rows map is empty, so every label is blank and no
         * cell gets borders.
         */
        val capable = s.restrictions.any { it.token == "cap:pokemonlist" }
        // Restriction rows keyed by token; a starter's row carries its group label and borders.
        val rows = if (capable) s.restrictions.associateBy { it.token } else emptyMap()
        val groups = ArrayList<PokemonListGroup>()
        val groupIndices = ArrayList<Int>(s.starterWins.size)
        val cells = s.starterWins.map { record ->
            val row = rows[record.speciesId]
            val label = row?.name?.trim() ?: ""
            // Consecutive records with the same label share one group.
            if (groups.isEmpty() || groups.last().label != label) {
                groups.add(PokemonListGroup(label))
            }
            // groupIndices stays index-aligned with cells, giving the grid builder each cell's
            // group.
            groupIndices.add(groups.size - 1)
            StarterListCell(record, groups.size - 1, row?.let { AdventureListBorders.parse(it.description) }).also { cell ->
                groups.last().total++
                if (cell.best >= 0) {
                    groups.last().won++
                }
            }
        }
        /**
         * One blank label disables headers for the whole grid, even if every other cell is
         * labelled.
         */
        val grouped = capable && cells.isNotEmpty() && groups.none { it.label.isEmpty() }
        val list = PokemonList(cells, buildStarterGrid(groupIndices, grouped), groups, capable)
        pokemonListCache = list
        pokemonListCacheFor = s
        pokemonListCacheLeft = left
        return list
    }

    private fun pokemonListMaxScroll(s: AdventureMenuStatePacket): Int =
        maxOf(0, pokemonList(s).grid.totalHeight - (contentBottom() - gridTop()))

    private fun renderPokemonList(g: class_332, s: AdventureMenuStatePacket, mouseX: Int, mouseY: Int) {
        val list = pokemonList(s)
        val time = now()
        val top = gridTop()
        val bottom = contentBottom()
        val maxScroll = maxOf(0, list.grid.totalHeight - (bottom - top))
        // Clamped on every draw so that a shrinking list or a smaller window never leaves the view
        // scrolled past the end.
        starterScroll = starterScroll.coerceIn(0, maxScroll)
        if (list.cells.isEmpty()) {
            g.method_25300(field_22793, "No Pokemon available.", originX() + 180, (top + bottom) / 2 - 4, 0xFF9AA3B2.toInt())
            return
        }
        // dy maps grid-relative offsets to screen y: an offset of 40 with top 100 and scroll 30
        // lands at 110.
        val dy = top - starterScroll
        g.method_44379(contentLeft(), top, contentRight(), bottom)
        list.grid.headers.forEach { (index, yOff) ->
            val y = yOff + dy
            val group = list.groups.getOrNull(index) ?: return@forEach
            // A header is drawn if any part of its 14 px row overlaps the band between top and
            // bottom.
            if (y + 14 >= top && y <= bottom) {
                drawGridHeader(g, "${group.label}   ${group.won} / ${group.total}", y)
            }
        }
        list.cells.forEachIndexed { i, cell ->
            val r = offsetGridRect(list.grid.cellRects[i])
            // Rects are [left, top, right, bottom], and cells lying fully outside the band are
            // skipped.
            if (r[3] >= top && r[1] <= bottom) {
                // The extra y check stops a cell that is partly scrolled out from being hovered
                // through its hidden part.
                val hovered = hit(r, mouseX, mouseY) && mouseY in top until bottom
                drawStarterListCell(g, cell, r, hovered, voucherWiggle(time, i), time, i)
                if (hovered) {
                    pendingTooltip = pokemonListTooltip(cell)
                }
            }
        }
        g.method_44380()
        drawVerticalScrollbar(g, gridBarX(), top, bottom, starterScroll, maxScroll)
    }

    private fun clickPokemonList(s: AdventureMenuStatePacket, mx: Int, my: Int): Boolean {
        // The scrollbar drag gets the first chance at the click, before any cell.
        if (startGridScrollDrag(s, mx, my)) {
            return true
        }
        if (my >= gridTop() && my < contentBottom()) {
            val list = pokemonList(s)
            list.cells.forEachIndexed { i, cell ->
                if (hit(offsetGridRect(list.grid.cellRects[i]), mx, my)) {
                    // Returning false leaves a click on an unclaimable cell unconsumed.
                    if (!cell.claimable) {
                        return false
                    }
                    // While actions are blocked the click is still consumed, but nothing is sent
                    // and no sound plays.
                    if (!actionsBlocked()) {
                        playClick()
                        sendAction(30, target = cell.record.speciesId)
                    }
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * The species name shows only once the cell is revealed, and counts use grouping, so 1234
     * reads "1,234". Wins are green when above zero and red otherwise.
     */
    private fun pokemonListTooltip(cell: StarterListCell): List<class_2561> {
        val muted = 0x9AA3B2
        val record = cell.record
        val lines = arrayListOf<class_2561>(
            class_2561.method_43470(if (cell.revealed) speciesDisplayName(record.speciesId) else "???").method_54663(0xFFFFFF),
            class_2561.method_43470("Runs finished with it: ").method_54663(muted)
                .method_10852(class_2561.method_43470("%,d".format(record.attempts)).method_54663(0xFFFFFF)),
            class_2561.method_43470("Wins: ").method_54663(muted)
                .method_10852(
                    class_2561.method_43470("%,d".format(record.wins))
                        .method_54663(if (record.wins > 0) 0x55D96A else 0xFF5C5C),
                ),
        )
        lines.addAll(borderLines(cell))
        // The claim prompt appears only for claimable cells, matching the check in
        // clickPokemonList.
        if (cell.claimable) {
            lines.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim!").method_54663(0x41D247)),
            )
        }
        return lines
    }

    private fun pokemonListHelpLines(): List<HelpEntry> = buildList {
        add(
            HelpEntry(
                helpEntry("Silhouette", "never on your team when a run ended. Finish a run with it to reveal it.", 0xFFFFFF),
            ),
        )
        add(
            HelpEntry(
                helpEntry(
                    "Borders",
                    "a win with it on your team, not as your starter, earns its difficulty's border and every one below it.",
                    0xFFFFFF,
                ),
            ),
        )
        addAll(borderHelpLines())
    }

    /** Unclaimed borders on the current list page, or null when the page or server doesn't offer Claim All. */
    private fun claimAllState(s: AdventureMenuStatePacket): ClaimAllState? {
        // The server must advertise cap:claimall; otherwise no chip state exists.
        if (s.restrictions.none { it.token == "cap:claimall" }) {
            return null
        }
        val cells: List<StarterListCell>
        val amount: Long
        val currency: String
        // The page number chooses both which list supplies the cells and the value passed to
        // listBorderAmount. Any other page has no Claim All.
        when (s.page) {
            13 -> {
                cells = starterList(s).cells
                amount = listBorderAmount(s, 1L)
                currency = "Tickets"
            }
            31 -> {
                cells = pokemonList(s).cells
                amount = listBorderAmount(s, 300L)
                currency = "Rogue Points"
            }
            else -> return null
        }
        val borders = cells.sumOf { it.unclaimedCount }
        // Example: 4 unclaimed borders with an amount of 300 give a total of 1200.
        return ClaimAllState(borders, borders * amount, currency)
    }

    /** Chip left of the back button in the title bar. */
    private fun claimAllRect(): IntArray {
        // The chip sits 6 px left of the back button, is the label width plus 12 px wide, and
        // spans originY+2 to originY+16.
        val right = backRect()[0] - 6
        val w = field_22793.method_1727(CLAIM_ALL_LABEL) + 12
        return intArrayOf(right - w, originY() + 2, right, originY() + 18 - 2)
    }

    private fun drawClaimAllChip(g: class_332, state: ClaimAllState, mouseX: Int, mouseY: Int) {
        val r = claimAllRect()
        // The chip is drawn on every frame, but its tooltip only while it is hovered. It shows as
        // live only when something is waiting.
        val live = state.borders > 0
        val hovered = hit(r, mouseX, mouseY)
        drawActionButton(g, r, CLAIM_ALL_LABEL, hovered, live)
        if (!hovered) {
            return
        }
        val muted = 0x9AA3B2
        val lines = arrayListOf<class_2561>(class_2561.method_43470("Claim All").method_54663(0xFFFFFF))
        if (live) {
            lines.add(
                class_2561.method_43470(
                    "%,d %s waiting: ".format(state.borders, if (state.borders == 1) "border" else "borders"),
                ).method_54663(muted)
                    .method_10852(class_2561.method_43470(costText(state.total, state.currency)).method_54663(0xFFC94A)),
            )
            lines.add(
                class_2561.method_43470("\u0e20 ").method_54663(0xFFFFFF)
                    .method_10852(class_2561.method_43470("Click to claim them all!").method_54663(0x41D247)),
            )
        } else {
            lines.add(class_2561.method_43470("Nothing to claim right now.").method_54663(muted))
        }
        pendingTooltip = lines
    }

    private companion object {
        private val CLAIM_ALL_LABEL: String = "Claim All"
    }
}
