/*
 * Checks which model a battling Pokémon is drawn with. Actor information packets mark a substitute
 * on or off. SubstituteRenderTracker returns the SUBSTITUTE model id only while the entity is in
 * the battle and its actor information reports a substitute; otherwise it returns the model id it
 * was given.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorInformationPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattlePokemonDTO
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The model mixin asks SubstituteRenderTracker which model a battling Pokémon is drawn with. */
class SubstituteRenderTrackerTest {
    private val host = StandInHost.start()

    @Test
    fun `a battler whose actor info reports a substitute is drawn as the substitute until it breaks, others keep their model`() {
        val t = TestBattle(host)
        val entity = PokemonEntity(host.client().field_1687!!, t.own)
        val pikachu = cobblemonResource("pikachu")
        // The same team member each time, differing only in its substitute flag.
        fun mon(substitute: Boolean) = DeltaBattlePokemonDTO(t.own.uuid, false, "static", emptyList(), null, emptyMap(), 50, null, hasSubstitute = substitute)
        fun info(substitute: Boolean) = DeltaBattleActorInformationPacket(t.player.uuid, mon(substitute))
        // The team is delivered first with no substitute, so that the next packet updates an
        // existing entry.
        host.deliver(DeltaBattleActorTeamPacket(t.player.uuid, mutableListOf(mon(false))))
        host.deliver(info(true))
        // The entity has no battle id yet, so the given id comes back even though a substitute is
        // reported.
        assertEquals(pikachu, SubstituteRenderTracker.resolveModelId(entity, pikachu), "not battling")
        entity.battleId = t.battle.battleId
        assertEquals(SubstituteRenderTracker.SUBSTITUTE, SubstituteRenderTracker.resolveModelId(entity, pikachu))
        // The substitute breaks, and the normal model returns.
        host.deliver(info(false))
        assertEquals(pikachu, SubstituteRenderTracker.resolveModelId(entity, pikachu))
        CobblemonClient.battle = null
    }
}
