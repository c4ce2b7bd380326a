/*
 * Builds a two-block-tall plant in which only the lower half drives the ACTIVE flag. Placing a
 * fresh lower half schedules a tick one tick later. Each scheduled tick copies the current day
 * state onto both halves and then queues the next check. Random ticks, also taken only by the
 * lower half, restart that chain if no tick is queued. The DittoBlock fallback keeps the half but
 * drops ACTIVE.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2521
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2746
import net.minecraft.class_2756
import net.minecraft.class_3218
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5819

/**
 * Two-block-tall plant whose lower half periodically syncs [ACTIVE] on both halves
 * with whether it is currently day.
 */
class VileletBlock(properties: class_4970.class_2251) : class_2521(properties), DittoBlock {
    override fun getVanillaBlockState(state: class_2680): class_2680 =
        class_2246.field_10378.method_9564().method_11657(class_2521.field_10929, state.method_11654(class_2521.field_10929))

    /**
     * Picking the block yields an empty stack, not an item.
     */
    override fun method_9574(level: class_4538, pos: class_2338, state: class_2680): class_1799 = class_1799.field_8037

    override fun method_9651(level: class_4538, pos: class_2338, state: class_2680): Boolean = false

    companion object {
        val ACTIVE: class_2746 = class_2746.method_11825("active")
        /**
         * After the first check, the day state is re-read every 40 game ticks.
         */
        private const val CHECK_INTERVAL = 40
    }

    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(class_2521.field_10929, class_2756.field_12607)
                .method_11657(ACTIVE, false)
        )
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2521.field_10929, ACTIVE)
    }

    override fun method_9615(state: class_2680, level: class_1937, pos: class_2338, oldState: class_2680, movedByPiston: Boolean) {
        super.method_9615(state, level, pos, oldState, movedByPiston)
        // Runs only on the server and only for the lower half. It skips the case where the old
        // state was already this block, so the ACTIVE updates below do not queue extra ticks.
        if (!level.field_9236 && state.method_11654(class_2521.field_10929) == class_2756.field_12607 && !oldState.method_27852(this)) {
            level.method_39279(pos, this, 1)
        }
    }

    override fun method_9588(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        // The upper half never drives the sync, and it schedules nothing further.
        if (state.method_11654(class_2521.field_10929) != class_2756.field_12607) return
        val active = level.method_23886()
        if (state.method_11654(ACTIVE) != active) {
            // Flag 2 notifies listeners without neighbour updates. The new state is still this
            // block, so the placement hook above does not reschedule.
            level.method_8652(pos, state.method_11657(ACTIVE, active), 2)
            val upperPos = pos.method_10084()
            val upper = level.method_8320(upperPos)
            // The upper half is changed only if it is still this block's upper half, which guards
            // against a broken plant.
            if (upper.method_27852(this) && upper.method_11654(class_2521.field_10929) == class_2756.field_12609) {
                level.method_8652(upperPos, upper.method_11657(ACTIVE, active), 2)
            }
        }
        // Rescheduled on every lower-half tick, even when nothing changed, so the polling never
        // stops.
        level.method_39279(pos, this, CHECK_INTERVAL)
    }

    /**
     * Random ticks reach only the lower half, the one that owns the schedule.
     */
    override fun method_9542(state: class_2680): Boolean =
        state.method_11654(class_2521.field_10929) == class_2756.field_12607

    // Restarts the daylight check if the scheduled tick was lost.
    override fun method_9514(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        // Scheduling only when no tick is queued avoids stacking a second polling chain.
        if (!level.method_14196().method_8674(pos, this)) level.method_39279(pos, this, 1)
    }
}
