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
import com.dorsalio.deltaclient.network.battle.FieldEffect
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DeltaBattleInformationRepositoryTest {
    private val host = StandInHost.start()

    private fun mon(uuid: UUID, ability: String) = DeltaBattlePokemonDTO(uuid, false, ability, emptyList(), null, emptyMap(), 50, null)

    private fun info(weather: String?) =
        DeltaBattleInformationDTO(3, weather?.let { FieldEffect(it, 1) }, null, null, emptyList(), emptyList())

    @Test
    fun `team, actor and battle packets fill the repository, an update replaces its entry in place, weather starts particles once`() {
        val battle = TestBattle(host).battle
        val actor = UUID.randomUUID()
        val (a, b, c) = List(3) { UUID.randomUUID() }
        host.deliver(DeltaBattleActorTeamPacket(actor, mutableListOf(mon(a, "static"), mon(b, "guts"), mon(c, "levitate"))))
        host.deliver(DeltaBattleActorInformationPacket(actor, mon(b, "intimidate")))
        host.deliver(DeltaBattleActorInformationPacket(UUID.randomUUID(), mon(b, "dropped")))
        assertEquals(listOf(a to "static", b to "intimidate", c to "levitate"),
            DeltaBattleInformationRepository.actors[actor]!!.map { it.uuid to it.ability })

        BedrockParticleOptionsRepository.register(BedrockParticleOptions(cobblemonResource("battle_rain")))
        val before = ParticleStorm.spawned.size
        listOf("raindance", "raindance", null).forEach { host.deliver(DeltaBattleInformationPacket(battle.battleId, info(it))) }
        assertEquals(before + 1, ParticleStorm.spawned.size)
        assertEquals(null, DeltaBattleInformationRepository.battles[battle.battleId]!!.weather)
        CobblemonClient.battle = null
    }
}
