// Stand-in for Cobblemon's interaction-wheel option and orientation: only the members this mod
// calls.
package com.cobblemon.mod.common.client.gui.interact.wheel

import net.minecraft.class_2960

enum class Orientation {
    NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
}

class InteractWheelOption(
    val resource: class_2960,
    val enabled: Boolean = true,
    val labelKey: String,
    val onPress: () -> Unit,
)
