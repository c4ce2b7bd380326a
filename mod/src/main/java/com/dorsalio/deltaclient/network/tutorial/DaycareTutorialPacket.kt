/*
 * Carries a daycare tutorial state as an active flag, a cooking flag and an optional block
 * position, sent under a fixed identifier and encoded by CODEC in that field order.
 */
package com.dorsalio.deltaclient.network.tutorial

import net.minecraft.class_2338
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class DaycareTutorialPacket(
    val active: Boolean,
    val cooking: Boolean = false,
    val target: class_2338? = null,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DaycareTutorialPacket> = ID

    companion object {
        val ID: class_8710.class_9154<DaycareTutorialPacket> =
            class_8710.class_9154(class_2960.method_60654("deltaclient:daycare_tutorial"))

        val CODEC: class_9139<class_2540, DaycareTutorialPacket> =
            class_9139.method_56437({ buf, value ->
                buf.method_52964(value.active)
                buf.method_52964(value.cooking)
                // The position goes through a nullable wrapper, so a null target decodes back to
                // null; the reader below must use the matching nullable reader or the bytes will
                // misalign.
                buf.method_43826(value.target) { b, p -> class_2540.method_56336(b, p) }
            }, { buf ->
                DaycareTutorialPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.method_43827 {
            class_2540.method_56335(
                it
                    )
                },
                )
            })
    }
}
