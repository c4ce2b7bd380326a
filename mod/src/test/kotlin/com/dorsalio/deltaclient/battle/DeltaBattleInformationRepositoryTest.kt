/*
 * Checks how Delta's battle information packets reach the client. Team and actor packets fill a
 * per-actor list, and updates replace entries in place. Battle packets set per-battle data, and
 * weather starts its particles only when it changes. Further tests render that data as a team info
 * page with a missing move and as the overlay's turn and condition text.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.particle.BedrockParticleOptions
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationDTO
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import com.dorsalio.deltaclient.network.battle.DeltaMoveDTO
import com.dorsalio.deltaclient.network.battle.FieldEffect
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleTeamInfoSelection
import net.minecraft.class_2561
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeltaBattleInformationRepositoryTest {
    private val host = StandInHost.start()

    /**
     * A level 50 Pokémon with the given ability and every other field empty.
     */
    private fun mon(uuid: UUID, ability: String) = DeltaBattlePokemonDTO(uuid, false, ability, emptyList(), null, emptyMap(), 50, null)

    /**
     * Turn 3, with the named weather lasting 1 turn or no weather when null.
     */
    private fun info(weather: String?) =
        DeltaBattleInformationDTO(3, weather?.let { FieldEffect(it, 1) }, null, null, emptyList(), emptyList())

    @Test
    fun `team, actor and battle packets fill the repository, an update replaces its entry in place, weather starts particles once`() {
        val battle = TestBattle(host).battle
        val actor = UUID.randomUUID()
        val (a, b, c) = List(3) { UUID.randomUUID() }
        host.deliver(DeltaBattleActorTeamPacket(actor, mutableListOf(mon(a, "static"), mon(b, "guts"), mon(c, "levitate"))))
        // Replaces b at its position in the list, so the order a, b, c is kept.
        host.deliver(DeltaBattleActorInformationPacket(actor, mon(b, "intimidate")))
        // The actor is unknown, so this update is dropped.
        host.deliver(DeltaBattleActorInformationPacket(UUID.randomUUID(), mon(b, "dropped")))
        assertEquals(listOf(a to "static", b to "intimidate", c to "levitate"),
            DeltaBattleInformationRepository.actors[actor]!!.map { it.uuid to it.ability })

        // Registers the battle_rain particle options, so rain can start a particle storm.
        BedrockParticleOptionsRepository.register(BedrockParticleOptions(cobblemonResource("battle_rain")))
        val before = ParticleStorm.spawned.size
        // The weather is set to raindance twice and then cleared. Only the first change spawns a
        // storm, so the count goes up by exactly 1.
        listOf("raindance", "raindance", null).forEach { host.deliver(DeltaBattleInformationPacket(battle.battleId, info(it))) }
        assertEquals(before + 1, ParticleStorm.spawned.size)
        // The last packet carried no weather, so the stored weather is null.
        assertEquals(null, DeltaBattleInformationRepository.battles[battle.battleId]!!.weather)
        CobblemonClient.battle = null
    }

    @Test
    fun `an empty move slot reaches the team info page as a gap, not a crash`() {
        val t = TestBattle(host)
        // The second move slot is null.
        val moves = listOf(DeltaMoveDTO(class_2561.method_43470("Tackle"), 1), null)
        host.deliver(DeltaBattleActorTeamPacket(t.player.uuid, mutableListOf(DeltaBattlePokemonDTO(t.own.uuid, false, "static", moves, null, emptyMap(), 50, null))))
        host.client().method_1507(BattleGUI())
        val lines = BattleTeamInfoSelection(host.client().field_1755 as BattleGUI).lines()
        // The empty slot is simply missing from the line, and rendering the page does not throw.
        assertTrue(lines.any { "Pikachu · static · Tackle" in it }, lines.toString())
        host.client().method_1507(null)
        CobblemonClient.battle = null
    }

    @Test
    fun `the overlay draws the turn counter and the active conditions`() {
        val battle = TestBattle(host).battle
        host.deliver(DeltaBattleInformationPacket(battle.battleId,
            DeltaBattleInformationDTO(7, null, FieldEffect("electricterrain", 5), FieldEffect("trickroom", 6), listOf(FieldEffect("tailwind", 6)), emptyList())))
        val texts = renderHudWithOverlay(host).mapNotNull { it.text() }
        assertTrue(listOf("Turn 7", "electricterrain", "trickroom", "tailwind").all { it in texts }, texts.toString())
        CobblemonClient.battle = null
    }
}
