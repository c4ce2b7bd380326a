/*
 * Process-wide cache of cards by UUID; put overwrites any card with the same uuid, and get returns
 * null when none is stored.
 */
package com.dorsalio.deltaclient.trainer

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object TrainerCardRepository {
    val cards = ConcurrentHashMap<UUID, TrainerCard>()

    fun get(uuid: UUID): TrainerCard? = cards[uuid]
    fun put(card: TrainerCard) { cards[card.uuid] = card }
}
