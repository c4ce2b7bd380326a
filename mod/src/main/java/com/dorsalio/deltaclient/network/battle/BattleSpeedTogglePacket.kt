/*
 * Asks for a battle's speed to change, carrying the battle UUID and the requested speed. The
 * encoder maps the speed through toWire and the decoder maps it back through fromWire. nextSpeed
 * steps a speed through the 1..3 cycle.
 */
package com.dorsalio.deltaclient.network.battle

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Request to change a battle's animation speed.
 *
 * @property battleId the battle the request is about.
 * @property speed the requested speed, `1..3`.
 */
class BattleSpeedTogglePacket(
    val battleId: UUID,
    val speed: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BattleSpeedTogglePacket> = class_8710.class_9154(modResource("battle_speed_toggle"))

        /**
         * These bounds drive nextSpeed's cycle and BattleSpeedStatePacket.currentSpeed: 1 gives 2,
         * 2 gives 3, and 3, 0 or 5 give 1.
         */
        const val MIN_SPEED: Int = 1
        const val MAX_SPEED: Int = 3

        /** The speed as carried on the wire: speeds of `1` or less are sent as `0`. */
        fun toWire(speed: Int): Int = if (speed <= 1) 0 else speed

        /** Decodes a wire value: `0 → 1`, `1 → 2`, anything else as is. */
        fun fromWire(raw: Int): Int = when (raw) {
            // Every speed of 1 or below encodes to 0, so all of them decode to 1. Speeds 2 and 3
            // round-trip unchanged.
            0 -> 1
            // toWire never produces 1, so a round trip through this codec never reaches this
            // branch.
            1 -> 2
            else -> raw
        }

        /** The slot cycles `1 → 2 → 3 → 1`; anything out of range goes to `1`. */
        fun nextSpeed(current: Int): Int = if (current in MIN_SPEED until MAX_SPEED) current + 1 else MIN_SPEED

        val CODEC: class_9139<class_2540, BattleSpeedTogglePacket> = object : class_9139<class_2540, BattleSpeedTogglePacket> {
            override fun encode(buf: class_2540, packet: BattleSpeedTogglePacket) {
                buf.method_10797(packet.battleId)
                buf.method_10804(toWire(packet.speed))
            }

            override fun decode(buf: class_2540): BattleSpeedTogglePacket = BattleSpeedTogglePacket(buf.method_10790(), fromWire(buf.method_10816()))
        }
    }
}
