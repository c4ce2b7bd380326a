/*
 * Asks whether to forfeit: yes answers the request with a forfeit, no (or the back button) returns
 * to the general menu.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.battles.ForfeitActionResponse
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.util.battleLang
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleOptionTile
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6379

/**
 * Sits 85 pixels above the window's bottom edge, 186 wide and 26 high, which holds the two tiles
 * placed 93 pixels apart.
 */
class ForfeitConfirmationSelection(battleGUI: BattleGUI, override val request: SingleActionRequest) :
    BattleActionSelection(battleGUI, 12, class_310.method_1551().method_22683().method_4502() - 85, 186, 26, battleLang("ui.forfeit_confirmation")) {

    val backButton = BattleBackButton(9F, class_310.method_1551().method_22683().method_4502() - 22F)

    /**
     * The yes tile sits at the selection's own position and the no tile 93 pixels to its right.
     */
    val tiles = listOf(
        BattleOptionTile(battleGUI, x, y, BattleGUI.forfeitResource, battleLang("ui.forfeit_yes")) {
            // Answers the pending request with a forfeit through the battle GUI.
            battleGUI.selectAction(request, ForfeitActionResponse())
        },
        BattleOptionTile(battleGUI, x + 93, y, BattleGUI.fightResource, battleLang("ui.forfeit_no")) {
            // Declining sends no response here; it only switches back to the general menu.
            battleGUI.changeActionSelection(null)
        },
    )

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        backButton.method_25394(context, mouseX, mouseY, delta)
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(pMouseX: Double, pMouseY: Double): Boolean {
        // The back button is tested before the tiles, so a press over it never reaches them.
        if (backButton.isHovered(pMouseX, pMouseY)) {
            battleGUI.changeActionSelection(null)
            return true
        }
        // any stops at the first tile that takes the click; false means neither did.
        return tiles.any { it.mousePrimaryClicked(pMouseX, pMouseY) }
    }

    override fun method_37018(): class_6379.class_6380 = class_6379.class_6380.field_33784
}
