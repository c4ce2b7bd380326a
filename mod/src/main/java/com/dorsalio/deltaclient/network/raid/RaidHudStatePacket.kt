/*
 * Defines the raid HUD snapshot payload and its codec, which writes the flag, two strings, six
 * integers, the player list and finally bossType. Decode reads the same fields in the same order
 * into locals and passes them positionally to the constructor. The encode and decode sequences
 * must stay aligned field for field, because the buffer carries no field names.
 */
package com.dorsalio.deltaclient.network.raid

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client snapshot of the active raid for the raid HUD.
 */
class RaidHudStatePacket(
    val active: Boolean,
    val raidType: String = "",
    val bossName: String = "",
    val lives: Int = 0,
    val maxLives: Int = 0,
    /** Seconds remaining on the raid timer. */
    val timeRemainingSeconds: Int = 0,
    /** Raid's base timer in seconds. */
    val timeLimitSeconds: Int = 0,
    val wave: Int = 0,
    val maxWave: Int = 0,
    val players: List<RaidHudPlayer> = emptyList(),
    val bossType: String = "",
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RaidHudStatePacket> =
            class_8710.class_9154(modResource("raid_hud_state"))

        val CODEC: class_9139<class_2540, RaidHudStatePacket> =
            object : class_9139<class_2540, RaidHudStatePacket> {
                override fun decode(buffer: class_2540): RaidHudStatePacket {
                    val active = buffer.readBoolean()
                    val raidType = buffer.method_19772()
                    val bossName = buffer.method_19772()
                    val lives = buffer.method_10816()
                    val maxLives = buffer.method_10816()
                    val timeRemainingSeconds = buffer.method_10816()
                    val timeLimitSeconds = buffer.method_10816()
                    val wave = buffer.method_10816()
                    val maxWave = buffer.method_10816()
                    // Each list element is read as UUID, then name, then alive flag, matching the
                    // per-player writes in encode. The lambda ignores its argument and reads from
                    // the outer buffer.
                    val players = buffer.method_34066 { _: class_2540 ->
                        RaidHudPlayer(buffer.method_10790(), buffer.method_19772(), buffer.readBoolean())
                    }
                    // bossType comes after the player list, so it can only be read once the whole
                    // list has been consumed.
                    val bossType = buffer.method_19772()
                    // Arguments are positional and six of them are Int, so swapping two, say lives
                    // and maxLives, would compile yet misplace the values.
                    return RaidHudStatePacket(
                        active, raidType, bossName, lives, maxLives, timeRemainingSeconds,
                        timeLimitSeconds, wave, maxWave, players, bossType,
                    )
                }

                override fun encode(buffer: class_2540, packet: RaidHudStatePacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_10814(packet.raidType)
                    buffer.method_10814(packet.bossName)
                    buffer.method_10804(packet.lives)
                    buffer.method_10804(packet.maxLives)
                    buffer.method_10804(packet.timeRemainingSeconds)
                    buffer.method_10804(packet.timeLimitSeconds)
                    buffer.method_10804(packet.wave)
                    buffer.method_10804(packet.maxWave)
                    // Decode reads this list back with method_34066, so each player's fields must
                    // go out here in the order decode reads them.
                    buffer.method_34062(packet.players) { _: class_2540, player: RaidHudPlayer ->
                        buffer.method_10797(player.uuid)
                        buffer.method_10814(player.name)
                        buffer.method_52964(player.alive)
                    }
                    buffer.method_10814(packet.bossType)
                }
            }
    }
}
