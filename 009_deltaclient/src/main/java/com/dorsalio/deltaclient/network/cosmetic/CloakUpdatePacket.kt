/*
 * Sends which cloak each player has, as UUID to cloak-id pairs. The secondary constructor reads
 * the byte layout and write produces it. CODEC only forwards to these two, so they must stay in
 * step.
 */
package com.dorsalio.deltaclient.network.cosmetic

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/** Cloak assignments per player: an int count followed by (UUID, cloak id) entries. */
class CloakUpdatePacket(val updates: List<Pair<UUID, class_2960>>) : class_8710 {
    /**
     * Reads the count, then that many UUID and id pairs. A count of zero gives an empty list.
     */
    constructor(buf: class_2540) : this(buildList {
        val size = buf.readInt()
        repeat(size) {
            val uuid = buf.method_10790()
            val cloak = buf.method_10810()
            add(uuid to cloak)
        }
    })

    /**
     * Writes the count first so the reading constructor knows how many pairs follow. Each pair is
     * the UUID then the id, the same order the constructor reads them.
     */
    fun write(buf: class_2540) {
        buf.method_53002(updates.size)
        updates.forEach { (uuid, cloak) ->
            buf.method_10797(uuid)
            buf.method_10812(cloak)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<CloakUpdatePacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:cloak_update"))

        val CODEC: class_9139<class_2540, CloakUpdatePacket> =
            object : class_9139<class_2540, CloakUpdatePacket> {
                override fun encode(buf: class_2540, p: CloakUpdatePacket) = p.write(buf)
                override fun decode(buf: class_2540) = CloakUpdatePacket(buf)
            }
    }
}
