package com.dorsalio.deltaclient.games.battleship

/** One ship type in the fleet. */
data class BsShip(val id: Int, val name: String, val species: String, val length: Int)
