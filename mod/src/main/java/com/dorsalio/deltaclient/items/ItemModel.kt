/*
 * Holds one item's model id, optional texture and animation ids, named transformations and
 * animations, plus emissive and translucent flags.
 */
package com.dorsalio.deltaclient.items

import net.minecraft.class_2960

data class ItemModel(
    val model: class_2960,
    val texture: class_2960?,
    val textureAnimation: class_2960?,
    val transformations: Map<String, ModelTransformation>,
    val animations: Map<String, class_2960>,
    val emissive: Boolean,
    val translucent: Boolean,
)
