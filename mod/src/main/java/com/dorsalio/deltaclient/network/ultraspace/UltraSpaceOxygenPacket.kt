/*
 * Serializes an oxygen-status message holding an active flag, remaining and maximum tick counts,
 * and a dimension string, under the "ultraspace_oxygen" id. The companion's CODEC writes the flag
 * first. Only when the flag is true does it write the three details, in a fixed order that decode
 * reads back the same way. For active packets, validate runs on both sides, so an out-of-range
 * value throws IllegalArgumentException instead of being sent or accepted.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The defaults describe an inactive packet. They would fail validate because the dimension is
 * blank, which is why validation is limited to active packets.
 */
data class UltraSpaceOxygenPacket(
    val active: Boolean,
    val remainingTicks: Int = 0,
    val maximumTicks: Int = 300,
    val dimension: String = "",
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<UltraSpaceOxygenPacket> =
            class_8710.class_9154(modResource("ultraspace_oxygen"))

        private const val MAX_OXYGEN_TICKS = 1_000_000
        private const val MAX_DIMENSION_LENGTH = 128

        // Inactive packets carry only the flag; oxygen details follow when active.
        val CODEC: class_9139<class_2540, UltraSpaceOxygenPacket> =
            object : class_9139<class_2540, UltraSpaceOxygenPacket> {
                override fun encode(buffer: class_2540, value: UltraSpaceOxygenPacket) {
                    if (value.active) validate(value)
                    buffer.method_52964(value.active)
                    if (!value.active) return
                    buffer.method_10804(value.remainingTicks)
                    buffer.method_10804(value.maximumTicks)
                    buffer.method_10788(value.dimension, MAX_DIMENSION_LENGTH)
                }

                override fun decode(buffer: class_2540): UltraSpaceOxygenPacket {
                    // A false flag ends the packet, so no more bytes are consumed and the defaults
                    // fill the rest.
                    if (!buffer.readBoolean()) return UltraSpaceOxygenPacket(active = false)
                    return UltraSpaceOxygenPacket(
                        active = true,
                        remainingTicks = buffer.method_10816(),
                        maximumTicks = buffer.method_10816(),
                        dimension = buffer.method_10800(MAX_DIMENSION_LENGTH),
                    ).also(::validate)
                }
            }

        private fun validate(value: UltraSpaceOxygenPacket) {
            // Example: maximumTicks 300 with remainingTicks 301 passes this check but fails the
            // next one, since remaining must lie in 0..maximum.
            require(value.maximumTicks in 1..MAX_OXYGEN_TICKS) { "Invalid maximum oxygen" }
            require(value.remainingTicks in 0..value.maximumTicks) { "Invalid remaining oxygen" }
            require(value.dimension.isNotBlank() &&
                value.dimension.length <= MAX_DIMENSION_LENGTH &&
                class_2960.method_12829(value.dimension) != null) { "Invalid oxygen dimension" }
        }
    }
}
