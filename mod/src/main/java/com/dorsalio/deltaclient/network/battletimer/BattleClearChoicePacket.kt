/*
 * Defines a payload with no fields, so its only content is the ID built from
 * "battle_clear_choice"; encoding writes nothing and decoding always yields a fresh instance.
 */
package com.dorsalio.deltaclient.network.battletimer

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class BattleClearChoicePacket : class_8710 {
    companion object {
        val ID: class_8710.class_9154<BattleClearChoicePacket> = class_8710.class_9154(modResource("battle_clear_choice"))
        val CODEC: class_9139<class_2540, BattleClearChoicePacket> = object : class_9139<class_2540, BattleClearChoicePacket> {
            // No bytes are written, so decode must read none; adding a field means changing both
            // methods together.
            override fun encode(buffer: class_2540, packet: BattleClearChoicePacket) = Unit
            override fun decode(buffer: class_2540): BattleClearChoicePacket = BattleClearChoicePacket()
        }
    }

    /**
     * Returns the companion ID, the same instance for every packet of this type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
