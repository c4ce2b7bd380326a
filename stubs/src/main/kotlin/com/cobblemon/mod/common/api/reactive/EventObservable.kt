// Stand-in for Cobblemon's EventObservable: only the members this mod calls. Subscribers are kept
// in order; emit hands an event to each of them (the host's part, where Cobblemon would post it).
package com.cobblemon.mod.common.api.reactive

class EventObservable<T> {
    private val subscribers = mutableListOf<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        subscribers.add(handler)
    }

    fun emit(event: T) {
        subscribers.forEach { it(event) }
    }
}
