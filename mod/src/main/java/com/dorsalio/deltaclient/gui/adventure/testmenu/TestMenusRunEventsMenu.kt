/*
 * Provides a singleton function that ignores its class_8710 argument and always returns null.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import net.minecraft.class_8710

private object TestMenusRunEventsMenu: (class_8710) -> Void? {
    override fun invoke(it: class_8710) = null
}
