/*
 * Defines the daycare packet sent from the client and its codec, which writes session, pen,
 * action, index and optional subject in a fixed order, then reads them back in that same order.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Daycare interaction sent from the client. [pen] and [index] travel as unsigned bytes. */
data class DaycareActionPacket(
    val session: UUID,
    val pen: Int,
    val action: DaycareAction,
    val index: Int = 0,
    val subject: UUID? = null
) : class_8710 {
    /**
     * Returns the shared companion ID, so every instance reports the same packet type.
     */
    override fun method_56479(): class_8710.class_9154<DaycareActionPacket> = ID

    companion object {
        val ID = class_8710.class_9154<DaycareActionPacket>(
            class_2960.method_60655("deltaclient", "daycare_action")
        )
        val CODEC: class_9139<class_2540, DaycareActionPacket> =
            class_9139.method_56437(
                { buf, value ->
                    buf.method_10797(value.session)
                    // Only the low byte survives: read back unsigned, a pen of 300 arrives as 44,
                    // so pen and index must stay within 0 to 255.
                    buf.method_52997(value.pen)
                    // Both sides must share the same DaycareAction definition for the decoded
                    // constant to match.
                    buf.method_10817(value.action)
                    buf.method_52997(value.index)
                    // The nullable write lets the reader restore null when no subject was sent.
                    buf.method_43826(value.subject, class_2540::method_56337)
                },
                { buf ->
                    DaycareActionPacket(
                        buf.method_10790(), buf.readUnsignedByte().toInt(), buf.method_10818(DaycareAction::class.java),
                        buf.readUnsignedByte().toInt(), buf.method_43827(class_2540::method_56344)
                    )
                }
            )
    }
}
