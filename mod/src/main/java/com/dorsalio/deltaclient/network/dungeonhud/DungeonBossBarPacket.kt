/*
 * Carries one bar's id, active flag, name, health, maximum health, stage and category as a custom
 * payload, plus a codec that writes and reads these fields in the same fixed order. Fields left at
 * their defaults are still written, so the receiver gets empty strings and zeros rather than
 * absent values.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * This is not a data class, so two packets with equal fields are not equal to each other, and
 * there is no copy().
 */
class DungeonBossBarPacket(
    val barId: Int,
    val active: Boolean,
    val name: String = "",
    val health: Float = 0f,
    val maxHealth: Float = 0f,
    val stage: Int = 0,
    val category: String = ""
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<DungeonBossBarPacket> =
            class_8710.class_9154(modResource("dungeon_boss_bar"))

        val CODEC: class_9139<class_2540, DungeonBossBarPacket> = object : class_9139<class_2540, DungeonBossBarPacket> {
            override fun encode(buffer: class_2540, packet: DungeonBossBarPacket) {
                buffer.method_10804(packet.barId)
                buffer.method_52964(packet.active)
                buffer.method_10814(packet.name)
                buffer.method_52941(packet.health)
                buffer.method_52941(packet.maxHealth)
                buffer.method_10804(packet.stage)
                buffer.method_10814(packet.category)
            }

            // Each read must match the write at the same position in encode. Swapping two reads
            // would shift every field that comes after them.
            override fun decode(buffer: class_2540): DungeonBossBarPacket {
                return DungeonBossBarPacket(
                    buffer.method_10816(),
                    buffer.readBoolean(),
                    buffer.method_19772(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.method_10816(),
                    buffer.method_19772()
                )
            }
        }
    }
}
