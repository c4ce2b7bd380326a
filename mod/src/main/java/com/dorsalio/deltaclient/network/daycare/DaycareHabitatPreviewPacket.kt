/*
 * Wraps an optional habitat preview in a payload with the fixed id
 * deltaclient:daycare_habitat_zones. Its codec writes a presence flag and then, only when a
 * preview is present, the preview through DaycareHabitatPreview.CODEC, so block icons never travel
 * in this packet.
 */
package com.dorsalio.deltaclient.network.daycare

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DaycareHabitatPreviewPacket(
    val preview: DaycareHabitatPreview?,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DaycareHabitatPreviewPacket> = ID

    companion object {
        val ID: class_8710.class_9154<DaycareHabitatPreviewPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_habitat_zones"))

        val CODEC: class_9139<class_2540, DaycareHabitatPreviewPacket> = class_9139.method_56437(
            { buf, value ->
                buf.method_52964(value.preview != null)
                value.preview?.let { DaycareHabitatPreview.CODEC.encode(buf, it) }
            },
            { buf ->
                val preview = if (buf.readBoolean()) {
                    DaycareHabitatPreview.CODEC.decode(buf)
                } else null
                DaycareHabitatPreviewPacket(preview)
            }
        )
    }
}
