/*
 * Reads a JSON material catalog once, when the object is first used, and for each material
 * registers four blocks with matching block items and three plain items under the "delta"
 * namespace. Each new entry is built around a fallback looked up from the catalog's per-kind
 * fallback ids. When a material has a previous name, each new id also gets an alias from its old
 * id. Calling init() forces this loading, after which the maps hold every entry in catalog order.
 */
package dev.delta.deltamod.blocks

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.minecraft.class_1792
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_4970
import net.minecraft.class_7923

object UndergroundMaterials {
    /**
     * Keyed by the path of the registered id, for example "deepslate_x_ore" for material "x".
     */
    val ALL_BLOCKS = LinkedHashMap<String, class_2248>()

    val ALL_ITEMS = LinkedHashMap<String, class_1792>()

    /**
     * Pairs a raw or ingot item with the block item of its storage block, and STORAGE_BLOCKS
     * exposes it read-only.
     */
    private val storageBlocks = LinkedHashMap<class_1792, class_1792>()

    val STORAGE_BLOCKS: Map<class_1792, class_1792>
        get() = storageBlocks

    init {
        val catalog = javaClass.getResourceAsStream("/assets/delta/materials/underground.json")
            ?.bufferedReader()
            ?.use { JsonParser.parseReader(it).asJsonObject }
            ?: throw IllegalStateException("Missing Grand Underground material catalog")

        // Only format 1 is accepted, and any other value makes the check fail with
        // IllegalStateException.
        check(catalog["format"].asInt == 1) { "Unsupported Grand Underground material catalog" }

        catalog.getAsJsonArray("materials").forEach { element ->
            val material = element.asJsonObject
            val name = material["name"].asString
            val raw = material["raw_item"].asString
            val previousName = material["previous_name"]?.asString
            val fallback = material.getAsJsonObject("fallback")
            val materialName = title(name)

            // Registers one block and a MineralBlockItem under the same id, both built from the
            // fallback block found for this kind.
            fun block(
                id: String,
                kind: String,
                settings: class_4970.class_2251,
                label: String,
            ) {
                // Registration stops with an exception if the fallback id for this kind is not in
                // the registry.
                val fallbackBlock = class_7923.field_41175.method_17966(fallbackId(fallback, kind)).orElseThrow()
                ALL_BLOCKS[id] = class_2378.method_10230(
                    class_7923.field_41175, deltaId(id),
                    SimpleDeltaBlock(settings, fallbackBlock.method_9564()),
                )
                val blockItem = MineralBlockItem(ALL_BLOCKS[id]!!, fallbackBlock.method_8389(), label)
                ALL_ITEMS[id] = class_2378.method_10230(class_7923.field_41178, deltaId(id), blockItem)
                // Map ids saved under the previous material name onto the new entries
                previousName?.let {
                    // replace swaps every occurrence of the name, so material "x" with previous
                    // name "y" maps "delta:raw_y_block" onto "delta:raw_x_block".
                    val oldId = deltaId(id.replace(name, it))
                    (class_7923.field_41175 as FabricRegistry).addAlias(oldId, deltaId(id))
                    (class_7923.field_41178 as FabricRegistry).addAlias(oldId, deltaId(id))
                }
            }

            block("${name}_ore", "ore", class_4970.class_2251.method_9630(class_2246.field_10212), "$materialName Ore")
            block("deepslate_${name}_ore", "deepslate_ore", class_4970.class_2251.method_9630(class_2246.field_29027), "Deepslate $materialName Ore")
            block("${name}_block", "block", class_4970.class_2251.method_9630(class_2246.field_10085), "Block of $materialName")
            block("raw_${name}_block", "raw_block", class_4970.class_2251.method_9630(class_2246.field_33508), "Block of Raw $materialName")

            listOf(
                raw to "raw",
                "${name}_ingot" to "ingot",
                "${name}_nugget" to "nugget",
            ).forEach { (itemName, itemKind) ->
                val fallbackItem = class_7923.field_41178.method_17966(fallbackId(fallback, itemKind)).orElseThrow()
                ALL_ITEMS[itemName] = class_2378.method_10230(class_7923.field_41178, deltaId(itemName), MineralItem(fallbackItem, title(itemName)))
                previousName?.let {
                    // The raw item's id comes straight from the catalog, so its old id is read
                    // from previous_raw_item rather than built by renaming.
                    val oldId = deltaId(if (itemName == raw) material["previous_raw_item"].asString else itemName.replace(name, it))
                    (class_7923.field_41178 as FabricRegistry).addAlias(oldId, deltaId(itemName))
                }
            }
            // getValue cannot miss here because all these keys were registered above for this
            // material.
            storageBlocks[ALL_ITEMS.getValue(raw)] = ALL_ITEMS.getValue("raw_${name}_block")
            storageBlocks[ALL_ITEMS.getValue("${name}_ingot")] = ALL_ITEMS.getValue("${name}_block")
        }
    }

    /**
     * The body is empty, so calling it only makes sure the init block has run.
     */
    fun init() = Unit

    private fun deltaId(path: String) = class_2960.method_60655("delta", path)
    private fun fallbackId(fallback: JsonObject, kind: String) = class_2960.method_60656(fallback[kind].asString)
    /**
     * Splits on underscores and capitalizes each word, so "deep_iron" becomes "Deep Iron".
     */
    private fun title(name: String) = name.split('_').joinToString(" ") { it.replaceFirstChar { letter -> letter.titlecase() } }
}
