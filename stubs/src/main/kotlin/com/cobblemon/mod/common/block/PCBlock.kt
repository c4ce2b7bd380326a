// Stand-in for Cobblemon's PCBlock (the two-block-high PC): only the members this mod calls.
package com.cobblemon.mod.common.block

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2383
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2754
import net.minecraft.class_4970

class PCBlock(settings: class_4970.class_2251) : class_2383(settings) {
    enum class PCPart { TOP, BOTTOM }

    /** The position of the PC's bottom block, from either of its two blocks. */
    fun getBasePosition(state: class_2680, pos: class_2338): class_2338 =
        if (state.method_11654(PART) == PCPart.TOP) pos.method_10074() else pos

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(field_11177, PART)
    }

    companion object {
        val PART: class_2754<PCPart> = class_2754.method_11850("part", PCPart::class.java)
    }
}
