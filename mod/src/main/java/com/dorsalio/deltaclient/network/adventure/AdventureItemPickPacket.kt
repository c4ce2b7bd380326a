/*
 * Carries the state of an item-pick step between both sides of the connection as one custom
 * payload: whether it is active, a session number, a deadline, title and item details, a list of
 * members and two permission flags. CODEC writes every field in declaration order and reads it
 * back in that same order, so the two halves must stay in step. The companion's ID ties each
 * instance to its channel.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field has a default, so a no-argument packet is inactive, with empty strings, no members,
 * both flags false and a colour of 0xFFFFFF.
 */
data class AdventureItemPickPacket(
    val active: Boolean = false,
    val sessionId: Int = 0,
    val deadlineInMs: Long = 0L,
    val title: String = "",
    val itemId: String = "",
    val itemName: String = "",
    val itemColorRgb: Int = 0xFFFFFF,
    val itemDescription: String = "",
    val members: List<AdventureItemPickMember> = emptyList(),
    val canBack: Boolean = false,
    val canAct: Boolean = false
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureItemPickPacket> = class_8710.class_9154(modResource("adventure_item_pick"))

        val CODEC: class_9139<class_2540, AdventureItemPickPacket> = object : class_9139<class_2540, AdventureItemPickPacket> {
            override fun encode(buf: class_2540, packet: AdventureItemPickPacket) {
                buf.method_52964(packet.active)
                buf.method_10804(packet.sessionId)
                buf.method_10791(packet.deadlineInMs)
                buf.method_10814(packet.title)
                buf.method_10814(packet.itemId)
                buf.method_10814(packet.itemName)
                buf.method_53002(packet.itemColorRgb)
                buf.method_10814(packet.itemDescription)
                // Each member is written as id, name, species, its own nested aspects list, item,
                // set and disabled reason, and decode rebuilds it with the matching list reader in
                // that order.
                buf.method_34062(packet.members) { _, member ->
                    buf.method_10814(member.id)
                    buf.method_10814(member.name)
                    buf.method_10814(member.speciesId)
                    buf.method_34062(member.aspects) { _, aspect -> buf.method_10814(aspect) }
                    buf.method_10814(member.itemId)
                    buf.method_10814(member.set)
                    buf.method_10814(member.disabledReason)
                }
                // Any new field must be added at the same position in both encode and decode, or
                // every later field is read from the wrong bytes.
                buf.method_52964(packet.canBack)
                buf.method_52964(packet.canAct)
            }

            override fun decode(buf: class_2540): AdventureItemPickPacket {
                // Kotlin evaluates named arguments in the order they are written, so the argument
                // order here must mirror the write order in encode.
                return AdventureItemPickPacket(
                    active = buf.readBoolean(),
                    sessionId = buf.method_10816(),
                    deadlineInMs = buf.method_10792(),
                    title = buf.method_19772(),
                    itemId = buf.method_19772(),
                    itemName = buf.method_19772(),
                    itemColorRgb = buf.readInt(),
                    itemDescription = buf.method_19772(),
                    members = buf.method_34066 { b ->
                        AdventureItemPickMember(
                            id = b.method_19772(),
                            name = b.method_19772(),
                            speciesId = b.method_19772(),
                            aspects = b.method_34066 { it.method_19772() },
                            itemId = b.method_19772(),
                            set = b.method_19772(),
                            disabledReason = b.method_19772()
                        )
                    },
                    canBack = buf.readBoolean(),
                    canAct = buf.readBoolean()
                )
            }
        }
    }
}
