/*
 * Shows where one species spawns, as a scrolling list inside the modified Pokédex screen, with one
 * slot for each location record that PokedexData holds for the species. Each slot draws the
 * location's name, level and context, a row of small item icons for every spawn and anti-spawn
 * condition that is set, and a rotated model of the species. Hovering an icon sends tooltip lines
 * to the parent screen. The biome icon's tooltip is paged: the widget keeps the hovered icon, the
 * icon hovered on the last frame and a line offset, so scrollBiomeTooltip can move the window
 * between render passes. setSpecies must run before the list shows anything.
 */
package com.dorsalio.deltaclient.gui.widgets

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.green
import com.cobblemon.mod.common.api.text.red
import com.cobblemon.mod.common.api.text.white
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.google.common.collect.Lists
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.pokedex.PokedexData
import com.dorsalio.deltaclient.pokedex.SpawnBiomeNames

import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_7924

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * pX and pY are the widget's corner as reported by method_46426 and method_46427, while the
 * superclass is given pY + 10. The "Locations" title is drawn at pY - 10.
 */
class LocationScrollingWidget(val pX: Int, val pY: Int, val parent: ModifiedPokedexGUI) : ScrollingWidget<LocationScrollingWidget.LocationWidgetEntry>(pY + 10, pX, 137, 40, 31) {

    /**
     * Snapshot of the biome icon under the mouse on the current frame: which entry, whether it is
     * the anti-spawn icon, the icon's top-left corner and the resolved biome names. The corner is
     * kept so a later scroll event can check that the mouse is still over the same 8×8 icon.
     */
    private data class BiomeTooltipHover(val entry: LocationWidgetEntry, val anti: Boolean, val x: Double, val y: Double, val names: List<String>)

    /**
     * Set only by biomeTooltip while entries render, and cleared at the start of every render
     * pass, so it is non-null only when a biome icon was hovered on the last drawn frame.
     */
    private var hoveredBiomeTooltip: BiomeTooltipHover? = null
    /**
     * Hover from the frame before, compared by entry identity and anti flag to decide whether the
     * line offset carries over or restarts at 0.
     */
    private var previousBiomeTooltip: BiomeTooltipHover? = null
    /**
     * Index of the first biome name shown in the paged tooltip. It is always clamped so the window
     * never runs past the end of the list.
     */
    private var biomeTooltipOffset = 0

    /**
     * Number of biome lines that fit in the tooltip, from the parent's field_22790. For example
     * 140 gives (140 - 40) / 10 = 10 lines. 30 gives -1, which is raised to 1, and 300 gives 26,
     * which is capped at 20.
     */
    private fun visibleBiomeCount() = ((parent.field_22790 - 40) / 10).coerceIn(1, 20)

    /**
     * Moves the biome tooltip window by one line per scroll event. It returns true only when it
     * used the event, so the caller can leave other scroll handling alone otherwise.
     */
    fun scrollBiomeTooltip(mouseX: Double, mouseY: Double, scrollY: Double): Boolean {
        val hovered = hoveredBiomeTooltip ?: return false
        // The hit test uses the corner stored on the last frame, and it also requires the mouse to
        // be inside the widget's bounds.
        val inIcon = !isCulled(mouseX.toInt(), mouseY.toInt()) &&
                mouseX >= hovered.x && mouseX <= hovered.x + 8 && mouseY >= hovered.y && mouseY <= hovered.y + 8
        // Returns false with nothing hovered, when every name already fits, or when the scroll is
        // horizontal only. Because the names outnumber the visible lines past this point, the
        // upper bound below is always at least 1.
        if (!inIcon || hovered.names.size <= visibleBiomeCount() || scrollY == 0.0) return false

        // A positive scrollY (wheel up) moves the window toward the top. With 25 names and 10
        // visible lines the offset stays within 0..15.
        biomeTooltipOffset = (biomeTooltipOffset + if (scrollY > 0) -1 else 1)
            .coerceIn(0, hovered.names.size - visibleBiomeCount())
        return true
    }

