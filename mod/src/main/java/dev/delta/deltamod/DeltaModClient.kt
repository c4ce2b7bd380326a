/*
 * Registers everything the mod needs on the client, once, when Fabric calls onInitializeClient.
 * That covers visual subsystems, block render layers, block-entity and entity renderers, menu
 * screens, built-in item renderers and a reply to a login-phase handshake. The method is one
 * straight run of registration calls against Fabric registries, plus init calls on helper objects
 * that are made for their side effects. The object keeps no state besides the handshake channel id
 * and the protocol number. Each block is given one of three render layers, from
 * class_1921.method_23579, method_23581 or method_23583.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.client.AirLockDoorRenderer
import dev.delta.deltamod.client.CushionRenderer
import dev.delta.deltamod.client.GemChestItemRenderer
import dev.delta.deltamod.client.GemChestRenderer
import dev.delta.deltamod.client.PlantColors
import dev.delta.deltamod.client.ParticleFactories
import dev.delta.deltamod.client.UltraPortalFrameModels
import dev.delta.deltamod.client.GlowingLayerModels
import dev.delta.deltamod.client.ShelfRenderer
import dev.delta.deltamod.client.UltraConduitRenderer
import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting
import dev.delta.deltamod.client.excavation.ExcavationHud
import dev.delta.deltamod.client.excavation.ExcavationVisuals
import dev.delta.deltamod.client.ore.CaveOreHostClient
import dev.delta.deltamod.client.ore.CaveOreModels
import dev.delta.deltamod.entity.DeltaEntities
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.client.BeaconBeamClient
import dev.delta.deltamod.client.ChiselScreen
import dev.delta.deltamod.client.GemChestScreen
import dev.delta.deltamod.compat.ChestTrackerCompat
import dev.delta.deltamod.menu.DeltaMenuTypes
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.client.TeleportPadClient
import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuType
import dev.delta.deltamod.items.pokebag.inventory.PokeBagScreen
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_3929
import java.util.concurrent.CompletableFuture

/**
 * Fabric runs this singleton as the client entrypoint, so everything below is done exactly once
 * per client start, before any world or server connection exists.
 */
object DeltaModClient : ClientModInitializer {
    /**
     * Channel id made from the namespace "delta" and the path "handshake". The login receiver at
     * the end of onInitializeClient listens on it, so a server must send its login query on this
     * same id for the reply to be produced.
     */
    val channel: class_2960 = class_2960.method_60655("delta", "handshake")
    /**
     * The number written into every handshake reply. A server that reads the reply receives this
     * value, so changing it changes what every connecting client reports.
     */
    const val CLIENT_PROTOCOL = 0

