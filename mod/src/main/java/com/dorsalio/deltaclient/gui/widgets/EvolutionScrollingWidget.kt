/*
 * Shows, under an "Evolutions" heading, a scrolling list of what a species and form evolve into.
 * setSpeciesAndForm fills the list from PokedexData.evolutions, keyed by national dex number and
 * then form name, with one EvolutionWidgetEntry per evolution record. Each entry draws its own
 * slot: name, type icons, variant label, wrapped requirement text and a posed model. The overrides
 * pin the list to pX/pY and draw a custom scrollbar and an empty-state label.
 */
package com.dorsalio.deltaclient.gui.widgets

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.font
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.asIdentifierDefaultingNamespace
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.dorsalio.deltaclient.pokedex.PokedexData

import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_5253

import org.joml.Quaternionf
import org.joml.Vector3f

class EvolutionScrollingWidget(
    val pX: Int,
    val pY: Int,
) : ScrollingWidget<EvolutionScrollingWidget.EvolutionWidgetEntry>(
    pY + 10, pX, 131, 40, 27
) {

    /**
     * Entries are removed before refilling, so calling this again for another species leaves only
     * that species' evolutions; a missing species or form key leaves the list empty.
     */
    fun setSpeciesAndForm(species: Species, form: FormData) {
        method_25339()
        PokedexData.evolutions[species.nationalPokedexNumber]?.let { data ->
            data.forms[form.name]?.let { evolutionData ->
                evolutionData.forEach {
                    method_25321(EvolutionWidgetEntry(it))
                }
            }
        }
    }

    override fun method_46426(): Int {
        return this.pX
    }

    override fun method_46427(): Int {
        return this.pY
    }

    override fun method_25329(): Int {
        // The scrollbar column sits 6 px right of the content edge, past the usual gutter, inside
        // the slot art's margin.
        return left + field_22758 - scrollBarWidth + 6
    }

    override fun method_55443(): Int {
        return this.method_46427() + this.field_22759 - 1
    }

    // Custom scrollbar colors and placement.
    override fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val xLeft = this.method_25329()
        val xRight = xLeft + 3
        val yStart = this.method_46427() + 1
        // The track runs from 1 px under the top to the bottom edge from method_55443.
        val barHeight = this.method_55443() - yStart

        // The thumb length grows with the square of the track length over the value from
        // method_25317, then is clamped to 32 and to 8 px short of the track; e.g. a 100 px track
        // over 200 gives 50, kept as 50.
        var yBottom = ((barHeight * barHeight).toFloat() / this.method_25317()).toInt()
        yBottom = class_3532.method_15340(yBottom, 32, barHeight - 8)

        // The thumb top moves in proportion to the scroll amount over the value from method_25331,
        // across the track space the thumb doesn't fill; with a 50 px thumb on a 100 px track,
        // half scrolled puts it 25 px down.
        var yTop = this.method_25341().toInt() * (barHeight - yBottom) / this.method_25331() + yStart

        // Keeps the thumb from being drawn above the track.
        if (yTop < yStart) {
            yTop = yStart
        }

        // A thin 1 px track, then the full 3 px wide thumb over it.
        context.method_25294(xLeft + 1, yStart, xRight - 1, this.method_55443(), class_5253.class_5254.method_27764(255, 126, 231, 229))
        context.method_25294(xLeft, yTop, xRight, yTop + yBottom, class_5253.class_5254.method_27764(255, 58, 150, 182))
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawScaledText(
            context = context,
            font = CobblemonResources.DEFAULT_LARGE,
            text = class_2561.method_43470("Evolutions").bold(),
            x = pX + 9,
            y = pY - 10,
            shadow = true
        )

        val contents = this.method_25396()
        // With no entries, a dim, half-scale "None" is centered in the area in place of the list.
        if (contents.isEmpty()) {
            drawScaledText(
                context = context,
                text = class_2561.method_43470("None"),
                x = pX + field_22758 / 2 - 7,
                y = pY + field_22759 / 2 - 3,
                centered = true,
                shadow = false,
                scale = 0.5F,
                colour = 6318958
            )
        } else {
            super.method_48579(context, mouseX, mouseY, delta)
        }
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
        // The hovered flag compares this entry with method_37019 by identity; entries are drawn 2
        // px lower than their slot row.
        val entry = this.method_25326(index)
        entry.method_25343(
            context = context,
            index = index,
            y = y + 2,
            x = x,
            entryWidth = entryWidth,
            entryHeight = entryHeight,
            mouseX = mouseX,
            mouseY = mouseY,
            hovered = this.method_37019() == entry,
            tickDelta = delta
        )
    }

    override fun method_25326(index: Int): EvolutionWidgetEntry {
        return this.method_25396()[index] as EvolutionWidgetEntry
    }

    class EvolutionWidgetEntry(val evolution: PokedexData.EvolutionData) : ScrollingWidget.Slot<EvolutionWidgetEntry>() {

        val state = FloatingState()
        /**
         * The result species is looked up once when the entry is built; a missing or unknown
         * species leaves it null.
         */
        val species = evolution.getResultProperties().species?.let { PokemonSpecies.getByIdentifier(it.asIdentifierDefaultingNamespace()) }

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
            // Entries with no resolved species draw nothing, not even the slot background.
            val species = species ?: return
            // The form name is matched case-insensitively, falling back to the standard form.
            val form = species.forms.firstOrNull { it.name.equals(evolution.resultForm, ignoreCase = true) }
                ?: species.standardForm
            val matrixStack = context.method_51448()

            // Aspects are set on this entry's own FloatingState each frame before the model is
            // drawn with it.
            state.currentAspects = evolution.resultAspects.toSet()

            blitk(
                matrixStack = matrixStack,
                texture = slotResource,
                x = x,
                y = y,
                height = 25,
                width = 131
            )

            // The bold large-font name width places both the type icons and the variant label
            // after the name.
            val textVariantOffset = class_310.method_1551().field_1772.method_27525(
                species.translatedName.bold().font(CobblemonResources.DEFAULT_LARGE)
            )

            drawScaledText(
                context = context,
                font = CobblemonResources.DEFAULT_LARGE,
                text = species.translatedName.bold(),
                x = x + 4,
                y = y + 1,
                shadow = true
            )
            // A second type icon pushes the label 10 px further; anything short of x + 67 snaps to
            // x + 68, otherwise 4 px are added. E.g. a 40 px wide name with one type gives x + 52,
            // so the label goes at x + 68; a 60 px name with two types gives x + 82, then x + 86.
            var typeOffset = x + 12 + textVariantOffset + if (form.secondaryType != null) 10 else 0
            typeOffset = if (typeOffset >= (x + 67)) typeOffset + 4 else (x + 68)

            drawScaledText(
                context = context,
                text = class_2561.method_43470(evolution.variant),
                x = typeOffset,
                y = y + 3,
                shadow = true,
                scale = 0.5f,
                colour = 0xFFFFFF
            )

            // Text is wrapped at 180 units and drawn at half scale, so lines span about 90 px on
            // screen and sit 6 px apart.
            val lines = class_310.method_1551().field_1772.method_27527().method_27495(
                class_2561.method_43470(evolution.requirements),
                180,
                class_2583.field_24360
            )
            val baseY = y + 12
            lines.forEachIndexed { index, line ->
                drawScaledText(
                    context = context,
                    text = class_2561.method_43470(line.string),
                    x = x + 4,
                    y = baseY + index * 6,
                    shadow = true,
                    scale = 0.5F,
                    colour = 0xFFFFFF
                )
            }

            TypeIcon(
                x + 10 + textVariantOffset,
                y + 1,
                form.primaryType,
                form.secondaryType,
                true,
                true,
                9.5f,
                0f
            ).render(context)

            // Push and pop keep the translate and 2.5x scale to the model alone; it is placed at x
            // + 116, 3 px above the slot.
            matrixStack.method_22903()
            matrixStack.method_22904(x + 12 + 104.0, y - 3.0, 0.0)
            matrixStack.method_22905(2.5F, 2.5F, 1F)
            drawProfilePokemon(species.resourceIdentifier, matrixStack, Quaternionf().fromEulerXYZDegrees(Vector3f(13F, 35F, 0F)), state = state, partialTicks = tickDelta, scale = 6.0f)
            matrixStack.method_22909()
        }

        override fun method_37006(): class_2561 {
            return class_2561.method_43470("")
        }
    }

    companion object {
        private val slotResource = cobblemonResource("textures/gui/pokedex/evolution_slot.png")
    }
}
