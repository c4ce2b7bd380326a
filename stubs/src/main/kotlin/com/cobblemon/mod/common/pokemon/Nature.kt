// Stand-in for Cobblemon's Nature: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960

class Nature(val name: class_2960) {
    /** The translation key of the nature's name. */
    var displayName: String = ""
}
