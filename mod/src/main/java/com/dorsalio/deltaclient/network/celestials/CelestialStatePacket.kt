/*
 * Pairs a dimension identifier with a blood-moon flag under the ID "celestial_state". As a data
 * class it has value equality, and its codec writes the identifier before the boolean, with decode
 * reading them back in that order.
 */
package com.dorsalio.deltaclient.network.celestials

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CelestialStatePacket(
    val dimension: class_2960,
    val bloodMoon: Boolean,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<CelestialStatePacket> = class_8710.class_9154(modResource("celestial_state"))
        val CODEC: class_9139<class_2540, CelestialStatePacket> = object : class_9139<class_2540, CelestialStatePacket> {
            override fun encode(buffer: class_2540, packet: CelestialStatePacket) {
                buffer.method_10812(packet.dimension)
                buffer.method_52964(packet.bloodMoon)
            }

            override fun decode(buffer: class_2540): CelestialStatePacket {
                // The identifier is read first because encode writes it first; the buffer holds no
                // field markers, so order alone lines the values up.
                val dimension = buffer.method_10810()
                return CelestialStatePacket(dimension = dimension, bloodMoon = buffer.readBoolean())
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
