/*
 * Precomputes, for every state of a source block, a matching state of a fallback block. Each one
 * starts from a base state and takes every property value the base also has; properties the base
 * lacks are dropped.
 */
package dev.delta.deltamod.ditto

import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2769
import java.util.IdentityHashMap

/** Maps each state of a block to a state of a fallback block, copying the properties both share. */
class FallbackStates(block: class_2248, base: class_2680) {
    constructor(block: class_2248, fallback: class_2248) : this(block, fallback.method_9564())

    private val states = IdentityHashMap<class_2680, class_2680>()

    init {
        for (state in block.method_9595().method_11662()) {
            var fallback = base
            for (property in state.method_28501()) {
                fallback = copy(state, fallback, property)
            }
            states[state] = fallback
        }
    }

    /**
     * The map is keyed by identity, and getValue throws for any state that does not belong to the
     * source block.
     */
    operator fun get(state: class_2680): class_2680 = states.getValue(state)

    /**
     * The type parameter ties a property to its value type so the set call type-checks. A property
     * absent from the target returns the target unchanged.
     */
    private fun <T : Comparable<T>> copy(
        from: class_2680,
        to: class_2680,
        property: class_2769<T>
    ): class_2680 =
        if (to.method_28498(property)) to.method_11657(property, from.method_11654(property)) else to
}
