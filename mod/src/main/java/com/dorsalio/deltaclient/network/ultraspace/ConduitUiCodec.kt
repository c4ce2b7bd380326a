/*
 * Serializes a conduit UI snapshot into a network buffer and rebuilds it on the receiving side,
 * one field at a time in a single fixed order. encode and decode must stay exact mirrors, because
 * the wire format has no tags or per-field lengths. Reordering, adding or changing the width of a
 * field on one side shifts every later read. Each list is sent as a count followed by its entries,
 * and the count is capped by a limit from ConduitUiLimits on both the write and the read side.
 * String limits come from the same object.
 */
package com.dorsalio.deltaclient.network.ultraspace

import net.minecraft.class_2540

object ConduitUiCodec {
    fun encode(buffer: class_2540, state: ConduitUiSnapshot) {
        // The reserve is the only floating-point field. Rejecting NaN, infinities and negatives
        // here matches the check in decode, so any reserve this accepts is also accepted when read
        // back.
        require(state.reserveSeconds.isFinite() && state.reserveSeconds >= 0.0) { "Invalid conduit reserve" }
        buffer.method_10788(state.name, ConduitUiLimits.MAX_NAME_CHARS)
        buffer.method_10788(state.status, ConduitUiLimits.MAX_NAME_CHARS)
        buffer.method_52964(state.canManage)
        buffer.method_10804(state.capacityUsed)
        buffer.method_10804(state.capacityMax)
        buffer.method_10804(state.extenderCount)
        buffer.method_10804(state.extenderMax)
        buffer.method_52940(state.reserveSeconds)
        buffer.method_10804(state.reserveMaxSeconds)
        buffer.method_10804(state.recoverySeconds)
        buffer.method_10804(state.utilitySlots)

        // Every list goes out as a count and then its entries. For example, three utilities
        // against MAX_UTILITIES of 2 throw before the count is written, though the scalar fields
        // above are already in the buffer.
        buffer.writeBoundedList(state.utilities, ConduitUiLimits.MAX_UTILITIES) { id ->
            buffer.method_10788(id, ConduitUiLimits.MAX_NAME_CHARS)
        }

        // Room entries carry six fields in this order, matching the reads inside ConduitUiRoom
        // construction in decode.
        buffer.writeBoundedList(state.rooms, ConduitUiLimits.MAX_ROOMS) { room ->
            buffer.method_10788(room.id, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10788(room.name, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10788(room.status, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10804(room.volume)
            buffer.method_10788(room.leak, ConduitUiLimits.MAX_TEXT_CHARS)
            buffer.method_10788(room.detail, ConduitUiLimits.MAX_TEXT_CHARS)
        }

        // The position goes out as a raw Long, paired with readLong in decode.
        buffer.writeBoundedList(state.extenders, ConduitUiLimits.MAX_EXTENDERS) { extender ->
            buffer.method_52974(extender.position)
            buffer.method_10788(extender.name, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10788(extender.status, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10804(extender.hops)
        }

        // Upgrade entries carry ten fields. The cost is a Long and the availability flag a
        // boolean, so the reads in decode must use readLong and readBoolean at these same spots.
        buffer.writeBoundedList(state.upgrades, ConduitUiLimits.MAX_UPGRADES) { upgrade ->
            buffer.method_10788(upgrade.category, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10804(upgrade.level)
            buffer.method_10804(upgrade.maxLevel)
            buffer.method_10788(upgrade.currentValue, ConduitUiLimits.MAX_TEXT_CHARS)
            buffer.method_10788(upgrade.nextValue, ConduitUiLimits.MAX_TEXT_CHARS)
            buffer.method_52974(upgrade.cost)
            buffer.method_10788(upgrade.currencyKey, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_10788(upgrade.currencyName, ConduitUiLimits.MAX_NAME_CHARS)
            buffer.method_52964(upgrade.available)
            buffer.method_10788(upgrade.unavailableReason, ConduitUiLimits.MAX_TEXT_CHARS)
        }

        // The message and core position come after all the lists, so they can only be reached once
        // every list entry has been read.
        buffer.method_10788(state.message, ConduitUiLimits.MAX_TEXT_CHARS)
        buffer.method_52974(state.corePosition)
    }

    /**
     * A bad reserve or an out-of-range list count throws IllegalArgumentException from require,
     * and no snapshot is returned.
     */
    fun decode(buffer: class_2540): ConduitUiSnapshot {
        val name = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS)
        val status = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS)
        val canManage = buffer.readBoolean()
        val capacityUsed = buffer.method_10816()
        val capacityMax = buffer.method_10816()
        val extenderCount = buffer.method_10816()
        val extenderMax = buffer.method_10816()
        val reserve = buffer.readDouble()
        // This uses the same rule as encode, and it fails before any list is read.
        require(reserve.isFinite() && reserve >= 0.0) { "Invalid conduit reserve" }
        val reserveMaxSeconds = buffer.method_10816()
        val recoverySeconds = buffer.method_10816()
        val utilitySlots = buffer.method_10816()

        val utilities = buffer.readBoundedList(ConduitUiLimits.MAX_UTILITIES) {
            buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS)
        }

        val rooms = buffer.readBoundedList(ConduitUiLimits.MAX_ROOMS) {
            // Kotlin evaluates named arguments in the order they are written at the call site. The
            // order of these reads is therefore the wire order, whatever the constructor's
            // parameter order is.
            ConduitUiRoom(
                id = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                name = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                status = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                volume = buffer.method_10816(),
                leak = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS),
                detail = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS)
            )
        }

        val extenders = buffer.readBoundedList(ConduitUiLimits.MAX_EXTENDERS) {
            ConduitUiExtender(
                position = buffer.readLong(),
                name = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                status = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                hops = buffer.method_10816()
            )
        }

        val upgrades = buffer.readBoundedList(ConduitUiLimits.MAX_UPGRADES) {
            ConduitUiUpgrade(
                category = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                level = buffer.method_10816(),
                maxLevel = buffer.method_10816(),
                currentValue = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS),
                nextValue = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS),
                cost = buffer.readLong(),
                currencyKey = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                currencyName = buffer.method_10800(ConduitUiLimits.MAX_NAME_CHARS),
                available = buffer.readBoolean(),
                unavailableReason = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS)
            )
        }

