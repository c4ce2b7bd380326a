/*
 * Exposes TestMenusRunEvents.megaCaveMegaPickReply as a function that passes its class_8710
 * straight through and returns that method's TestReply.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import net.minecraft.class_8710

private class TestMenusRunEventsEntries16(private val receiver: TestMenusRunEvents) : (class_8710) -> TestReply? {
    override fun invoke(p1: class_8710) = (receiver::megaCaveMegaPickReply)(p1)
}
