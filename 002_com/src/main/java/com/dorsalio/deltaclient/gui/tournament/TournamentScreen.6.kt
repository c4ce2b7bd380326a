package com.dorsalio.deltaclient.gui.tournament

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.tournament.TournamentPokemonUsage
import com.dorsalio.deltaclient.network.tournament.TournamentRuleItem
import com.dorsalio.deltaclient.network.tournament.TournamentRuleOption
import com.dorsalio.deltaclient.network.tournament.TournamentRulePokemon
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import com.dorsalio.deltaclient.network.tournament.TournamentUsagePartner
import com.dorsalio.deltaclient.network.tournament.TournamentUsageValue
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf
import org.joml.Vector3f
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

class TournamentScreen : class_437(class_2561.method_43473()) {

    companion object {
        private const val USAGE_REQUEST_TYPE = 16
        private const val RULES_PORTRAIT_SIZE = 22
        private const val RULES_ITEM_SIZE = 20
    }

    private var rulesScroll = 0
    private var rulesMaxScroll = 0
    private var rulesRect: Rect? = null
    private var usageScrollTargetKey: String? = null
    private var pendingUsageRequest: PendingUsageRequest? = null
    private var pendingTooltip: List<class_2561>? = null
    private val pokemonPortraitStates = HashMap<String, FloatingState>()
    private var lastPartialTick = 0f

    private fun requestUsage(
        tournamentId: UUID,
        pokemonKey: String = "",
        forOverlay: Boolean,
        scrollToResult: Boolean = false
    ) {
        if (pokemonKey.length > 512) return
        // The pending request is recorded only when the action was actually sent, so a failed send
        // never shows a loading state.
        if (!sendAction(USAGE_REQUEST_TYPE, tournamentId, pokemonKey)) return
        pendingUsageRequest = PendingUsageRequest(tournamentId, pokemonKey, forOverlay, scrollToResult, now())
        // Only a non-blank key sets a scroll target; a blank key still creates a pending request
        // but leaves the previous target in place.
        if (scrollToResult && pokemonKey.isNotBlank()) usageScrollTargetKey = pokemonKey
    }

    private fun pendingUsageFor(state: TournamentStatePacket?): PendingUsageRequest? {
        val pending = pendingUsageRequest ?: return null
        // A pending usage request expires 1250 ms after it was sent, so a lost reply stops the
        // loading state instead of holding it forever; the expired request is cleared here as a
        // side effect.
        if (now() - pending.requestedAt >= 1_250L) {
            pendingUsageRequest = null
            return null
        }
        // A pending request only counts for the tournament it was sent for; switching to another
        // tournament reports nothing loading without dropping the request.
        return pending.takeIf { it.tournamentId == state?.tournamentId }
    }

    private fun isUsageLoading(state: TournamentStatePacket?): Boolean = pendingUsageFor(state) != null

    private fun usageAvailable(state: TournamentStatePacket): Boolean =
        state.phase >= 2 && state.usageStatsAvailable

    private fun hasLoadedUsage(state: TournamentStatePacket): Boolean =
        usageAvailable(state) && state.usageStats != null

    private fun usagePokemonName(pokemon: TournamentPokemonUsage): String =
        pokemon.displayName.ifBlank { humanizeRuleId(pokemon.species) }.ifBlank { "Unknown Pokemon" }

    private fun usagePartnerName(partner: TournamentUsagePartner): String =
        partner.displayName.ifBlank { humanizeRuleId(partner.species) }.ifBlank { "Unknown Pokemon" }

    private fun usageValueName(value: TournamentUsageValue): String =
        value.displayName.ifBlank { humanizeRuleId(value.id) }.ifBlank { "Unknown" }

    private fun usagePercent(uses: Int, total: Int): String {
        // Zero or negative counts print "0%" rather than dividing by a zero total.
        if (uses <= 0 || total <= 0) return "0%"
        // Works in tenths of a percent so one decimal place survives rounding: 1 use of 3 gives
        // 333 tenths, shown as "33.3%", while 1 of 4 gives 250, shown as "25%".
        val tenths = (uses * 1_000.0 / total).roundToInt()
        return if (tenths % 10 == 0) "${tenths / 10}%" else "${tenths / 10}.${tenths % 10}%"
    }

