/*
 * Carries partner HUD state from server to client: an active flag, the partner's UUID and name,
 * and a list of team members with species, aspects, held item and shiny flag. CODEC writes these
 * in a fixed order and decode reads them back in that same order, building one AdventureTeamMember
 * per list element. method_56479 hands back ID so the payload is matched to this codec.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID

/**
 * S->C partner-team HUD state: the partner's id, name and team.
 */
class AdventurePartnerHudPacket(
    val active: Boolean,
    val partnerUuid: UUID = UUID(0, 0),
    val partnerName: String = "",
    val team: List<AdventureTeamMember> = emptyList(),
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<AdventurePartnerHudPacket> =
            class_8710.class_9154(modResource("adventure_partner_hud"))

        val CODEC: class_9139<class_2540, AdventurePartnerHudPacket> =
            object : class_9139<class_2540, AdventurePartnerHudPacket> {
                override fun encode(buf: class_2540, value: AdventurePartnerHudPacket) {
                    buf.method_52964(value.active)
                    // The UUID and name are always written, even when active is false, so the byte
                    // layout never depends on the flag.
                    buf.method_10797(value.partnerUuid)
                    buf.method_10814(value.partnerName)
                    buf.method_34062(value.team) { b, m ->
                        b.method_10814(m.speciesId)
                        // Each member's aspects form a nested list that the inner method_34066
                        // call in decode reads back before item.
                        b.method_34062(m.aspects) { b2, a -> b2.method_10814(a) }
                        b.method_10814(m.item)
                        b.method_52964(m.shiny)
                    }
                }

                override fun decode(buf: class_2540): AdventurePartnerHudPacket =
                    AdventurePartnerHudPacket(
                        active = buf.readBoolean(),
                        partnerUuid = buf.method_10790(),
                        partnerName = buf.method_19772(),
                        team = buf.method_34066 { b ->
                            AdventureTeamMember(
                                speciesId = b.method_19772(),
                                aspects = b.method_34066 { b2 -> b2.method_19772() },
                                item = b.method_19772(),
                                shiny = b.readBoolean(),
                            )
                        },
                    )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
