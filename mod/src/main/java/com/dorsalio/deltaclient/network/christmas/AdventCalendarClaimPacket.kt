/*
 * Carries a single day number as a custom payload, with an ID built through modResource and a
 * codec that writes and reads that one int.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventCalendarClaimPacket(
    val day: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventCalendarClaimPacket> = class_8710.class_9154(modResource("advent_calendar_claim"))
        val CODEC: class_9139<class_2540, AdventCalendarClaimPacket> = object : class_9139<class_2540, AdventCalendarClaimPacket> {
            override fun encode(buf: class_2540, packet: AdventCalendarClaimPacket) {
                // The day goes through a matching pair of int calls, method_10804 here and
                // method_10816 in decode. Changing one without the other makes the day decode
                // wrong.
                buf.method_10804(packet.day)
            }

            override fun decode(buf: class_2540): AdventCalendarClaimPacket {
                return AdventCalendarClaimPacket(buf.method_10816())
            }
        }
    }
}
