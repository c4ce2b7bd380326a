/*
 * Defines the request payload that names a session and a pen, under an identifier distinct from
 * the block-list payload's. Its codec writes the session and then the pen, and reads them back in
 * that order into a new request.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DaycareHabitatBlocksRequest(val session: UUID, val pen: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DaycareHabitatBlocksRequest> = ID

    companion object {
        val ID: class_8710.class_9154<DaycareHabitatBlocksRequest> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_view_habitat_blocks"))

        val CODEC: class_9139<class_2540, DaycareHabitatBlocksRequest> = class_9139.method_56437(
            { buf, v ->
                buf.method_10797(v.session)
                // pen is sent as a single byte
                buf.method_52997(v.pen)
            },
            { buf ->
                val session = buf.method_10790()
                // The unsigned read gives 0 to 255, matching the single byte written above.
                val pen = buf.readUnsignedByte().toInt()
                DaycareHabitatBlocksRequest(session, pen)
            }
        )
    }
}
