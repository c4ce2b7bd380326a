/*
 * Delta's battle screen, opened in place of Cobblemon's. It shows the battle's message pane, the
 * speed button and one action selection at a time for the player's first unanswered request: the
 * general menu (fight, switch, bag, run, forfeit, team info) and the move, target, switch, forfeit
 * and team-info selections it leads to. Answers go into the request; once every pending request is
 * answered they are sent to the server together and the choice is made. The screen closes itself
 * when the battle ends. The VR battle UI builds a second copy with vrPanel set to draw on its panel.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket
import com.cobblemon.mod.common.util.battleLang
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleActionSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleGeneralActionSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleMoveSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleSwitchPokemonSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleTargetSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePane
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePaneLayout
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleSpeedButton
import com.dorsalio.deltaclient.vr.VrPcUi
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

class BattleGUI(val vrPanel: Boolean = false) : class_437(battleLang("gui.title")) {
    companion object {
        val fightResource = cobblemonResource("textures/gui/battle/battle_menu_fight.png")
        val bagResource = cobblemonResource("textures/gui/battle/battle_menu_bag.png")
        val switchResource = cobblemonResource("textures/gui/battle/battle_menu_switch.png")
        val forfeitResource = cobblemonResource("textures/gui/battle/battle_menu_forfeit.png")
        val runResource = cobblemonResource("textures/gui/battle/battle_menu_run.png")
    }

    /** The player's own actor in the battle, or null when spectating. */
    val actor: ClientBattleActor? = class_310.method_1551().field_1724?.let { CobblemonClient.battle?.getParticipatingActor(it.method_5667()) }

    /** Opacity of the action tiles on the VR panel, which has no overlay fade. */
    var opacity = 1F

    var currentActionSelection: BattleActionSelection? = null
        private set

    private val messagePane = BattleMessagePane(if (vrPanel) BattleMessagePaneLayout.VR else BattleMessagePaneLayout.STANDARD)
    private val speedButton = BattleSpeedButton()

    override fun method_25426() {
        super.method_25426()
        openNextRequest()
    }

    /** Shows another selection, or none; with none the next unanswered request opens its menu. */
    fun changeActionSelection(newSelection: BattleActionSelection?) {
        currentActionSelection = newSelection
    }

    /**
     * Answers a request, or clears its answer with null. When every pending request has an answer
     * they are sent to the server and the choice is made.
     */
    fun selectAction(request: SingleActionRequest, response: ShowdownActionResponse?) {
        request.response = response
        val battle = CobblemonClient.battle ?: return
        if (response == null) return
        val requests = battle.pendingActionRequests
        if (requests.all { it.response != null }) {
            CobblemonNetwork.sendToServer(BattleSelectActionsPacket(battle.battleId, requests.map { it.response!! }))
            requests.clear()
            battle.mustChoose = false
        }
        changeActionSelection(null)
    }

    private fun openNextRequest() {
        if (currentActionSelection != null) return
        val battle = CobblemonClient.battle ?: return
        if (!battle.mustChoose) return
        val request = battle.getFirstUnansweredRequest() ?: return
        changeActionSelection(if (request.forceSwitch) BattleSwitchPokemonSelection(this, request) else BattleGeneralActionSelection(this, request))
    }

    override fun method_25393() {
        val battle = CobblemonClient.battle
        if (battle == null || battle.minimised) {
            field_22787.method_1507(null)
            return
        }
        openNextRequest()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        openNextRequest()
        messagePane.method_25394(context, mouseX, mouseY, delta)
        currentActionSelection?.method_25394(context, mouseX, mouseY, delta)
        speedButton.render(context, mouseX, mouseY, opacity, tallMenuOpen())
    }

    private fun tallMenuOpen() = currentActionSelection.let { it is BattleMoveSelection || it is BattleSwitchPokemonSelection || it is BattleTargetSelection }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && speedButton.mouseClicked(mouseX, mouseY, tallMenuOpen())) return true
        return currentActionSelection?.method_25402(mouseX, mouseY, button) ?: false
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean =
        messagePane.method_25401(mouseX, mouseY, scrollX, scrollY)

    /** The VR action panel draws what the screen draws, on its own canvas. */
    fun renderVrActions(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = method_25394(context, mouseX, mouseY, delta)

    /** The part of the canvas the action controls use: its lower half. */
    fun vrActionsBounds(): VrPcUi.Rect = VrPcUi.Rect(0, field_22790 / 2, field_22789, field_22790 - field_22790 / 2)

    /** Where the panel hangs from: the middle of the bounds' top edge. */
    fun vrActionsAnchor(): Pair<Int, Int> = vrActionsBounds().let { it.x + it.width / 2 to it.y }

    fun vrActionsMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean = method_25402(mouseX, mouseY, button)

    fun vrActionsMouseDragged(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean =
        method_25403(mouseX, mouseY, button, dx, dy)

    fun vrActionsMouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean = method_25406(mouseX, mouseY, button)

    fun vrActionsMouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean =
        method_25401(mouseX, mouseY, scrollX, scrollY)

    /** Escape minimises the battle instead of leaving it. */
    override fun method_25419() {
        CobblemonClient.battle?.minimised = true
        super.method_25419()
    }

    override fun method_25421() = false
}
