/*
 * Carries a single MinigameId naming which game screen to open. The companion ID names the
 * payload's channel, and CODEC writes the chosen game as one value and decodes it back into a new
 * packet.
 */
package com.dorsalio.deltaclient.network.minigame

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenGameScreenPacket(val game: MinigameId) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<OpenGameScreenPacket> =
            class_8710.class_9154(modResource("open_game_screen"))

        val CODEC: class_9139<class_2540, OpenGameScreenPacket> =
            object : class_9139<class_2540, OpenGameScreenPacket> {
                override fun encode(buffer: class_2540, packet: OpenGameScreenPacket) {
                    buffer.method_10817(packet.game)
                }

                override fun decode(buffer: class_2540): OpenGameScreenPacket =
                    OpenGameScreenPacket(buffer.method_10818(MinigameId::class.java))
            }
    }

    /**
     * Each instance reports the shared companion ID rather than building its own.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
