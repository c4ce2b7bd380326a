package com.dorsalio.deltaclient.games.battleship

/** A placed ship: its identity plus anchor cell and orientation. */
data class BsPlacement(val shipId: Int, val x: Int, val y: Int, val horizontal: Boolean)
