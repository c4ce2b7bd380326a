/*
 * Defines an ice block that cracks in stages when living entities act on it through method_9591 on
 * the server. Each crack raises its AGE and plays a crack sound. At age 3 the next crack destroys
 * it and also cracks every touching brittle ice block once. A scheduled tick 24 ticks out gates
 * how often cracking can happen. The DittoBlock mapping returns the field_10110 vanilla block with
 * the same age.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.items.DeltaEnchantments
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1928
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2758
import net.minecraft.class_3218
import net.minecraft.class_3419
import net.minecraft.class_3619
import net.minecraft.class_3620
import net.minecraft.class_4970

class BrittleIceBlock : class_2248(
    class_4970.class_2251.method_9637()
        .method_31710(class_3620.field_16016)
        .method_9628(0.98f)
        .method_9632(0.5f)
        .method_9626(DeltaSounds.BRITTLE_ICE)
        .method_22488()
        .method_50012(class_3619.field_15971)
), DittoBlock {
    init {
        // New blocks start at age 0.
        method_9590(field_10647.method_11664().method_11657(AGE, 0))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(AGE)
    }

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10110.method_9564().method_11657(AGE, state.method_11654(AGE))
    }

    override fun method_9591(level: class_1937, pos: class_2338, state: class_2680, entity: class_1297) {
        // Only server levels count, and only living entities for which method_7325 is false.
        if (level !is class_3218 || entity !is class_1309 || entity.method_7325()) {
            return
        }
        if (DeltaEnchantments.hasIceWalker(entity)) {
            return
        }

        // Players with field_7479 set, or positions where method_3785 is true, are skipped. Other
        // entities need the field_19388 game rule on.
        if (entity is class_1657) {
            if (entity.method_31549().field_7479 || level.method_8503().method_3785(level, pos, entity)) {
                return
            }
        } else if (!level.method_8450().method_8355(class_1928.field_19388)) {
            return
        }

        // A pending tick for this block at pos blocks further cracking, so steady contact cracks
        // at most once per 24-tick window.
        if (level.method_14196().method_8674(pos, this)) {
            return
        }

        // Breaking the block also cracks the connected brittle ice around it
        if (crack(level, pos, state)) {
            // Neighbours are cracked only when this block broke. A neighbour at age 3 breaks too,
            // but that does not spread any further.
            for (direction in class_2350.entries) {
                val neighbor = pos.method_10093(direction)
                val neighborState = level.method_8320(neighbor)
                if (neighborState.method_27852(this)) {
                    crack(level, neighbor, neighborState)
                    level.method_39279(neighbor, this, 24)
                }
            }
        }
        // Scheduled even when the block was just destroyed, which starts the window for whatever
        // is at pos.
        level.method_39279(pos, this, 24)
    }

    private fun crack(level: class_3218, pos: class_2338, state: class_2680): Boolean {
        val age = state.method_11654(AGE)
        // At age 3 the block is removed and true is returned. Otherwise, for example, age 1
        // becomes 2 with update flag 2, and the result is false.
        if (age == 3) {
            level.method_22352(pos, false)
            return true
        }

        level.method_8652(pos, state.method_11657(AGE, age + 1), 2)
        level.method_8396(null, pos, DeltaSounds.BRITTLE_ICE_CRACK, class_3419.field_15245, 1.0f, 1.0f)
        return false
    }

    companion object {
        val AGE: class_2758 = class_2741.field_12497
    }
}
