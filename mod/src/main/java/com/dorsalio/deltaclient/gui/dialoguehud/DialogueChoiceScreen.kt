/*
 * Runs an interactive choice screen over the dialogue HUD, tied to the session and page that
 * DialogueHudState held when it was built. Each render asks DialogueHudRenderer to draw and keeps
 * the DialogueChoiceLayout it returns. Mouse, wheel and key handlers therefore hit-test against
 * the most recent frame. Selection, scroll offset and any scrollbar grab live here, and picks go
 * to DialogueHudState.choose. When the state moves to another session or page, or stops allowing
 * inspection, control returns to the parent.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class DialogueChoiceScreen(
    private val parent: class_437?
) : class_437(class_2561.method_43470("Dialogue")) {

    private val sessionId = DialogueHudState.sessionId
    private val pageIndex = DialogueHudState.pageIndex
    /**
     * A value of -1 means no choice is selected.
     */
    private var selected = -1
    /**
     * Starting at Int.MIN_VALUE makes the first frame with a layout treat the cursor as moved.
     */
    private var lastMouseX = Int.MIN_VALUE
    private var lastMouseY = Int.MIN_VALUE
    /**
     * This stays null until a render succeeds; after that it holds the last drawn layout.
     */
    private var choiceLayout: DialogueChoiceLayout? = null
    private var scrollOffset = 0.0
    /**
     * This is the pointer's offset from the thumb's top during a drag, and null when no drag is
     * active.
     */
    private var scrollbarGrab: Double? = null

    override fun method_25421(): Boolean = false

    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Intentionally draws no background.
    }

    override fun method_25393() {
        closeIfStale()
    }

    internal fun closeIfStale() {
        if (!stillOpenForThisPage()) {
            returnToParent()
        }
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!stillOpenForThisPage()) return
        // A real mouse movement is intent; an unchanged cursor under the wheel is not.
        if (choiceLayout != null && (mouseX != lastMouseX || mouseY != lastMouseY)) {
            lastMouseX = mouseX
            lastMouseY = mouseY
            // Only a pointer over a choice changes the selection; moving into a gap keeps the old
            // one.
            choiceAt(mouseX.toDouble(), mouseY.toDouble()).takeIf { it >= 0 }?.let { selected = it }
        }
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, 200.0)
        try {
            // A failing render leaves the layout null, which disables hit testing and resets
            // scroll to zero.
            choiceLayout = runCatching {
                DialogueHudRenderer.render(guiGraphics, partialTick, selected, interactive = true, scrollOffset = scrollOffset)
            }.getOrNull()
            // Scroll is re-clamped every frame because the new layout can have a smaller
            // maxScroll.
            scrollOffset = choiceLayout?.clamp(scrollOffset) ?: 0.0
        } finally {
            // The pop sits in finally so the push and translate by 200 on z always stay balanced.
            guiGraphics.method_51448().method_22909()
        }

        // The tooltip shows the hover text attached to the option's label.
        choiceAt(mouseX.toDouble(), mouseY.toDouble())
            .takeIf { it >= 0 }?.let(DialogueHudState.choices::getOrNull)
            ?.label?.method_10866()?.method_10969()
            ?.method_10891(class_2568.class_5247.field_24342)
            ?.let { tooltip ->
                val wrapped = field_22793.method_1728(tooltip, (field_22789 - 32).coerceIn(1, 240))
                guiGraphics.method_51447(field_22793, wrapped, mouseX, mouseY)
            }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            choiceLayout?.takeIf { it.hasScrollbar && mouseX >= it.scrollbarLeft && it.contains(mouseX, mouseY) }
                ?.let { layout ->
                    val thumbY = mouseY - layout.thumbTop(scrollOffset)
                    // A press on the thumb keeps its offset so the thumb does not jump. A press
                    // elsewhere centres the thumb under the pointer, so a 24-high thumb gets a
                    // grab of 12.
                    val grab = if (thumbY in 0.0..<layout.thumbHeight.toDouble()) thumbY else layout.thumbHeight / 2.0
                    scrollbarGrab = grab
                    dragScrollbar(layout, mouseY, grab)
                    return true
                }

            // When choicesCanChoose is false, the click falls through to super.
            choiceAt(mouseX, mouseY).takeIf { it >= 0 && DialogueHudState.choicesCanChoose }?.let {
                selected = it
                DialogueHudState.choose(it)
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        val layout = choiceLayout
        // The wheel scrolls only over a layout that can scroll. Each notch moves 20, and a
        // positive scrollY moves toward the top.
        if (scrollY != 0.0 && layout != null &&
            layout.maxScroll > 0 && layout.contains(mouseX, mouseY)
        ) {
            scrollOffset = layout.clamp(scrollOffset - scrollY * 20)
            // Clearing the selection lets the next real mouse move pick the choice under the
            // pointer.
            selected = -1
            return true
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        val layout = choiceLayout
        val grab = scrollbarGrab
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && layout != null && grab != null) {
            dragScrollbar(layout, mouseY, grab)
            return true
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && scrollbarGrab != null) {
            scrollbarGrab = null
            return true
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    private fun dragScrollbar(layout: DialogueChoiceLayout, mouseY: Double, grab: Double) {
        if (layout.thumbTravel <= 0) return
        // This is the inverse of thumbTop. With top 50, grab 12, maxScroll 90 and travel 36, a
        // mouseY of 80 gives (80 - 50 - 12) * 90 / 36 = 45.
        scrollOffset = layout.clamp((mouseY - layout.top - grab) * layout.maxScroll / layout.thumbTravel)
        selected = -1
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val count = DialogueHudState.choices.size
        val shortcut = when (keyCode) {
            in GLFW.GLFW_KEY_1..GLFW.GLFW_KEY_9 -> keyCode - GLFW.GLFW_KEY_1
            in GLFW.GLFW_KEY_KP_1..GLFW.GLFW_KEY_KP_9 -> keyCode - GLFW.GLFW_KEY_KP_1
            else -> -1
        }
        if (shortcut >= 0) {
            if (shortcut < count && DialogueHudState.choicesCanChoose) {
                selected = shortcut
                DialogueHudState.choose(shortcut)
            }
            // The digit is consumed even when it is out of range or choosing is disabled.
            return true
        }

        // Tab order follows reading order through the grouped preview; arrows follow the rendered panes.
        return when (keyCode) {
            GLFW.GLFW_KEY_TAB -> {
                // Tab steps backward when class_437.method_25442() is true.
                select(nextChoice(if (class_437.method_25442()) -1 else 1, count))
                true
            }
            GLFW.GLFW_KEY_RIGHT -> {
                // Without a layout, left and right keep the current selection.
                select(choiceLayout?.moveHorizontally(selected, 1) ?: selected)
                true
            }
            GLFW.GLFW_KEY_LEFT -> {
                select(choiceLayout?.moveHorizontally(selected, -1) ?: selected)
                true
            }
            GLFW.GLFW_KEY_DOWN -> {
                // Without a layout, up and down fall back to linear stepping with wraparound.
                select(choiceLayout?.moveVertically(selected, 1) ?: nextChoice(1, count))
                true
            }
            GLFW.GLFW_KEY_UP -> {
                select(choiceLayout?.moveVertically(selected, -1) ?: nextChoice(-1, count))
                true
            }
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // A selection outside the current choice list is ignored.
                if (selected in 0..<count) DialogueHudState.choose(selected)
                true
            }
            else -> super.method_25404(keyCode, scanCode, modifiers)
        }
    }

    override fun method_25419() {
        // Leaving cancels the automatic picker for the captured session and page.
        DialogueHudState.cancelAutomaticPicker(sessionId, pageIndex)
        returnToParent()
    }

    private fun nextChoice(direction: Int, count: Int): Int {
        if (count <= 0) return -1
        // From no selection, forward starts at 0 and backward at the last choice. Otherwise
        // stepping wraps, so forward from count - 1 returns 0.
        return if (selected !in 0..<count) {
            if (direction > 0) 0 else count - 1
        } else {
            Math.floorMod(selected + direction, count)
        }
    }

    private fun select(choiceIndex: Int) {
        // A negative index, as from an empty list, leaves selection and scroll unchanged.
        if (choiceIndex < 0) return
        selected = choiceIndex
        scrollOffset = choiceLayout?.reveal(choiceIndex, scrollOffset) ?: scrollOffset
    }

    private fun choiceAt(mouseX: Double, mouseY: Double): Int =
        choiceLayout?.choiceAt(mouseX, mouseY, scrollOffset) ?: -1

    // The screen only stays open for the session and page it was opened on.
    private fun stillOpenForThisPage(): Boolean =
        DialogueHudState.canInspectChoices &&
        DialogueHudState.sessionId == sessionId &&
        DialogueHudState.pageIndex == pageIndex

    private fun returnToParent() {
        val mc = field_22787 ?: return
        // This acts only while mc.field_1755 still refers to this screen.
        if (mc.field_1755 != this) return
        // A battle parent is replaced by a fresh battle screen only while the battle is still running.
        val nextScreen = if (parent !is BattleGUI) parent else {
            // A BattleGUI parent with vrPanel set, or with no battle, is replaced by null.
            if (CobblemonClient.battle != null && !parent.vrPanel) BattleGUI() else null
        }
        mc.method_1507(nextScreen)
    }
}
