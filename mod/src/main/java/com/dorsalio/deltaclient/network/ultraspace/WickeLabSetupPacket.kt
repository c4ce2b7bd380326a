/*
 * Carries one lab session's setup (owned memories, up to five infusion choices, a lux balance and
 * a charge count) between the two sides. The data class holds the values, validate enforces their
 * limits, and CODEC writes and reads the fields in one fixed order. Encoding validates before
 * writing, and decoding validates after reading, so a bad packet throws IllegalArgumentException
 * on either side.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class WickeLabSetupPacket(
  val sessionId: Int,
  val memories: List<WickeLabMemoryState>,
  val infusions: List<WickeLabInfusionOption>,
  val luxBalance: Long,
  val silvallyCharges: Int,
) : class_8710 {
  /**
   * Each require throws IllegalArgumentException on the first broken limit. A sessionId of 0
   * fails, and so does a 33rd memory; -1 is the lowest accepted silvallyCharges.
   */
  fun validate() {
    require(sessionId > 0 && memories.size <= 32)
    require(infusions.size in 1..5)
    require(luxBalance >= 0L && silvallyCharges >= -1)
    // Ids must be unique. For ids "a" and "a", distinct() leaves 1 against a size of 2, so the
    // packet is rejected.
    require(memories.map { it.id }.distinct().size == memories.size)
    require(infusions.map { it.id }.distinct().size == infusions.size)
    // usable may not exceed owned: owned 3 with usable 4 fails.
    memories.forEach {
      require(
        it.id.length in 1..64 &&
          it.owned >= 0 &&
          it.usable in 0..it.owned &&
          it.reason.length <= 256,
      )
    }
    infusions.forEach {
      require(
        it.id in 0..4 &&
          it.lux >= 0L &&
          it.bonusPercent in 0..40 &&
          it.shinyDenominator > 0,
      )
      // NaN and infinities are rejected along with anything outside 0.0 to 1.0.
      require(it.atomChance.isFinite() && it.atomChance in 0.0..1.0)
    }
  }

  override fun method_56479(): class_8710.class_9154<out class_8710> = ID

  companion object {
    val ID = class_8710.class_9154<WickeLabSetupPacket>(modResource("wicke_lab_setup_v2"))
    val CODEC: class_9139<class_2540, WickeLabSetupPacket> = object : class_9139<class_2540, WickeLabSetupPacket> {
      override fun encode(buffer: class_2540, value: WickeLabSetupPacket) {
        // Validating first means an invalid packet throws before any bytes reach the buffer.
        value.validate()
        buffer.method_10804(value.sessionId)
        buffer.method_10804(value.memories.size)
        // Each memory writes id, owned, usable and reason in order, and decode must read them back
        // in that same order.
        value.memories.forEach {
          buffer.method_10788(it.id, 64)
          buffer.method_10804(it.owned)
          buffer.method_10804(it.usable)
          buffer.method_10788(it.reason, 256)
        }
        buffer.method_10804(value.infusions.size)
        value.infusions.forEach {
          buffer.method_10804(it.id)
          buffer.method_10791(it.lux)
          buffer.method_10804(it.bonusPercent)
          buffer.method_10804(it.shinyDenominator)
          buffer.method_52940(it.atomChance)
        }
        buffer.method_10791(value.luxBalance)
        buffer.method_10804(value.silvallyCharges)
      }

      override fun decode(buffer: class_2540): WickeLabSetupPacket {
        val session = buffer.method_10816()
        // The count is checked before List builds any element, so a count above 32 throws before
        // any memory entry is read.
        val memories = List(buffer.method_10816().also {
          require(it in 0..32)
        }) {
          WickeLabMemoryState(
            buffer.method_10800(64),
            buffer.method_10816(),
            buffer.method_10816(),
            buffer.method_10800(256),
          )
        }
        val infusions = List(buffer.method_10816().also {
          require(it in 1..5)
        }) {
          WickeLabInfusionOption(
            buffer.method_10816(),
            buffer.method_10792(),
            buffer.method_10816(),
            buffer.method_10816(),
            buffer.readDouble(),
          )
        }
        // The last two reads follow the encode order, luxBalance then silvallyCharges. validate
        // then catches what the count checks cannot, such as duplicate ids or usable above owned.
        return WickeLabSetupPacket(session, memories, infusions, buffer.method_10792(), buffer.method_10816()).also(WickeLabSetupPacket::validate)
      }
    }

  }
}
