// Stand-in for Cobblemon's drop tables (what a form drops): only the members this mod calls.
package com.cobblemon.mod.common.api.drop

import net.minecraft.class_2960

class DropTable(val entries: MutableList<DropEntry> = mutableListOf())

/** One possible drop. */
interface DropEntry

/** A drop of an item, by its id. */
class ItemDropEntry(val item: class_2960) : DropEntry
