/*
 * Holds the mod's block objects and, through init, hands them to Fabric: an alias for a renamed
 * id, extra blocks accepted by two block entity types, fire odds per block group, and copper
 * oxidation and waxing chains. The register helper adds a block to field_41175 under the "delta"
 * namespace and returns the same object, so fields can be set from its result. init only reads
 * those fields, so its work depends on them already holding registered blocks.
 */
package dev.delta.deltamod.blocks

import net.fabricmc.fabric.api.event.registry.FabricRegistry
import net.fabricmc.fabric.api.`object`.builder.v1.block.entity.FabricBlockEntityType
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry
import net.fabricmc.fabric.api.registry.OxidizableBlocksRegistry
import net.minecraft.class_2248
import net.minecraft.class_2378
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaBlocks {
    /**
     * In the pale oak set, logs and woods are pillar blocks, and the signs come in four shapes
     * that init attaches to the two sign block entity types.
     */
    private val PALE_OAK_LOG: SimpleDeltaPillarBlock
    private val PALE_OAK_WOOD: SimpleDeltaPillarBlock
    private val STRIPPED_PALE_OAK_LOG: SimpleDeltaPillarBlock
    private val STRIPPED_PALE_OAK_WOOD: SimpleDeltaPillarBlock
    private val PALE_OAK_PLANKS: SimpleDeltaBlock
    private val PALE_OAK_STAIRS: SimpleDeltaStairBlock
    private val PALE_OAK_SLAB: SimpleDeltaSlabBlock
    private val PALE_OAK_FENCE: SimpleDeltaFenceBlock
    private val PALE_OAK_FENCE_GATE: SimpleDeltaFenceGateBlock
    private val PALE_OAK_SIGN: SimpleDeltaStandingSignBlock
    private val PALE_OAK_WALL_SIGN: SimpleDeltaWallSignBlock
    private val PALE_OAK_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock
    private val PALE_OAK_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock
    private val PALE_OAK_LEAVES: ParticleLeavesBlock
    /**
     * The poplar set mirrors pale oak, except that its leaves come in three colours, each its own
     * ParticleLeavesBlock.
     */
    private val POPLAR_LOG: SimpleDeltaPillarBlock
    private val POPLAR_WOOD: SimpleDeltaPillarBlock
    private val STRIPPED_POPLAR_LOG: SimpleDeltaPillarBlock
    private val STRIPPED_POPLAR_WOOD: SimpleDeltaPillarBlock
    private val POPLAR_PLANKS: SimpleDeltaBlock
    private val POPLAR_STAIRS: SimpleDeltaStairBlock
    private val POPLAR_SLAB: SimpleDeltaSlabBlock
    private val POPLAR_FENCE: SimpleDeltaFenceBlock
    private val POPLAR_FENCE_GATE: SimpleDeltaFenceGateBlock
    private val POPLAR_SIGN: SimpleDeltaStandingSignBlock
    private val POPLAR_WALL_SIGN: SimpleDeltaWallSignBlock
    private val POPLAR_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock
    private val POPLAR_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock
    private val RED_POPLAR_LEAVES: ParticleLeavesBlock
    private val ORANGE_POPLAR_LEAVES: ParticleLeavesBlock
    private val YELLOW_POPLAR_LEAVES: ParticleLeavesBlock
    /**
     * Unwaxed bars use the weathering type and waxed ones the plain bars type; each group of four
     * runs copper, exposed, weathered, oxidized, the order init pairs them in.
     */
    private val COPPER_BARS: WeatheringCopperBarsBlock
    private val EXPOSED_COPPER_BARS: WeatheringCopperBarsBlock
    private val WEATHERED_COPPER_BARS: WeatheringCopperBarsBlock
    private val OXIDIZED_COPPER_BARS: WeatheringCopperBarsBlock
    private val WAXED_COPPER_BARS: SimpleDeltaBarsBlock
    private val WAXED_EXPOSED_COPPER_BARS: SimpleDeltaBarsBlock
    private val WAXED_WEATHERED_COPPER_BARS: SimpleDeltaBarsBlock
    private val WAXED_OXIDIZED_COPPER_BARS: SimpleDeltaBarsBlock
    /**
     * Chains split the same way as the bars, with weathering blocks for the four unwaxed stages
     * and plain chain blocks for their waxed twins.
     */
    private val COPPER_CHAIN: WeatheringCopperChainBlock
    private val EXPOSED_COPPER_CHAIN: WeatheringCopperChainBlock
    private val WEATHERED_COPPER_CHAIN: WeatheringCopperChainBlock
    private val OXIDIZED_COPPER_CHAIN: WeatheringCopperChainBlock
    private val WAXED_COPPER_CHAIN: SimpleDeltaChainBlock
    private val WAXED_EXPOSED_COPPER_CHAIN: SimpleDeltaChainBlock
    private val WAXED_WEATHERED_COPPER_CHAIN: SimpleDeltaChainBlock
    private val WAXED_OXIDIZED_COPPER_CHAIN: SimpleDeltaChainBlock

    /**
     * The alias makes lookups of delta:ultra_conduit resolve to delta:ultra_conduit_platform in
     * the registry that register writes to. The sign blocks then go to field_11911 and the hanging
     * ones to field_40330, so those block entity types accept them.
     */
    fun init() {
        (class_7923.field_41175 as FabricRegistry).addAlias(class_2960.method_60655("delta", "ultra_conduit"), class_2960.method_60655("delta", "ultra_conduit_platform"))

        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_WALL_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(POPLAR_SIGN)
        (class_2591.field_11911 as FabricBlockEntityType).addSupportedBlock(POPLAR_WALL_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(PALE_OAK_WALL_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(POPLAR_HANGING_SIGN)
        (class_2591.field_40330 as FabricBlockEntityType).addSupportedBlock(POPLAR_WALL_HANGING_SIGN)

        // Fabric's add takes the burn chance first and the spread chance second.
        val flammableInstance = FlammableBlockRegistry.getDefaultInstance()
        listOf(
            PALE_OAK_LOG, PALE_OAK_WOOD, STRIPPED_PALE_OAK_LOG, STRIPPED_PALE_OAK_WOOD,
            POPLAR_LOG, POPLAR_WOOD, STRIPPED_POPLAR_LOG, STRIPPED_POPLAR_WOOD
        ).forEach {
            // Logs and woods get burn 5 and spread 5, so they both catch and pass fire on slowly.
            flammableInstance.add(it, 5, 5)
        }
        listOf(
            PALE_OAK_PLANKS, PALE_OAK_STAIRS, PALE_OAK_SLAB, PALE_OAK_FENCE, PALE_OAK_FENCE_GATE,
            POPLAR_PLANKS, POPLAR_STAIRS, POPLAR_SLAB, POPLAR_FENCE, POPLAR_FENCE_GATE
        ).forEach {
            // The plank shapes keep burn 5 but spread at 20, four times the logs' value.
            flammableInstance.add(it, 5, 20)
        }
        listOf(
            PALE_OAK_LEAVES, RED_POPLAR_LEAVES, ORANGE_POPLAR_LEAVES, YELLOW_POPLAR_LEAVES,
            WHITE_WOOL_SLAB, WHITE_WOOL_STAIRS, ORANGE_WOOL_SLAB, ORANGE_WOOL_STAIRS,
            MAGENTA_WOOL_SLAB, MAGENTA_WOOL_STAIRS, LIGHT_BLUE_WOOL_SLAB, LIGHT_BLUE_WOOL_STAIRS,
            YELLOW_WOOL_SLAB, YELLOW_WOOL_STAIRS, LIME_WOOL_SLAB, LIME_WOOL_STAIRS,
            PINK_WOOL_SLAB, PINK_WOOL_STAIRS, GRAY_WOOL_SLAB, GRAY_WOOL_STAIRS,
            LIGHT_GRAY_WOOL_SLAB, LIGHT_GRAY_WOOL_STAIRS, CYAN_WOOL_SLAB, CYAN_WOOL_STAIRS,
            PURPLE_WOOL_SLAB, PURPLE_WOOL_STAIRS, BLUE_WOOL_SLAB, BLUE_WOOL_STAIRS,
            BROWN_WOOL_SLAB, BROWN_WOOL_STAIRS, GREEN_WOOL_SLAB, GREEN_WOOL_STAIRS,
            RED_WOOL_SLAB, RED_WOOL_STAIRS, BLACK_WOOL_SLAB, BLACK_WOOL_STAIRS
        ).forEach {
            // Leaves and wool slabs and stairs get 30 and 60, so they catch six times faster than
            // planks.
            flammableInstance.add(it, 30, 60)
        }
        listOf(
            BUSH, FIREFLY_BUSH, CACTUS_FLOWER, SHORT_DRY_GRASS, TALL_DRY_GRASS,
            WILDFLOWERS, LEAF_LITTER, RED_SHRUB, POISONOUS_SEED, VILELET
        ).forEach {
            // Plants get 60 and 100, the highest odds in this method.
            flammableInstance.add(it, 60, 100)
        }

        listOf(PALE_MOSS_BLOCK, PALE_MOSS_CARPET, PALE_HANGING_MOSS).forEach {
            // Pale moss is slow to catch at 5 but spreads at 100, like the plants.
            flammableInstance.add(it, 5, 100)
        }

        // Every shelf is made flammable except crimson and warped, which the filter drops.
        SHELVES
            .filter { it != CRIMSON_SHELF && it != WARPED_SHELF }
            .forEach {
                flammableInstance.add(it, 30, 20)
            }

        // Each copper stage oxidizes into the next one and waxes into its waxed counterpart.
        listOf(
            listOf(COPPER_BARS, EXPOSED_COPPER_BARS, WEATHERED_COPPER_BARS, OXIDIZED_COPPER_BARS) to
                    listOf(WAXED_COPPER_BARS, WAXED_EXPOSED_COPPER_BARS, WAXED_WEATHERED_COPPER_BARS, WAXED_OXIDIZED_COPPER_BARS),
            listOf(COPPER_CHAIN, EXPOSED_COPPER_CHAIN, WEATHERED_COPPER_CHAIN, OXIDIZED_COPPER_CHAIN) to
                    listOf(WAXED_COPPER_CHAIN, WAXED_EXPOSED_COPPER_CHAIN, WAXED_WEATHERED_COPPER_CHAIN, WAXED_OXIDIZED_COPPER_CHAIN),
            listOf(COPPER_LANTERN, EXPOSED_COPPER_LANTERN, WEATHERED_COPPER_LANTERN, OXIDIZED_COPPER_LANTERN) to
                    listOf(WAXED_COPPER_LANTERN, WAXED_EXPOSED_COPPER_LANTERN, WAXED_WEATHERED_COPPER_LANTERN, WAXED_OXIDIZED_COPPER_LANTERN)
        ).forEach {
            val (stages, waxedStages) = it
            // zipWithNext on four stages yields three pairs (copper to exposed, exposed to
            // weathered, weathered to oxidized), so oxidized gets no further stage and the list
            // order alone sets the chain.
            stages.zipWithNext { previousStage, nextStage ->
                OxidizableBlocksRegistry.registerOxidizableBlockPair(previousStage, nextStage)
            }
            // zip pairs by index, so waxedStages must line up with stages. If one list were
            // shorter, zip would stop at its length and leave the remaining stages without a waxed
            // form.
            stages.zip(waxedStages) { previousStage, waxedStage ->
                OxidizableBlocksRegistry.registerWaxableBlockPair(previousStage, waxedStage)
            }
        }
    }

    /**
     * The generic T keeps the concrete type, so for example a SimpleDeltaSlabBlock comes back
     * typed as a slab.
     */
    fun <T : class_2248> register(id: String, block: T): T = class_2378.method_10230(
        class_7923.field_41175, class_2960.method_60655("delta", id), block
    )
}