    private fun drawUsageSelection(g: class_332, cell: Rect, color: Int) {
        // Each edge stops 3 pixels short of the corners, so the four bars outline the cell with
        // open corners instead of a full box.
        g.method_25294(cell.x0 + 3, cell.y0, cell.x1 - 3, cell.y0 + 1, argb(232, color))
        g.method_25294(cell.x0 + 3, cell.y1 - 1, cell.x1 - 3, cell.y1, argb(232, color))
        g.method_25294(cell.x0, cell.y0 + 3, cell.x0 + 1, cell.y1 - 3, argb(232, color))
        g.method_25294(cell.x1 - 1, cell.y0 + 3, cell.x1, cell.y1 - 3, argb(232, color))
    }

    private fun intersect(first: Rect, second: Rect): Rect? {
        val result = Rect(
            maxOf(first.x0, second.x0), maxOf(first.y0, second.y0),
            minOf(first.x1, second.x1), minOf(first.y1, second.y1))
        // Returns null when the rectangles only touch or do not overlap, so callers never get an
        // empty or inverted rectangle.
        return if (result.width > 0 && result.height > 0) result else null
    }

    private fun drawRules(g: class_332, state: TournamentStatePacket, mouseX: Int, mouseY: Int) {
        val c = contentRect()
        val option = selectedRule(state)
            ?: return g.method_25300(
                field_22793,
                smallCaps("This tournament's ruleset is unavailable."),
                (c.x0 + c.x1) / 2,
                c.y0 + c.height / 2,
                -0x655C4E)
        g.method_25300(field_22793, smallCaps(option.displayName), (c.x0 + c.x1) / 2, c.y0 + 6, argb(255, 5826784))
        val view = Rect(c.x0 + 6, c.y0 + 31, c.x1 - 6, c.y1 - 5)
        rulesRect = view
        val sectionX = view.x0 + 7
        // Never narrower than one portrait cell, so the grids always fit at least one column.
        val sectionWidth = (view.width - 18).coerceAtLeast(RULES_PORTRAIT_SIZE)
        // Text wraps at no less than 120 pixels even in a narrow view, so wrapped lines may run
        // past the section edge.
        val lineW = max(120, sectionWidth - 5)
        val pokemonHeight = if (option.pokemonEntries.isNotEmpty()) {
            17 + ruleGridHeight(
                option.pokemonEntries.size,
                sectionWidth,
                RULES_PORTRAIT_SIZE) + 8
        } else {
            ruleTextSectionHeight(option.pokemon, lineW)
        }
        val itemHeight = if (option.itemEntries.isNotEmpty()) {
            17 + ruleGridHeight(option.itemEntries.size, sectionWidth, RULES_ITEM_SIZE) + 8
        } else {
            ruleTextSectionHeight(option.items, lineW)
        }
        // This total must add up the same heights the draw calls below advance by, otherwise the
        // scroll range and the drawn content disagree.
        val totalH = 4 + pokemonHeight +
            ruleTextSectionHeight(option.abilities, lineW, true) +
            ruleTextSectionHeight(option.moves, lineW, true) +
            itemHeight +
            ruleTextSectionHeight(option.incompatible, lineW)
        rulesMaxScroll = (totalH - view.height).coerceAtLeast(0)
        // Clamped every frame because the ruleset or the window size can shrink the content below
        // the current scroll offset.
        rulesScroll = rulesScroll.coerceIn(0, rulesMaxScroll)
        // Everything between here and the matching pop is clipped to the view, so scrolled-off
        // rows are cut at its edges.
        g.method_44379(view.x0, view.y0, view.x1, view.y1)
        var y = view.y0 + 4 - rulesScroll
        y = if (option.pokemonEntries.isNotEmpty()) {
            drawRulePokemonSection(g, option, view, sectionX, y, sectionWidth, mouseX, mouseY)
        } else {
            drawRuleTextSection(g, "Banned Pokémon", option.pokemon, sectionX, y, lineW)
        }
        y = drawRuleTextSection(g, "Banned Abilities", option.abilities, sectionX, y, lineW, true)
        y = drawRuleTextSection(g, "Banned Moves", option.moves, sectionX, y, lineW, true)
        y = if (option.itemEntries.isNotEmpty()) {
            drawRuleItemSection(g, option.itemEntries, view, sectionX, y, sectionWidth, mouseX, mouseY)
        } else {
            drawRuleTextSection(g, "Banned Items", option.items, sectionX, y, lineW)
        }
        drawRuleTextSection(g, "Incompatible Combinations", option.incompatible, sectionX, y, lineW)
        g.method_44380()
        drawScrollbar(g, view.x1 - 3, view.y0, view.y1, rulesScroll, rulesMaxScroll)
    }

