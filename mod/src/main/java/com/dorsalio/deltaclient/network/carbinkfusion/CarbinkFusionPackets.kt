/*
 * Adds optional-UUID helpers on class_2540 for the fusion request codec.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

import java.util.UUID

import net.minecraft.class_2540

// Writes a presence flag followed by the UUID when one is given
internal fun class_2540.writeOptionalUuid(id: UUID?) {
    method_52964(id != null)
    if (id != null) method_10797(id)
}

/**
 * Reads the flag first, matching writeOptionalUuid; false yields null.
 */
internal fun class_2540.readOptionalUuid(): UUID? = if (readBoolean()) method_10790() else null