    /**
     * Builds the tooltip lines for a hovered biome icon and records the hover, so that scrolling
     * and the reset at the end of the frame can see it. handleIcon calls it once per frame while
     * the mouse is over the icon.
     */
    private fun biomeTooltip(
        entry: LocationWidgetEntry,
        anti: Boolean,
        x: Double,
        y: Double,
        names: List<String>
    ): List<class_2561> {
        // The `!==` check is by identity, so moving to another slot restarts the list at its first
        // name even when the names are the same. Switching between the spawn and anti-spawn icons
        // of one slot also restarts it.
        if (previousBiomeTooltip?.entry !== entry) biomeTooltipOffset = 0
        else if (previousBiomeTooltip?.anti != anti) biomeTooltipOffset = 0

        // Recorded before the clamp below, so scrollBiomeTooltip sees the same names this tooltip
        // shows.
        hoveredBiomeTooltip = BiomeTooltipHover(entry, anti, x, y, names)
        previousBiomeTooltip = hoveredBiomeTooltip

        val visible = visibleBiomeCount()
        // Clamped again because the name list or the visible count can differ from the frame that
        // set the offset. coerceAtLeast(0) keeps the upper bound valid when there are fewer names
        // than lines: 3 names and 10 lines give 0..0.
        biomeTooltipOffset = biomeTooltipOffset.coerceIn(0, (names.size - visible).coerceAtLeast(0))

        // The header is red for anti-spawn and green for spawn biomes, matching the colour of the
        // other condition tooltips.
        val lines = mutableListOf<class_2561>(if (anti) red("Anti Spawn Biomes") else green("Spawn Biomes"))
        if (names.isEmpty()) {
            // An empty resolved list still gives a tooltip, with a single grey notice under the
            // header.
            lines.add(class_2561.method_43470("No matching biomes").method_27692(class_124.field_1080))
        } else {
            // Shows the window that starts at the offset. With offset 3, 10 lines and 25 names,
            // names 4 through 13 are listed.
            names.drop(biomeTooltipOffset).take(visible).forEach { lines.add(white("• $it")) }
            if (names.size > visible) {
                // The last shown position is capped at the list size, so the footer of that
                // example reads "4–13 of 25".
                val last = (biomeTooltipOffset + visible).coerceAtMost(names.size)
                lines.add(
                    class_2561.method_43470("${biomeTooltipOffset + 1}–$last of ${names.size} • Scroll for more")
                        .method_27692(class_124.field_1080)
                )
            }
        }
        return lines
    }

    /**
     * Reports pX as this widget's x, which the scrollbar position and isCulled rely on.
     */
    public override fun method_46426(): Int {
        return pX
    }

    /**
     * Reports pY as this widget's y, which the bottom edge, scrollbar track and isCulled are
     * measured from.
     */
    public override fun method_46427(): Int {
        return pY
    }

    /**
     * Replaces every slot with the given species' locations. When PokedexData has no entry for the
     * national Pokédex number, the list is left empty and the render pass draws "None" instead.
     */
    fun setSpecies(species: Species) {
        method_25339()
        // Each new entry resolves its biome names in its constructor, so biome lookup happens here
        // once per location and not on every frame.
        val list = PokedexData.locations[species.nationalPokedexNumber]
        list?.forEach { data ->
            method_25321(LocationWidgetEntry(this, species, data))
        }
    }

    /**
     * The scrollbar sits flush against the right edge, scrollBarWidth pixels in from left plus
     * width.
     */
    override fun method_25329() = this.left + this.field_22758 - this.scrollBarWidth

    /**
     * The bottom edge is the last pixel row inside the widget, which is why 1 is taken off the
     * height.
     */
    public override fun method_55443(): Int {
        return method_46427() + field_22759 - 1
    }

    /**
     * Draws a custom 3-pixel scrollbar: a narrow track, then a thumb whose length and position
     * follow the scroll state.
     */
    override fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val i = this.method_25329()
        val j = this.method_25329() + 3
        var k = (this.method_46427() + 1)
        // l is the track length from one pixel below the top to the bottom edge.
        var l = this.method_55443() - k

        // The thumb length is l squared over the value from method_25317, so it gets shorter as
        // that value grows past the track length. It is then clamped between 32 and l - 8.
        var m = ((l * l).toFloat() / this.method_25317().toFloat()).toInt()
        m = class_3532.method_15340(m, 32, l - 8)
        // The thumb start scales the scroll amount over the free track. With l = 100, m = 40 and a
        // scroll of 30 out of a maximum of 60, it lands 30 pixels below k.
        var n = method_25341().toInt() * (l - m) / this.method_25331() + k
        if (n < k) {
            n = k.toInt()
        }

