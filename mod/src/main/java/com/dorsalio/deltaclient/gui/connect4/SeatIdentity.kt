package com.dorsalio.deltaclient.gui.connect4

import net.minecraft.class_2960

/**
 * A player's identity at the Connect 4 table. [skin] is a *provider* (not a
 * resolved id).
 */
internal class SeatIdentity(
	val seat: Int,
	val displayName: String,
	val skin: () -> class_2960?,
	/** The C4 roster entry for an AI player; `null` for the human. */
	val entry: C4Trainers.Entry?,
)
