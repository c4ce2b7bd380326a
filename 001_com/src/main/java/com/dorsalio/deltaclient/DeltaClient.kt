// Members of DeltaClient that wait for their classes (battle overlay, dialogue HUD, Poké Radar,
// cutscenes) before they move into the built object in mod/.
package com.dorsalio.deltaclient
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.pokeradar.ComboWidget
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarState
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_338
import net.minecraft.class_3675
import net.minecraft.class_408
import net.minecraft.class_7591
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    // Redraws the chat hover tooltip (message indicator text or hovered
    // style) above the pinned radar and combo widget.
    private fun redrawChatHoverAboveOverlays(guiGraphics: class_332, mouseX: Int, mouseY: Int) {
        // With neither overlay shown, nothing covers the normal chat tooltip, so the redraw is
        // skipped.
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        val mc = class_310.method_1551()
        val chat: class_338 = mc.field_1705.method_1743()
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, CHAT_HOVER_Z_LIFT)
        try {
            // The message indicator under the cursor takes priority; the hovered style is only
            // checked when the indicator has no text.
            val indicator: class_7591? = chat.method_44723(mouseX.toDouble(), mouseY.toDouble())
            val tagText: class_2561? = indicator?.comp_901()
            if (tagText != null) {
                // The tag text goes through method_1728 with 210 as its width argument before it
                // is drawn at the cursor.
                guiGraphics.method_51447(mc.field_1772, mc.field_1772.method_1728(tagText, 210), mouseX, mouseY)
            } else {
                val style: class_2583? = chat.method_1816(mouseX.toDouble(), mouseY.toDouble())
                // Draws only when method_10969() on the style returns non-null; a style without it
                // draws nothing.
                if (style?.method_10969() != null) {
                    guiGraphics.method_51441(mc.field_1772, style, mouseX, mouseY)
                }
            }
        } finally {
            guiGraphics.method_51448().method_22909()
        }
    }

    /**
     * Draws the pinned radar and the combo widget in one z-shifted frame; each flag is checked
     * separately.
     */
    private fun drawPinnedRadar(guiGraphics: class_332, partial: Float) {
        if (!PokeRadarState.pinned && !PokeRadarState.comboWidgetEnabled) return
        guiGraphics.method_51448().method_22903()
        guiGraphics.method_51448().method_22904(0.0, 0.0, PARTY_OVERLAY_Z_LIFT)
        try {
            if (PokeRadarState.pinned) {
                // If hud is null the safe call does nothing; each overlay has its own runCatching,
                // so a radar failure does not skip the combo widget.
                runCatching { PokeRadarState.hud?.renderAsHud(guiGraphics, partial) }
            }
            if (PokeRadarState.comboWidgetEnabled) {
                runCatching {
                    // The widget is drawn at comboWidgetX and comboWidgetY from PokeRadarState.
                    ComboWidget.render(
                        guiGraphics,
                        PokeRadarState.comboWidgetX,
                        PokeRadarState.comboWidgetY,
                        partial
                    )
                }
            }
        } finally {
            // Always pops, keeping the stack balanced with the push at the start of this method.
            guiGraphics.method_51448().method_22909()
        }
    }
}
