/*
 * Delta's battle HUD, drawn in place of Cobblemon's while a battle runs: a nameplate for every
 * active Pokémon, the player's side on the left and the opposing side on the right, ordered by
 * actor id, each with its name, a health bar, its held item and its Tera type icon; the turn
 * counter at the top centre with the active weather, terrain, room and side effects under it; and the
 * turn timer's countdown. It fades out while the battle is minimised.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.client.render.drawScaledText
import com.dorsalio.deltaclient.battle.BattleExtraItemsClient
import com.dorsalio.deltaclient.battle.DeltaBattleInformationRepository
import com.dorsalio.deltaclient.battle.TeraVisualState
import com.dorsalio.deltaclient.gui.battle.BattleTurnTimerHud
import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePane
import com.dorsalio.deltaclient.gui.battle.update.battle.widgets.BattleMessagePaneLayout
import com.dorsalio.deltaclient.vr.VrPcUi
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_7833
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_9779

class BattleOverlay {
    companion object {
        const val TILE_WIDTH = 131
        const val TILE_HEIGHT = 40
        const val FADE_SECONDS = 0.5F
        /** The turn counter's width; BattleSpeedButton sits beside it. */
        const val TURN_COUNTER_WIDTH = 83

        /** A raid: several players on one side against a single non-player foe. */
        fun isRaidBattle(battle: ClientBattle): Boolean =
            battle.side1.actors.count { it.type == ActorType.PLAYER } > 1 &&
                battle.side2.actors.size == 1 && battle.side2.actors.first().type != ActorType.PLAYER

        val battleInfoUnderlay = cobblemonResource("textures/gui/battle/battle_info_underlay.png")
        val partyColumnTile = cobblemonResource("textures/gui/battle/party_column_tile.png")
        val partyColumnTileDisabled = cobblemonResource("textures/gui/battle/party_column_tile_disabled.png")
    }

    /** Seconds since the current fade began. */
    var passedSeconds = 0F

    /** The battle that ended last, so a late packet for it is recognised. */
    var lastKnownBattle: UUID? = null

    private var lastFrameNanos = 0L

    /** Actions waiting for passedSeconds to reach their time, e.g. clearing a caught Pokémon's ball. */
    private val scheduled = mutableListOf<Pair<Float, () -> Unit>>()

    private var vrMessagePane: BattleMessagePane? = null
    private var vrMessagePaneBattle: UUID? = null

    /** 1 while the battle is shown, falling to 0 over FADE_SECONDS once it is minimised. */
    val opacityRatio: Float
        get() {
            val battle = CobblemonClient.battle ?: return 0F
            val faded = (passedSeconds / FADE_SECONDS).coerceIn(0F, 1F)
            return if (battle.minimised) 1F - faded else 1F
        }

    fun onLogout() {
        lastKnownBattle = null
        passedSeconds = 0F
    }

    /** Runs action once `seconds` more have passed on the overlay's clock. */
    fun after(seconds: Float, action: () -> Unit) {
        scheduled.add(passedSeconds + seconds to action)
    }

    /** The battle log of the VR panel, one per battle; null when no battle runs. */
    fun getOrCreateVrMessagePane(): BattleMessagePane? {
        val battle = CobblemonClient.battle ?: return null.also { vrMessagePane = null }
        if (vrMessagePaneBattle != battle.battleId) {
            vrMessagePane = BattleMessagePane(BattleMessagePaneLayout.VR)
            vrMessagePaneBattle = battle.battleId
        }
        return vrMessagePane
    }

    /** Moves the clock on when the HUD is not drawn, as when the VR panels show the battle. */
    fun advanceVrPresentation(timer: class_9779) {
        advanceClock()
    }

    private fun advanceClock() {
        val now = System.nanoTime()
        if (lastFrameNanos != 0L) passedSeconds += (now - lastFrameNanos) / 1_000_000_000F
        lastFrameNanos = now
        val due = scheduled.filter { it.first <= passedSeconds }
        scheduled.removeAll(due)
        due.forEach { it.second() }
    }

    /** Height of the player's nameplates on the hand panel. */
    fun preferredVrHandPortraitHeight(width: Int): Int {
        val count = ownSide(CobblemonClient.battle ?: return 0)?.actors?.sumOf { it.activePokemon.size } ?: 0
        return 12 + count * (TILE_HEIGHT + 4)
    }

    /** The player's nameplates, drawn on the hand panel's canvas. */
    fun renderVrHandPortraits(context: class_332, partialTicks: Float, rect: VrPcUi.Rect) {
        val battle = CobblemonClient.battle ?: return
        ownSide(battle)?.let { drawSide(context, it, left = true, 1F) }
    }

    /** One Pokémon's nameplate on a 140 by 40 card shown above it in the world. */
    fun drawWorldBattleCard(context: class_332, active: ActiveClientBattlePokemon, partialTicks: Float) {
        drawTile(context, active, 4, 0, 1F)
    }

    /** A species' model as a portrait, turned by rotationY and scaled by scaleMultiplier. */
    fun drawCustomPosablePortrait(
        identifier: class_2960,
        poseStack: class_4587,
        rotationY: Float,
        scaleMultiplier: Float,
        state: PosableState,
        partialTicks: Float,
    ) {
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotationY))
        drawPosablePortrait(identifier, poseStack, scale = 13F * scaleMultiplier, state = state, partialTicks = partialTicks)
    }

    private fun ownSide(battle: ClientBattle): ClientBattleSide? {
        val player = class_310.method_1551().field_1724?.method_5667()
        return battle.sides.firstOrNull { side -> side.actors.any { it.uuid == player } } ?: battle.side1
    }

    fun method_1753(context: class_332, tickCounter: class_9779) {
        val battle = CobblemonClient.battle ?: return
        advanceClock()
        val opacity = opacityRatio
        if (opacity < 0.1F) return
        val player = class_310.method_1551().field_1724?.method_5667()
        val ownSide = battle.sides.firstOrNull { side -> side.actors.any { it.uuid == player } } ?: battle.side1
        drawSide(context, ownSide, left = true, opacity)
        drawSide(context, battle.sides.first { it !== ownSide }, left = false, opacity)
        drawTurnCounter(context, battle, opacity)
        BattleTurnTimerHud.render(context)
    }

    /** The turn from DeltaBattleInformationRepository at the top centre, its active conditions listed under it. */
    private fun drawTurnCounter(context: class_332, battle: ClientBattle, opacity: Float) {
        val info = DeltaBattleInformationRepository.battles[battle.battleId] ?: return
        val x = class_310.method_1551().method_22683().method_4486() / 2 - 41
        context.method_25294(x, 4, x + TURN_COUNTER_WIDTH, 13, ((opacity * 0xC0).toInt() shl 24) or 0x202838)
        drawScaledText(context, text = class_2561.method_43470("Turn ${info.turn}"), x = x + TURN_COUNTER_WIDTH / 2, y = 5, opacity = opacity, centered = true, shadow = true)
        val conditions = listOfNotNull(info.weather, info.terrain, info.room) + info.side1SidedEffects + info.side2SidedEffects
        conditions.forEachIndexed { i, effect ->
            drawScaledText(context, text = class_2561.method_43470(effect.id), x = x + TURN_COUNTER_WIDTH / 2, y = 16 + i * 9, opacity = opacity, centered = true, shadow = true)
        }
    }

    private fun drawSide(context: class_332, side: ClientBattleSide, left: Boolean, opacity: Float) {
        val screenWidth = class_310.method_1551().method_22683().method_4486()
        val x = if (left) 12 else screenWidth - TILE_WIDTH - 12
        side.actors.sortedWith(DrawNameplateActorComparator()).flatMap { it.activePokemon }.forEachIndexed { i, active ->
            drawTile(context, active, x, 12 + i * (TILE_HEIGHT + 4), opacity)
        }
    }

    private fun drawTile(context: class_332, active: ActiveClientBattlePokemon, x: Int, y: Int, opacity: Float) {
            val pokemon = active.battlePokemon ?: return
            val alpha = (opacity * 0xC0).toInt() shl 24
            context.method_25294(x, y, x + TILE_WIDTH, y + TILE_HEIGHT, alpha or 0x202838)
            drawScaledText(context, text = pokemon.displayName, x = x + 4, y = y + 4, opacity = opacity, shadow = true)
            val ratio = if (pokemon.maxHp > 0) (pokemon.hpValue / pokemon.maxHp).coerceIn(0F, 1F) else 0F
            val barWidth = TILE_WIDTH - 28
            context.method_25294(x + 4, y + 18, x + 4 + barWidth, y + 22, alpha or 0x101010)
            context.method_25294(x + 4, y + 18, x + 4 + (barWidth * ratio).toInt(), y + 22, alpha or if (ratio > 0.5F) 0x4CD964 else if (ratio > 0.2F) 0xFFCC00 else 0xFF3B30)
            BattleExtraItemsClient.stackFor(pokemon.uuid)?.let { context.method_51427(it, x + TILE_WIDTH - 20, y + 4) }
            TeraVisualState.renderType(context, pokemon.uuid, (x + TILE_WIDTH - 12).toFloat(), (y + 22).toFloat())
    }
}