    private fun ruleGridHeight(count: Int, width: Int, cellSize: Int): Int {
        // Ceiling division for the row count: 10 entries at 3 per row give 4 rows. An empty list
        // still reserves one row.
        val perRow = max(1, width / cellSize)
        return max(1, (count + perRow - 1) / perRow) * cellSize
    }

    private fun ruleTextSectionHeight(
        values: List<String>,
        lineWidth: Int,
        onePerLine: Boolean = false
    ): Int {
        val lineCount = when {
            // An empty list is drawn as a single "None" line, so it still takes one line of
            // height.
            values.isEmpty() -> 1
            // One-per-line sections sum each value's wrapped line count; the others wrap one
            // joined string, so the two layouts have different heights.
            onePerLine -> values.sumOf {
                max(1, field_22793.method_1728(class_2561.method_43470(it), lineWidth).size)
            }
            else -> max(
                1, field_22793.method_1728(
                class_2561.method_43470(values.joinToString("  ·  ")), lineWidth).size)
        }
        // 17 pixels of title, 11 per line and 8 of bottom padding; this matches the spacing
        // drawRuleTextSection advances by.
        return 17 + lineCount * 11 + 8
    }

    private fun drawRuleTextSection(
        g: class_332,
        title: String,
        values: List<String>,
        x: Int,
        startY: Int,
        lineWidth: Int,
        onePerLine: Boolean = false
    ): Int {
        g.method_51433(field_22793, smallCaps(title), x, startY, argb(255, 0xFFC94A), true)
        var y = startY + 17
        val lines = when {
            values.isEmpty() -> field_22793.method_1728(class_2561.method_43470("None"), lineWidth)
            onePerLine -> values.flatMap {
                field_22793.method_1728(class_2561.method_43470(it), lineWidth)
            }
            else -> field_22793.method_1728(
                class_2561.method_43470(values.joinToString("  ·  ")), lineWidth)
        }
        lines.forEach { line ->
            g.method_51430(
                field_22793,
                line,
                x + 5,
                y,
                if (values.isEmpty()) -0x655C4E else -0x17130E,
                false)
            y += 11
        }
        return y + 8
    }

    private fun drawRulePokemonSection(
        g: class_332,
        option: TournamentRuleOption,
        view: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int
    ): Int {
        g.method_51433(field_22793, smallCaps("Banned Pokémon"), x, startY, argb(255, 0xFFC94A), true)
        val gridY = startY + 17
        val perRow = max(1, width / RULES_PORTRAIT_SIZE)
        // Centres the grid by splitting the leftover width evenly on both sides.
        val gridOffset = (width - perRow * RULES_PORTRAIT_SIZE) / 2
        option.pokemonEntries.forEachIndexed { index, entry ->
            val cellX = x + gridOffset + index % perRow * RULES_PORTRAIT_SIZE
            val cellY = gridY + index / perRow * RULES_PORTRAIT_SIZE
            // Cells wholly outside the view are skipped so scrolling a long list does not render
            // every portrait.
            if (cellY + RULES_PORTRAIT_SIZE <= view.y0 || cellY >= view.y1) return@forEachIndexed
            val cell = Rect(
                cellX,
                cellY,
                cellX + RULES_PORTRAIT_SIZE,
                cellY + RULES_PORTRAIT_SIZE)
            // The view check keeps cells that are clipped but still partly inside the grid from
            // showing tooltips under the pointer outside the view.
            val hovered = view.contains(mouseX, mouseY) && cell.contains(mouseX, mouseY)
            if (!drawRulePokemonPortrait(g, option.id, entry, index, cellX, cellY, RULES_PORTRAIT_SIZE)) {
                g.method_25300(field_22793, "?", cellX + RULES_PORTRAIT_SIZE / 2, cellY + 7, -0xAAAAAB)
            }
            if (hovered) pendingTooltip = listOf(class_2561.method_43470(rulePokemonName(entry)).method_54663(0xFFFFFF))
        }
        return gridY + ruleGridHeight(option.pokemonEntries.size, width, RULES_PORTRAIT_SIZE) + 8
    }

