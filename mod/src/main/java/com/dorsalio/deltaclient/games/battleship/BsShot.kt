package com.dorsalio.deltaclient.games.battleship

/** One resolved shot: the targeted cell and whether it hit. */
data class BsShot(val cell: Int, val hit: Boolean)
