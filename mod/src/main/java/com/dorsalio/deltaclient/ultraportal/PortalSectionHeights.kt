/*
 * Builds, for each entry of TYPES, a 16 by 16 table of column heights measured from minY, filled
 * section by section through include. tag() then writes each table as a packed long array under
 * that type's method_12605 key; columns never matched stay 0.
 */
package com.dorsalio.deltaclient.ultraportal

import net.minecraft.class_2487
import net.minecraft.class_2826
import net.minecraft.class_2902
import net.minecraft.class_3508
import net.minecraft.class_3532

class PortalSectionHeights(private val minY: Int, height: Int) {
    private val bits = class_3532.method_15342(height + 1)
    private val maps = TYPES.associateWith { IntArray(256) }

    fun include(section: class_2826, sectionY: Int) {
        // When method_38292() is true the section adds nothing and earlier values stay.
        if (section.method_38292()) return
        maps.forEach { (type, heights) ->
            val predicate = type.method_16402()
            for (z in 0 until 16) for (x in 0 until 16) for (y in 15 downTo 0) {
                if (predicate.test(section.method_12254(x, y, z))) {
                    // With minY -64, sectionY 4 and y 3 this stores 4*16+3+1+64 = 132; x or z*16
                    // equals x+16z since x is below 16, so x 3, z 2 lands at 35, and a later
                    // include overwrites it.
                    heights[x or (z * 16)] = sectionY * 16 + y + 1 - minY
                    break
                }
            }
        }
    }

    fun tag(): class_2487 = class_2487().also { nbt ->
        maps.forEach { (type, heights) ->
            nbt.method_10564(type.method_12605(), class_3508(bits, 256, heights).method_15212())
        }
    }

    companion object {
        private val TYPES = class_2902.class_2903.values().filter { it.method_16137() }
    }
}
