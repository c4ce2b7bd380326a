/*
 * Carries a full snapshot of the relic run HUD: whether a run is active, floor progress, the run
 * timer, the pulse countdown, the sink count and loot progress. The codec writes the active flag,
 * then the ints and the floor name string in declaration order. Decode reads them back in the same
 * order to rebuild the snapshot.
 */
package com.dorsalio.deltaclient.network.relicpuzzle

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field except active has a zero or empty default, so an inactive snapshot can be built from
 * active = false alone.
 */
class RelicHudStatePacket(
    val active: Boolean,
    val floor: Int = 0,
    val maxFloors: Int = 0,
    val floorName: String = "",
    val timeRemainingSeconds: Int = 0,
    val timeLimitSeconds: Int = 0,
    val pulseInSeconds: Int = 0,
    val pulseIntervalSeconds: Int = 0,
    val sinks: Int = 0,
    val lootCollected: Int = 0,
    val lootTotal: Int = 0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RelicHudStatePacket> = class_8710.class_9154(modResource("relic_hud_state"))
        val CODEC: class_9139<class_2540, RelicHudStatePacket> = object : class_9139<class_2540, RelicHudStatePacket> {
            // The write order here defines the wire layout. Inserting a field means changing
            // encode and decode at the same position.
            override fun encode(buffer: class_2540, packet: RelicHudStatePacket) {
                buffer.method_52964(packet.active)
                buffer.method_10804(packet.floor)
                buffer.method_10804(packet.maxFloors)
                buffer.method_10814(packet.floorName)
                buffer.method_10804(packet.timeRemainingSeconds)
                buffer.method_10804(packet.timeLimitSeconds)
                buffer.method_10804(packet.pulseInSeconds)
                buffer.method_10804(packet.pulseIntervalSeconds)
                buffer.method_10804(packet.sinks)
                buffer.method_10804(packet.lootCollected)
                buffer.method_10804(packet.lootTotal)
            }

            // Reads mirror encode's order. The fourth read is the string floor name, between
            // maxFloors and timeRemainingSeconds.
            override fun decode(buffer: class_2540): RelicHudStatePacket {
                return RelicHudStatePacket(
                    buffer.readBoolean(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_19772(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                )
            }
        }
    }
}
