// Members of DeltaClient that wait for their classes (battle overlay, dialogue HUD, Poké Radar,
// cutscenes) before they move into the built object in mod/.
package com.dorsalio.deltaclient
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import net.minecraft.class_408
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {
    // Returns `true` when any cutscene is currently driving the
    // cinematic letterbox.
    private fun dialogueOverLetterbox(): Boolean {
        // True while either cutscene is active.
        return CyrusCutscene.isActive() || RogueFinaleCutscene.isActive()
    }

    /**
     * Draws the dialogue HUD when the screen state allows it, with z shifted to DIALOGUE_Z_LIFT.
     */
    private fun renderDialogueBox(guiGraphics: class_332, partialTick: Float) {
        val mc = class_310.method_1551()
        // Only drawn with no screen open or over the chat screen.
        if (mc.field_1755 != null && mc.field_1755 !is class_408) return
        // Render on top of cinematic letterbox bars and other overlays
        // by lifting z to a deep value.
        guiGraphics.method_51448().method_22903()
        // Without this shift, overlays drawn at higher z could cover the dialogue.
        guiGraphics.method_51448().method_22904(0.0, 0.0, DIALOGUE_Z_LIFT)
        try {
            // runCatching swallows any exception from the renderer, so one bad frame does not stop
            // the HUD pass.
            runCatching { DialogueHudRenderer.render(guiGraphics, partialTick) }
        } finally {
            // Pops the frame pushed above, even on an early failure, so later GUI drawing is not
            // left shifted.
            guiGraphics.method_51448().method_22909()
        }
    }

}
