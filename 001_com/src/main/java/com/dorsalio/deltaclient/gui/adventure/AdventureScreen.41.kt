/*
 * Draws the adventure screen's building blocks: name lookups for species, forms, moves, natures,
 * types and items, cached item stacks, Pokémon portraits, and themed plates, buttons and cells.
 * Species ids go through resolveStarterSpecies, which the name helpers and drawMonPortrait both
 * rely on. The hash maps below are filled on demand and never cleared here, so they live as long
 * as the screen. drawMonPortrait reads lastPartialTick and keeps one FloatingState per portrait
 * key in monStates.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.network.adventure.AdventureStarter
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f

class AdventureScreen : class_437(null) {

    /**
     * Cleared in method_16803 when the matching key is released.
     */
    private var summaryEscHeld = false
    private var summaryInvHeld = false
    /**
     * Partial tick handed to drawProfilePokemon for every portrait, so all cells animate from the
     * same value.
     */
    private var lastPartialTick = 0f
    /**
     * One FloatingState per portrait key, so each cell keeps its own animation state from frame to
     * frame.
     */
    private val monStates = HashMap<String, FloatingState>()
    /**
     * Keyed by the whole icon id, suffixes included, so one item with different custom model data
     * gets separate stacks; empty stacks are cached too and filtered out on read.
     */
    private val iconCache = HashMap<String, class_1799>()
    private val mintCache = HashMap<String, class_1799>()
    /**
     * Blank move ids never reach this cache.
     */
    private val moveNameCache = HashMap<String, String>()

    /** Releasing Escape or the inventory key clears its held flag. */
    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) summaryEscHeld = false
        if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) summaryInvHeld = false
        // Always defers to super, so the screen's normal release handling still runs.
        return super.method_16803(keyCode, scanCode, modifiers)
    }

    /* ---------------- name / species helpers ---------------- */

    /** Resolve a species id to a Cobblemon [Species], or null. */
    private fun resolveSpecies(id: String): Species? =
        resolveStarterSpecies(id)?.first

    /**
     * Split a starter species id into its species and a form suffix.
     *
     * An id that names a species as it is gets an empty suffix. Otherwise the part after the
     * last hyphen (which must come after the namespace colon) is taken as the form id, as in
     * `cobblemon:lycanroc-midday`, and the rest is looked up as the species.
     *
     * Null when the id is blank or no species can be found.
     */
    private fun resolveStarterSpecies(id: String): Pair<Species, String>? {
        if (id.isBlank()) return null

        // An exact match wins first, so a species whose own id contains a hyphen is never split.
        speciesById(id)?.let { return it to "" }

        // With no hyphen, dash is -1, which is never greater than indexOf(':'), so the id is
        // rejected; a hyphen only in the namespace, as in "a-b:c", is rejected the same way.
        val dash = id.lastIndexOf('-')
        if (dash <= id.indexOf(':')) return null
        // Only the last hyphen is tried: for "cobblemon:lycanroc-midday" the species part is
        // "cobblemon:lycanroc" and the suffix is "midday".
        val species = speciesById(id.substring(0, dash)) ?: return null
        return species to id.substring(dash + 1)
    }

    /** Look up a bare Cobblemon species id, null on a malformed id or an unknown species. */
    private fun speciesById(id: String): Species? {
        // A malformed id throws while being parsed; runCatching turns that into null.
        val key = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
        return PokemonSpecies.getByIdentifier(key)
    }

    /**
     * A readable species name for an id - the localized name, and for a form id
     * ("lycanroc-midday") the form appended: "Lycanroc-Midday".
     *
     * An unknown species falls back to its capitalised path; a suffix that matches no form
     * falls back to its capitalised text.
     */
    private fun speciesDisplayName(id: String): String {
        val resolved = resolveStarterSpecies(id)
            ?: return id.substringAfter(':').replaceFirstChar { it.uppercase() }
        val (species, formId) = resolved
        val base = species.translatedName.string
        if (formId.isEmpty()) return base

        val form = species.getFormByShowdownId(formId)
        // getFormByShowdownId falls back to the base form for an id it does not recognise, so
        // check the form it hands back is really that one.
        val real = form.takeIf { it.formOnlyShowdownId() == formId }
        // A matching form gives "Lycanroc-Midday"; an unmatched suffix "xyz" gives "Lycanroc-Xyz".
        return "$base-${real?.name ?: formId.replaceFirstChar { it.uppercase() }}"
    }

    /** Localized move name from the lang key cobblemon.move.<id>, cached. */
    private fun moveDisplayName(id: String): String =
        if (id.isBlank()) "" else moveNameCache.getOrPut(id) { class_2561.method_43471("cobblemon.move.$id").string }

    /** A readable nature name for a nature path; a blank path reads as "Default". */
    private fun natureDisplayName(path: String): String {
        val name = path.ifBlank { "default" }
        return name.replaceFirstChar { it.uppercase() }
    }

    /** Localized type name, else the capitalised name. */
    private fun typeDisplayName(name: String): String =
        ElementalTypes.get(name)?.displayName?.string ?: name.replaceFirstChar { it.uppercase() }

    /** The first four current moves, padded with empty slots up to four. */
    private fun effectiveMoves(starter: AdventureStarter): List<String> {
        // Five moves are cut to four; two moves ["a", "b"] become ["a", "b", "", ""].
        val out = starter.currentMoves.take(4).toMutableList()
        while (out.size < 4) out += ""
        return out
    }

    /**
     * Build (cache) an item stack for an id of the form `item#customModelData#name`, both
     * suffixes optional. Null when the item resolves to an empty stack.
     */
    private fun iconStack(id: String): class_1799? = iconCache.getOrPut(id) {
        // limit = 3 keeps any further '#' inside the name part: "ns:card#5#A#B" gives model data 5
        // and the name "A#B".
        val parts = id.split('#', limit = 3)
        // A malformed or unknown item id falls back to class_1802.field_8162.
        val item = runCatching { class_7923.field_41178.method_10223(class_2960.method_60654(parts[0])) }.getOrNull()
            ?: class_1802.field_8162
        val stack = class_1799(item)
        // Components are only set on a non-empty stack.
        if (!stack.method_7960()) {
            // A missing or non-integer model data part is ignored.
            parts.getOrNull(1)?.trim()?.toIntOrNull()?.let {
                stack.method_57379(class_9334.field_49637, class_9280(it))
            }
            parts.getOrNull(2)?.takeIf { it.isNotBlank() }?.let {
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(it))
            }
        }
        stack
    }.takeUnless { it.method_7960() }

    /** Readable item name: the stack's name, else the capitalised item path. */
    private fun itemDisplayName(id: String): String =
        iconStack(id)?.method_7964()?.string
            ?: id.substringBefore('#').substringAfter(':').replaceFirstChar { it.uppercase() }

    /** The mint item for a nature path: [path]_mint, else serious_mint, else a fallback item. */
    private fun mintStack(path: String): class_1799 = mintCache.getOrPut(path) {
        val specific = class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:${path}_mint"))
        // Falls back from the nature's own mint to serious_mint and then to class_1802.field_8407,
        // so this never returns a stack built from field_8162.
        val base = if (specific != class_1802.field_8162) specific
            else class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:serious_mint"))
                .takeUnless { it == class_1802.field_8162 } ?: class_1802.field_8407
        class_1799(base)
    }

    /* ---------------- generic cell drawing ---------------- */

    /** Build a stable cache key for a Pokémon portrait render. */
    private fun portraitKey(speciesId: String, aspects: List<String>): String =
        "$speciesId|${aspects.sorted().joinToString(",")}"

    /**
     * Render a Pokémon portrait for a species and its aspects, clipped to a square cell;
     * [alpha] tints the red, green and blue channels.
     */
    private fun drawMonPortrait(
        g: class_332, speciesId: String, aspects: List<String>,
        x: Int, y: Int, size: Int, alpha: Float = 1f, key: String? = null,
    ) {
        // An unknown species draws nothing and pushes neither scissor nor matrix.
        val species = resolveSpecies(speciesId) ?: return
        val k = key ?: portraitKey(speciesId, aspects)
        // The scissor is inset by 1 pixel on each side, keeping the model off the cell's edge.
        g.method_44379(x + 1, y + 1, x + size - 1, y + size - 1)
        val m = g.method_51448()
        m.method_22903()
        // Centred horizontally, with the top offset and the scale both growing with size: size 28
        // gives offset 2 and scale 2.5, size 56 gives offset 4 and scale 5.
        m.method_22904((x + size / 2.0), (y + size * 2.0 / 28.0), 0.0)
        val s = 2.5f * size / 28f
        m.method_22905(s, s, 1f)
        // Any Throwable is swallowed, so the matrix pop and scissor disable below still run and
        // the stacks stay balanced.
        try {
            val pokemon = RenderablePokemon(species, aspects.toSet())
            val base = Quaternionf().fromEulerXYZDegrees(Vector3f(13f, 35f, 0f))
            val state = monStates.getOrPut(k) { FloatingState() }
            drawProfilePokemon(
                pokemon, m, base,
                state = state, partialTicks = lastPartialTick,
                scale = 4.5f, r = alpha, g = alpha, b = alpha,
            )
        } catch (e: Throwable) {
            // a failed render leaves the cell empty
        }
        m.method_22909()
        g.method_44380()
    }

    /**
     * A plate panel: rounded dark body, gradient fill, outer ring, accent top line and a
     * hover ring.
     */
    private fun drawPlate(g: class_332, r: IntArray, accent: Int = 0x9DDCFA, hover: Float = 0f) {
        // r holds x0, y0, x1, y1 in that order.
        val (x0, y0, x1, y1) = r
        fillRounded(g, x0, y0, x1, y1, 0xFF0D2133.toInt())
        g.method_25296(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF1E3B52.toInt(), 0xFF11283E.toInt())
        drawRoundedRing(g, x0, y0, x1, y1, argb(0xB0, 0x527B98))
        // Top accent line, brighter on hover.
        g.method_25294(x0 + 3, y0 + 1, x1 - 3, y0 + 2, argb((0x60 + 0x55 * hover).toInt(), accent))
        // The hover ring alpha scales with hover, reaching 0xC0 at hover 1.
        if (hover > 0.01f) drawRoundedRing(g, x0, y0, x1, y1, argb((0xC0 * hover).toInt(), accent))
    }

    /** Text button on the theme backing, its label scaled down to fit and centred. */
    private fun drawActionButton(g: class_332, r: IntArray, label: String,
                                 solid: Boolean, enabled: Boolean = true, outlined: Boolean = false) {
        AdventureTheme.buttonBacking(g, r, solid, enabled, outlined)
        // The scale is capped at 1 and only shrinks: a 60-pixel button leaves 53 pixels, so a
        // 106-pixel label draws at 0.5; coerceAtLeast(1) avoids dividing by zero for an empty
        // label.
        val sc = min(1f, (r[2] - r[0] - 7) / field_22793.method_1727(label).coerceAtLeast(1).toFloat())
        // The text is taken as 8 pixels high times the scale when centring it vertically.
        drawCenteredScaled(g, label, (r[0] + r[2]) / 2,
            r[1] + (((r[3] - r[1]) - 8 * sc) / 2f).roundToInt(), if (enabled) -1 else 0xFF9AA3B2.toInt(), sc)
    }

    /** Button with the Pokécard icon before its label, the pair centred. */
    private fun drawPokecardButton(g: class_332, r: IntArray, label: String, solid: Boolean, enabled: Boolean = true) {
        AdventureTheme.buttonBacking(g, r, solid, enabled, false)
        // Room is also reserved for the 16-pixel icon and a 1-pixel gap before the label is
        // scaled.
        val sc = min(1f, (r[2] - r[0] - 7 - 16 - 1) / field_22793.method_1727(label).coerceAtLeast(1).toFloat())
        val tw = (field_22793.method_1727(label) * sc).roundToInt()
        val gap = 1
        // gx is the left edge that centres the icon, gap and scaled label together.
        val gx = (r[0] + r[2] - (16 + gap + tw)) / 2
        // The icon is centred vertically and drawn at half strength when disabled.
        drawPokecardIcon(g, gx, r[1] + (r[3] - r[1] - 16) / 2, if (enabled) 1f else 0.5f)
        drawScaled(g, label, gx + 16 + gap, r[1] + (((r[3] - r[1]) - 8 * sc) / 2f).roundToInt(),
            if (enabled) -1 else 0xFF9AA3B2.toInt(), sc)
    }

    private fun drawCell(g: class_332, r: IntArray, accent: Int, active: Boolean) {
        // The cell's accent colour shows only on the border, and only while it is active.
        g.method_25294(r[0], r[1], r[2], r[3], argb(0x66, 0x000000))
        drawBorder(g, r,
            if (active) argb(0xE6, accent) else argb(0x40, 0xFFFFFF))
    }
}
