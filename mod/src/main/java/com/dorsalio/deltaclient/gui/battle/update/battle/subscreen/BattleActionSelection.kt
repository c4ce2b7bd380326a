/*
 * Defines the shared base for the action-selection panels hosted by a BattleGUI. It reads its
 * opacity from that GUI and sends left clicks to each subclass's own click handler.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.api.gui.ParentWidget
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import net.minecraft.class_5250

/**
 * A base container for the action selection widgets shown as children of [BattleGUI].
 */
abstract class BattleActionSelection(val battleGUI: BattleGUI, x: Int, y: Int, width: Int, height: Int, name: class_5250) : ParentWidget(x, y, width, height, name) {

    open val request: SingleActionRequest?
        get() = null

    val opacity: Float
        get() = battleGUI.opacity

    /**
     * Button 0 (the primary mouse button) goes only to mousePrimaryClicked. Any other button falls
     * back to ParentWidget's handling.
     */
    override fun method_25402(pMouseX: Double, pMouseY: Double, pButton: Int): Boolean {
        return if (pButton == 0) mousePrimaryClicked(pMouseX, pMouseY) else super.method_25402(pMouseX, pMouseY, pButton)
    }

    abstract fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean

}
