/*
 * Defines a network payload carrying boost lines, per-feature odds and combo info, with a codec
 * that writes and reads it. Encode writes the boosts, then the features with their nested lines
 * and badges, then the combo's fields and its two line lists. Decode reads in exactly that order,
 * so both sides must change together.
 */
package com.dorsalio.deltaclient.network.shinyodds

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class ShinyOddsPacket(
    val boosts: List<ShinyBoostLine>, val features: List<ShinyFeatureOdds>, val combo: ComboInfo,
) : class_8710 {

    /**
     * Every instance reports the same ID from the companion object.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<ShinyOddsPacket>(modResource("shiny_odds"))

        val CODEC: class_9139<class_2540, ShinyOddsPacket> = object : class_9139<class_2540, ShinyOddsPacket> {
            override fun encode(buffer: class_2540, packet: ShinyOddsPacket) {
                buffer.method_34062(packet.boosts) { b, s -> b.method_10814(s.label); b.method_10814(s.value) }
                // Each feature writes its name and denominator before its lines and badges, the
                // same order as the decoded constructor arguments.
                buffer.method_34062(packet.features) { b, s ->
                    b.method_10814(s.name); b.method_10804(s.denominator)
                    b.method_34062(s.lines) { bb, l -> bb.method_10814(l.text); bb.method_53002(l.color) }
                    b.method_34062(s.badges) { bb, t -> bb.method_10814(t) }
                }
                buffer.method_10814(packet.combo.species); buffer.method_10814(packet.combo.name); buffer.method_10804(packet.combo.count)
                buffer.method_34062(packet.combo.rates) { b, l -> b.method_10814(l.text); b.method_53002(l.color) }
                buffer.method_34062(packet.combo.details) { b, l -> b.method_10814(l.text); b.method_53002(l.color) }
            }

            override fun decode(buffer: class_2540): ShinyOddsPacket {
                // The decode lambdas ignore their parameter and read from the outer buffer. Kotlin
                // evaluates arguments left to right, so the first string read becomes the label
                // and the second the value, matching encode.
                val boosts = buffer.method_34066 { _ ->
                    ShinyBoostLine(buffer.method_19772(), buffer.method_19772())
                }
                val features = buffer.method_34066 { _ ->
                    ShinyFeatureOdds(
                        buffer.method_19772(), buffer.method_10816(),
                        buffer.method_34066 { _ -> TooltipLine(buffer.method_19772(), buffer.readInt()) },
                        buffer.method_34066 { _ -> buffer.method_19772() },
                    )
                }
                // The combo is read last, as species, name, count, rates, then details.
                val combo = ComboInfo(
                    buffer.method_19772(), buffer.method_19772(), buffer.method_10816(),
                    buffer.method_34066 { _ -> TooltipLine(buffer.method_19772(), buffer.readInt()) },
                    buffer.method_34066 { _ -> TooltipLine(buffer.method_19772(), buffer.readInt()) },
                )
                return ShinyOddsPacket(boosts, features, combo)
            }
        }
    }
}
