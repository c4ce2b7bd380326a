/*
 * Situations in which a trainer may speak one of its taunt lines.
 */
package com.dorsalio.deltaclient.games.uno

enum class UnoTaunt { PLAYS_DRAW, GOT_DRAWN_ON, ONE_LEFT, WIN, LOSE }
