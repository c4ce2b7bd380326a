/*
 * Supplies client tint colors for the bush, wildflowers, leaf litter and bush item, and keeps a
 * dry foliage colormap loaded from client resources. Bush and wildflowers use the world foliage
 * tint; leaf litter goes through the DRY_FOLIAGE resolver, which first looks up a fixed color per
 * biome in a weak cache and otherwise samples the colormap by clamped temperature and downfall.
 * init registers the providers, the resolver and a reload listener that replaces the colormap
 * array on each resource reload.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.DeltaItems

import java.util.Collections
import java.util.WeakHashMap

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry
import net.fabricmc.fabric.api.client.rendering.v1.ColorResolverRegistry
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_1163
import net.minecraft.class_1933
import net.minecraft.class_1959
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3532
import net.minecraft.class_3685
import net.minecraft.class_6539
import net.minecraft.class_7924

object PlantColors {
    /**
     * Used when the colormap has no pixel at the computed index, and for leaf litter outside a
     * world.
     */
    private const val DRY_FOLIAGE_DEFAULT = -10732494

    // vanilla biomes with a fixed dry foliage color
    private val DRY_FOLIAGE_OVERRIDES = mapOf(
        "dark_forest" to 0x7B5334,
        "swamp" to 0x7B5334,
        "mangrove_swamp" to 0x7B5334,
    )

    /**
     * Matched only for ids in the grandunderground namespace, just as the map above is matched
     * only for minecraft ids.
     */
    private val CAVERN_DRY_FOLIAGE_OVERRIDES = mapOf(
        "poplar_cavern" to 0x8C3A04,
        "pale_oak_cavern" to 0xA0A69C,
    )

    // sentinel stored in the cache for "no fixed color, sample the colormap"
    private const val FROM_COLORMAP = Int.MIN_VALUE

    /**
     * Swapped as a whole by the reload listener and read from other threads by the resolver;
     * reading it into a local keeps the bounds check and the read on the same array.
     */
    @Volatile
    private var dryFoliage: IntArray = IntArray(0)

    // fixed color per biome instance; weak keys so biomes of an old registry can be collected
    private val fixedColors = Collections.synchronizedMap(WeakHashMap<class_1959, Int>())

    // dry foliage tint: a fixed color for listed biomes, otherwise the
    // dry_foliage colormap sampled by temperature and downfall
    private val DRY_FOLIAGE = class_6539 { biome, _, _ ->
        fixedColors.getOrPut(biome) {
            // The sentinel is cached too, so a biome first seen with no client world keeps
            // sampling the colormap for as long as it stays cached.
            val registry = class_310.method_1551().field_1687?.method_30349()
                ?.method_30530(class_7924.field_41236) ?: return@getOrPut FROM_COLORMAP

            val id = registry.method_10221(biome)

            when {
                id == null -> FROM_COLORMAP
                // Overrides are keyed by path only, so the namespace picks the map:
                // minecraft:swamp gets its fixed color, a swamp in any other namespace samples the
                // colormap.
                id.method_12836() == "minecraft" ->
                    DRY_FOLIAGE_OVERRIDES[id.method_12832()] ?: FROM_COLORMAP
                id.method_12836() == "grandunderground" ->
                    CAVERN_DRY_FOLIAGE_OVERRIDES[id.method_12832()] ?: FROM_COLORMAP
                else -> FROM_COLORMAP
            }
        }.takeIf { it != FROM_COLORMAP } ?: run {
            // bounds-check the index: the colormap may not be loaded yet or may be smaller than expected
            val temperature = class_3532.method_15350(biome.field_26393.comp_844().toDouble(), 0.0, 1.0)
            // Downfall is scaled by temperature, so it never exceeds it. Example: temperature 0.5
            // and downfall 0.5 give humidity 0.25, row (0.75*255).toInt() = 191, column
            // (0.5*255).toInt() = 127, index 191*256+127 = 49023; higher values land nearer index
            // 0.
            val humidity = class_3532.method_15350(biome.field_26393.comp_846().toDouble(), 0.0, 1.0) * temperature
            val index = (((1 - humidity) * 255.0).toInt() shl 8) or ((1 - temperature) * 255.0).toInt()
            val pixels = dryFoliage
            // Before the first reload the array is empty, so every biome gets the default here.
            if (index >= pixels.size) DRY_FOLIAGE_DEFAULT else pixels[index]
        }
    }

    fun init() {
        // bush: foliage tint in the world, default foliage color elsewhere
        ColorProviderRegistry.BLOCK.register(
            { _, level, pos, _ ->
                if (level != null && pos != null) class_1163.method_4962(level, pos)
                else class_1933.method_49724()
            },
            DeltaBlocks.BUSH,
        )

        // wildflowers: tint index 0 untinted, other layers foliage colored like the bush
        ColorProviderRegistry.BLOCK.register(
            { _, level, pos, tintIndex ->
                when {
                    // -1 sets every channel to full, so this layer keeps its texture colors.
                    tintIndex == 0 -> -1
                    level != null && pos != null -> class_1163.method_4962(level, pos)
                    else -> class_1933.method_49724()
                }
            },
            DeltaBlocks.WILDFLOWERS,
        )

        // leaf litter: dry foliage tint through the DRY_FOLIAGE resolver
        ColorProviderRegistry.BLOCK.register(
            { _, level, pos, _ ->
                if (level != null && pos != null) level.method_23752(pos, DRY_FOLIAGE)
                else DRY_FOLIAGE_DEFAULT
            },
            DeltaBlocks.LEAF_LITTER,
        )

        // Items have no world position, so the bush item always uses the default foliage color.
        ColorProviderRegistry.ITEM.register(
            { _, _ -> class_1933.method_49724() },
            DeltaItems.BUSH,
        )

        // Registered so that leaf litter's level color lookup accepts this resolver.
        ColorResolverRegistry.register(DRY_FOLIAGE)

        // reload the dry foliage colormap with the client resources
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
            object : SimpleSynchronousResourceReloadListener {
                override fun getFabricId(): class_2960 =
                    class_2960.method_60655("delta", "dry_foliage_colormap")

                override fun method_14491(manager: class_3300) {
                    // Each reload reads the texture anew; the cached fixed colors are kept.
                    dryFoliage = class_3685.method_16049(
                        manager,
                        class_2960.method_60655("delta", "textures/colormap/dry_foliage.png"),
                    )
                }
            },
        )
    }
}
