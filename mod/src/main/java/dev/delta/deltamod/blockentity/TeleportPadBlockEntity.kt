/*
 * Stores one optional destination position and persists it as three integer tag keys.
 * setDestination calls method_5431 on every call, even when the value is the same, and sends no
 * update packet.
 */
package dev.delta.deltamod.blockentity

import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_7225

class TeleportPadBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(DeltaBlockEntities.TELEPORT_PAD, pos, state) {
    /** Destination position, or null when unset. */
    var destination: class_2338? = null
        private set

    fun setDestination(dest: class_2338?) {
        destination = dest
        method_5431()
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        // A null destination writes no keys, which method_11014 then reads back as null.
        destination?.let {
            tag.method_10569("DestX", it.method_10263())
            tag.method_10569("DestY", it.method_10264())
            tag.method_10569("DestZ", it.method_10260())
        }
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        // Only DestX is tested; for example, DestX 10, DestY 64 and DestZ -3 rebuild the position
        // (10, 64, -3).
        destination = if (tag.method_10545("DestX")) {
            class_2338(tag.method_10550("DestX"), tag.method_10550("DestY"), tag.method_10550("DestZ"))
        } else null
    }
}