    /**
     * Steps are grouped by kind: subsystem init calls, render-layer assignments, renderers,
     * screens, item renderers, then networking. Each call only registers something, so nothing
     * here draws or sends data until the game later asks for it.
     */
    override fun onInitializeClient() {
        // Client-side setup for the elevator, movement plate, teleport pad, beacon beam and
        // dungeon creator features. Each is an independent init call and none takes arguments.
        ElevatorClient.init()
        MovementPlateClient.init()
        TeleportPadClient.init()
        BeaconBeamClient.init()
        DungeonCreatorClient.init()
        // These six init calls hand setup to helper objects before any block layer is set. Their
        // own registrations therefore exist by the time the layer map below is filled.
        GrandUndergroundLighting.init()
        CaveOreHostClient.init()
        CaveOreModels.init()
        ExcavationVisuals.init()
        ExcavationHud.init()
        // BlockRenderLayerMap picks the pass each block model is drawn in. The three cave blocks
        // here share the method_23581 layer, while BRITTLE_ICE on the next line gets method_23583
        // instead.
        BlockRenderLayerMap.INSTANCE.putBlocks(
            class_1921.method_23581(),
            CaveBlocks.SULFUR_SPIKE,
            CaveBlocks.ICICLE,
            CaveBlocks.ICE_CRYSTAL
        )
        BlockRenderLayerMap.INSTANCE.putBlock(CaveBlocks.BRITTLE_ICE, class_1921.method_23583())
        // Leaves, all eight copper bar variants and all eight copper chain variants (plain,
        // exposed, weathered, oxidized, each also waxed) share the method_23579 layer. A new
        // copper variant needs adding here too, or it falls back to the default layer.
        BlockRenderLayerMap.INSTANCE.putBlocks(
            class_1921.method_23579(),
            DeltaBlocks.PALE_OAK_LEAVES,
            DeltaBlocks.RED_POPLAR_LEAVES,
            DeltaBlocks.ORANGE_POPLAR_LEAVES,
            DeltaBlocks.YELLOW_POPLAR_LEAVES,
            DeltaBlocks.COPPER_BARS,
            DeltaBlocks.EXPOSED_COPPER_BARS,
            DeltaBlocks.WEATHERED_COPPER_BARS,
            DeltaBlocks.OXIDIZED_COPPER_BARS,
            DeltaBlocks.WAXED_COPPER_BARS,
            DeltaBlocks.WAXED_EXPOSED_COPPER_BARS,
            DeltaBlocks.WAXED_WEATHERED_COPPER_BARS,
            DeltaBlocks.WAXED_OXIDIZED_COPPER_BARS,
            DeltaBlocks.COPPER_CHAIN,
            DeltaBlocks.EXPOSED_COPPER_CHAIN,
            DeltaBlocks.WEATHERED_COPPER_CHAIN,
            DeltaBlocks.OXIDIZED_COPPER_CHAIN,
            DeltaBlocks.WAXED_COPPER_CHAIN,
            DeltaBlocks.WAXED_EXPOSED_COPPER_CHAIN,
            DeltaBlocks.WAXED_WEATHERED_COPPER_CHAIN,
            DeltaBlocks.WAXED_OXIDIZED_COPPER_CHAIN
        )
        // Doors, trapdoors, saplings with their potted forms, the eight copper lantern variants,
        // the copper torches and many small plants share the method_23581 layer in one batched
        // call.
        BlockRenderLayerMap.INSTANCE.putBlocks(
            class_1921.method_23581(),
            DeltaBlocks.PALE_OAK_DOOR,
            DeltaBlocks.PALE_OAK_TRAPDOOR,
            DeltaBlocks.PALE_OAK_SAPLING,
            DeltaBlocks.POTTED_PALE_OAK_SAPLING,
            DeltaBlocks.POPLAR_DOOR,
            DeltaBlocks.POPLAR_TRAPDOOR,
            DeltaBlocks.POPLAR_SAPLING,
            DeltaBlocks.POTTED_POPLAR_SAPLING,
            DeltaBlocks.COPPER_LANTERN,
            DeltaBlocks.EXPOSED_COPPER_LANTERN,
            DeltaBlocks.WEATHERED_COPPER_LANTERN,
            DeltaBlocks.OXIDIZED_COPPER_LANTERN,
            DeltaBlocks.WAXED_COPPER_LANTERN,
            DeltaBlocks.WAXED_EXPOSED_COPPER_LANTERN,
            DeltaBlocks.WAXED_WEATHERED_COPPER_LANTERN,
            DeltaBlocks.WAXED_OXIDIZED_COPPER_LANTERN,
            DeltaBlocks.COPPER_TORCH,
            DeltaBlocks.COPPER_WALL_TORCH,
            DeltaBlocks.RESIN_CLUMP,
            DeltaBlocks.POISONOUS_SEED,
            DeltaBlocks.VILELET,
            DeltaBlocks.BUSH,
            DeltaBlocks.FIREFLY_BUSH,
            DeltaBlocks.CACTUS_FLOWER,
            DeltaBlocks.SHORT_DRY_GRASS,
            DeltaBlocks.TALL_DRY_GRASS,
            DeltaBlocks.WILDFLOWERS,
            DeltaBlocks.LEAF_LITTER,
            DeltaBlocks.RED_SHRUB,
            DeltaBlocks.PALE_MOSS_CARPET,
            DeltaBlocks.PALE_HANGING_MOSS
        )

        // The remaining blocks are assigned one at a time instead of in batches. Crystal glass,
        // framed crystal glass, the leaf carpet, the bloomshroom block, the bloomlight and
        // glimmering glass use method_23583.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GLASS, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FRAMED_CRYSTAL_GLASS, class_1921.method_23583())
        // Budding and pointed crystal use method_23581, unlike the large crystals further down,
        // which use method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BUDDING_CRYSTAL, class_1921.method_23581())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.POINTED_CRYSTAL, class_1921.method_23581())
        // Most biome plants, leaves, vines, mushrooms, crystals, the metal ladder and the
        // glimmering trapdoor from here on share the method_23579 layer.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK_LARGE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LEAF_CARPET, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLUE_PETALS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ORANGE_PETALS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.WHITE_PETALS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.PURPLE_PETALS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.MARIGOLD, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LILY, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LAVENDER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.OASIS_SHORT_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_FOREST_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_VINE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_FOREST_VINE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_SHORT_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_TREE_SPROUT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_SHORT_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_LILY_PAD, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_LILY, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLUE_MUSHROOM, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.PURPLE_MUSHROOM, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LARGE_BLUE_CRYSTAL, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LARGE_PURPLE_CRYSTAL, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_BLOOM_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_VINE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMSHROOM, class_1921.method_23579())
        // Within the bloom set, the bloomshroom block and the bloomlight (next line) use
        // method_23583 while the other bloom blocks use method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMSHROOM_BLOCK, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMLIGHT, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_FLOWER_BULB, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_PETAL_CARPET, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLORIZIM_FLOWER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_CYCLONE_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_VINE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_FLOWER_BULB, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.WISPHIR_FLOWER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_GLASS, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.STARDUST_SHORT_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_SHORT_GRASS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_YELLOW, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_MAGENTA, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_CYAN, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ANCIENT_GROVE_LEAVES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ANCIENT_GROVE_VINES, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLOWING_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.METAL_LADDER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRATER_SPIRE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_CRYSTAL, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ULTRA_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_TRAPDOOR, class_1921.method_23579())

        // Plant tinting and particle factories are set up after the layer assignments. Both are
        // self-contained init calls with no inputs from this method.
        PlantColors.init()
        ParticleFactories.init()

        // The air-lock door's models and colors are registered by its renderer class just before
        // the renderer factory itself is registered. The factory lambda receives the context that
        // Fabric supplies and builds a new AirLockDoorRenderer from it.
        AirLockDoorRenderer.registerModelsAndColors()
        BlockEntityRendererRegistry.register(DeltaBlockEntities.AIR_LOCK_DOOR) { AirLockDoorRenderer(it) }
        UltraConduitRenderer.registerModels()
        BlockEntityRendererRegistry.register(DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM) { UltraConduitRenderer(it) }
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ULTRA_CONDUIT_PLATFORM, class_1921.method_23583())
        UltraPortalFrameModels.init()
        GlowingLayerModels.init()
        // The shelf block entity is drawn by ShelfRenderer; like the other factories, this lambda
        // runs whenever Fabric needs a renderer instance, not at registration time.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.SHELF) { ShelfRenderer(it) }

