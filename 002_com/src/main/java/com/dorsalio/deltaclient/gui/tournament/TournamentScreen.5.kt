package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.network.tournament.TournamentUsagePartner
import com.dorsalio.deltaclient.network.tournament.TournamentUsageStats
import com.dorsalio.deltaclient.network.tournament.TournamentUsageValue
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.max

class TournamentScreen : class_437(class_2561.method_43470("Tournament")) {
    private companion object {
        const val TEXT = 0xFFFFFF
        const val SUBTEXT = 0xFF9AA3B2.toInt()

        const val USAGE_GRID_CELL = 32
        const val USAGE_GRID_ICON = 30
        const val USAGE_PARTNER_CELL = 28
        const val USAGE_PARTNER_ICON = 26
        const val USAGE_VALUE_ROW_HEIGHT = 11
        const val USAGE_SECTION_GAP = 7
        const val USAGE_PANE_INSET = 6
    }

    private var snapshot: TournamentStatePacket? = null

    private var usagePokemonScroll = 0
    private var usagePokemonMaxScroll = 0
    private var usagePokemonRect: Rect? = null
    private var usageDetailScroll = 0
    private var usageDetailMaxScroll = 0
    private var usageDetailRect: Rect? = null
    private var selectedUsagePokemonKey: String? = null
    private var usageScrollTargetKey: String? = null

    /** Click targets, clipped to their visible area. */
    private val clickTargets = mutableListOf<ClickTarget>()
    private var pendingTooltip: List<class_2561>? = null

    private fun drawUsage(g: class_332, st: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val stats = st.usageStats
        // When usage is unavailable, both rects are cleared so scroll handling doesn't act on
        // panes from an earlier frame.
        if (!usageAvailable(st)) {
            usagePokemonRect = null
            usageDetailRect = null
            return
        }

        val r = contentRect()
        // When usage is available but the stats are still null, a loading or "go to History"
        // message is drawn instead of the panes.
        if (stats == null) {
            usagePokemonRect = null
            usageDetailRect = null
            val pending = isUsageLoading(st)
            g.method_25300(
                field_22793,
                smallCaps(if (pending) "Loading tournament usage..." else "Usage stats are available from History."),
                (r.x0 + r.x1) / 2,
                r.y0 + r.height / 2 - 4,
                if (pending) argb(0xFF, 0x58E8E0) else SUBTEXT,
            )
            return
        }

        val summary = "Usage Stats  ·  ${stats.battleCount} battles  ·  ${stats.teamCount} teams"
        g.method_25300(
            field_22793,
            smallCaps(summary),
            (r.x0 + r.x1) / 2,
            r.y0 + 5,
            argb(0xFF, 0xFFC94A),
        )
        val headerThoughtCloud = stats.truncated
        if (headerThoughtCloud) {
            val note = ellipsize(
                smallCaps("Rarest details omitted here; full raw stats remain archived."),
                r.width - 12,
            )
            g.method_25300(
                field_22793,
                note,
                (r.x0 + r.x1) / 2,
                r.y0 + 16,
                SUBTEXT,
            )
        }

        // The panes move down by one text row when the truncation note is shown.
        val top = r.y0 + 22 + if (headerThoughtCloud) 11 else 0
        // The 8 pixels are the gap between the two panes. Each pane gets half of the remaining
        // width.
        val paneWidth = (r.width - 8) / 2
        val pokemonPane = Rect(r.x0, top, r.x0 + paneWidth, r.y1)
        val detailPane = Rect(pokemonPane.x1 + 8, top, r.x1, r.y1)
        fillRounded(g, pokemonPane, argb(168, 0x111923))
        fillRounded(g, detailPane, argb(168, 0x111923))

        val orderedPokemon = orderedUsagePokemon(stats)
        drawUsagePokemonPane(g, stats, orderedPokemon, pokemonPane, mouseX, mouseY)
        drawUsageDetailPane(g, stats, orderedPokemon, detailPane, mouseX, mouseY)
    }

