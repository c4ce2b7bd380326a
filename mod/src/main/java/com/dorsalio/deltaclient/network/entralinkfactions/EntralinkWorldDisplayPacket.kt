/*
 * Carries a list of world display views in one network payload and converts it to and from a byte
 * buffer. The companion's ID names the payload type through modResource, and method_56479 returns
 * that same ID for every instance. CODEC's encode walks each display and writes its fields in a
 * fixed order. Decode reads them back in that order to rebuild each EntralinkWorldDisplayView. The
 * optional quest goes over the wire as a boolean flag, followed by EntralinkQuestWire's data only
 * when the flag is true.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class EntralinkWorldDisplayPacket(val displays: List<EntralinkWorldDisplayView>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Built once in the companion, so every packet instance reports this one payload type
         * through method_56479.
         */
        val ID: class_8710.class_9154<EntralinkWorldDisplayPacket> = class_8710.class_9154(modResource("entralink_world_displays"))
        val CODEC: class_9139<class_2540, EntralinkWorldDisplayPacket> = object : class_9139<class_2540, EntralinkWorldDisplayPacket> {
            // Each read here must match the type and position of its write in encode. Adding,
            // removing or reordering a field on only one side shifts every later read onto the
            // wrong bytes.
            override fun decode(buffer: class_2540): EntralinkWorldDisplayPacket =
                EntralinkWorldDisplayPacket(buffer.method_34066 { input ->
                    EntralinkWorldDisplayView(
                        id = input.method_19772(),
                        type = input.method_19772(),
                        x = input.readDouble(),
                        y = input.readDouble(),
                        z = input.readDouble(),
                        yaw = input.readFloat(),
                        scale = input.readFloat(),
                        billboard = input.readBoolean(),
                        viewDistance = input.readDouble(),
                        teamId = input.method_19772(),
                        teamName = input.method_19772(),
                        cadence = input.method_19772(),
                        resetText = input.method_19772(),
                        quest = if (input.readBoolean()) EntralinkQuestWire.readQuest(input) else null,
                        rank = input.method_10816(),
                        maxRank = input.method_10816(),
                        rankName = input.method_19772(),
                        reputation = input.method_10816(),
                        reputationTarget = input.method_10816(),
                    )
                })

            // The per-display write order below is the wire format that decode depends on, from id
            // first through reputationTarget last.
            override fun encode(buffer: class_2540, packet: EntralinkWorldDisplayPacket) {
                buffer.method_34062(packet.displays) { out, display ->
                    out.method_10814(display.id)
                    out.method_10814(display.type)
                    out.method_52940(display.x)
                    out.method_52940(display.y)
                    out.method_52940(display.z)
                    out.method_52941(display.yaw)
                    out.method_52941(display.scale)
                    out.method_52964(display.billboard)
                    out.method_52940(display.viewDistance)
                    out.method_10814(display.teamId)
                    out.method_10814(display.teamName)
                    out.method_10814(display.cadence)
                    out.method_10814(display.resetText)
                    // The flag tells decode whether quest bytes follow. When it is false nothing
                    // more is written for the quest, so a null quest decodes back to null.
                    out.method_52964(display.quest != null)
                    display.quest?.let { EntralinkQuestWire.writeQuest(out, it) }
                    out.method_10804(display.rank)
                    out.method_10804(display.maxRank)
                    out.method_10814(display.rankName)
                    out.method_10804(display.reputation)
                    out.method_10804(display.reputationTarget)
                }
            }
        }
    }
}
