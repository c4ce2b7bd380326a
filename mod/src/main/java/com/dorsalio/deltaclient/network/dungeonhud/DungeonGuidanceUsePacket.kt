/*
 * Signals one dungeon guidance use with a payload that has no fields.
 */
package com.dorsalio.deltaclient.network.dungeonhud

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * No payload fields.
 */
object DungeonGuidanceUsePacket : class_8710 {

    val ID: class_8710.class_9154<DungeonGuidanceUsePacket> =
        class_8710.class_9154(class_2960.method_60654("deltaclient:dungeon_guidance_use"))

    /**
     * The codec writes nothing and always decodes to this same singleton instance.
     */
    val CODEC: class_9139<class_2540, DungeonGuidanceUsePacket> =
        class_9139.method_56431(DungeonGuidanceUsePacket)

    override fun method_56479(): class_8710.class_9154<DungeonGuidanceUsePacket> = ID
}
