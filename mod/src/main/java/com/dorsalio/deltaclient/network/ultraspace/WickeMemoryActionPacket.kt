/*
 * Carries a session id, a memory id and an infusion index as one action. The codec writes the
 * three fields in order and reads them back in that order. It validates before encoding and after
 * decoding, so a bad value throws IllegalArgumentException on either side.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WickeMemoryActionPacket(
  val sessionId: Int,
  val memoryId: String,
  val infusionId: Int = 0,
) : class_8710 {
  fun validate() {
    // An id made only of spaces fails isNotBlank, and one longer than 64 characters is also
    // rejected.
    require(sessionId > 0 && memoryId.isNotBlank() && memoryId.length <= MAX_ID_CHARS)
    require(infusionId in 0..4)
  }

  override fun method_56479(): class_8710.class_9154<out class_8710> = ID

  companion object {
    private const val MAX_ID_CHARS = 64
    val ID = class_8710.class_9154<WickeMemoryActionPacket>(modResource("wicke_lab_start_v2"))
    val CODEC: class_9139<class_2540, WickeMemoryActionPacket> = object : class_9139<class_2540, WickeMemoryActionPacket> {
      override fun encode(buffer: class_2540, value: WickeMemoryActionPacket) {
        value.validate()
        buffer.method_10804(value.sessionId)
        // MAX_ID_CHARS is shared with validate and decode, so all three use the same length limit.
        buffer.method_10788(value.memoryId, MAX_ID_CHARS)
        buffer.method_10804(value.infusionId)
      }

      // apply returns the packet itself after validate passes.
      override fun decode(buffer: class_2540) =
        WickeMemoryActionPacket(buffer.method_10816(), buffer.method_10800(MAX_ID_CHARS), buffer.method_10816()).apply { validate() }
    }

  }
}
