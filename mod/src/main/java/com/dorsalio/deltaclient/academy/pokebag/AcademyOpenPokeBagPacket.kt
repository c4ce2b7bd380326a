/*
 * Carries no data. The unit codec always decodes to this same object, and ID is what both sides
 * register and what canSend checks.
 */
package com.dorsalio.deltaclient.academy.pokebag

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

object AcademyOpenPokeBagPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<AcademyOpenPokeBagPacket> = ID

    val ID: class_8710.class_9154<AcademyOpenPokeBagPacket> = class_8710.class_9154(class_2960.method_60655("cobblemon", "c2s_open_poke_bag"))
    val CODEC: class_9139<class_9129, AcademyOpenPokeBagPacket> = class_9139.method_56431(this)
}
