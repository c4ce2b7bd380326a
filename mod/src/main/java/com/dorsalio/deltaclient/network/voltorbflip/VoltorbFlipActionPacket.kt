/*
 * Carries a player's move in a Voltorb Flip session as a custom payload: the session id, an action
 * code and, for a flip, the row and column. CODEC turns it into four integers on the buffer and
 * back, and method_56479 returns ID so the payload is paired with that codec.
 */
package com.dorsalio.deltaclient.network.voltorbflip

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Voltorb Flip action packet.
 *   ACTION_FLIP: flip the card at (row, col).
 *   ACTION_QUIT: quit the session.
 */
class VoltorbFlipActionPacket(
    val sessionId: Int,
    val action: Int,
    val row: Int = 0,
    val col: Int = 0
) : class_8710 {

    /**
     * ACTION_FLIP and ACTION_QUIT are the only codes named here, but decode accepts any integer
     * for action.
     */
    companion object {
        const val ACTION_FLIP = 0
        const val ACTION_QUIT = 1

        val ID: class_8710.class_9154<VoltorbFlipActionPacket> = class_8710.class_9154(modResource("voltorb_flip_action"))

        val CODEC: class_9139<class_2540, VoltorbFlipActionPacket> = object : class_9139<class_2540, VoltorbFlipActionPacket> {
            // Fields go out in the same order decode reads them; a quit still writes row and col,
            // as 0 by default.
            override fun encode(buffer: class_2540, packet: VoltorbFlipActionPacket) {
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.action)
                buffer.method_10804(packet.row)
                buffer.method_10804(packet.col)
            }

            override fun decode(buffer: class_2540): VoltorbFlipActionPacket = VoltorbFlipActionPacket(
                sessionId = buffer.method_10816(),
                action = buffer.method_10816(),
                row = buffer.method_10816(),
                col = buffer.method_10816()
            )
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
