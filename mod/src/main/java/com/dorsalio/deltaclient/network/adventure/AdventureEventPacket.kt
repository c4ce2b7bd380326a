/*
 * Carries an adventure event's type ordinal, title, subtitle and integer value. Only the ordinal
 * and title are required. CODEC writes these four fields in that order, and decode reads them back
 * in the same order.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — adventure event notification.
 *
 * [typeOrdinal] is the ordinal of an [AdventureEventType]; unknown ordinals give a null [type].
 */
class AdventureEventPacket(
    val typeOrdinal: Int,
    val title: String,
    val subtitle: String = "",
    val value: Int = 0,
) : class_8710 {
    /**
     * Resolved on every access; getOrNull gives null for negative or too large ordinals, such as 8
     * with the eight current entries.
     */
    val type: AdventureEventType? get() = AdventureEventType.entries.getOrNull(typeOrdinal)

    companion object {
        val ID  = class_8710.class_9154<AdventureEventPacket>(modResource("adventure_event"))
        val CODEC = object : class_9139<class_2540, AdventureEventPacket> {
            override fun encode(buf: class_2540, p: AdventureEventPacket) {
                // This write order must match decode's read order, or values land in the wrong
                // fields.
                buf.method_10804(p.typeOrdinal); buf.method_10814(p.title); buf.method_10814(p.subtitle); buf.method_10804(p.value)
            }
            override fun decode(buf: class_2540) = AdventureEventPacket(
                buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_10816()
            )
        }
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
