/*
 * Draws the interactive move palette during realtime pre-battle while RealtimePreBattleClientState
 * is active with a target, and closes itself otherwise. Clicks and key presses go first to the
 * party-send binding, then to RealtimeBattleInputPriority, and clicks then go to a move pick.
 * Every path that ends the screen runs the close override, which sets PartySendBinding flags.
 */
package com.dorsalio.deltaclient.gui.battle.realtime

import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding
import com.dorsalio.deltaclient.battle.realtime.RealtimeBattleInputPriority
import com.dorsalio.deltaclient.battle.realtime.RealtimePreBattleClientState
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class RealtimePreBattleMoveScreen : class_437(class_2561.method_43473()) {
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        // Checked on every frame, so the screen closes as soon as the state goes inactive or
        // targetEntityId returns to -1.
        if (RealtimePreBattleClientState.active && RealtimePreBattleClientState.targetEntityId != -1) {
            RealtimeBattleHudRenderer.renderInteractivePalette(
                context,
                mouseX,
                mouseY,
                preBattleMode = true,
            )
        } else {
            method_25419()
        }
    }

    /**
     * Draws nothing in place of the inherited behaviour.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = Unit

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The party-send button marks the binding as pressed and closes the screen, consuming the
        // click before any other handler sees it.
        if (PartySendBinding.method_1433(button)) { PartySendBinding.method_23481(true); method_25419(); return true }
        if (RealtimeBattleInputPriority.mousePressed(button)) return true
        if (button == 0) {
            val move = RealtimeBattleHudRenderer.moveAt(mouseX, mouseY, preBattleMode = true)
            // Closes only when requestMove accepts the slot; a refused move leaves the screen open
            // and falls through to the parent handler.
            if (move != null && RealtimePreBattleClientState.requestMove(move.slot)) { method_25419(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (PartySendBinding.method_1417(keyCode, scanCode)) { PartySendBinding.method_23481(true); method_25419(); return true }
        if (RealtimeBattleInputPriority.keyPressed(keyCode, scanCode)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean =
        RealtimeBattleInputPriority.keyReleased(keyCode, scanCode) || super.method_16803(keyCode, scanCode, modifiers)

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        RealtimeBattleInputPriority.mouseReleased(button) || super.method_25406(mouseX, mouseY, button)

    override fun method_25419() {
        super.method_25419()
        // Runs after the parent close on every close path, leaving canApplyChange false and
        // wasDown true.
        PartySendBinding.canApplyChange = false
        PartySendBinding.wasDown = true
    }

    override fun method_25421() = false
}
