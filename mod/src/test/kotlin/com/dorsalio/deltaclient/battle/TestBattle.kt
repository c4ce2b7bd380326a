package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleType
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_2561
import net.minecraft.class_332

/** A single battle of the player's Pikachu against a wild Rattata, made the client's current battle. */
class TestBattle(host: StandInHost) {
    val own = Pokemon(UUID.randomUUID(), class_2561.method_43470("Pikachu"), 20, 20)
    val player = ClientBattleActor("p1", class_2561.method_43470("Player"), host.client().field_1724.method_5667(), ActorType.PLAYER, mutableListOf(own))
    val wild = ClientBattleActor("p2", class_2561.method_43470("Wild"), UUID.randomUUID(), ActorType.WILD)
    val battle = ClientBattle(UUID.randomUUID(), BattleFormat(BattleType("singles", 1)), ClientBattleSide(mutableListOf(player)), ClientBattleSide(mutableListOf(wild)))
    val active = ActiveClientBattlePokemon(player, ClientBattlePokemon(own.uuid, own.getDisplayName(), 20F, 20F))

    init {
        host.deliver(HandshakeResponsePacket(true))
        player.activePokemon.add(active)
        wild.activePokemon.add(ActiveClientBattlePokemon(wild, ClientBattlePokemon(UUID.randomUUID(), class_2561.method_43470("Rattata"), 5F, 10F)))
        CobblemonClient.battle = battle
    }
}

/**
 * One HUD frame with Delta's battle overlay, which CobblemonClientMixin draws in Cobblemon's HUD pass
 * in place of Cobblemon's (the host applies no mixins, so the overlay is drawn here as the mixin does).
 */
fun renderHudWithOverlay(host: StandInHost): List<class_332.Draw> =
    host.renderHud() + class_332().also { DeltaClient.battleOverlay.method_1753(it) { 0f } }.draws()
