/*
 * Holds the armor menu state as a packet and converts it to and from a byte buffer. Encoding
 * validates the state first, then writes the active flag and the session id. An inactive state
 * stops there. An active one goes on to write the claim flag, the slot count, three slot ids, the
 * infusion list and the visuals flag. Decoding reads the same fields in the same order, rebuilds
 * the object and validates it, so both directions enforce the same limits.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Snapshot of the Wicke armor menu state. */
data class WickeArmorMenuStatePacket(
    val active: Boolean,
    val sessionId: Int,
    val canClaimTier1Armor: Boolean = false,
    val unlockedSlots: Int = 0,
    val slots: List<String> = List(3) { "" },
    val infusions: List<WickeArmorInfusionOption> = emptyList(),
    val infusionVisualsEnabled: Boolean = true,
) : class_8710 {
    // Each require throws IllegalArgumentException at the first broken rule. The session id must
    // be positive even when inactive, and every other check applies only to an active state.
    fun validate() {
        require(sessionId > 0) { "Invalid Wicke armor session" }
        if (!active) return
        // The slot list must hold exactly three entries because decode always reads three. An
        // empty string marks an empty slot.
        require(unlockedSlots in 0..3 && slots.size == 3)
        require(slots.all { it.isEmpty() || validSpeciesId(it) })
        // Comparing the distinct count with the size catches duplicate species ids: ids a, b, a
        // give 2 against 3 and fail.
        require(infusions.size <= MAX_INFUSIONS && infusions.map { it.speciesId }.distinct().size == infusions.size)
        infusions.forEach { infusion ->
            require(validSpeciesId(infusion.speciesId))
            require(infusion.displayName.isNotBlank() && infusion.displayName.length <= MAX_NAME_CHARS)
            require(infusion.description.size <= MAX_DESCRIPTION_LINES)
            require(infusion.description.all { it.length <= MAX_DESCRIPTION_CHARS })
            require(infusion.donations >= 0)
            // The color must fit in 24 bits, so 0xFFFFFF passes and 0x1000000 fails.
            require(infusion.color in 0..0xFFFFFF)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * These caps are shared by validate, encode and decode, and the string caps are passed to
         * the buffer on both sides.
         */
        const val MAX_SPECIES_CHARS = 64
        const val MAX_NAME_CHARS = 96
        const val MAX_INFUSIONS = 12
        const val MAX_DESCRIPTION_LINES = 8
        const val MAX_DESCRIPTION_CHARS = 256
        private val SPECIES_ID = Regex("[a-z0-9_]+")
        val ID: class_8710.class_9154<WickeArmorMenuStatePacket> =
            class_8710.class_9154(modResource("wicke_armor_menu_state_v3"))

        /**
         * An id is 1 to 64 characters of lowercase letters, digits and underscores, so "abc_1"
         * passes while "Abc" fails.
         */
        fun validSpeciesId(value: String): Boolean =
            value.length in 1..MAX_SPECIES_CHARS && SPECIES_ID.matches(value)

        val CODEC: class_9139<class_2540, WickeArmorMenuStatePacket> =
            object : class_9139<class_2540, WickeArmorMenuStatePacket> {
                override fun encode(
                    buffer: class_2540,
                    value: WickeArmorMenuStatePacket,
                ) {
                    // Validating before writing makes a bad state throw here rather than produce
                    // bytes that decode would reject.
                    value.validate()
                    buffer.method_52964(value.active)
                    buffer.method_10804(value.sessionId)
                    // Decode mirrors this early return and fills the fields that are not sent with
                    // constructor defaults.
                    if (!value.active) return
                    buffer.method_52964(value.canClaimTier1Armor)
                    buffer.method_10804(value.unlockedSlots)
                    value.slots.forEach { buffer.method_10788(it, MAX_SPECIES_CHARS) }
                    buffer.method_10804(value.infusions.size)
                    value.infusions.forEach { infusion ->
                        buffer.method_10788(infusion.speciesId, MAX_SPECIES_CHARS)
                        buffer.method_10788(infusion.displayName, MAX_NAME_CHARS)
                        buffer.method_10804(infusion.description.size)
                        infusion.description.forEach {
                            buffer.method_10788(it, MAX_DESCRIPTION_CHARS)
                        }
                        buffer.method_10804(infusion.donations)
                        buffer.method_53002(infusion.color)
                    }
                    buffer.method_52964(value.infusionVisualsEnabled)
                }

                override fun decode(buffer: class_2540): WickeArmorMenuStatePacket {
                    val active = buffer.readBoolean()
                    val sessionId = buffer.method_10816()
                    // The defaults apply here, and validate still checks the session id, so a
                    // decoded id of 0 throws.
                    if (!active) return WickeArmorMenuStatePacket(false, sessionId).also {
                        it.validate()
                    }
                    val canClaimTier1Armor = buffer.readBoolean()
                    val unlockedSlots = buffer.method_10816()
                    val slots =
                        List(3) {
                            buffer.method_10800(MAX_SPECIES_CHARS)
                        }
                    // Rejects an out-of-range count before any list is built, so 13 infusions fail
                    // without further reads or allocation.
                    fun count(maximum: Int): Int =
                        buffer.method_10816().also {
                            require(it in 0..maximum)
                        }
                    val infusions =
                        List(count(MAX_INFUSIONS)) {
                            // Arguments are evaluated left to right, matching the encode order:
                            // species, name, description lines, donations, color.
                            WickeArmorInfusionOption(
                                buffer.method_10800(MAX_SPECIES_CHARS),
                                buffer.method_10800(MAX_NAME_CHARS),
                                List(count(MAX_DESCRIPTION_LINES)) {
                                    buffer.method_10800(MAX_DESCRIPTION_CHARS)
                                },
                                buffer.method_10816(),
                                buffer.readInt(),
                            )
                        }
                    // The visuals flag is read last, where encode wrote it. Validate then enforces
                    // the rules not checked while reading, such as species format and unique ids.
                    return WickeArmorMenuStatePacket(
                        true,
                        sessionId,
                        canClaimTier1Armor,
                        unlockedSlots,
                        slots,
                        infusions,
                        buffer.readBoolean(),
                    ).also { it.validate() }
                }
            }
    }
}
