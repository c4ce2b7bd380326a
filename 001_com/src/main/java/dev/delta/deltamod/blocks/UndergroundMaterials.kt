/*
 * Reads a bundled JSON catalog once, when the object is first used. For each material it registers
 * four blocks, each with a matching block item, plus three plain items, each modelled on a
 * fallback entry named in the material's fallback table. Every registered block and item lands in
 * the two path-keyed maps. When a material gives a former name, its old ids are aliased to the new
 * ones. init() does nothing itself; calling it forces the initializer to run.
 */
package dev.delta.deltamod.blocks

import com.google.gson.JsonParser
import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.minecraft.class_1792
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_4970
import net.minecraft.class_7923

/* Registers the ore, storage block and item family of every entry in the bundled underground material catalog. */
object UndergroundMaterials {
    /**
     * Kept in insertion order, so iteration follows catalog order: ore, deepslate ore, block, then
     * raw block for each material. Keys are bare paths without a namespace.
     */
    val ALL_BLOCKS = linkedMapOf<String, class_2248>()
    /**
     * Holds block items, keyed by the block's path, and also the raw, ingot and nugget items.
     */
    val ALL_ITEMS = linkedMapOf<String, class_1792>()

    init {
        val catalog = javaClass.getResourceAsStream(
            "/assets/delta/materials/underground.json"
        ) ?: error("Missing Grand Underground material catalog")
        val root = catalog.bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
        // Any format other than 1 throws, and that aborts the whole object initialization.
        check(root["format"].asInt == 1) { "Unsupported Grand Underground material catalog" }
        for (element in root.getAsJsonArray("materials")) {
            val material = element.asJsonObject
            val name = material["name"].asString
            val rawItem = material["raw_item"].asString
            // Optional: when it is null, every alias step below is skipped.
            val previousName = material["previous_name"]?.asString
            val fallback = material.getAsJsonObject("fallback")
            val display = title(name)

            // Fallback paths resolve in the vanilla namespace; a key missing from the fallback
            // object throws here.
            fun fallbackId(key: String): class_2960 = class_2960.method_60656(fallback[key].asString)

            fun block(
                blockName: String,
                fallbackKey: String,
                settings: class_4970.class_2251,
                label: String
            ) {
                // orElseThrow means that a fallback id which is not yet registered fails the load,
                // so those entries must exist before this runs.
                val vanilla = class_7923.field_41175.method_17966(fallbackId(fallbackKey)).orElseThrow()
                val registered = class_2378.method_10230(
                    class_7923.field_41175,
                    id(blockName),
                    SimpleDeltaBlock(settings, vanilla.method_9564())
                )
                ALL_BLOCKS[blockName] = registered
                // The block item takes its item behaviour from the fallback block's item and its
                // name from the label built below.
                val item = MineralBlockItem(registered, vanilla.method_8389(), label)
                ALL_ITEMS[blockName] = class_2378.method_10230(class_7923.field_41178, id(blockName), item)
                // Keep worlds saved under the material's former name loading.
                previousName?.let { oldPrefix ->
                    val oldId = id(blockName.replace(name, oldPrefix))
                    (class_7923.field_41175 as FabricRegistry).addAlias(oldId, id(blockName))
                    (class_7923.field_41178 as FabricRegistry).addAlias(oldId, id(blockName))
                }
            }

            // Each of the four blocks copies the settings of a vanilla block. The display name is
            // title-cased, so "tin" yields "Tin Ore".
            block("${name}_ore", "ore",
                class_4970.class_2251.method_9630(class_2246.field_10212), "$display Ore")
            block("deepslate_${name}_ore", "deepslate_ore",
                class_4970.class_2251.method_9630(class_2246.field_29027), "Deepslate $display Ore")
            block("${name}_block", "block",
                class_4970.class_2251.method_9630(class_2246.field_10085), "Block of $display")
            block("raw_${name}_block", "raw_block",
                class_4970.class_2251.method_9630(class_2246.field_33508), "Block of Raw $display")

            // The raw item's path comes from the catalog as given, while the ingot and nugget
            // paths are derived from the material name.
            for ((itemName, kind) in listOf(rawItem to "raw", "${name}_ingot" to "ingot", "${name}_nugget" to "nugget")) {
                val vanilla = class_7923.field_41178.method_17966(fallbackId(kind)).orElseThrow()
                ALL_ITEMS[itemName] = class_2378.method_10230(
                    class_7923.field_41178,
                    id(itemName),
                    MineralItem(vanilla, title(itemName))
                )
                previousName?.let {
                    // The old raw item path cannot be derived, so "previous_raw_item" must be
                    // present whenever "previous_name" is. For the other items every occurrence of
                    // the name is replaced, so "tin_nugget" becomes "stannum_nugget".
                    val oldName = if (itemName == rawItem) material["previous_raw_item"].asString
                    else itemName.replace(name, it)
                    (class_7923.field_41178 as FabricRegistry).addAlias(id(oldName), id(itemName))
                }
            }
        }
    }

    /**
     * All new ids, and all alias targets, live in the "delta" namespace.
     */
    private fun id(name: String) = class_2960.method_60655("delta", name)

    /**
     * Splits on underscores and capitalises each word, so "raw_tin" becomes "Raw Tin". Repeated
     * underscores leave empty words, which become extra spaces.
     */
    private fun title(name: String): String = name.split('_').joinToString(" ") { word ->
        word.replaceFirstChar { it.titlecase() }
    }

    fun init() = Unit
}
