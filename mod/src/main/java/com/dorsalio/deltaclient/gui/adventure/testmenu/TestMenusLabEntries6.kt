/*
 * Wraps a TestMenusLab so that invoking it with no arguments runs closeTest.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

private class TestMenusLabEntries6(private val receiver: TestMenusLab) : () -> Unit {
    override fun invoke() {
        (receiver::closeTest)()
    }
}
