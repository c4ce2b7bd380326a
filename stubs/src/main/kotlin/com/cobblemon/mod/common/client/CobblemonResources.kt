// Stand-in for Cobblemon's client resources: only the members this mod calls.
package com.cobblemon.mod.common.client

import net.minecraft.class_2960

object CobblemonResources {
    /** The large default font. */
    val DEFAULT_LARGE: class_2960 = class_2960.method_60655("cobblemon", "default_large")
}
