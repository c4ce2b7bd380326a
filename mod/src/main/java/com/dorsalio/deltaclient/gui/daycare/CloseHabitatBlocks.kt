/*
 * Wraps DaycareScreen.closeHabitatBlocks as a no-argument function value.
 */
package com.dorsalio.deltaclient.gui.daycare

internal class CloseHabitatBlocks(private val receiver: DaycareScreen) : () -> Unit {
    override fun invoke() = receiver.closeHabitatBlocks()
}
