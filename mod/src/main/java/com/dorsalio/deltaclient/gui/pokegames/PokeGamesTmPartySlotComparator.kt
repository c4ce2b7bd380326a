/*
 * Orders TM party entries by slot, lowest first, so 0 precedes 2.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.dorsalio.deltaclient.network.pokegames.PokeGamesPartyPokemon
import java.util.Comparator

class PokeGamesTmPartySlotComparator<T> : Comparator<PokeGamesPartyPokemon> by compareBy({ it.slot })
