// Stand-in for Cobblemon's SummaryBinding (the key that opens the party summary): only the members this mod calls.
package com.cobblemon.mod.common.client.keybind.keybinds

import net.minecraft.class_304
import net.minecraft.class_3675

object SummaryBinding : class_304("key.cobblemon.summary", class_3675.class_307.field_1668, 77, "category.cobblemon")