        val message = buffer.method_10800(ConduitUiLimits.MAX_TEXT_CHARS)
        val corePosition = buffer.readLong()

        // These arguments only hold values that are already read, so their order here does not
        // affect the wire layout.
        return ConduitUiSnapshot(
            name = name,
            status = status,
            canManage = canManage,
            capacityUsed = capacityUsed,
            capacityMax = capacityMax,
            extenderCount = extenderCount,
            extenderMax = extenderMax,
            reserveSeconds = reserve,
            reserveMaxSeconds = reserveMaxSeconds,
            recoverySeconds = recoverySeconds,
            utilitySlots = utilitySlots,
            utilities = utilities,
            rooms = rooms,
            extenders = extenders,
            upgrades = upgrades,
            message = message,
            corePosition = corePosition,
        )
    }

    private inline fun <T> class_2540.writeBoundedList(values: List<T>, maxSize: Int, writeValue: (T) -> Unit) {
        // The size is checked before the count is written, so a list that decode's readBoundedList
        // would reject never reaches the buffer.
        require(values.size <= maxSize) { "Conduit list exceeds $maxSize entries" }
        method_10804(values.size)
        values.forEach(writeValue)
    }

    private inline fun <T> class_2540.readBoundedList(maxSize: Int, readValue: () -> T): List<T> {
        val size = method_10816()
        // The range check also rejects negative counts. With MAX_ROOMS of 512, a count of -1 or
        // 513 throws before MutableList allocates anything or readValue runs.
        require(size in 0..maxSize) { "Invalid conduit list length: $size (maximum $maxSize)" }
        // readValue runs once per index in ascending order, which consumes the entries in the
        // order encode wrote them.
        return MutableList(size) { readValue() }
    }
}
