/*
 * Defines a payload that carries a session id, a pen number and block icons in titled groups,
 * registered under its own identifier. The codec's encoder writes the session, then the pen, then
 * each group's title and icons, then each icon's three strings. The decoder reads the same fields
 * in the same order and rebuilds the nested objects, so both halves must change together.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DaycareHabitatBlocksPacket(
    val session: UUID, val pen: Int, val groups: List<DaycareHabitatBlockGroup>
) : class_8710 {
    /**
     * Returns the shared ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<DaycareHabitatBlocksPacket> = ID

    companion object {
        val ID: class_8710.class_9154<DaycareHabitatBlocksPacket> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_habitat_blocks"))

        val CODEC: class_9139<class_2540, DaycareHabitatBlocksPacket> = class_9139.method_56437(
            { buf, v ->
                buf.method_10797(v.session)
                // pen is sent as a single byte
                buf.method_52997(v.pen)
                buf.method_34062(v.groups) { b, g ->
                    b.method_10814(g.title)
                    b.method_34062(g.items) { bb, i ->
                        bb.method_10814(i.item)
                        bb.method_10814(i.name)
                        // Item, name and nameKey must stay in the order of the three reads below;
                        // since all three are strings, swapping two would swap their values
                        // without any error.
                        bb.method_10814(i.nameKey)
                    }
                }
            },
            { buf ->
                val session = buf.method_10790()
                // Reading the byte as unsigned gives 0 to 255, so only pens in that range come
                // back unchanged; for example, pen 3 comes back as 3.
                val pen = buf.readUnsignedByte().toInt()
                // at most 16 groups, each with at most 4096 icons
                val groups = buf.method_34068(class_2540.method_37453({ ArrayList<DaycareHabitatBlockGroup>(it) }, 16)) { b ->
                    val title = b.method_19772()
                    val items = b.method_34068(class_2540.method_37453({ ArrayList<DaycareHabitatBlockIcon>(it) }, 4096)) { bb ->
                        val item = bb.method_19772()
                        val name = bb.method_19772()
                        val nameKey = bb.method_19772()
                        DaycareHabitatBlockIcon(item, name, nameKey)
                    }
                    DaycareHabitatBlockGroup(title, items)
                }
                DaycareHabitatBlocksPacket(session, pen, groups)
            }
        )
    }
}
