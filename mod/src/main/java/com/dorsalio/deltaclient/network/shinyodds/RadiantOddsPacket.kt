/*
 * Sends a list of features under the "radiant_odds" id, each as a name, a value and a nested list
 * of tooltip lines written as text and then color. Decode mirrors encode field for field, so any
 * change to one side needs the same change on the other.
 */
package com.dorsalio.deltaclient.network.shinyodds

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class RadiantOddsPacket(val features: List<RadiantFeatureOdds>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<RadiantOddsPacket> = class_8710.class_9154(modResource("radiant_odds"))

        val CODEC: class_9139<class_2540, RadiantOddsPacket> = object : class_9139<class_2540, RadiantOddsPacket> {
            override fun encode(buffer: class_2540, packet: RadiantOddsPacket) {
                // Each feature's lines are written inside that feature's entry, right after its
                // value.
                buffer.method_34062(packet.features) { _, feature ->
                    buffer.method_10814(feature.name)
                    buffer.method_10814(feature.value)
                    buffer.method_34062(feature.lines) { _, line ->
                        buffer.method_10814(line.text)
                        buffer.method_53002(line.color)
                    }
                }
            }

            override fun decode(buffer: class_2540): RadiantOddsPacket {
                val features = buffer.method_34066 {
                    val name = buffer.method_19772()
                    val value = buffer.method_19772()
                    val lines = buffer.method_34066 {
                        // The text is read into s before the integer so the order matches encode:
                        // text first, then color.
                        val s = buffer.method_19772()
                        TooltipLine(s, buffer.readInt())
                    }
                    RadiantFeatureOdds(name, value, lines)
                }

                return RadiantOddsPacket(features)
            }
        }
    }
}
