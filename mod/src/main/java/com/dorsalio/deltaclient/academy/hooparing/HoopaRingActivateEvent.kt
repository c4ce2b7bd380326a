/*
 * Carries the landed ring entity to HOOPA_RING_ACTIVATED subscribers.
 */
package com.dorsalio.deltaclient.academy.hooparing

data class HoopaRingActivateEvent(val entity: AcademyThrownHoopaRing)
