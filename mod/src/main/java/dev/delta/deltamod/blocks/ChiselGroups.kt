package dev.delta.deltamod.blocks

import com.google.gson.JsonParser
import java.io.InputStreamReader
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Chisel groups loaded from the `chisel_groups.json` resource. Each block of a group
 * with at least two resolvable blocks maps to the whole group.
 */
object ChiselGroups {
    private val groups = HashMap<class_2248, List<class_2248>>()

    fun init() {
        // Without the resource no groups load, and variantsFor returns null for every block.
        val stream = ChiselGroups::class.java.getResourceAsStream("/chisel_groups.json") ?: return
        val arr = InputStreamReader(stream).use { JsonParser.parseReader(it).asJsonArray }
        for (element in arr) {
            val obj = element.asJsonObject
            val ids = ArrayList<String>()
            // "base" is optional and a JSON null is skipped; it goes first, ahead of the variants.
            obj.get("base")?.takeIf { !it.isJsonNull }?.let { ids.add(it.asString) }
            obj.getAsJsonArray("variants").forEach { ids.add(it.asString) }
            val blocks = ids.mapNotNull(::resolve)
            // Groups with fewer than two resolved blocks are dropped, since there would be nothing
            // to switch to.
            if (blocks.size < 2) continue
            // Every member maps to the same list; a block listed in several groups keeps the last
            // one read.
            for (block in blocks) groups[block] = blocks
        }
    }

    // Unknown ids resolve to air in the registry; only a literal "air" id keeps it.
    private fun resolve(id: String): class_2248? {
        val rl = class_2960.method_60654(id)
        val block = class_7923.field_41175.method_10223(rl)
        return block.takeUnless { it == class_2246.field_10124 && rl.method_12832() != "air" }
    }

    fun variantsFor(block: class_2248): List<class_2248>? = groups[block]
}
