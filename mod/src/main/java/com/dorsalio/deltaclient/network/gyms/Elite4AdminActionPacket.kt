/*
 * Carries a request made of a session id, a revision number, an integer action code and an
 * optional gym id, name and UUID. The companion supplies the packet ID and a codec that writes and
 * reads these fields in one fixed order.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class Elite4AdminActionPacket(
    val sessionId: UUID,
    val revision: Int,
    val action: Int,
    val gymId: String = "",
    val name: String = "",
    val uuid: UUID? = null,
) : class_8710 {
    companion object {
        /**
         * Codes for the action field. Decode accepts any integer, not only these five.
         */
        const val REFRESH = 0; const val CLOSE = 1; const val ADD_LEADER = 2; const val REMOVE_LEADER = 3; const val CLEAR_STALE = 4
        val ID = class_8710.class_9154<Elite4AdminActionPacket>(modResource("elite4_admin_action"))
        val CODEC: class_9139<class_2540, Elite4AdminActionPacket> = object : class_9139<class_2540, Elite4AdminActionPacket> {
            // The nullable uuid is sent as a boolean presence flag, followed by the UUID only when
            // the flag is true. Both strings are written with a limit of 64.
            override fun encode(buffer: class_2540, packet: Elite4AdminActionPacket) { buffer.method_10797(packet.sessionId); buffer.method_10804(packet.revision); buffer.method_10804(packet.action); buffer.method_10788(packet.gymId, 64); buffer.method_10788(packet.name, 64); buffer.method_52964(packet.uuid != null); packet.uuid?.let { buffer.method_10797(it) } }
            // Arguments are read in exactly the order encode writes them, so the two sides must
            // change together.
            override fun decode(buffer: class_2540): Elite4AdminActionPacket = Elite4AdminActionPacket(buffer.method_10790(), buffer.method_10816(), buffer.method_10816(), buffer.method_10800(64), buffer.method_10800(64), if (buffer.readBoolean()) buffer.method_10790() else null)
        }
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
