/*
 * Intercepts key events for the game window before normal keybinding dispatch and consumes those
 * the dialogue owns: Escape on an automatic picker, repeats of pick keys, and the dialogue-advance
 * key. A consumed press stores its key in capturedKey so that the key's repeats and release are
 * consumed too, and that release clears the binding's pressed state directly. Returning false
 * leaves the event to normal handling.
 */
package com.dorsalio.deltaclient.gui.dialoguehud

import com.cobblemon.mod.common.client.keybind.boundKey
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.daycare.DaycareTutorialClient
import com.dorsalio.deltaclient.gui.shop.UltraShopScreen
import com.dorsalio.deltaclient.gui.tutorial.AreaZeroTutorialClient
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic

import kotlin.jvm.JvmStatic

import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

import org.lwjgl.glfw.GLFW

/** Routes raw key events to the dialogue HUD before vanilla keybindings see them. */
internal object DialogueInputPriority {
    /**
     * The key whose press was consumed; its repeats are also consumed, and its next non-repeat
     * event ends the capture.
     */
    private var capturedKey: class_3675.class_306? = null

    /**
     * Runs before vanilla dispatch so it always outranks ordinary world keybindings. Returning true
     * cancels the event and deliberately hides the key from the rest of Minecraft.
     */
    @JvmStatic
    fun handle(window: Long, key: class_3675.class_306, action: Int): Boolean {
        val client = class_310.method_1551()
        // Events for any other window pass through untouched.
        if (window != client.method_22683().method_4490()) return false
        if (capturedKey == key) {
            if (action == GLFW.GLFW_REPEAT) return true
            // Keep the key captured until its release.
            capturedKey = null
            if (action == GLFW.GLFW_RELEASE) {
                // The press was hidden from Minecraft; close its sticky aggregate state directly.
                class_304.method_1416(key, false)
                return true
            }
        }
        // Releases of uncaptured keys always pass through.
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_REPEAT) return false
        // With no active dialogue, a null field_1724 or a non-null method_18506(), every key
        // reaches normal handling.
        if (!DialogueHudState.active || client.field_1724 == null || client.method_18506() != null) return false
        val hostScreen = client.field_1755
        val pickerOpenedForPlayer = DialogueHudState.automaticPicker || DialogueHudState.focusedPicker

        // Keep the picker's buttons usable by number/Enter; Esc only closes an automatic picker.
        if (
            pickerOpenedForPlayer &&
            hostScreen is DialogueChoiceScreen &&
            key.method_1442() == class_3675.class_307.field_1668
        ) {
            // Enter and the digit keys 1 to 9, on both the main row and the keypad.
            val isPickKey = key.method_1444() == GLFW.GLFW_KEY_ENTER ||
                key.method_1444() == GLFW.GLFW_KEY_KP_ENTER ||
                key.method_1444() in GLFW.GLFW_KEY_1..GLFW.GLFW_KEY_9 ||
                key.method_1444() in GLFW.GLFW_KEY_KP_1..GLFW.GLFW_KEY_KP_9
            if (
                DialogueHudState.automaticPicker &&
                key.method_1444() == GLFW.GLFW_KEY_ESCAPE
            ) {
                // Only the press closes the screen; capturing it also consumes the matching
                // release.
                if (action == GLFW.GLFW_PRESS) {
                    capturedKey = key
                    hostScreen.method_25419()
                }
                return true
            }
            // Held pick keys don't fire repeatedly, but their first press still reaches the
            // picker.
            if (action == GLFW.GLFW_REPEAT && isPickKey) return true
        }

        // No open screen counts as hosting the dialogue, as do battle, Voltorb Flip and the
        // screens that draw the tutorial dialogue themselves.
        val hostsDialogue = hostScreen == null ||
            hostScreen is BattleGUI ||
            hostScreen is VoltorbFlipScreen ||
            DaycareTutorialClient.hostsDialogue(hostScreen) ||
            AreaZeroTutorialClient.hostsDialogue(hostScreen) ||
            (hostScreen as? UltraShopScreen)?.showsTutorialDialogue() == true
        if (!hostsDialogue) return false

        // Cinematics that block player input also block the advance key.
        if (TutorialIntroCinematic.isActive() || SpaceTimeCaptureCutscene.shouldBlockActions()) return false

        val advanceKey = DeltaClient.dialogueAdvanceKey
        // Returns false when method_1415() is true or the advance binding's key differs from this
        // event's key.
        if (advanceKey.method_1415() || advanceKey.boundKey() != key) return false

        // Hide the press from other bindings on the same key.
        class_304.method_1416(key, false)
        if (action == GLFW.GLFW_PRESS) {
            // Repeats are swallowed; only the initial press advances.
            capturedKey = key
            DialogueHudState.onAdvancePressed()
        }
        // Both the press and its repeats are consumed, so other bindings on the same key never see
        // them.
        return true
    }
}
