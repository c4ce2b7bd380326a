package com.dorsalio.deltaclient.gui.uno

/** Wraps a cue's [action] as a plain function. */
class CueAction(private val action: () -> Unit) : () -> Unit {

    /**
     * Runs the wrapped action each time this is invoked, with no guard against repeats.
     */
    override fun invoke() {
        action()
    }
}
