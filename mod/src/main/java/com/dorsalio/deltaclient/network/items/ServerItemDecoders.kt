package com.dorsalio.deltaclient.network.items

import com.cobblemon.mod.common.util.readString
import com.dorsalio.deltaclient.items.ItemModel
import com.dorsalio.deltaclient.items.ModelTransformation
import com.dorsalio.deltaclient.items.ServerItem
import net.minecraft.class_2540

/**
 * Reads one ServerItem: the item id string, then its model.
 */
fun decodeServerItem(buffer: class_2540) = ServerItem(
    buffer.readString(),
    decodeItemModel(buffer)
)

/**
 * Model id → nullable parent → nullable fallback texture
 * → transformations map → textures map → two booleans
 */
fun decodeItemModel(buffer: class_2540) = ItemModel(
    buffer.method_10810(),
    buffer.method_43827 { it.method_10810() },
    buffer.method_43827 { it.method_10810() },
    buffer.method_34067({ it.readString() }, { decodeModelTransformation(it) }),
    buffer.method_34067({ it.readString() }, { it.method_10810() }),
    buffer.readBoolean(),
    buffer.readBoolean()
)

/** Position → rotation → scale, each a Vector3f */
fun decodeModelTransformation(buffer: class_2540) = ModelTransformation(
    buffer.method_49069(),
    buffer.method_49069(),
    buffer.method_49069()
)
