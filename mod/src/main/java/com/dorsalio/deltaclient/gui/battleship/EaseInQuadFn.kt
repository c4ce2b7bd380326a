package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.gui.uno.UnoAnim

/* Bound reference to [UnoAnim.CandyEase.easeInQuad], used when animating a shot. */
internal class EaseInQuadFn(private val receiver: UnoAnim.CandyEase) : Function1<Float, Float> {
    /**
     * Delegates straight to the receiver, so the easing curve lives entirely in CandyEase.
     */
    override fun invoke(progress: Float) = receiver.easeInQuad(progress)
}