        // The track is drawn one pixel narrower on each side than the thumb, which is drawn next
        // so it covers the track.
        context.method_25294(i + 1, k.toInt(), j - 1, method_55443(), 0xFF7EE7E5.toInt())
        context.method_25294(i, n, j, n.toInt() + m, 0xFF3A96B6.toInt())
    }


    /**
     * Draws the title, then either the "None" notice or the entries. Entry rendering is what sets
     * hoveredBiomeTooltip through handleIcon.
     */
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Cleared first so a tooltip hovered on an earlier frame cannot survive once the mouse has
        // left the icon.
        hoveredBiomeTooltip = null

        val text = class_2561.method_43470("Locations").bold()
        drawScaledText(
            context = context,
            font = CobblemonResources.DEFAULT_LARGE,
            text = text,
            x = pX + 7,
            y = pY - 10,
            shadow = true
        )

        // With no entries, a small centred "None" is drawn in place of the list, and the scroll
        // and slot code is skipped.
        if (method_25396().isEmpty()) {
            val text = class_2561.method_43470("None")
            val x = pX + field_22758 / 2 - 7
            val y = pY + field_22759 / 2 - 3
            drawScaledText(
                context = context,
                text = text,
                x = x,
                y = y,
                scale = 0.5F,
                colour = 0x606B6E,
                centered = true,
                shadow = false
            )
        } else {
            // The superclass renders the visible slots through method_44397 below.
            super.method_48579(context, mouseX, mouseY, delta)
        }

        // When no biome icon was hovered this frame, the history is dropped, so the next hover
        // starts at the first name even on the same icon.
        if (hoveredBiomeTooltip == null) previousBiomeTooltip = null
    }

    override fun method_44397(
        context: class_332,
        mouseX: Int,
        mouseY: Int,
        delta: Float,
        index: Int,
        x: Int,
        y: Int,
        entryWidth: Int,
        entryHeight: Int
    ) {
        // Passes y + 2 so each slot sits two pixels lower; the slot texture is drawn two pixels
        // shorter to match. The hovered flag is true only for the entry method_37019 returns.
        val entry = method_25326(index)
        entry.method_25343(context, index, y + 2, x, entryWidth, entryHeight, mouseX, mouseY, method_37019() == entry, delta)
    }

    override fun method_25326(index: Int): LocationWidgetEntry {
        // Looks the entry up directly in the child list, so an out-of-range index throws from the
        // list rather than being clamped.
        return method_25396()[index]
    }

    companion object {
        /**
         * Background texture for every location slot, which is drawn 131 pixels wide.
         */
        private val slotResource = cobblemonResource("textures/gui/pokedex/location_slot.png")

        /**
         * Turns biome ids into display names using the biome registry of the current client
         * connection. When there is no connection or the registry is absent,
         * SpawnBiomeNames.resolve receives null.
         */
        private fun biomeNames(ids: List<String>): List<String> {
            val biomes = class_310.method_1551().method_1562()?.method_29091()
                ?.method_33310(class_7924.field_41236)
                ?.orElse(null)
            return SpawnBiomeNames.resolve(ids, biomes)
        }
    }

    /**
     * One list slot for a single location record. It keeps the species, the record and the biome
     * names that were resolved when it was created.
     */
    class LocationWidgetEntry(
        val parent: LocationScrollingWidget,
        val species: Species,
        val data: PokedexData.LocationData,
    ) : ScrollingWidget.Slot<LocationWidgetEntry>() {
        /**
         * Animation state for this slot's model, kept per entry so each slot's model animates on
         * its own.
         */
        val state = FloatingState()
        /**
         * An empty list stands in when the record has no spawn condition or that condition has no
         * biomes.
         */
        private val spawnBiomeNames = biomeNames(data.condition?.biomes ?: emptyList())
        private val antiSpawnBiomeNames = biomeNames(data.anticondition?.biomes ?: emptyList())

        override fun method_25343(
            context: class_332,
            index: Int,
            y: Int,
            x: Int,
            entryWidth: Int,
            entryHeight: Int,
            mouseX: Int,
            mouseY: Int,
            hovered: Boolean,
            tickDelta: Float
        ) {
            // The record's aspects are reassigned on every frame before the model is drawn.
            state.currentAspects = data.aspects

            context.method_51448().let { pose ->
                blitk(
                    matrixStack = pose,
                    texture = slotResource,
                    x = x,
                    y = y,
                    height = entryHeight - 2,
                    width = 131
                )
            }
            drawScaledText(
                context = context,
                font = CobblemonResources.DEFAULT_LARGE,
                text = white(data.name).bold(),
                x = x + 4,
                y = y + 1,
                shadow = true
            )
            drawScaledText(
                context = context,
                text = class_2561.method_43470("Lvl. " + data.level),
                x = x + 68,
                y = y + 3,
                colour = 0xFFFFFF,
                centered = false,
                shadow = true,
                scale = 0.5F
            )
            // When a bucket is present, the context line is shown as "context, bucket".
            if (data.bucket != null) {
                drawScaledText(
                    context = context,
                    text = class_2561.method_43470(data.context + ", " + data.bucket),
                    x = x + 4,
                    y = y + 12,
                    colour = 0xFFFFFF,
                    centered = false,
                    shadow = true,
                    scale = 0.5F
                )
            } else {
                drawScaledText(
                    context = context,
                    text = class_2561.method_43470(data.context),
                    x = x + 4,
                    y = y + 12,
                    colour = 0xFFFFFF,
                    centered = false,
                    shadow = true,
                    scale = 0.5F
                )
            }

            // Spawn Condition Icons
            var iconOffsetX = (x + 4).toDouble()
            // All icons share one row 18 pixels below the slot top, and iconOffsetX moves right by
            // the width handleIcon returns.
            val iconOffsetY = (y + 18).toDouble()
            val leaves = class_1799(class_1802.field_17535)
            val glowstone = class_1799(class_1802.field_8566)
            val clock = class_1799(class_1802.field_8557)
            val beacon = class_1799(class_1802.field_8668)
            val lantern = class_1799(class_1802.field_30904)
            val moon = class_1799(CobblemonItems.MOON_BALL)
            val umbrella = class_1799(CobblemonItems.UTILITY_UMBRELLA)
            val rod = class_1799(class_1802.field_27051)
            val ladder = class_1799(class_1802.field_8121)
            val bucket = class_1799(class_1802.field_8550)
            val lodestone = class_1799(class_1802.field_23256)
            val planks = class_1799(class_1802.field_8118)
            val dirt = class_1799(class_1802.field_8270)
            val water = class_1799(CobblemonItems.DIVE_BALL)

            // Spawn-condition icons are drawn in this fixed order, each one only when its value is
            // set. With three set spawn conditions and one set anti condition, icons start at x +
            // 4, x + 14, x + 24 and x + 34.
            data.condition?.let { condition ->
                condition.biomes?.let { iconOffsetX += handleIcon(leaves, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context, emptyList(), spawnBiomeNames) }
                // Ranges get an icon only when both ends are set. A single sky light or light
                // bound on its own shows no icon.
                if (condition.minSkyLight != null && condition.maxSkyLight != null) iconOffsetX += handleIcon(glowstone, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Sky Light")) + listOf(white("${condition.minSkyLight} to ${condition.maxSkyLight}"))
                )
                if (condition.canSeeSky != null) iconOffsetX += handleIcon(beacon, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Can See Sky")) + listOf(white(if (condition.canSeeSky!!) "Yes" else "No"))
                )
                if (condition.minLight != null && condition.maxLight != null) iconOffsetX += handleIcon(lantern, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Light Level")) + listOf(white("${condition.minLight} to ${condition.maxLight}"))
                )
                if (condition.time != null) iconOffsetX += handleIcon(clock, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Time")) + listOf(white(condition.time.toString()))
                )
                if (condition.moonPhase != null) iconOffsetX += handleIcon(moon, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Moon Phase")) + listOf(white(condition.moonPhase.toString()))
                )
                if (condition.isRaining != null) iconOffsetX += handleIcon(umbrella, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Is Raining")) + listOf(white(if (condition.isRaining!!) "Yes" else "No"))
                )
                if (condition.isThundering != null) iconOffsetX += handleIcon(rod, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Is Thundering")) + listOf(white(if (condition.isThundering!!) "Yes" else "No"))
                )
                // For Y, a full range, only a minimum or only a maximum each get their own
                // heading. Only one ladder icon is drawn in any case.
                if (condition.minY != null && condition.maxY != null) iconOffsetX += handleIcon(ladder, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Y Range")) + listOf(white("${condition.minY} to ${condition.maxY}"))
                )
                else if (condition.minY != null) iconOffsetX += handleIcon(ladder, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Min Y")) + listOf(white(condition.minY.toString()))
                )
                else if (condition.maxY != null) iconOffsetX += handleIcon(ladder, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Max Y")) + listOf(white(condition.maxY.toString()))
                )
                // Block and structure lists produce one tooltip line per element under the
                // heading.
                if (condition.neededNearbyBlocks != null) iconOffsetX += handleIcon(planks, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Needed Nearby Blocks")) + condition.neededNearbyBlocks!!.map { white(it) }
                )
                if (condition.neededBaseBlocks != null) iconOffsetX += handleIcon(dirt, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Needed Base Blocks")) + condition.neededBaseBlocks!!.map { white(it) }
                )
                if (condition.structures != null) iconOffsetX += handleIcon(lodestone, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Structures")) + condition.structures!!.map { white(it) }
                )
                // Depth follows the same range, minimum and maximum choice as Y, using the dive
                // ball icon.
                if (condition.minDepth != null && condition.maxDepth != null) iconOffsetX += handleIcon(water, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Depth Range")) + listOf(white("${condition.minDepth} to ${condition.maxDepth}"))
                )
                else if (condition.minDepth != null) iconOffsetX += handleIcon(water, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Min Depth")) + listOf(white(condition.minDepth.toString()))
                )
                else if (condition.maxDepth != null) iconOffsetX += handleIcon(water, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Max Depth")) + listOf(white(condition.maxDepth.toString()))
                )
                if (condition.fluid != null) iconOffsetX += handleIcon(bucket, false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Fluid")) + listOf(white(condition.fluid.toString()))
                )
                if (condition.isSlimeChunk != null) iconOffsetX += handleIcon(class_1799(class_1802.field_8777), false, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(green("Is Slime Chunk")) + listOf(white(if (condition.isSlimeChunk!!) "Yes" else "No"))
                )
            }

            // Anti-Spawn Condition Icons
            data.anticondition?.let { antiCondition ->
                antiCondition.biomes?.let { iconOffsetX += handleIcon(leaves, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context, emptyList(), antiSpawnBiomeNames) }
                if (antiCondition.minSkyLight != null && antiCondition.maxSkyLight != null) iconOffsetX += handleIcon(glowstone, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Sky Light")) + listOf(white("${antiCondition.minSkyLight} to ${antiCondition.maxSkyLight}"))
                )
                if (antiCondition.canSeeSky != null) iconOffsetX += handleIcon(beacon, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Can See Sky")) + listOf(white(if (antiCondition.canSeeSky!!) "Yes" else "No"))
                )
                if (antiCondition.minLight != null && antiCondition.maxLight != null) iconOffsetX += handleIcon(lantern, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Light Level")) + listOf(white("${antiCondition.minLight} to ${antiCondition.maxLight}"))
                )
                if (antiCondition.time != null) iconOffsetX += handleIcon(clock, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Time")) + listOf(white(antiCondition.time.toString()))
                )
                if (antiCondition.moonPhase != null) iconOffsetX += handleIcon(moon, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Moon Phase")) + listOf(white(antiCondition.moonPhase.toString()))
                )
                if (antiCondition.isRaining != null) iconOffsetX += handleIcon(umbrella, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Is Raining")) + listOf(white(if (antiCondition.isRaining!!) "Yes" else "No"))
                )
                if (antiCondition.isThundering != null) iconOffsetX += handleIcon(rod, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Is Thundering")) + listOf(white(if (antiCondition.isThundering!!) "Yes" else "No"))
                )
                if (antiCondition.minY != null && antiCondition.maxY != null) iconOffsetX += handleIcon(ladder, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Y Range")) + listOf(white("${antiCondition.minY} to ${antiCondition.maxY}"))
                )
                else if (antiCondition.minY != null) iconOffsetX += handleIcon(ladder, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Min Y")) + listOf(white(antiCondition.minY.toString()))
                )
                else if (antiCondition.maxY != null) iconOffsetX += handleIcon(ladder, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Max Y")) + listOf(white(antiCondition.maxY.toString()))
                )
                if (antiCondition.neededNearbyBlocks != null) iconOffsetX += handleIcon(planks, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Needed Nearby Blocks")) + antiCondition.neededNearbyBlocks!!.map { white(it) }
                )
                if (antiCondition.neededBaseBlocks != null) iconOffsetX += handleIcon(dirt, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Needed Base Blocks")) + antiCondition.neededBaseBlocks!!.map { white(it) }
                )
                if (antiCondition.structures != null) iconOffsetX += handleIcon(lodestone, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Structures")) + antiCondition.structures!!.map { white(it) }
                )
                if (antiCondition.fluid != null) iconOffsetX += handleIcon(bucket, true, iconOffsetX, iconOffsetY, mouseX, mouseY, context,
                    listOf(red("Fluid")) + listOf(white(antiCondition.fluid.toString()))
                )
            }

            // The model is drawn inside a push and pop pair. Without the matching pop, the
            // translation and scale would carry over into every later slot and the rest of the
            // screen.
            val modelStack = context.method_51448()
            modelStack.method_22903()
            // Places the model near the slot's right side, 116 pixels from x and 3 pixels above
            // the slot top.
            modelStack.method_22904(x + 12 + 104.0, y - 3.0, 0.0)
            // Scales x and y by 2.5 but leaves depth unscaled.
            modelStack.method_22905(2.5F, 2.5F, 1.0F)
            drawProfilePokemon(
                species = species.resourceIdentifier,
                matrixStack = modelStack,
                rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(13F, 35F, 0F)),
                state = state,
                partialTicks = tickDelta,
                scale = 6F
            )
            modelStack.method_22909()

        }

        /**
         * Draws one condition icon at half size, so it covers 8×8 pixels. When the mouse is over
         * it, it hands tooltip lines to the parent screen, and it returns the 10 pixels the caller
         * advances by.
         */
        private fun handleIcon(item: class_1799, anti: Boolean, x: Double, y: Double, mouseX: Int, mouseY: Int, context: class_332, tooltip: List<class_2561>, biomes: List<String>? = null): Double {
            renderScaledGuiItemIcon(item, x, y, 0.5, 100F, context.method_51448())
            // Anti-spawn icons get a second item drawn on top at a higher depth (110 against 100),
            // so it stays in front of the condition item.
            if (anti) renderScaledGuiItemIcon(class_1799(class_1802.field_8077), x, y, 0.5, 110F, context.method_51448())
            // Tooltips are suppressed while the mouse is outside the widget, so an icon under the
            // list's edge cannot show a tooltip.
            if (!parent.isCulled(mouseX, mouseY)) {
                if (mouseX >= x && mouseX <= x + 8 && mouseY >= y && mouseY <= y + 8) {
                    // A non-null biomes list always wins over tooltip, so only the two biome icons
                    // go through the paged builder.
                    val lines = biomes?.let { parent.biomeTooltip(this, anti, x, y, it) } ?: tooltip
                    // The lines are passed through a lazy Guava view that converts each one with
                    // method_30937 into the form method_47414 takes.
                    parent.parent.method_47414(Lists.transform(lines) { it.method_30937() })
                }
                // Both branches return the same width, so hovering or leaving the widget never
                // shifts the icon row.
                return 10.0
            }
            return 10.0
        }

        override fun method_37006(): class_2561 {
            // The narration text is always empty.
            return class_2561.method_43470("")
        }
    }

    /**
     * True when the point is outside the widget's rectangle. Points on its edges count as inside,
     * so with x = 10 and a field_22758 of 137, mouse x 147 is inside and 148 is culled.
     */
    fun isCulled(x: Int, y: Int): Boolean {
        return x < method_46426() || x > method_46426() + field_22758 || y < method_46427() || y > method_46427() + field_22759
    }
}
