package com.dorsalio.deltaclient.util

import net.minecraft.class_4587

/**
 * Wraps the draw function within a push/pop.
 */
fun class_4587.wrap(block: (class_4587) -> Unit) {
    method_22903()
    block(this)
    method_22909()
}
