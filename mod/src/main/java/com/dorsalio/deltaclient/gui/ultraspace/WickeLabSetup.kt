/*
 * Keeps the client's side of a lab setup: the last packet received, the player's chosen memory and
 * infusion, and the button controls built from them. apply stores a new packet and drops choices
 * the packet no longer supports. rebuild then clears and refills controls; each control fixes its
 * label, hint, selection mark and enabled flag when it is built, so it only reflects a new
 * selection or packet after rebuild runs again. render draws headings and a summary straight from
 * the current fields, using the same geometry as rebuild. hintAt returns the hint of the first
 * control under a point.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme.Rect
import com.dorsalio.deltaclient.network.ultraspace.WickeLabInfusionOption
import com.dorsalio.deltaclient.network.ultraspace.WickeLabSetupPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryOption
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4264
import net.minecraft.class_6382
import java.util.Locale

class WickeLabSetup {
    /**
     * Stays null until the first apply, and is replaced only by a packet that is not equal to it.
     */
    var state: WickeLabSetupPacket? = null
        private set
    private var memoryId: String? = null
    /**
     * Id 0 is the infusion labelled "None".
     */
    private var infusionId = 0
    /**
     * The options passed to the last rebuild; render and startProblem use it, while usable and
     * owned counts come from state.memories.
     */
    private var memories: List<WickeMemoryOption> = emptyList()
    /**
     * Refilled in a fixed order (memories, infusions, then Start), and hintAt returns the first
     * match in that order.
     */
    val controls = mutableListOf<Control>()

    fun apply(packet: WickeLabSetupPacket): Boolean {
        packet.validate()
        // Returning false lets the caller skip a rebuild when an equal packet arrives again.
        if (state == packet) return false
        state = packet
        // Clears the memory choice if the new packet lacks it or has no usable copies of it.
        if (packet.memories.none { it.id == memoryId && it.usable > 0 }) memoryId = null
        // Only infusion 0 stays enabled for this memory (see forced below), so the choice is reset
        // to it.
        if (memoryId == "nightmare_shiny") infusionId = 0
        return true
    }

    fun rebuild(
        options: List<WickeMemoryOption>,
        body: Rect,
        footer: Rect,
        ready: Boolean,
        changed: () -> Unit,
        start: (String, Int) -> Unit
    ) {
        memories = options
        controls.clear()
        val currentState = state
        val layout = geometry(body)
        // Kept at least 1 so the column width never divides by zero.
        val memoryColumns = options.size.coerceAtLeast(1)
        options.forEachIndexed { index, memory ->
            val memoryState = currentState?.memories?.firstOrNull { it.id == memory.id }
            val available = (memoryState?.usable ?: 0) > 0
            // Integer division spreads the remainder, e.g. x=0, w=100 with 3 columns gives 0..29,
            // 33..62 and 66..100, with a 4 px gap after every column but the last.
            val left = body.x + body.w * index / memoryColumns
            val right = body.x + body.w * (index + 1) / memoryColumns - if (index < memoryColumns - 1) 4 else 0
            controls += Control(
                "lab-memory-${memory.id}",
                Rect(left, layout.memoryY, right - left, layout.memoryH),
                memory.label,
                buildString {
                    append(memory.label)
                    append("\nIn inventory: ")
                    append(memoryState?.owned ?: 0)
                    memoryState?.reason?.takeIf { it.isNotBlank() }?.let { append('\n').append(it) }
                    append("\nRequires Silvally with ")
                    // Same charge rule that startProblem enforces: 5 for prototype, 10 for every
                    // other memory.
                    append(if (memory.id == "prototype") 5 else 10)
                    append(" charges.")
                    if (memory.id !in listOf("prototype", "mutation")) append("\nRequires solo entry.")
                },
                memoryId == memory.id,
                { g, bounds ->
                    val itemSize = if (bounds.h >= 30) 24 else 16
                    // The item is drawn at 16 px, so it is moved to the centre of the bounds and
                    // scaled by itemSize/16 (1.5 when the cell is at least 30 px tall).
                    g.method_51448().method_22903()
                    g.method_51448().method_22904(
                        (bounds.x + (bounds.w - itemSize) / 2).toDouble(),
                        (bounds.y + (bounds.h - itemSize) / 2).toDouble(),
                        0.0
                    )
                    g.method_51448().method_22905(itemSize / 16f, itemSize / 16f, 1f)
                    g.method_51427(memory.item, 0, 0)
                    g.method_51448().method_22909()
                    if (!available) {
                        // Dim the item of a memory that cannot be used
                        g.method_51452()
                        g.method_51448().method_22903()
                        // The fill is pushed forward in depth so it covers the item drawn just
                        // before it.
                        g.method_51448().method_46416(0f, 0f, 250f)
                        g.method_25294(bounds.x + 3, bounds.y + 3, bounds.right - 3, bounds.bottom - 3, -1087822290)
                        g.method_51448().method_22909()
                    }
                }
            ) {
                // Enabled only while ready and the memory has usable copies; picking
                // nightmare_shiny also resets the infusion.
                memoryId = memory.id
                if (memory.id == "nightmare_shiny") infusionId = 0
                changed()
            }.also { it.field_22763 = ready && available }
        }
        // Empty until a packet arrives, so no infusion controls are built before then.
        val infusions = currentState?.infusions.orEmpty()
        infusions.forEachIndexed { index, infusion ->
            val left = body.x + body.w * index / infusions.size
            val right = body.x + body.w * (index + 1) / infusions.size - if (index < infusions.size - 1) 3 else 0
            // Once nightmare_shiny is chosen, every infusion except 0 is disabled and shows a
            // fixed hint.
            val forced = memoryId == "nightmare_shiny" && infusion.id != 0
            controls += Control(
                "lab-infusion-${infusion.id}",
                Rect(left, layout.infusionY, right - left, layout.infusionH),
                if (infusion.id == 0) "None" else "+${infusion.bonusPercent}%",
                if (forced) "This memory already has a 100% shiny chance."
                else buildString {
                    append(infusion.lux.number()).append(" Lux, paid by you. +")
                    append(infusion.bonusPercent).append("% shiny chance for the whole party.")
                    append("\nAlso boosts the whole party's Atom obtainment chance. Everyone receives the same bonuses.")
                    when {
                        // The odds depend on the memory, so they are left out until one is chosen.
                        memoryId == null -> append("\nSelect a memory to see your reward odds.")
                        else -> {
                            append("\nYour Atom obtainment chance: ").append(atomChance(infusion).percent()).append(" per completed lab.")
                            append("\nYour shiny roll per Atom: ")
                                .append(if (memoryId == "nightmare_shiny") "100%" else "1 in ${infusion.shinyDenominator.toLong().number()}")
                                .append('.')
                        }
                    }
                    append("\nBonuses are relative increases; guaranteed rewards stay guaranteed.")
                },
                infusionId == infusion.id,
                { g, bounds ->
                    val font = class_310.method_1551().field_1772
                    g.centered(font, if (infusion.id == 0) "None" else "+${infusion.bonusPercent}%", bounds, bounds.y + 4, .9f)
                    // The cost turns to the warning colour when it exceeds the Lux balance; with
                    // no state the balance counts as 0.
                    g.centered(
                        font, "${infusion.lux.number()} Lux", bounds, bounds.y + bounds.h - 11, .75f,
                        if (infusion.lux > (currentState?.luxBalance ?: 0L)) -815731 else -3555626
                    )
                }
            ) {
                infusionId = infusion.id
                changed()
            }.also { it.field_22763 = ready && !forced }
        }
        // Judged from the fields as they are now; the Start control is enabled only when no
        // problem is found.
        val problem = startProblem(ready)
        val selectedInfusion = infusions.firstOrNull { it.id == infusionId }
        val selectedMemory = options.firstOrNull { it.id == memoryId }?.label.orEmpty()
        // The press callback reads memoryId and infusionId when pressed, not when built, and does
        // nothing if no memory is chosen.
        controls += Control(
            "lab-start",
            footer,
            "Start Lab",
            problem ?: buildString {
                // The hint is used only when no problem is found, which means a usable memory is
                // chosen, so selectedMemory is not empty there.
                append("Start ").append(selectedMemory).append(" for ")
                append((selectedInfusion?.lux ?: 0L).number()).append(" Lux, paid by you. +")
                append(selectedInfusion?.bonusPercent ?: 0).append("% shiny chance and boosted Atom obtainment chance for")
                append(" the whole party. Everyone receives the same bonuses. Consumes the selected memory and Silvally charges.")
            },
            false,
            { g, bounds ->
                g.centered(class_310.method_1551().field_1772, "Start Lab", bounds, bounds.y + (bounds.h - 9) / 2, 1f)
            }
        ) { memoryId?.let { start(it, infusionId) } }.also { it.field_22763 = problem == null }
    }

    /**
     * body must match the one given to rebuild so the headings line up with the controls placed
     * there.
     */
    fun render(g: class_332, font: class_327, body: Rect) {
        val layout = geometry(body)
        g.section(font, "Memory Selection", body, body.y)
        if (memories.isEmpty()) UltraSpaceTheme.text(g, font, "No memories are available.", body.x + 4, layout.memoryY + 5, body.w - 8, -3555626, .85f)
        g.section(font, "Lux Infusion", body, layout.infusionHeading)
        if (layout.spacious) UltraSpaceTheme.text(g, font, "Infuse Lux to boost Atom obtainment chance and shiny odds.", body.x + 4, layout.infusionHeading + 12, body.w - 8, -3555626, .85f)
        g.section(font, "Summary", body, layout.summaryHeading)
        val summary = layout.summary
        g.method_25294(summary.x, summary.y, summary.right, summary.bottom, -2143283880)
        g.outline(summary, -8825455)
        // Read fresh on each frame, unlike the controls, which keep what they had at the last
        // rebuild.
        val infusion = state?.infusions?.firstOrNull { it.id == infusionId }
        val selected = memories.firstOrNull { it.id == memoryId }
        val rows = listOf(
            "Selected Memory" to (selected?.label ?: "Select a memory"),
            "Your Atom / Shiny" to when {
                // Cases are checked in order: no memory, then no matching infusion, then the fixed
                // nightmare_shiny odds.
                selected == null -> "Select a memory"
                infusion == null -> "Loading..."
                memoryId == "nightmare_shiny" -> "100% / 100%"
                else -> "${atomChance(infusion).percent()} / 1/${infusion.shinyDenominator}"
            },
            "Lux Cost" to "${(infusion?.lux ?: 0L).number()} Lux"
        )
        // Splits the box evenly with a 9 px minimum, e.g. height 60 gives 54/3 = 18, and height 30
        // gives 8, raised to 9.
        val rowHeight = ((summary.h - 6) / rows.size).coerceAtLeast(9)
        rows.forEachIndexed { index, (label, value) ->
            val y = summary.y + 4 + index * rowHeight
            // The label takes the left 45% of the summary and the value the right 55%.
            UltraSpaceTheme.text(g, font, label, summary.x + 6, y, summary.w * 45 / 100 - 8, -1843734, .8f)
            UltraSpaceTheme.text(g, font, value, summary.x + summary.w * 45 / 100, y, summary.w * 55 / 100 - 6, -1843734, .8f)
            // A separator line goes under every row except the last.
            if (index < rows.lastIndex) g.method_25294(summary.x + 5, y + rowHeight - 2, summary.right - 5, y + rowHeight - 1, 1886015870)
        }
    }

    /**
     * Rebuilds each control's rectangle from its current position and size, so a control moved
     * after rebuild is still tested where it now is.
     */
    fun hintAt(x: Double, y: Double): String? =
        controls.firstOrNull { Rect(it.method_46426(), it.method_46427(), it.method_25368(), it.method_25364()).contains(x, y) }?.hint

    /**
     * Checks run in a fixed order and the first failure is the message, so an empty memory list
     * hides any other problem.
     */
    private fun startProblem(ready: Boolean): String? {
        if (memories.isEmpty()) return "No lab memories are available."
        val currentState = state ?: return "Loading lab options..."
        if (!ready) return "Waiting for the server..."
        val memory = currentState.memories.firstOrNull { it.id == memoryId && it.usable > 0 }
            ?: return "Select a memory from your inventory."
        val charges = if (memory.id == "prototype") 5 else 10
        // A negative charge count is read as no Silvally in the party, and is checked before the
        // charge threshold.
        if (currentState.silvallyCharges < 0) return "You must have a Silvally in your party."
        if (currentState.silvallyCharges < charges) return "Your Silvally needs at least $charges charges."
        val infusion = currentState.infusions.firstOrNull { it.id == infusionId }
            ?: return "Select a Lux infusion."
        if (currentState.luxBalance < infusion.lux) return "You need ${infusion.lux.number()} Lux for this infusion."
        return null
    }

    private fun atomChance(infusion: WickeLabInfusionOption): Double {
        // Memories other than prototype and mutation always yield an Atom
        val id = memoryId
        // A null memoryId falls through to the packet's own chance.
        if (id != null && id !in listOf("prototype", "mutation")) return 1.0
        return infusion.atomChance
    }

    private fun geometry(body: Rect): Geometry {
        // Bodies at least 158 px tall get the larger layout; e.g. with body.y = 0, memories span
        // 12..44, infusions 76..106, and the summary starts at 124.
        val spacious = body.h >= 158
        return if (spacious) Geometry(
            body.y + 12, 32, body.y + 50, body.y + 76, 30,
            body.y + 112, Rect(body.x, body.y + 124, body.w, body.h - 124), true
        ) else Geometry(
            body.y + 10, 22, body.y + 36, body.y + 46, 23, body.y + 73,
            Rect(body.x, body.y + 83, body.w, (body.h - 83).coerceAtLeast(30)), false
        )
    }

    private data class Geometry(
        val memoryY: Int,
        val memoryH: Int,
        val infusionHeading: Int,
        val infusionY: Int,
        val infusionH: Int,
        val summaryHeading: Int,
        val summary: Rect,
        val spacious: Boolean
    )

    /**
     * A button whose look comes from the draw lambda; its message joins the label and hint, and
     * selected only changes the backing.
     */
    class Control(
        val key: String,
        bounds: Rect,
        label: String,
        val hint: String,
        private val selected: Boolean,
        private val draw: (class_332, Rect) -> Unit,
        private val callback: () -> Unit
    ) : class_4264(
        bounds.x, bounds.y, bounds.w, bounds.h,
        class_2561.method_43470("$label. $hint")
    ) {
        /**
         * Pressing the control runs the callback given at build time.
         */
        override fun method_25306() = callback()
        override fun method_47399(output: class_6382) = method_37021(output)
        override fun method_48579(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
            val rect = Rect(method_46426(), method_46427(), field_22758, field_22759)
            // Hover highlighting applies only to an enabled control, either under the mouse or
            // focused while the client's extra check holds.
            val hovered = field_22763 && (field_22762 ||
                (method_25370() && class_310.method_1551().method_48186().method_48183()))
            UltraSpaceTheme.buttonBacking(g, rect, field_22763, selected, hovered)
            draw(g, rect)
        }
    }

    companion object {
        /**
         * Groups digits with commas under a fixed locale, e.g. 1234567 becomes "1,234,567".
         */
        private fun Long.number(): String = "%,d".format(Locale.US, this)
        /**
         * Rounds to three decimals and then trims trailing zeros and the dot: 0.125 becomes
         * "12.5%", 1.0 becomes "100%" and 0.0 becomes "0%".
         */
        private fun Double.percent(): String =
            "%.3f".format(Locale.US, this * 100).trimEnd('0').trimEnd('.') + "%"

        /**
         * Draws four 1 px edges inside the rectangle.
         */
        private fun class_332.outline(b: Rect, color: Int) {
            method_25294(b.x, b.y, b.right, b.y + 1, color)
            method_25294(b.x, b.bottom - 1, b.right, b.bottom, color)
            method_25294(b.x, b.y, b.x + 1, b.bottom, color)
            method_25294(b.right - 1, b.y, b.right, b.bottom, color)
        }

        private fun class_332.centered(
            font: class_327, text: String, bounds: Rect, y: Int, scale: Float,
            color: Int = -1843734
        ) {
            // The scale shrinks so the text fits 8 px inside the bounds, e.g. text 80 px wide in a
            // 60 px box at scale .9 gives 52/80 = 0.65.
            val fitted = minOf(scale, (bounds.w - 8).coerceAtLeast(1).toFloat() / font.method_1727(text).coerceAtLeast(1))
            UltraSpaceTheme.text(this, font, text, bounds.x + (bounds.w - (font.method_1727(text) * fitted).toInt()) / 2, y, bounds.w - 4, color, fitted)
        }

        private fun class_332.section(font: class_327, title: String, body: Rect, y: Int) {
            // A thin accent bar comes first, then the title, then a rule from just past the title
            // to the right edge if there is room for one.
            method_25294(body.x, y, body.x + 2, y + 8, -2841857)
            UltraSpaceTheme.text(this, font, title, body.x + 6, y, body.w - 8, -1843734, .85f)
            val lineX = body.x + 11 + (font.method_1727(title) * .85f).toInt()
            if (lineX < body.right) method_25294(lineX, y + 4, body.right, y + 5, -8825455)
        }
    }
}
