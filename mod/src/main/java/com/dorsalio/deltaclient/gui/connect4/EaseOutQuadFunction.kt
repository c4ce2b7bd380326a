/*
 * Wraps CandyEase.easeOutQuad as a plain (Float) -> Float function value.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.gui.uno.UnoAnim

internal class EaseOutQuadFunction(
	private val receiver: UnoAnim.CandyEase,
) : (Float) -> Float {
	override fun invoke(p0: Float): Float = receiver.easeOutQuad(p0)
}
