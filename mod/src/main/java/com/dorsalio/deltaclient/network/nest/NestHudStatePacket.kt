/*
 * Carries a snapshot of HUD numbers and names as one custom payload, and turns it into bytes and
 * back through a hand-written codec. The constructor holds the values. CODEC writes them in a
 * fixed order and reads them back in that same order. method_56479 hands out ID so the payload can
 * be matched to its codec. Packets share no state, and every field is a val.
 */
package com.dorsalio.deltaclient.network.nest

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Only active must be given, and every other field defaults to empty or zero. All twelve values
 * are still sent, so NestHudStatePacket(false) still writes two empty strings and eight zeros.
 */
class NestHudStatePacket(
    val active: Boolean,
    val nestName: String          = "",
    val spawningStarted: Boolean  = false,
    val startsInSeconds: Int      = 0,
    val lives: Int                = 0,
    val timeRemainingSeconds: Int = 0,
    val timeLimitSeconds: Int     = 0,
    val wave: Int                 = 0,
    val totalWaves: Int           = 0,
    val pokemonName: String       = "",
    val defeated: Int             = 0,
    val defeatedRequired: Int     = 0,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<NestHudStatePacket> =
            class_8710.class_9154(modResource("nest_hud_state"))

        val CODEC: class_9139<class_2540, NestHudStatePacket> =
            object : class_9139<class_2540, NestHudStatePacket> {
                // The byte layout, in order, is a boolean, a string, a boolean, six ints, a string
                // and two ints. decode must read the same sequence, so adding, removing or
                // reordering a field here needs the identical change there, or every later field
                // is misread.
                override fun encode(buffer: class_2540, packet: NestHudStatePacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_10814(packet.nestName)
                    buffer.method_52964(packet.spawningStarted)
                    buffer.method_10804(packet.startsInSeconds)
                    buffer.method_10804(packet.lives)
                    buffer.method_10804(packet.timeRemainingSeconds)
                    buffer.method_10804(packet.timeLimitSeconds)
                    buffer.method_10804(packet.wave)
                    buffer.method_10804(packet.totalWaves)
                    buffer.method_10814(packet.pokemonName)
                    buffer.method_10804(packet.defeated)
                    buffer.method_10804(packet.defeatedRequired)
                }

                override fun decode(buffer: class_2540): NestHudStatePacket =
                    NestHudStatePacket(
                        active               = buffer.readBoolean(),
                        nestName             = buffer.method_19772(),
                        spawningStarted      = buffer.readBoolean(),
                        startsInSeconds      = buffer.method_10816(),
                        lives                = buffer.method_10816(),
                        timeRemainingSeconds = buffer.method_10816(),
                        timeLimitSeconds     = buffer.method_10816(),
                        wave                 = buffer.method_10816(),
                        totalWaves           = buffer.method_10816(),
                        pokemonName          = buffer.method_19772(),
                        defeated             = buffer.method_10816(),
                        defeatedRequired     = buffer.method_10816(),
                    )
            }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
