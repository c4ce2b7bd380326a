/*
 * Wraps DaycareScreen.openHabitatBlocks as a no-argument function value.
 */
package com.dorsalio.deltaclient.gui.daycare

internal class OpenHabitatBlocks(private val receiver: DaycareScreen) : () -> Unit {
    override fun invoke() = receiver.openHabitatBlocks()
}
