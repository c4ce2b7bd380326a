/*
 * Carries one subjugate result as an immutable payload: session, species id and aspects, ball id,
 * success, shake count, title, subtitle, duration and accent colour. CODEC writes the fields in
 * declaration order, and decode reads them back positionally in that same order.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * With only active given, a packet gets three shakes and a 4_000 ms duration; decoded packets
 * always carry the sent values instead.
 */
class AdventureSubjugatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val speciesId: String = "",
    val aspects: List<String> = emptyList(),
    val ballId: String = "",
    val success: Boolean = false,
    val shakes: Int = 3,
    val title: String = "",
    val subtitle: String = "",
    val durationMs: Int = 4_000,
    val accentRgb: Int = 0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<AdventureSubjugatePacket> = class_8710.class_9154(modResource("adventure_subjugate"))
        val CODEC: class_9139<class_2540, AdventureSubjugatePacket> = object : class_9139<class_2540, AdventureSubjugatePacket> {
            override fun encode(buf: class_2540, value: AdventureSubjugatePacket) {
                buf.method_52964(value.active)
                buf.method_10804(value.sessionId)
                buf.method_10814(value.speciesId)
                // Each aspect uses the same string writer as the other text fields, and decode
                // reads the list back with the matching string reader.
                buf.method_34062(value.aspects) { _, aspect -> buf.method_10814(aspect) }
                buf.method_10814(value.ballId)
                buf.method_52964(value.success)
                buf.method_10804(value.shakes)
                buf.method_10814(value.title)
                buf.method_10814(value.subtitle)
                buf.method_10804(value.durationMs)
                // Accent colour is written as a fixed-width int, not a var-int
                buf.method_53002(value.accentRgb)
            }

            // Each read must match its write's width, as the final readInt does for the
            // fixed-width colour, or every later field decodes from the wrong bytes.
            override fun decode(buf: class_2540): AdventureSubjugatePacket = AdventureSubjugatePacket(
                buf.readBoolean(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_34066 { it.method_19772() },
                buf.method_19772(),
                buf.readBoolean(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.readInt(),
            )
        }
    }
}
