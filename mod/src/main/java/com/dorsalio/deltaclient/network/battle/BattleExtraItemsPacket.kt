/*
 * Carries a battle's per-Pokémon extra item ids as a payload with a fixed identifier and its own
 * codec. The encoder writes the active flag, the battle UUID, the entry count and then each
 * UUID/item pair. The decoder reads the same fields in the same order and rebuilds the map.
 */
package com.dorsalio.deltaclient.network.battle

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Snapshot of a battle's extra items, keyed by the Pokémon's UUID.
 *
 * Carries the full per-Pokémon map, so a single read gives the complete set.
 */
class BattleExtraItemsPacket(
    val active: Boolean,
    val battleId: UUID,
    /** Pokémon UUID → extra item id. */
    val items: Map<UUID, String> = emptyMap(),
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BattleExtraItemsPacket> =
            class_8710.class_9154(modResource("battle_extra_items"))

        val CODEC: class_9139<class_2540, BattleExtraItemsPacket> =
            object : class_9139<class_2540, BattleExtraItemsPacket> {
                override fun encode(buf: class_2540, packet: BattleExtraItemsPacket) {
                    buf.method_52964(packet.active)
                    buf.method_10797(packet.battleId)
                    // The entry count goes before the pairs so the decoder knows how many to read.
                    // An empty map writes just 0 and no pairs.
                    buf.method_10804(packet.items.size)
                    for ((uuid, item) in packet.items) {
                        buf.method_10797(uuid)
                        buf.method_10814(item)
                    }
                }

                override fun decode(buf: class_2540): BattleExtraItemsPacket {
                    val active = buf.readBoolean()
                    val battleId = buf.method_10790()
                    val count = buf.method_10816()
                    // LinkedHashMap keeps the pairs in wire order. If the same UUID arrives twice,
                    // the later item replaces the earlier one, so the map can end up smaller than
                    // count.
                    val items = LinkedHashMap<UUID, String>()
                    repeat(count) {
                        val uuid = buf.method_10790()
                        items[uuid] = buf.method_19772()
                    }
                    return BattleExtraItemsPacket(active, battleId, items)
                }
            }
    }
}
