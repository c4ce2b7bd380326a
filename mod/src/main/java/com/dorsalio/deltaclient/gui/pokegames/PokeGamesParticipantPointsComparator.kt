/*
 * Sorts participants by points, highest first; for example, 12 comes before 5.
 */
package com.dorsalio.deltaclient.gui.pokegames

import com.dorsalio.deltaclient.network.pokegames.PokeGamesParticipant
import java.util.Comparator

class PokeGamesParticipantPointsComparator<T> : Comparator<PokeGamesParticipant> by compareByDescending({ it.points })
