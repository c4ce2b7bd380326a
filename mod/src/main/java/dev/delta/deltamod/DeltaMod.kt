/*
 * Mod entry point: on initialization it runs each registry object's init in a fixed sequence. The
 * sequence goes from world-generation features, structures and surface rules, through particles,
 * blocks, ore storage and excavation payloads, to block entities, entities, data components,
 * items, chisel data, menus, networking and elevators. It then hooks chunk loading, registers the
 * creative item group and makes the mod's logs and woods strippable.
 */
package dev.delta.deltamod


import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.ChiselGroups
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.blocks.UndergroundMaterials
import dev.delta.deltamod.elevator.ElevatorManager
import dev.delta.deltamod.entity.DeltaEntities
import dev.delta.deltamod.items.CaveItems
import dev.delta.deltamod.items.DeltaDataComponents
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.particle.DeltaParticles
import dev.delta.deltamod.world.AmberDunesCaveFeatures
import dev.delta.deltamod.world.BioshroomCaveFeatures
import dev.delta.deltamod.world.DazzlingCaveFeatures
import dev.delta.deltamod.world.NetherCaveFeatures
import dev.delta.deltamod.world.RedwoodCaveFeatures
import dev.delta.deltamod.world.RockyDesertCaveFeatures
import dev.delta.deltamod.world.SearedCaveFeatures
import dev.delta.deltamod.world.SpringCaveFeatures
import dev.delta.deltamod.world.SwampCaveFeatures
import dev.delta.deltamod.world.excavation.ExcavationHudPayload
import dev.delta.deltamod.world.excavation.ExcavationTerrain
import dev.delta.deltamod.world.excavation.ExcavationVisualsPayload
import dev.delta.deltamod.world.feature.CaveFeatures
import dev.delta.deltamod.world.feature.DeltaFeatures
import dev.delta.deltamod.world.expansion.GrandUndergroundExpansion
import dev.delta.deltamod.world.ore.CaveOreHostStorage
import dev.delta.deltamod.world.structure.CaveDenStructure
import dev.delta.deltamod.world.feature.TreePlacers
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.fabricmc.fabric.api.registry.StrippableBlockRegistry
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

object DeltaMod : ModInitializer {
    /**
     * Called once at mod initialization. The calls below run in exactly this order, so an object
     * whose init reads entries another object registers must stay after that object.
     */
    override fun onInitialize() {
        DeltaFeatures.init()
        TreePlacers.init()
        CaveFeatures.init()
        SpringCaveFeatures.init()
        SearedCaveFeatures.init()
        AmberDunesCaveFeatures.init()
        RedwoodCaveFeatures.init()
        BioshroomCaveFeatures.init()
        SwampCaveFeatures.init()
        NetherCaveFeatures.init()
        RockyDesertCaveFeatures.init()
        DazzlingCaveFeatures.init()
        GrandUndergroundExpansion.init()
        CaveDenStructure.init()
        CaveOreHostStorage.init()
        ExcavationTerrain.init()
        ExcavationVisualsPayload.init()
        ExcavationHudPayload.init()
        DeltaParticles.init()
        UndergroundMaterials.init()
        DeltaBlocks.init()
        CaveBlocks.init()
        // Refresh ultra portal frame blocks in each chunk as it loads.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.register { level, chunk ->
            dev.delta.deltamod.blocks.UltraPortalFrameBlock.refreshChunk(level, chunk)
        }
        // Refresh air-lock doors in each chunk as it loads.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.register { level, chunk ->
            dev.delta.deltamod.blocks.AirLockDoorBlock.refreshChunk(level, chunk)
        }
        // The two chunk handlers above only register listeners at this point. They run later, once
        // for every server chunk that loads, so placing them before the block entity and item
        // inits does not make their refresh logic run before those inits.
        DeltaBlockEntities.init()
        DeltaEntities.init()
        DeltaDataComponents.init()
        DeltaItems.init()
        CaveItems.init()
        ChiselGroups.init()
        dev.delta.deltamod.menu.DeltaMenuTypes.initialise()
        dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuType.initialise()
        dev.delta.deltamod.items.pokebag.FlareBagRefillManager.init()

        dev.delta.deltamod.network.DeltaNetworking.init()
        ElevatorManager.init()

        // Registers the creative tab under id delta:delta with the title key itemGroup.delta.delta
        // and a forest tree sprout stack as its icon. Its contents come from
        // DeltaModItemGroups.deltaItemEntries. The icon and entries are passed as lambdas, so the
        // items are read only when those lambdas are called, not at this point.
        class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("delta", "delta"),
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.delta.delta"))
                .method_47320 { class_1799(DeltaItems.FOREST_TREE_SPROUT) }
                .method_47317(DeltaModItemGroups::deltaItemEntries)
                .method_47324()
        )

        // Maps each log or wood to its stripped block for axe stripping. Both the forest log and
        // the mossy forest log strip to the same stripped forest log.
        StrippableBlockRegistry.register(DeltaBlocks.FOREST_LOG, DeltaBlocks.STRIPPED_FOREST_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.MOSSY_FOREST_LOG, DeltaBlocks.STRIPPED_FOREST_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.BLOOM_LOG, DeltaBlocks.STRIPPED_BLOOM_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.CYCLONE_LOG, DeltaBlocks.STRIPPED_CYCLONE_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.PALE_OAK_LOG, DeltaBlocks.STRIPPED_PALE_OAK_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.PALE_OAK_WOOD, DeltaBlocks.STRIPPED_PALE_OAK_WOOD)
        StrippableBlockRegistry.register(DeltaBlocks.POPLAR_LOG, DeltaBlocks.STRIPPED_POPLAR_LOG)
        StrippableBlockRegistry.register(DeltaBlocks.POPLAR_WOOD, DeltaBlocks.STRIPPED_POPLAR_WOOD)
    }
}
