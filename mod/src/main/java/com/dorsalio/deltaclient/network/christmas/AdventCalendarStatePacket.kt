/*
 * Sends calendar state: whether it is open, the current day and a claimed bitmask. Encode and
 * decode handle the fields in one fixed order (open, today, claimedMask), and each field uses its
 * own matching write and read call.
 */
package com.dorsalio.deltaclient.network.christmas

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventCalendarStatePacket(
    val open: Boolean,
    val today: Int,
    val claimedMask: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventCalendarStatePacket> = class_8710.class_9154(modResource("advent_calendar_state"))
        val CODEC: class_9139<class_2540, AdventCalendarStatePacket> = object : class_9139<class_2540, AdventCalendarStatePacket> {
            override fun encode(buf: class_2540, packet: AdventCalendarStatePacket) {
                buf.method_52964(packet.open)
                buf.method_10804(packet.today)
                // The mask uses the write that pairs with readInt, not the call used for today, so
                // decode must read it with readInt and keep it last in the order.
                buf.method_53002(packet.claimedMask)
            }

            override fun decode(buf: class_2540): AdventCalendarStatePacket {
                return AdventCalendarStatePacket(
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.readInt()
                )
            }
        }
    }
}