    private fun drawRulePokemonPortrait(
        g: class_332,
        rulesetId: String,
        entry: TournamentRulePokemon,
        index: Int,
        x: Int,
        y: Int,
        size: Int
    ): Boolean = drawPokemonPortrait(
        g,
        "rules/$rulesetId/$index/${entry.species}/${entry.aspects.sorted().joinToString(",")}",
        entry.species,
        entry.aspects,
        x,
        y,
        size)

    private fun drawPokemonPortrait(
        g: class_332,
        cacheKey: String,
        speciesValue: String,
        aspects: List<String>,
        x: Int,
        y: Int,
        size: Int
    ): Boolean {
        // Drops any namespace and every character that is not a lowercase letter or digit before
        // the lookup; an empty result draws nothing and returns false.
        val speciesId = speciesValue.substringAfter(':').lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]"), "")
            .takeIf { it.isNotBlank() } ?: return false
        val species = PokemonSpecies.getByName(speciesId) ?: return false
        val state = pokemonPortraitStates.getOrPut(cacheKey) { FloatingState() }
        // The clip is inset by one pixel so the model stays inside the cell border.
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22904(x + size / 2.0, y + 2.0 * size / 28.0, 0.0)
        // Poses are laid out for a 28-pixel cell and scale with the size: at 22 pixels the scale
        // is about 1.96.
        val poseScale = 2.5F * size / 28.0F
        pose.method_22905(poseScale, poseScale, 1f)
        // A failed model render is caught so the caller can draw "?" instead; the pose push and
        // clip are still undone afterwards.
        val rendered = runCatching {
            drawProfilePokemon(
                pokemon = RenderablePokemon(species, aspects.toSet()),
                matrixStack = pose,
                rotation = fromEulerXYZDegrees(Quaternionf(), Vector3f(13F, 35F, 0F)),
                state = state,
                partialTicks = lastPartialTick,
                scale = 4.5F)
        }.isSuccess
        pose.method_22909()
        g.method_44380()
        return rendered
    }

    private fun drawRuleItemSection(
        g: class_332,
        entries: List<TournamentRuleItem>,
        view: Rect,
        x: Int,
        startY: Int,
        width: Int,
        mouseX: Int,
        mouseY: Int
    ): Int {
        g.method_51433(field_22793, smallCaps("Banned Items"), x, startY, argb(255, 0xFFC94A), true)
        val gridY = startY + 17
        val perRow = max(1, width / RULES_ITEM_SIZE)
        val gridOffset = (width - perRow * RULES_ITEM_SIZE) / 2
        entries.forEachIndexed { index, entry ->
            val cellX = x + gridOffset + index % perRow * RULES_ITEM_SIZE
            val cellY = gridY + index / perRow * RULES_ITEM_SIZE
            if (cellY + RULES_ITEM_SIZE <= view.y0 || cellY >= view.y1) return@forEachIndexed
            val cell = Rect(cellX, cellY, cellX + RULES_ITEM_SIZE, cellY + RULES_ITEM_SIZE)
            val hovered = view.contains(mouseX, mouseY) && cell.contains(mouseX, mouseY)
            val stack = ruleItemStack(entry)
            // A missing stack or a render that throws both fall back to the "?" placeholder.
            val rendered = stack != null && runCatching { g.method_51427(stack, cellX + 2, cellY + 2) }.isSuccess
            if (!rendered) g.method_25300(field_22793, "?", cellX + RULES_ITEM_SIZE / 2, cellY + 6, -0xAAAAAB)
            if (hovered) pendingTooltip = listOf(class_2561.method_43470(ruleItemName(entry)).method_54663(0xFFFFFF))
        }
        return gridY + ruleGridHeight(entries.size, width, RULES_ITEM_SIZE) + 8
    }

}
