/*
 * Carries a flag and a millisecond deadline under the ID "battle_timer"; the codec writes the
 * boolean then the long, and decode reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.battletimer

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * deadlineEpochMillis defaults to 0 when omitted, but it is still encoded, so every packet carries
 * the long whatever the flag says.
 */
class BattleTimerHudPacket(
    val active: Boolean,
    val deadlineEpochMillis: Long = 0L,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<BattleTimerHudPacket> = class_8710.class_9154(modResource("battle_timer"))
        val CODEC: class_9139<class_2540, BattleTimerHudPacket> = object : class_9139<class_2540, BattleTimerHudPacket> {
            override fun encode(buffer: class_2540, packet: BattleTimerHudPacket) {
                buffer.method_52964(packet.active)
                buffer.method_52974(packet.deadlineEpochMillis)
            }

            // Kotlin evaluates arguments left to right, so readBoolean runs before readLong and
            // matches the write order; swapping them would misread the stream.
            override fun decode(buffer: class_2540): BattleTimerHudPacket =
                BattleTimerHudPacket(buffer.readBoolean(), buffer.readLong())
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
