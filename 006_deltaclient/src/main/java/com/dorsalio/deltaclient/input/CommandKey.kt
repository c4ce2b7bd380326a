package com.dorsalio.deltaclient.input

import net.minecraft.class_304
import net.minecraft.class_3675

/**
 * Represents the combination of a key being pressed and a command being executed
 */
class CommandKey(id: String,
    /**
     * The command associated with this key press
     */
    val command: String, keyCode: Int) : class_304("key.delta.$id", class_3675.class_307.field_1668, keyCode, "category.delta")
