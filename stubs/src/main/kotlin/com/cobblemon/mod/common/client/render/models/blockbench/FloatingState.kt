// Stand-in for Cobblemon's FloatingState (the animation state of a model drawn outside the world):
// only the members this mod calls. Animations are kept by name.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState : PosableState() {

    /** The animations asked for by name. */
    val requestedAnimations: MutableList<Set<String>> = mutableListOf()

    /** Starts the first of these animations that the model has (all names are kept here). */
    fun addFirstAnimation(animation: Set<String>) {
        requestedAnimations.add(animation)
    }
}
