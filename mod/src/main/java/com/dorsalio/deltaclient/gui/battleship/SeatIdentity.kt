package com.dorsalio.deltaclient.gui.battleship

import net.minecraft.class_2960

/**
 * One seat's presentation identity — display name, skin, and (for NPC seats)
 * the trainer whose lines are spoken.
 */
internal class SeatIdentity(
    val seat: Int,
    val displayName: String,
    val skin: () -> class_2960?,
    val trainer: BsTrainers.Entry?,
)
