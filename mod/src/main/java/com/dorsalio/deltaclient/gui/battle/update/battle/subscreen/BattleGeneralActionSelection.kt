/*
 * Builds the first choice panel of a battle turn as a list of option tiles. Each tile's callback
 * either swaps the BattleGUI to a sub-selection built from the same request or minimises the
 * battle and prompts the player. Which options appear depends on the battle format, the opposing
 * actor types, the VR panel flag and raid status. Tiles are laid out in a two-column grid, or in
 * VR around the fight and switch tiles. When a request was already answered, a back button undoes
 * it.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle.subscreen

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.util.asTranslated
import com.cobblemon.mod.common.util.battleLang
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.Companion.bagResource
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.Companion.fightResource
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.Companion.forfeitResource
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.Companion.runResource
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.Companion.switchResource
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleOverlay
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleOptionTile
import com.dorsalio.deltaclient.util.assetResource
import kotlin.math.max
import net.minecraft.class_1109
import net.minecraft.class_1144
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5250
import net.minecraft.class_6379
import net.minecraft.class_6382

/**
 * The first action selection, letting the player choose to fight, switch, capture, run, forfeit
 * or view the team info.
 */
class BattleGeneralActionSelection(
    battleGUI: BattleGUI, override val request: SingleActionRequest
) : BattleActionSelection(
    battleGUI,
    12,
    class_310.method_1551().method_22683().method_4502() - 85,
    99,
    35,
    battleLang("choose_action")
) {
    /**
     * Passes the same x and vertical offset to the back button that addOption later checks so
     * centred tiles stay clear of it.
     */
    val backButton: BattleBackButton = BattleBackButton(9.0F, class_310.method_1551().method_22683().method_4502() - 22.0F)

    /**
     * Read once at construction, so the back button's visibility and click handling stay fixed for
     * this panel's lifetime.
     */
    val lastAnwseredRequest = CobblemonClient.battle?.lastAnsweredRequest

    val tiles = mutableListOf<BattleOptionTile>()

    init {
        // Fight/Move
        var rank = 0
        addOption(rank++, battleLang("ui.fight"), fightResource) {
            method_25354(class_310.method_1551().method_1483())
            battleGUI.changeActionSelection(BattleMoveSelection(battleGUI, request))
        }


        // Switch
        if (request.moveSet?.trapped != true) {
            addOption(rank++, battleLang("ui.switch"), switchResource) {
                battleGUI.changeActionSelection(BattleSwitchPokemonSelection(battleGUI, request))
                method_25354(class_310.method_1551().method_1483())
            }
        }

        // Capture and run against a single wild Pokémon, otherwise forfeit and team info
        val battle = CobblemonClient.battle
        if (battle != null) {
            // Capture and run are offered only in one-per-side battles whose first opposing actor
            // is wild, and not at all on the VR panel.
            if (battle.battleFormat.battleType.pokemonPerSide == 1 && battle.side2.actors.first().type == ActorType.WILD) {
                if (!battleGUI.vrPanel) {
                    // Capture
                    addOption(rank++, battleLang("ui.capture"), bagResource) {
                        CobblemonClient.battle?.minimised = true
                        class_310.method_1551().field_1724?.method_7353(battleLang("throw_pokeball_prompt"), false)
                        method_25354(class_310.method_1551().method_1483())
                    }

                    // Run
                    addOption(rank++, battleLang("ui.run"), runResource) {
                        CobblemonClient.battle?.minimised = true
                        class_310.method_1551().field_1724?.method_7353(battleLang("run_prompt"), false)
                        method_25354(class_310.method_1551().method_1483())
                    }
                }
            } else {
                // Forfeit
                val opposingPlayers = battle.sides.filter { side -> battleGUI.actor !in side.actors }
                val hasAtLeastOnePlayer = opposingPlayers.any { side -> side.actors.any { actor -> actor.type == ActorType.PLAYER } }
                // Forfeit never appears in raid battles. On the VR panel it also needs at least
                // one player actor among the sides not holding this GUI's actor.
                if (!BattleOverlay.isRaidBattle(battle) && (!battleGUI.vrPanel || hasAtLeastOnePlayer)) {
                    addOption(rank++, battleLang("ui.forfeit"), forfeitResource) {
                        battleGUI.changeActionSelection(ForfeitConfirmationSelection(battleGUI, request))
                        method_25354(class_310.method_1551().method_1483())
                    }
                }

                addOption(rank++, "deltaclient.ui.battle.team_info.button".asTranslated(), battleInfoSelection) {
                    BattleTeamInfoSelection.setVisible(true)
                    battleGUI.changeActionSelection(BattleTeamInfoSelection(battleGUI))
                    method_25354(class_310.method_1551().method_1483())
                }

            }
        }
    }

    companion object {
        val battleInfoSelection = assetResource("textures/gui/battle/team_info.png")
    }

    /**
     * Places a tile from its rank, or on the VR panel from its texture. Calls must come in init
     * order, because VR placement reads the tiles already added.
     */
    private fun addOption(
        rank: Int, text: class_5250, texture: class_2960, onClick: () -> Unit
    ) {
        val sidebar = 12
        val xIdentifier = sidebar
        val yPos = class_310.method_1551().method_22683().method_4502() - 85
        val size = 93
        val rowStep = 29
        val x1 =  sidebar
        val x2 = x1 + size
        val y1 = yPos

        val x: Int
        val y: Int

        if (battleGUI.vrPanel) {
            when (texture) {
                fightResource -> {
                    x = x1
                    y = y1
                }
                switchResource -> {
                    x = x2
                    y = y1
                }
                else -> {
                    // Team info drops to a second row only if a forfeit tile is already present,
                    // so it doesn't sit on top of it.
                    val heightOffset = if (texture == battleInfoSelection && tiles.any { it.resource == forfeitResource }) 2 else 1
                    y = y1 + heightOffset * rowStep
                    // Center below the fight and switch tiles
                    val mainOptions = tiles.filter { it.resource == fightResource || it.resource == switchResource }
                    // minOf and maxOf need at least one fight or switch tile, which holds because
                    // fight is always added first.
                    val minX = mainOptions.minOf { it.x }
                    val maxX = mainOptions.maxOf { it.x } + 90
                    // With fight at 12 and switch at 105, maxX is 195 and centeredX is (12 + 195 -
                    // 90) / 2 = 58.
                    var centeredX = (minX + maxX - 90) / 2
                    // Keep clear of the back button
                    if (texture == battleInfoSelection && heightOffset == 2 && lastAnwseredRequest != null) {
                        // The floor is 9 + 29 + 3 = 41. It leaves 58 unchanged but lifts a
                        // lone-fight centre of 12 up to 41.
                        centeredX = max(centeredX, (backButton.x + 29.0F).toInt() + 3)
                    }
                    x = centeredX
                }
            }
        }
        else {
            // Ranks 0 to 3 map to (12, yPos), (105, yPos), (12, yPos + 29) and (105, yPos + 29).
            x = xIdentifier + (rank % 2) * size
            y = y1 + if (rank > 1) rowStep else 0
        }
        tiles.add(
            BattleOptionTile(
                battleGUI = battleGUI, x = x, y = y, resource = texture, text = text, onClick = onClick
            )
        )
    }

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Draws the back button before the tiles, so a tile overlapping it is drawn on top.
        if (lastAnwseredRequest != null) {
            backButton.method_25394(context, mouseX, mouseY, delta)
        }
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        // Going back cancels the last answered request, clears the choice for this request and
        // closes the panel. There is no early return, so the tiles are still checked.
        if (lastAnwseredRequest != null && backButton.isHovered(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483())
            CobblemonClient.battle?.cancelLastAnsweredRequest()
            battleGUI.selectAction(request, null)
            battleGUI.changeActionSelection(null)
        }
        // any stops at the first tile that reports handling the click, and that result becomes
        // this method's return value.
        return tiles.any { it.mousePrimaryClicked(mouseX = mouseX, mouseY = mouseY) }
    }

    /**
     * Adds no narration entries for this panel.
     */
    override fun method_37021(builder: class_6382) {}

    /**
     * Every option callback plays this, so clicks sound CobblemonSounds.GUI_CLICK instead of the
     * default widget sound.
     */
    override fun method_25354(soundManager: class_1144) {
        soundManager.method_4873(
            class_1109.method_4758(
                CobblemonSounds.GUI_CLICK, 1.0F
            )
        )
    }

    override fun method_37018(): class_6379.class_6380 {
        return class_6379.class_6380.field_33784
    }
}
