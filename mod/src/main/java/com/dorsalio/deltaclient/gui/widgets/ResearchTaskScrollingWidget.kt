/*
 * Shows the research tasks for one Pokédex number as a scrolling list inside a Cobblemon scrolling
 * widget. setEntries reads the task for dexNumber from PokedexData, rebuilds the rows and sets
 * taskComplete. The render override then picks one of three states: a "Task Complete!" message, a
 * placeholder when there are no rows, or the normal list drawn through renderEntry into each
 * ResearchTaskWidgetEntry. The scrollbar is drawn by hand as a thin track with a thumb over it.
 */
package com.dorsalio.deltaclient.gui.widgets

import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.ScrollingWidget
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.drawScaledTextJustifiedRight
import com.cobblemon.mod.common.client.render.renderScaledGuiItemIcon
import com.cobblemon.mod.common.util.lang
import com.dorsalio.deltaclient.pokedex.PokedexData

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_9280
import net.minecraft.class_9334

class ResearchTaskScrollingWidget(val pX: Int, val pY: Int) :
    ScrollingWidget<ResearchTaskScrollingWidget.ResearchTaskWidgetEntry>(pY + 10, pX, 137, 42, 10) {

    /**
     * Changing this does not refresh the list by itself; call setEntries afterwards. The init
     * block builds the list only for the starting value of 1.
     */
    var dexNumber: Int = 1
    /**
     * Set only by setEntries, and read by the render override to show the completion message
     * instead of the list.
     */
    private var taskComplete = false

    init {
        setEntries()
    }

    override fun method_46426(): Int = pX

    override fun method_46427(): Int = pY

    fun setEntries() {
        // Clears the old rows and the old flag first, so an early return below leaves an empty
        // list, which renders as "No tasks available" or "Loading...".
        method_25339()
        taskComplete = false

        val researchTask = PokedexData.researchTasks[dexNumber] ?: return
        // A finished task adds no rows at all; the flag alone makes the render show "Task
        // Complete!".
        if (researchTask.completed || researchTask.isFullyComplete()) {
            taskComplete = true
            return
        }

        // Each category that is present adds the rows its createWidgets returns, using the given
        // label. The order of these calls is the order of rows on screen, and "Evolve" is used by
        // two categories.
        researchTask.`catch`?.createWidgets("Catch")?.forEach { method_25321(it) }
        researchTask.catchTimes?.createWidgets("Catch At")?.forEach { method_25321(it) }
        researchTask.defeat?.createWidgets("Defeat")?.forEach { method_25321(it) }
        researchTask.evolve?.createWidgets("Evolve")?.forEach { method_25321(it) }
        researchTask.evolveSpecific?.createWidgets("Evolve")?.forEach { method_25321(it) }
        researchTask.forms?.createWidgets("Catch Form")?.forEach { method_25321(it) }
        researchTask.movesUsed?.createWidgets("Use Move")?.forEach { method_25321(it) }
        researchTask.fullMoon?.createWidgets("Full Moon")?.forEach { method_25321(it) }
        researchTask.catchWeather?.createWidgets("Catch In Weather")?.forEach { method_25321(it) }
        researchTask.catchBall?.createWidgets("Catch With Ball")?.forEach { method_25321(it) }
        researchTask.catchGender?.createWidgets("Catch Gender")?.forEach { method_25321(it) }
        researchTask.catchStatus?.createWidgets("Catch With Status")?.forEach { method_25321(it) }
        researchTask.shear?.createWidgets("Shear")?.forEach { method_25321(it) }
        researchTask.milk?.createWidgets("Milk")?.forEach { method_25321(it) }
        researchTask.hatch?.createWidgets("Hatch")?.forEach { method_25321(it) }
        researchTask.fish?.createWidgets("Fish")?.forEach { method_25321(it) }
    }

    override fun method_25329(): Int {
        // Places the scrollbar 7 pixels inside the right edge, to the left of the space kept for
        // the scroll bar width.
        return left + field_22758 - scrollBarWidth - 7
    }

    override fun method_55443(): Int {
        return method_46427() + field_22759 - 1
    }

    override fun renderScrollbar(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val scrollbarStartX = method_25329()
        val scrollbarEndX = scrollbarStartX + 3
        val scrollbarStartY = method_46427() + 1
        val scrollbarEndY = method_55443()
        val scrollbarTotalLength = scrollbarEndY - scrollbarStartY
        // The thumb length is the square of the track length divided by the list's full scroll
        // size, then clamped. With a widget height of 42 the track is 40 long, so the clamp range
        // is 32 to 32 and the thumb is always 32 pixels tall.
        var scrollbarHeight = ((scrollbarTotalLength * scrollbarTotalLength).toFloat() / method_25317()).toInt()
        scrollbarHeight = class_3532.method_15340(scrollbarHeight, 32, scrollbarTotalLength - 8)
        // Moves the thumb in proportion to how far the list is scrolled. With a 40 track and a 32
        // thumb it slides 0 to 8 pixels down, and the check below keeps it from going above the
        // track.
        var scrollbarBarY = method_25341().toInt() * (scrollbarTotalLength - scrollbarHeight) / method_25331() + scrollbarStartY

        if (scrollbarBarY < scrollbarStartY) {
            scrollbarBarY = scrollbarStartY
        }

        // The track is drawn one pixel narrower on each side than the thumb, and the thumb is
        // painted over it.
        context.method_25294(scrollbarStartX + 1, scrollbarStartY, scrollbarEndX - 1, scrollbarEndY, net.minecraft.class_5253.class_5254.method_27764(255, 126, 231, 229))
        context.method_25294(scrollbarStartX, scrollbarBarY, scrollbarEndX, scrollbarBarY + scrollbarHeight, net.minecraft.class_5253.class_5254.method_27764(255, 58, 150, 182))
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawScaledText(context, text = lang("ui.pokedex.info.research_tasks").bold(), x = pX, y = pY - 10, font = CobblemonResources.DEFAULT_LARGE, shadow = true)

        if (taskComplete) {
            val completeTask = class_2561.method_43470("Task Complete!")
            // The x and y values centre the half-scale text in the widget area, shifted slightly
            // left and up.
            drawScaledText(context, text = completeTask, x = pX + (field_22758 / 2) - 7, y = pY + (field_22759 / 2) - 3, scale = 0.5f, centered = true, colour = 0x5BCB5B)
        } else if (method_25396().isEmpty()) {
            // Before the research tasks have synced, an empty list means the data is still on its
            // way, not that there are no tasks.
            val empty = if (PokedexData.researchTasksSynced) "No tasks available" else "Loading..."
            drawScaledText(context, text = class_2561.method_43470(empty), x = pX + (field_22758 / 2) - 7, y = pY + (field_22759 / 2) - 3, scale = 0.5f, centered = true, colour = 0x606B6E)
        } else {
            super.method_48579(context, mouseX, mouseY, delta)
        }
    }

    override fun method_44397(context: class_332, mouseX: Int, mouseY: Int, delta: Float, index: Int, entryLeft: Int, entryTop: Int, entryWidth: Int, entryHeight: Int) {
        val item = method_25326(index)

        // Drops each row 2 pixels below its slot top. Note that the entry's render takes y before
        // x.
        item.method_25343(context, index, entryTop + 2, entryLeft, entryWidth, entryHeight, mouseX, mouseY, method_37019() == item, delta);
    }


    override fun method_25326(index: Int): ResearchTaskWidgetEntry {
        // An index outside the list throws from the list access.
        return method_25396()[index]
    }

    class ResearchTaskWidgetEntry(
        val isComplete: Boolean,
        val leftText: String, val rightText: String
    ) : ScrollingWidget.Slot<ResearchTaskWidgetEntry>() {

        override fun method_37006(): class_2561 {
            return net.minecraft.class_2561.method_43473()
        }

        companion object {
            /**
             * The two icon stacks are the same item and differ only in the number stored in this
             * component.
             */
            val completedItem = class_1799(class_1802.field_8407).apply {
                method_57379(class_9334.field_49637, class_9280(7532))
            }
            val incompleteItem = class_1799(class_1802.field_8407).apply {
                method_57379(class_9334.field_49637, class_9280(1132))
            }
        }

        override fun method_25343(context: class_332, index: Int, y: Int, x: Int, entryWidth: Int, entryHeight: Int, mouseX: Int, mouseY: Int, hovered: Boolean, tickDelta: Float) {
            // Render icon
            context.method_51448().method_22903() // PushPose
            // Raising z by 100 draws the icon above the list background. The second push keeps
            // that offset for the text too, and the two pops at the end undo both pushes.
            context.method_51448().method_46416(0.0f, 0.0f, 100.0f) // Translate(0.0f, 0.0f, 100.0f)
            renderScaledGuiItemIcon(if (isComplete) completedItem else incompleteItem, x, y, 0.5, matrix = context.method_51448())
            context.method_51448().method_22903() // PushPose

            // Render left text (task description)
            drawScaledText(
                context = context,
                text = class_2561.method_43470(leftText).bold(),
                x = x + 10,
                y = y + 2,
                centered = false,
                colour = 0x606B6E,
                scale = 0.5f
            )

            // Render right text (progress)
            drawScaledTextJustifiedRight(
                context = context,
                text = class_2561.method_43470(rightText),
                x = x + 120,
                y = y + 2,
                colour = 0x606B6E,
                scale = 0.5f
            )

            // Both pops match the two pushes above, so the pose stack is left as it was for the
            // next row.
            context.method_51448().method_22909() // PopPose
            context.method_51448().method_22909() // PopPose
        }
    }
}
