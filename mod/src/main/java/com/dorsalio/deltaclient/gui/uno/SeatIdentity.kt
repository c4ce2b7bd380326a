package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoTrainer

import net.minecraft.class_2960

/**
 * Presentation identity for one seat in the table-top Uno screen.
 */
internal class SeatIdentity(
    val seat: Int,
    val displayName: String,
    val skin: () -> class_2960?,
    val trainer: UnoTrainer?,
)
