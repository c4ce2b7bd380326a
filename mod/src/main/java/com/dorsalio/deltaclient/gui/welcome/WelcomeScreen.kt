/*
 * A welcome menu that draws a fixed 345x207 layout, with three main buttons, four source choices,
 * a text box and a back button, scaled onto the screen by HalloweenMenuLayout. Rendering and
 * clicks convert the mouse into the same local coordinates, so hit tests match what is drawn.
 * Picking a source sends a "source" event through WelcomeClientHooks and enables typing. The
 * trimmed text goes out as "invited_by" only when it differs from the last value sent: after
 * idling, on Enter, before a main-button event or when the screen is closed.
 */
package com.dorsalio.deltaclient.gui.welcome

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.gui.entralinkfactions.EntralinkFactionTheme
import com.dorsalio.deltaclient.gui.halloween.HalloweenMenuLayout
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_3544
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class WelcomeScreen : class_437(class_2561.method_43470("Welcome")) {
    /**
     * Each rect is left, top, right, bottom in layout units, with right and bottom exclusive (see
     * contains); only "wiki" keeps the screen open after its click.
     */
    private val mainButtons = listOf(
        MainButton("wiki", "Wiki", "Click to open the wiki!", intArrayOf(24, 82, 108, 142), true),
        MainButton("tutorials", "Tutorials", "Click to view tutorials!", intArrayOf(114, 82, 232, 142), false),
        MainButton("tour", "Tour", "Click to tour the spawn!", intArrayOf(238, 82, 322, 142), false)
    )
    private val sources = listOf(
        Source("youtube", intArrayOf(65, 161, 114, 176), 0xFD3A38, "Which channel?"),
        Source("tiktok", intArrayOf(120, 161, 169, 176), 0x8DEFF2, "Which creator?"),
        Source("friend", intArrayOf(175, 161, 224, 176), 0x50E653, "Who invited you?"),
        Source("other", intArrayOf(230, 161, 279, 176), 0x28A5F9, "Where from?")
    )

    /**
     * Stays null until a source is clicked; the text box only takes focus and sendText only sends
     * once it is set.
     */
    private var selected: Source? = null
    private var text = ""
    private var focused = false
    /**
     * The last trimmed text sent; it starts empty, so an empty box is never sent unless earlier
     * text is cleared.
     */
    private var sentText = ""
    private var idleTicks = 0
    private var ticks = 0

    /**
     * These overrides return false or do nothing, replacing the inherited behaviour.
     */
    override fun method_25421(): Boolean = false
    override fun method_57734(partialTick: Float) {}
    override fun method_57735(guiGraphics: class_332) {}

    /**
     * ticks drives the cursor blink; because of short-circuiting, idleTicks only grows while the
     * trimmed text differs from sentText, so after 30 calls with no edit the text is sent once.
     */
    override fun method_25393() {
        ticks += 1
        // Send the typed text once it has stayed unchanged for a while
        if (text.trim() != sentText && ++idleTicks >= SEND_AFTER_IDLE_TICKS) sendText()
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val layout = HalloweenMenuLayout(field_22789, field_22790)
        val localX = layout.localX(mouseX.toDouble())
        val localY = layout.localY(mouseY.toDouble())
        val hoveredButton = mainButtons.firstOrNull { contains(it.rect, localX, localY) }
        val hoveredSource = sources.firstOrNull { contains(it.rect, localX, localY) }
        val hoveredBack = contains(BACK_BUTTON, localX, localY)
        val chosen = selected

        // Translate then scale, so a local point (x, y) lands at left + x * scale; the finally
        // block pops the pose even if drawing throws, keeping the stack balanced.
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_46416(layout.left, layout.top, 0.0f)
        guiGraphics.method_51448().method_22905(layout.scale, layout.scale, 1.0f)
        try {
            blitk(
                matrixStack = guiGraphics.method_51448(),
                texture = BACKGROUND,
                x = 0,
                y = 0,
                height = 207,
                width = 345
            )
            hoveredButton?.let { button ->
                val rect = button.rect
                EntralinkFactionTheme.fillRounded(
                    guiGraphics,
                    rect[0] + 1,
                    rect[1] + 1,
                    rect[2] - 1,
                    rect[3] - 1,
                    0x22FFFFFF
                )
            }
            if (hoveredBack) {
                EntralinkFactionTheme.fillRounded(
                    guiGraphics,
                    BACK_BUTTON[0] + 1,
                    BACK_BUTTON[1] + 1,
                    BACK_BUTTON[2] - 1,
                    BACK_BUTTON[3] - 1,
                    0x22FFFFFF
                )
            }
            // The chosen branch wins over hover, so hovering the chosen source keeps its colour;
            // when nothing is chosen, non-hovered sources get no overlay.
            sources.forEach { source ->
                val rect = source.rect
                when {
                    source == chosen -> {
                        // Adds alpha 0x55 to the source's RGB, e.g. youtube 0xFD3A38 becomes
                        // 0x55FD3A38.
                        guiGraphics.method_25294(rect[0] + 2, rect[1] + 2, rect[2] - 2, rect[3] - 2, 0x55000000 or source.color)
                    }
                    source == hoveredSource -> {
                        guiGraphics.method_25294(rect[0] + 2, rect[1] + 2, rect[2] - 2, rect[3] - 2, 0x22FFFFFF)
                    }
                    chosen != null -> {
                        EntralinkFactionTheme.fillRounded(guiGraphics, rect[0], rect[1], rect[2], rect[3], 0x88000000.toInt())
                    }
                }
            }
            renderTextBox(guiGraphics, chosen)
        } finally {
            guiGraphics.method_51448().method_22909()
        }

        // Tooltips are drawn after the pop, in unscaled screen coordinates at the raw mouse
        // position; the back tooltip shows only when no main button is hovered.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        hoveredButton?.let {
            val hint = class_2561.method_43470("ภ ").method_54663(0xFFFFFF)
                .method_10852(class_2561.method_43470(it.hint).method_54663(0x41D247))
            guiGraphics.method_51434(field_22793, listOf(class_2561.method_43470(it.title), hint), mouseX, mouseY)
        } ?: run {
            if (hoveredBack) {
                guiGraphics.method_51438(field_22793, class_2561.method_43470("Back"), mouseX, mouseY)
            }
        }
    }

    private fun renderTextBox(guiGraphics: class_332, chosen: Source?) {
        // With no source chosen, the box is only dimmed and no text or prompt is drawn.
        if (chosen == null) {
            EntralinkFactionTheme.fillRounded(
                guiGraphics,
                TEXT_BOX[0],
                TEXT_BOX[1],
                TEXT_BOX[2],
                TEXT_BOX[3],
                0x88000000.toInt()
            )
            return
        }

        // Focus raises the border alpha from 0x99 to 0xFF over the chosen source's colour.
        val border = if (focused) 0xFF000000.toInt() or chosen.color else 0x99000000.toInt() or chosen.color
        // Four one-pixel lines inset by one, each stopping two pixels from the ends, so the
        // corners stay open.
        guiGraphics.method_25294(TEXT_BOX[0] + 2, TEXT_BOX[1] + 1, TEXT_BOX[2] - 2, TEXT_BOX[1] + 2, border)
        guiGraphics.method_25294(TEXT_BOX[0] + 2, TEXT_BOX[3] - 2, TEXT_BOX[2] - 2, TEXT_BOX[3] - 1, border)
        guiGraphics.method_25294(TEXT_BOX[0] + 1, TEXT_BOX[1] + 2, TEXT_BOX[0] + 2, TEXT_BOX[3] - 2, border)
        guiGraphics.method_25294(TEXT_BOX[2] - 2, TEXT_BOX[1] + 2, TEXT_BOX[2] - 1, TEXT_BOX[3] - 2, border)

        val textX = TEXT_BOX[0] + 5
        val textY = TEXT_BOX[1] + 4
        // Visible for 6 ticks, hidden for the next 6.
        val cursor = if (focused && ticks / 6 % 2 == 0) "_" else ""
        if (text.isEmpty() && !focused) {
            guiGraphics.method_51433(field_22793, chosen.prompt, textX, textY, 0x8A8A8A, false)
        } else {
            // Keep room for the cursor and show the tail of the text
            val room = TEXT_BOX[2] - TEXT_BOX[0] - 10 - field_22793.method_1727("_")
            guiGraphics.method_51433(field_22793, field_22793.method_27524(text, room, true) + cursor, textX, textY, 0xFFFFFF, false)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val layout = HalloweenMenuLayout(field_22789, field_22790)
        val localX = layout.localX(mouseX)
        val localY = layout.localY(mouseY)
        // Sources are tested before the text box and the buttons; a click always focuses the box,
        // but "source" is only sent when the choice changes.
        sources.firstOrNull { contains(it.rect, localX, localY) }?.let { source ->
            click()
            if (source != selected) {
                selected = source
                WelcomeClientHooks.send("source", source.id)
            }
            focused = true
            return true
        }
        if (contains(TEXT_BOX, localX, localY)) {
            focused = selected != null
            return true
        }
        // Any click outside sources and the text box drops focus before the back and main buttons
        // are checked.
        focused = false
        if (contains(BACK_BUTTON, localX, localY)) {
            click()
            method_25419()
            return true
        }
        mainButtons.firstOrNull { contains(it.rect, localX, localY) }?.let { mainButton ->
            click()
            // Flushes pending text first, so "invited_by" is sent before the "button" event and
            // before a possible close.
            sendText()
            WelcomeClientHooks.send("button", mainButton.id)
            if (!mainButton.keepOpen) method_25419()
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25400(codePoint: Char, modifiers: Int): Boolean {
        if (!focused) return super.method_25400(codePoint, modifiers)
        if (class_3544.method_57175(codePoint)) append(codePoint.toString())
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape always goes to the superclass, even while focused; every other key is consumed
        // while focused.
        if (!focused || keyCode == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers)
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                focused = false
                sendText()
            }
            GLFW.GLFW_KEY_BACKSPACE -> if (text.isNotEmpty()) {
                // When class_437.method_25441() is true, the whole text is cleared; otherwise only
                // the last character is removed.
                text = if (class_437.method_25441()) "" else text.dropLast(1)
                idleTicks = 0
            }
            else -> if (class_437.method_25437(keyCode)) append(field_22787?.field_1774?.method_1460().orEmpty())
        }
        return true
    }

    private fun append(typed: String) {
        // Characters rejected by class_3544.method_57175 are dropped; if nothing is left,
        // idleTicks is not reset.
        val clean = typed.filter { class_3544.method_57175(it) }
        if (clean.isEmpty()) return
        // The result is cut to 32 characters, e.g. 30 existing plus "abcd" keeps only "ab"; once
        // full, further typing changes nothing but still restarts the idle count.
        text = (text + clean).take(MAX_TEXT_LENGTH)
        idleTicks = 0
    }

    private fun sendText() {
        // Reset even when nothing is sent, so the idle check in method_25393 starts over.
        idleTicks = 0
        val trimmed = text.trim()
        if (selected != null && trimmed != sentText) {
            sentText = trimmed
            WelcomeClientHooks.send("invited_by", trimmed)
        }
    }

    private fun click() {
        field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /**
     * Sends any unsent text before the screen goes away.
     */
    override fun method_25432() {
        sendText()
        super.method_25432()
    }

    private fun contains(rect: IntArray, x: Double, y: Double): Boolean {
        return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3]
    }

    private class MainButton(val id: String, val title: String, val hint: String, val rect: IntArray, val keepOpen: Boolean)
    private class Source(val id: String, val rect: IntArray, val color: Int, val prompt: String)

    companion object {
        private val BACKGROUND = assetResource("textures/gui/welcome/main.png")
        /**
         * Placeholder and typed text start at (125, 183); the room for text is 224 - 120 - 10
         * minus the width of "_".
         */
        private val TEXT_BOX = intArrayOf(120, 179, 224, 194)
        private val BACK_BUTTON = intArrayOf(293, 172, 321, 190)
        private const val MAX_TEXT_LENGTH = 32
        private const val SEND_AFTER_IDLE_TICKS = 30
    }
}
