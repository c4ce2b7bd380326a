/*
 * Sends disguise state for a list of players, each entry keyed by player UUID. For each entry the
 * codec writes a flag saying whether a species follows. Only when the flag is set are the species
 * id, aspect set and scale written. Decode reads the flag first and, when it is false, builds the
 * entry from the UUID alone.
 */
package com.dorsalio.deltaclient.network.disguise

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — disguise state for one or more players.
 * An entry without a species carries no aspects and a scale of 1.
 */
class DisguiseUpdatePacket(
    val entries: List<Entry>,
) : class_8710 {

    class Entry(
        val player: UUID,
        val speciesId: class_2960?,
        val aspects: Set<String>,
        val scale: Float,
    )

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DisguiseUpdatePacket> =
            class_8710.class_9154(modResource("s2c_disguise_update"))

        val CODEC: class_9139<class_2540, DisguiseUpdatePacket> = object : class_9139<class_2540, DisguiseUpdatePacket> {
            override fun encode(buffer: class_2540, packet: DisguiseUpdatePacket) {
                buffer.method_34062(packet.entries) { b, entry ->
                    b.method_10797(entry.player)
                    // The flag is written for every entry, including one with no species, so
                    // decode can tell whether the next bytes belong to this entry or to the next
                    // one.
                    b.method_52964(entry.speciesId != null)
                    if (entry.speciesId != null) {
                        b.method_10812(entry.speciesId)
                        // Aspects are written in the set's iteration order, but decode collects
                        // them into a set, so their order carries no meaning on the receiving
                        // side.
                        b.method_34062(entry.aspects) { b2, a -> b2.method_10814(a) }
                        b.method_52941(entry.scale)
                    }
                }
            }
            override fun decode(buffer: class_2540): DisguiseUpdatePacket =
                DisguiseUpdatePacket(
                    entries = buffer.method_34066 { b ->
                        val player = b.method_10790()
                        val hasData = b.readBoolean()
                        if (hasData) {
                            Entry(
                                player   = player,
                                speciesId = b.method_10810(),
                                aspects  = b.method_34066 { it.method_19772() }.toSet(),
                                scale    = b.readFloat(),
                            )
                        } else {
                            // Aspects and scale held by a sender-side entry with a null species
                            // are never sent, so the receiver always sees empty aspects and scale
                            // 1 here.
                            Entry(player, null, emptySet(), 1f)
                        }
                    },
                )
        }
    }
}
