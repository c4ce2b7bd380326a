/*
 * Carries a single flag saying whether the adventure test menu is allowed, encoded as one boolean
 * and decoded back into a new instance.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventureTestMenuAccessPacket(val allowed: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * This ID differs from the shop and subjugate IDs, so the flag travels as its own payload
         * type.
         */
        val ID: class_8710.class_9154<AdventureTestMenuAccessPacket> =
            class_8710.class_9154(modResource("adventure_test_menu_access"))
        val CODEC: class_9139<class_2540, AdventureTestMenuAccessPacket> =
            object : class_9139<class_2540, AdventureTestMenuAccessPacket> {
                override fun encode(buf: class_2540, value: AdventureTestMenuAccessPacket) {
                    buf.method_52964(value.allowed)
                }

                // Decode reads exactly the one boolean that encode writes.
                override fun decode(buf: class_2540): AdventureTestMenuAccessPacket =
                    AdventureTestMenuAccessPacket(buf.readBoolean())
            }
    }
}
