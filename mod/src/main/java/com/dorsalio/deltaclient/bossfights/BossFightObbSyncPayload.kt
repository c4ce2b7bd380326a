/*
 * Carries one hitbox update per id from server to client, where a null hitbox means that id's box
 * should be removed. The codec writes the id and a presence flag. Only when the flag is set does
 * it add six doubles for the bounds, followed by the rotation. Decode reads the same fields back
 * in the same order.
 */
package com.dorsalio.deltaclient.bossfights

import net.minecraft.class_238
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server-to-client sync for a single oriented boss hitbox. */
data class BossFightObbSyncPayload(val id: class_2960, val hitbox: SyncedObb?) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID = class_8710.class_9154<BossFightObbSyncPayload>(class_2960.method_60655("bossfights", "obb_sync"))

        val CODEC: class_9139<class_2540, BossFightObbSyncPayload> = object : class_9139<class_2540, BossFightObbSyncPayload> {
            override fun decode(buffer: class_2540): BossFightObbSyncPayload {
                val id = buffer.method_10810()
                val present = buffer.readBoolean()
                // A false flag ends the message, matching encode, which writes nothing after
                // false.
                if (!present) return BossFightObbSyncPayload(id, null)
                val bounds = class_238(
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                )
                val rotation = buffer.method_49070()
                return BossFightObbSyncPayload(id, SyncedObb(bounds, rotation))
            }

            override fun encode(buffer: class_2540, payload: BossFightObbSyncPayload) {
                buffer.method_10812(payload.id)
                val hitbox = payload.hitbox
                buffer.method_52964(hitbox != null)
                if (hitbox == null) return
                // The six bound fields are written in the order decode passes the doubles to the
                // constructor. Changing the order on only one side mixes up the box's values.
                buffer.method_52940(hitbox.bounds.field_1323)
                buffer.method_52940(hitbox.bounds.field_1322)
                buffer.method_52940(hitbox.bounds.field_1321)
                buffer.method_52940(hitbox.bounds.field_1320)
                buffer.method_52940(hitbox.bounds.field_1325)
                buffer.method_52940(hitbox.bounds.field_1324)
                buffer.method_49067(hitbox.rotation)
            }
        }
    }
}
