package com.dorsalio.deltaclient.gui.ranked

import net.minecraft.class_1799

/**
 * One rung of the reward ladder: requires [totalExp] total ladder EXP and grants [name] with the
 * built-in [icon].
 */
data class RewardTier(
    val totalExp: Int,
    val name: String,
    val icon: RewardIcon = RewardIcon.PLACEHOLDER,
    /** Item stack for this tier; empty when there is none. */
    val itemIcon: class_1799 = class_1799.field_8037,
)
