/*
 * Checks when BattleScreenReopener.ensureOpenForPendingChoice opens a BattleGUI. The helper sets
 * up a battle with one pending SingleActionRequest, sets mustChoose and clears the screen with
 * method_1507(null). The test then reads field_1755 after each call. A BattleGUI appears only in
 * the raid case with a Pokémon that has not fainted; the '0 fnt' condition or a side with no
 * second player leaves field_1755 null.
 */
package com.dorsalio.deltaclient.network.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.battles.ShowdownPokemon
import com.cobblemon.mod.common.battles.ShowdownSide
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BattleScreenReopenerTest {
    private val host = StandInHost.start()

    /** The player's choice is pending; [raid] adds a second player to the player's side. */
    private fun pendingChoice(raid: Boolean, condition: String = "20/20") {
        // A new TestBattle is built on each call.
        val test = TestBattle(host)
        // The ally joins side1 as a PLAYER actor with a random UUID.
        if (raid) test.battle.side1.actors.add(ClientBattleActor("p3", class_2561.method_43470("Ally"), UUID.randomUUID(), ActorType.PLAYER))
        // condition belongs to the player's own Pokémon: '20/20' by default, and '0 fnt' for the
        // fainted case.
        val side = ShowdownSide(listOf(ShowdownPokemon(test.own.uuid, condition)))
        test.battle.pendingActionRequests.add(SingleActionRequest(test.active, ShowdownMoveset(listOf(InBattleMove("tackle", "Tackle", 35, 35))), side = side))
        test.battle.mustChoose = true
        // Clearing the screen here means any BattleGUI seen afterwards was opened by the reopener.
        host.client().method_1507(null)
    }

    @Test
    fun `a pending raid choice reopens the Delta battle screen, not a fainted one or a single battle`() {
        pendingChoice(raid = true)
        BattleScreenReopener.ensureOpenForPendingChoice()
        assertInstanceOf(BattleGUI::class.java, host.client().field_1755)

        pendingChoice(raid = true, condition = "0 fnt")
        BattleScreenReopener.ensureOpenForPendingChoice()
        assertNull(host.client().field_1755)

        pendingChoice(raid = false)
        BattleScreenReopener.ensureOpenForPendingChoice()
        assertNull(host.client().field_1755)
    }
}
