/*
 * Reports a battle's speed state: whether speeding up is possible, whether it is on, whether this
 * client may change it, the raw multiplier and who controls it. currentSpeed turns the raw float
 * into a whole-number speed, bounded by the limits in BattleSpeedTogglePacket. For example, when
 * enabled, a speed of 2.6 rounds to 3 and 7.0 clamps to 3, while a disabled battle always gives 1.
 * The codec writes and reads the fields in declaration order.
 */
package com.dorsalio.deltaclient.network.battle

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * A battle's current **speed** and who controls it.
 *
 * @property battleId the battle the speed applies to.
 * @property available whether the battle can be sped up at all.
 * @property enabled whether the battle is sped up **right now**.
 * @property controllable whether the viewing client may change it.
 * @property speed current multiplier.
 * @property controllerName display name of the player who owns the speed.
 */
class BattleSpeedStatePacket(
    val battleId: UUID,
    val available: Boolean,
    val enabled: Boolean,
    val controllable: Boolean,
    val speed: Float,
    val controllerName: String,
) : class_8710 {

    /** The effective speed, rounded and clamped to `1..3`; `1` when not enabled. */
    val currentSpeed: Int
        get() = if (enabled) Math.round(speed).coerceIn(BattleSpeedTogglePacket.MIN_SPEED, BattleSpeedTogglePacket.MAX_SPEED) else BattleSpeedTogglePacket.MIN_SPEED

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<BattleSpeedStatePacket> = class_8710.class_9154(modResource("battle_speed_state"))

        val CODEC: class_9139<class_2540, BattleSpeedStatePacket> = object : class_9139<class_2540, BattleSpeedStatePacket> {
            override fun encode(buf: class_2540, packet: BattleSpeedStatePacket) {
                buf.method_10797(packet.battleId)
                buf.method_52964(packet.available)
                buf.method_52964(packet.enabled)
                buf.method_52964(packet.controllable)
                // The multiplier travels as a raw float. Rounding and clamping happen only in
                // currentSpeed, so out-of-range values pass through the codec unchanged.
                buf.method_52941(packet.speed)
                buf.method_10814(packet.controllerName)
            }

            // Reads mirror the encoder's order exactly: the UUID, then the three booleans as
            // available, enabled, controllable, then the float, then the name.
            override fun decode(buf: class_2540): BattleSpeedStatePacket {
                val battleId = buf.method_10790()
                val available = buf.readBoolean()
                val enabled = buf.readBoolean()
                val controllable = buf.readBoolean()
                val speed = buf.readFloat()
                val controllerName = buf.method_19772()
                return BattleSpeedStatePacket(battleId, available, enabled, controllable, speed, controllerName)
            }
        }
    }
}