    private fun drawUsagePokemonPane(
        g: class_332,
        stats: TournamentUsageStats,
        pokemon: List<TournamentPokemonUsage>,
        pane: Rect,
        mouseX: Int,
        mouseY: Int,
    ) {
        g.method_51433(
            field_22793,
            smallCaps("Pokemon by Usage"),
            pane.x0 + 7,
            pane.y0 + 6,
            argb(0xFF, 0x58E8E0),
            false,
        )
        val grid = Rect(
            pane.x0 + 5,
            pane.y0 + 21,
            pane.x1 - 6,
            pane.y1 - 5,
        )
        usagePokemonRect = grid
        if (pokemon.isEmpty()) {
            usagePokemonScroll = 0
            usagePokemonMaxScroll = 0
            g.method_25300(
                field_22793,
                smallCaps("No party data was recorded."),
                (grid.x0 + grid.x1) / 2,
                grid.y0 + grid.height / 2,
                SUBTEXT,
            )
            return
        }

        val columns = max(1, grid.width / USAGE_GRID_CELL)
        // Ceiling division: 10 entries in 4 columns need 3 rows.
        val rowCount = (pokemon.size + columns - 1) / columns
        val contentWidth = columns * USAGE_GRID_CELL
        // Centres the whole columns inside the grid. Leftover width under one cell is split on
        // both sides.
        val startX = (grid.width - contentWidth) / 2
        usagePokemonMaxScroll = (rowCount * USAGE_GRID_CELL - grid.height).coerceAtLeast(0)
        // The scroll is clamped again every frame. This handles a list that shrank or a grid that
        // was resized since the last scroll.
        usagePokemonScroll = usagePokemonScroll.coerceIn(0, usagePokemonMaxScroll)
        usageScrollTargetKey?.let { selected ->
            val selectedIndex = pokemon.indexOfFirst { it.pokemonKey == selected }
            if (selectedIndex >= 0) {
                val row = selectedIndex / columns
                // Centres the selected row vertically in the grid, then clamps it. With a
                // 128-pixel-high grid and the target on row 5, this gives 5*32 - (128-32)/2 = 112,
                // which is then limited to the range 0 to usagePokemonMaxScroll.
                val centeredScroll = row * USAGE_GRID_CELL - (grid.height - USAGE_GRID_CELL) / 2
                usagePokemonScroll = centeredScroll.coerceIn(0, usagePokemonMaxScroll)
            }
            // The scroll target is used once. It is cleared even when the key is not in the list,
            // so a stale target cannot move the grid on a later frame.
            usageScrollTargetKey = null
        }
        g.method_44379(grid.x0, grid.y0, grid.x1, grid.y1)
        pokemon.forEachIndexed { index, entry ->
            val x = grid.x0 + startX + index % columns * USAGE_GRID_CELL
            val y = grid.y0 + index / columns * USAGE_GRID_CELL - usagePokemonScroll
            // Rows fully outside the grid are skipped, so they get no click target or tooltip.
            if (y + USAGE_GRID_CELL <= grid.y0 || y >= grid.y1) return@forEachIndexed
            val cell = Rect(x, y, x + USAGE_GRID_CELL, y + USAGE_GRID_CELL)
            val clip = intersect(cell, grid) ?: return@forEachIndexed
            val selected = entry.pokemonKey == selectedUsagePokemonKey
            if (selected) drawUsageSelection(g, cell, 0xFFC94A)
            val tooltipHovered = clip.contains(mouseX, mouseY)
            if (!drawPokemonPortrait(
                g,
                "usage/" + entry.pokemonKey,
                entry.species,
                entry.aspects,
                x + 1,
                y + 1,
                USAGE_GRID_ICON,
            )) g.method_25300(field_22793, "?", x + 16, y + 10, 0xFF555555.toInt())
            clickTargets += ClickTarget(clip, !actionsBlocked()) {
                requestUsageDetail(entry.pokemonKey, scrollIntoView = false)
            }
            if (tooltipHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470(usagePokemonName(entry)).method_54663(
                        if (selected) 0xFFC94A else TEXT,
                    ),
                    class_2561.method_43470(
                        "${usagePercent(entry.teamUses, stats.teamCount)} of teams  ·  ${entry.teamUses} uses",
                    ).method_54663(0x58E8E0),
                )
            }
        }
        g.method_44380()
        drawScrollbar(g, grid.x1 - 3, grid.y0, grid.y1, usagePokemonScroll, usagePokemonMaxScroll)
    }

    private fun drawUsageDetailPane(
        g: class_332,
        stats: TournamentUsageStats,
        pokemon: List<TournamentPokemonUsage>,
        pane: Rect,
        mouseX: Int,
        mouseY: Int,
    ) {
        // While a detail request is pending, a loading message replaces the detail pane. The
        // scroll and rect are reset so wheel input doesn't act on stale content.
        val pendingDetail = pendingUsageFor(snapshot)
            ?.takeIf { it.pokemonKey.isNotBlank() }
        if (pendingDetail != null) {
            usageDetailRect = null
            usageDetailScroll = 0
            usageDetailMaxScroll = 0
            val name = pokemon
                .firstOrNull { it.pokemonKey == pendingDetail.pokemonKey }
                ?.let(::usagePokemonName)
                ?: "Pokemon"
            g.method_25300(
                field_22793,
                ellipsize(smallCaps("Loading $name details..."), pane.width - 18),
                (pane.x0 + pane.x1) / 2,
                pane.y0 + pane.height / 2 - 4,
                argb(0xFF, 0x58E8E0),
            )
            return
        }
        val detailPokemonKey = stats.detailPokemonKey
        // A detail key that isn't in the Pokemon list leads to the "omitted" message rather than a
        // detail view.
        val selected = detailPokemonKey?.let { key -> pokemon.firstOrNull { it.pokemonKey == key } }
        if (selected == null) {
            usageDetailRect = null
            usageDetailScroll = 0
            usageDetailMaxScroll = 0
            val message = if (detailPokemonKey == null) "Select a Pokemon to load details."
            else "Those Pokemon details were omitted."
            g.method_25300(
                field_22793,
                smallCaps(message),
                (pane.x0 + pane.x1) / 2,
                pane.y0 + pane.height / 2,
                SUBTEXT,
            )
            return
        }

        val rightText = usagePercent(selected.teamUses, stats.teamCount)
        val rightWidth = field_22793.method_1727(rightText)
        val title = ellipsize(
            smallCaps(usagePokemonName(selected)),
            pane.width - rightWidth - 23,
        )
        g.method_51433(
            field_22793,
            title,
            pane.x0 + 7,
            pane.y0 + 6,
            argb(0xFF, 0xFFC94A),
            false,
        )
        g.method_51433(
            field_22793,
            rightText,
            pane.x1 - rightWidth - 7,
            pane.y0 + 6,
            argb(0xFF, 0x58E8E0),
            false,
        )

        val content = Rect(
            pane.x0 + USAGE_PANE_INSET,
            pane.y0 + 21,
            pane.x1 - USAGE_PANE_INSET,
            pane.y1 - 5,
        )
        usageDetailRect = content
        val sectionWidth = content.width - 7
        // This total must match what the draw calls below advance y by. It is the 4-pixel top pad
        // plus each section's header, rows and gap. If the two drift apart, the max scroll will
        // clip the end of the content or leave blank space after it.
        val contentHeight = 4 +
            usageValueSectionHeight(selected.abilities) +
            usageValueSectionHeight(selected.natures) +
            usageValueSectionHeight(selected.moves) +
            usageValueSectionHeight(selected.heldItems) +
            usageValueSectionHeight(selected.teraTypes) +
            usagePartnerSectionHeight(selected.partners.size, sectionWidth)
        usageDetailMaxScroll = (contentHeight - content.height).coerceAtLeast(0)
        usageDetailScroll = usageDetailScroll.coerceIn(0, usageDetailMaxScroll)

        g.method_44379(content.x0, content.y0, content.x1, content.y1)
        var y = content.y0 + 4 - usageDetailScroll
        y = drawUsageValueSection(g, "Abilities", selected.abilities, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Natures", selected.natures, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Moves", selected.moves, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Held Items", selected.heldItems, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        y = drawUsageValueSection(g, "Tera Types", selected.teraTypes, selected.pokemonUses, content.x0 + 2, y, sectionWidth)
        drawUsagePartnerSection(g, selected, content, content.x0 + 2, y, sectionWidth, mouseX, mouseY)
        g.method_44380()

        drawScrollbar(g, content.x1 - 3, content.y0, content.y1, usageDetailScroll, usageDetailMaxScroll)
    }

    private fun drawUsageValueSection(
        g: class_332,
        title: String,
        values: List<TournamentUsageValue>,
        denominator: Int,
        x: Int,
        startY: Int,
        width: Int,
    ): Int {
        g.method_51433(field_22793, smallCaps(title), x, startY, argb(0xFF, 0xFFC94A), true)
        var y = startY + 15
        // Values are sorted by use count and then by name, so ties show in a stable order from
        // frame to frame.
        val ordered = values.sortedWith(
            compareByDescending<TournamentUsageValue> { it.uses }
                .thenBy { usageValueName(it) },
        )
        if (ordered.isEmpty()) {
            g.method_51433(field_22793, "None recorded", x + 5, y, SUBTEXT, false)
            y += USAGE_VALUE_ROW_HEIGHT
        } else {
            ordered.forEach { value ->
                val percent = usagePercent(value.uses, denominator)
                val percentWidth = field_22793.method_1727(percent)
                val label = ellipsize(
                    usageValueName(value),
                    (width - percentWidth - 11).coerceAtLeast(1),
                )
                g.method_51433(field_22793, label, x + 5, y, 0xFFE8ECF2.toInt(), false)
                g.method_51433(
                    field_22793,
                    percent,
                    x + width - percentWidth,
                    y,
                    argb(0xFF, 0x58E8E0),
                    false,
                )
                y += USAGE_VALUE_ROW_HEIGHT
            }
        }
        return y + USAGE_SECTION_GAP
    }

    private fun drawUsagePartnerSection(
        g: class_332,
        selected: TournamentPokemonUsage,
        content: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int,
    ): Int {
        g.method_51433(field_22793, smallCaps("Most Common Partners"), x, startY, argb(0xFF, 0xFFC94A), true)
        val partners = selected.partners.sortedWith(
            compareByDescending<TournamentUsagePartner> { it.uses }
                .thenBy { usagePartnerName(it) },
        )
        val top = startY + 15
        if (partners.isEmpty()) {
            g.method_51433(field_22793, "None recorded", x + 5, top, SUBTEXT, false)
            return top + USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP
        }
        val columns = max(1, width / USAGE_PARTNER_CELL)
        val contentWidth = columns * USAGE_PARTNER_CELL
        val gridX = x + (width - contentWidth) / 2
        partners.forEachIndexed { index, partner ->
            val cellX = gridX + index % columns * USAGE_PARTNER_CELL
            val cellY = top + index / columns * USAGE_PARTNER_CELL
            // Cells that are entirely above or below the visible content are skipped before any
            // drawing or click target is added. Scrolled-away partners therefore can't be clicked.
            if (cellY + USAGE_PARTNER_CELL <= content.y0 || cellY >= content.y1) return@forEachIndexed
            val cell = Rect(cellX, cellY, cellX + USAGE_PARTNER_CELL, cellY + USAGE_PARTNER_CELL)
            // The click target uses only the visible part of a partially scrolled cell. This stops
            // clicks from landing outside the pane.
            val clip = intersect(cell, content) ?: return@forEachIndexed
            val tooltipHovered = clip.contains(mouseX, mouseY)
            if (!drawPokemonPortrait(
                g,
                "usage/" + partner.pokemonKey,
                partner.species,
                partner.aspects,
                cellX + 1,
                cellY + 1,
                USAGE_PARTNER_ICON,
            )) g.method_25300(field_22793, "?", cellX + 14, cellY + 8, 0xFF555555.toInt())
            // A partner with a blank key has nothing to request. It is still drawn, but its click
            // target is disabled.
            val clickable = partner.pokemonKey.isNotBlank() && !actionsBlocked()
            clickTargets += ClickTarget(clip, clickable) {
                // Clicking a partner here asks the Pokemon grid to scroll its entry into view.
                // Clicking inside the grid itself passes false, because that entry is already
                // visible.
                requestUsageDetail(partner.pokemonKey, scrollIntoView = true)
            }
            if (tooltipHovered) {
                pendingTooltip = listOf(
                    class_2561.method_43470(usagePartnerName(partner)).method_54663(TEXT),
                    class_2561.method_43470(
                        "${usagePercent(partner.uses, selected.teamUses)} of ${usagePokemonName(selected)} teams",
                    ).method_54663(0x58E8E0),
                )
            }
        }
        val rows = (partners.size + columns - 1) / columns
        return top + rows * USAGE_PARTNER_CELL + USAGE_SECTION_GAP
    }

    /**
     * The 15-pixel header matches the startY + 15 offset in drawUsageValueSection. An empty list
     * still takes one row, for "None recorded". Three values give 15 + 33 + 7 = 55.
     */
    private fun usageValueSectionHeight(values: List<TournamentUsageValue>): Int =
        15 + max(1, values.size) * USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP

    /**
     * This mirrors drawUsagePartnerSection: one text row when there are no partners, and otherwise
     * whole rows of cells. Seven partners in a 90-pixel width use 3 columns and 3 rows, giving 15
     * + 84 + 7 = 106.
     */
    private fun usagePartnerSectionHeight(partnerCount: Int, width: Int): Int {
        if (partnerCount <= 0) return 15 + USAGE_VALUE_ROW_HEIGHT + USAGE_SECTION_GAP
        val columns = max(1, width / USAGE_PARTNER_CELL)
        val rows = (partnerCount + columns - 1) / columns
        return 15 + rows * USAGE_PARTNER_CELL + USAGE_SECTION_GAP
    }

    private fun orderedUsagePokemon(stats: TournamentUsageStats): List<TournamentPokemonUsage> =
        stats.pokemon.sortedWith(
            compareByDescending<TournamentPokemonUsage> { it.teamUses }
                .thenByDescending { it.pokemonUses }
                .thenBy { usagePokemonName(it) },
        )

    private fun reconcileUsageSelection(state: TournamentStatePacket, resetDetailScroll: Boolean) {
        val stats = state.usageStats
        // When there are no stats, the list is empty, which clears the selection below.
        val pokemon = stats?.let(::orderedUsagePokemon).orEmpty()
        val requested = stats?.detailPokemonKey
        val selected = requested?.takeIf { key -> pokemon.any { it.pokemonKey == key } }
        if (pokemon.isEmpty() || selected == null) {
            selectedUsagePokemonKey = null
            // The grid scroll and any pending scroll target are reset only when the caller asks
            // for a reset. The detail scroll is always reset because its content is gone.
            if (resetDetailScroll) {
                usageScrollTargetKey = null
                usagePokemonScroll = 0
            }
            usageDetailScroll = 0
            return
        }

        // The detail scroll is kept when the same Pokemon stays selected, so a refresh of the same
        // data doesn't jump back to the top.
        if (resetDetailScroll || selectedUsagePokemonKey != selected) {
            selectedUsagePokemonKey = selected
            usageDetailScroll = 0
        }
    }

    private fun requestUsageDetail(pokemonKey: String, scrollIntoView: Boolean) {
        val st = snapshot ?: return
        val tournamentId = st.tournamentId ?: return
        if (!usageAvailable(st)) return
        requestUsage(tournamentId, pokemonKey, openWhenLoaded = false, scrollIntoView = scrollIntoView)
    }

}
