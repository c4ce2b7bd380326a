/*
 * Pairs a command string with a key binding named key.delta.<id> in category.delta.
 */
package com.dorsalio.deltaclient.input

import net.minecraft.class_304
import net.minecraft.class_3675

class CommandKey(id: String, val command: String, keyCode: Int) :
    class_304(
        "key.delta.$id",
        class_3675.class_307.field_1668,
        keyCode,
        "category.delta",
    )
