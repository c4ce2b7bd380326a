/*
 * Serves as the mod's entry point. A single initialization pass calls each subsystem's init or
 * initialise in a fixed sequence: features, blocks, block entities, data components, items, chisel
 * variants and groups, the PokeBag menu type, the flare bag refill manager, menu types, networking
 * and elevators. It then registers the "delta" creative tab and the log-stripping pairs. No state
 * is held here; every step is a side-effecting registration call.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blocks.ChiselGroups
import dev.delta.deltamod.blocks.ChiselVariants
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.elevator.ElevatorManager
import dev.delta.deltamod.items.DeltaDataComponents
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.FlareBagRefillManager
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuType
import dev.delta.deltamod.menu.DeltaMenuTypes
import dev.delta.deltamod.network.DeltaNetworking
import dev.delta.deltamod.world.feature.DeltaFeatures

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.fabricmc.fabric.api.registry.StrippableBlockRegistry
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Fabric calls onInitialize on ModInitializer entry points once during game startup.
 */
object DeltaMod: ModInitializer {

    override fun onInitialize() {
        DeltaFeatures.init()
        DeltaBlocks.init()
        DeltaBlockEntities.init()
        DeltaDataComponents.init()

        DeltaItems.init()

        // Registers chisel variants
        ChiselVariants.init()

        // Registers chiseling groups
        ChiselGroups.init()

        // Initialises the PokeBag container menu type.
        PokeBagMenuType.initialise()

        FlareBagRefillManager.init()

        DeltaMenuTypes.initialise()

        DeltaNetworking.init()

        ElevatorManager.init()

        // Modded creative-menu tab.
        class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("delta", "delta"),
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.delta.delta"))
                .method_47320 { class_1799(DeltaItems.FOREST_TREE_SPROUT) }
                .method_47317(DeltaModItemGroups::deltaItemEntries)
                .method_47324(),
        )

        // Stripping a log with an axe swaps it for the mapped block; both FOREST_LOG and
        // MOSSY_FOREST_LOG strip to the same STRIPPED_FOREST_LOG.
        StrippableBlockRegistry.register(DeltaBlocks.FOREST_LOG, DeltaBlocks.STRIPPED_FOREST_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.MOSSY_FOREST_LOG, DeltaBlocks.STRIPPED_FOREST_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.BLOOM_LOG, DeltaBlocks.STRIPPED_BLOOM_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.CYCLONE_LOG, DeltaBlocks.STRIPPED_CYCLONE_LOG)
    }
}
