/*
 * Carries a tutorial intro session ID and an ordered list of 1 to 64 points under the
 * tutorial_intro ID. Encode checks the point count, then writes the session UUID, the count and
 * each point's fields in a fixed order. Decode reads them back in that order and rejects a count
 * outside the same range.
 */
package com.dorsalio.deltaclient.network.tutorial

import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TutorialIntroPacket(
    val sessionId: UUID,
    val points: List<TutorialIntroPoint>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Both encode and decode check against this upper bound, so changing it here changes both
         * sides at once.
         */
        const val MAX_POINTS: Int = 64

        val ID: class_8710.class_9154<TutorialIntroPacket> = class_8710.class_9154(modResource("tutorial_intro"))

        val CODEC: class_9139<class_2540, TutorialIntroPacket> = object : class_9139<class_2540, TutorialIntroPacket> {
            override fun encode(buf: class_2540, value: TutorialIntroPacket) {
                // Fails with IllegalArgumentException before anything is written, for example with
                // an empty list or with 65 points.
                require(value.points.size in 1..MAX_POINTS) { "Tutorial intro requires 1..$MAX_POINTS points" }
                buf.method_10797(value.sessionId)
                buf.method_10804(value.points.size)
                value.points.forEach { point ->
                    buf.method_52940(point.x)
                    buf.method_52940(point.y)
                    buf.method_52940(point.z)
                    buf.method_52941(point.yaw)
                    buf.method_52941(point.pitch)
                    buf.method_10804(point.travelTicks)
                    buf.method_10804(point.holdTicks)
                    // Decode passes the same 256 for title and subtitle, so the two must be kept
                    // in step.
                    buf.method_10788(point.title, 256)
                    buf.method_10788(point.subtitle, 256)
                }
            }

            override fun decode(buf: class_2540): TutorialIntroPacket {
                val sessionId = buf.method_10790()
                val count = buf.method_10816()
                // Rejects a bad count read off the wire, such as 0 or 1000, before any point is
                // read or the list is built.
                require(count in 1..MAX_POINTS) { "Invalid tutorial intro point count: $count" }
                val points = List(count) {
                    TutorialIntroPoint(
                        x = buf.readDouble(),
                        y = buf.readDouble(),
                        z = buf.readDouble(),
                        yaw = buf.readFloat(),
                        pitch = buf.readFloat(),
                        travelTicks = buf.method_10816(),
                        holdTicks = buf.method_10816(),
                        title = buf.method_10800(256),
                        subtitle = buf.method_10800(256),
                    )
                }
                return TutorialIntroPacket(sessionId, points)
            }
        }
    }
}
