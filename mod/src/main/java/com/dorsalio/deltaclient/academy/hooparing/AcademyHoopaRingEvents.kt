/*
 * Holds the observable fired when a thrown Hoopa Ring lands.
 */
package com.dorsalio.deltaclient.academy.hooparing

import com.cobblemon.mod.common.api.reactive.EventObservable

object AcademyHoopaRingEvents {
    val HOOPA_RING_ACTIVATED = EventObservable<HoopaRingActivateEvent>()
}
