/*
 * Records, per battle, which item each battle Pokemon holds as reported by the server, and turns
 * those item ids into stacks for rendering. The packet receiver writes or removes a battle's map
 * on the client thread. A tick listener drops the map once the client leaves that battle, and join
 * and disconnect wipe everything. Lookups always key on the battle currently loaded, so entries
 * for other battles are never returned.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.network.battle.BattleExtraItemsPacket
import com.dorsalio.deltaclient.util.ItemIds

import java.util.UUID

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799

object BattleExtraItemsClient {
    // battle id -> (battlePokemonUuid -> item identifier)
    private val byBattle = HashMap<UUID, Map<UUID, String>>()

    // Stacks built once per item id, then reused. Cleared on disconnect and join.
    private val stackCache = HashMap<String, class_1799>()

    private var lastBattleId: UUID? = null

    fun init() {
        ClientPlayNetworking.registerGlobalReceiver(BattleExtraItemsPacket.ID) { packet, context ->
            context.client().execute {
                if (!packet.active) {
                    byBattle.remove(packet.battleId)
                } else {
                    // Blank item ids are filtered out here, so those Pokemon read as holding
                    // nothing.
                    byBattle[packet.battleId] = packet.items.filterValues { it.isNotBlank() }
                }
            }
        }

        // Drop a battle's snapshot when the client leaves it.
        ClientTickEvents.END_CLIENT_TICK.register { _ ->
            val current = CobblemonClient.battle?.battleId
            if (current != lastBattleId) {
                // When the battle id changes, e.g. from a battle to null after it ends, the old
                // battle's map is removed. A packet that arrives later for that battle re-adds it
                // until the next join or disconnect.
                lastBattleId?.let { byBattle.remove(it) }
                lastBattleId = current
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> clear() }
    }

    /** The held item's identifier for this battle Pokemon, or null (none held). */
    fun itemIdFor(battlePokemonUuid: UUID): String? {
        val battleId = CobblemonClient.battle?.battleId ?: return null
        return byBattle[battleId]?.get(battlePokemonUuid)
    }

    /** The held item as a stack for rendering, or null (none held / unknown item). */
    fun stackFor(battlePokemonUuid: UUID): class_1799? {
        val id = itemIdFor(battlePokemonUuid) ?: return null
        // Stacks are cached whatever method_7960 reports, so each id is built only once; the check
        // below then decides on each call whether to return it.
        val stack = stackCache.getOrPut(id) { ItemIds.stack(id) }
        return if (stack.method_7960()) null else stack
    }

    private fun clear() {
        byBattle.clear()
        stackCache.clear()
        lastBattleId = null
    }
}