        // The cushion's model layer is registered with createBodyLayer as its factory, so the
        // layer definition is produced on demand rather than built here.
        EntityModelLayerRegistry.registerModelLayer(CushionRenderer.LAYER) { CushionRenderer.createBodyLayer() }
        // The cushion entity renderer is bound through a constructor reference. ::CushionRenderer
        // has the same shape as the lambdas used for block-entity renderers.
        EntityRendererRegistry.register(DeltaEntities.CUSHION, ::CushionRenderer)
        // The three gem chest block entities all share GemChestRenderer. The item registrations
        // below pass each chest's block to GemChestItemRenderer, so the inventory item is drawn by
        // code for that specific block.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.RUBY_CHEST) { GemChestRenderer(it) }
        BlockEntityRendererRegistry.register(DeltaBlockEntities.SAPPHIRE_CHEST) { GemChestRenderer(it) }
        BlockEntityRendererRegistry.register(DeltaBlockEntities.OPAL_CHEST) { GemChestRenderer(it) }
        // BuiltinItemRendererRegistry makes the item render through the given renderer object. One
        // GemChestItemRenderer instance is created per chest item here and reused for every draw.
        BuiltinItemRendererRegistry.INSTANCE.register(
            DeltaItems.RUBY_CHEST, GemChestItemRenderer(DeltaBlocks.RUBY_CHEST)
        )
        BuiltinItemRendererRegistry.INSTANCE.register(
            DeltaItems.SAPPHIRE_CHEST, GemChestItemRenderer(DeltaBlocks.SAPPHIRE_CHEST)
        )
        BuiltinItemRendererRegistry.INSTANCE.register(
            DeltaItems.OPAL_CHEST, GemChestItemRenderer(DeltaBlocks.OPAL_CHEST)
        )

        // Each poke-bag menu type is mapped to a lambda that builds a PokeBagScreen from the menu,
        // the player inventory and the title. All nine bag sizes and kinds share one screen class,
        // so layout differences must come from the menu passed in.
        class_3929.method_17542(PokeBagMenuType.SMALL_POKE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.MEDIUM_POKE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.LARGE_POKE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.HUGE_POKE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.GIANT_POKE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        // The backpack and the plasma, flare and gem bags reuse the same PokeBagScreen as the
        // sized poke bags.
        class_3929.method_17542(PokeBagMenuType.AETHER_BACKPACK) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.PLASMA_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.FLARE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.GEM_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }

        // Both PokeBagScreen and ChiselScreen classes are passed to the chest-tracker compat layer
        // to be ignored. GemChestScreen is not in this list.
        ChestTrackerCompat.ignoreScreens(PokeBagScreen::class.java, ChiselScreen::class.java)

        // Only the ruby and opal double-chest menu types are mapped to GemChestScreen here; the
        // chisel menu gets its own ChiselScreen.
        class_3929.method_17542(DeltaMenuTypes.RUBY_CHEST_DOUBLE) { menu, inv, title ->
            GemChestScreen(menu, inv, title)
        }
        class_3929.method_17542(DeltaMenuTypes.OPAL_CHEST_DOUBLE) { menu, inv, title ->
            GemChestScreen(menu, inv, title)
        }
        class_3929.method_17542(DeltaMenuTypes.CHISEL) { menu, inv, title ->
            ChiselScreen(menu, inv, title)
        }
        // The receiver answers a server login query sent on channel. The lambda returns a future
        // holding the reply buffer, and the login exchange proceeds once that future completes.
        ClientLoginNetworking.registerGlobalReceiver(
            channel
        ) { client, handler, buf, listenerAdder ->
            val response = PacketByteBufs.create()
            // The reply carries only CLIENT_PROTOCOL. The buffer from the server is not read, so
            // the answer is the same whatever the server sends.
            response.method_10804(CLIENT_PROTOCOL)
            // Logs to standard output on every handshake. With CLIENT_PROTOCOL at 0 the line reads
            // "Received handshake from server, responding with 0".
            println("Received handshake from server, responding with $CLIENT_PROTOCOL")

            // The future is already complete, so the reply is available immediately and no
            // asynchronous work is scheduled.
            CompletableFuture.completedFuture(response)
        }
    }
}
