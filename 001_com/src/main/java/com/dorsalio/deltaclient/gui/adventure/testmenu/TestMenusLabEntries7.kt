/*
 * Exposes TestMenusLab.pullReply as a function from a class_8710 to the TestReply it returns.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import net.minecraft.class_8710

private class TestMenusLabEntries7(private val receiver: TestMenusLab) : (class_8710) -> TestReply? {
    override fun invoke(p1: class_8710) = (receiver::pullReply)(p1)
}
