/*
 * Wraps CandyEase.easeInQuad as a plain (Float) -> Float function value.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.gui.uno.UnoAnim

internal class EaseInQuadFunction(
	private val receiver: UnoAnim.CandyEase,
) : (Float) -> Float {
	override fun invoke(p0: Float): Float = receiver.easeInQuad(p0)
}
