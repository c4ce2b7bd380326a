/*
 * Sets up everything the client side of the mod needs once the game starts: render layers for
 * see-through and cut-out blocks, block entity and item renderers, the screens that open for each
 * menu type, and a reply to the server's login handshake. Fabric calls onInitializeClient on the
 * DeltaModClient object, and every step in it registers with a global registry or calls another
 * client class's own init. The screen registrations only work if the menu types, blocks, block
 * entities and items they name already exist, so those have to be created before this runs. The
 * handshake reply is the only part that runs again later, once for each server login.
 */
package dev.delta.deltamod

import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.client.AirLockDoorRenderer
import dev.delta.deltamod.client.BeaconBeamClient
import dev.delta.deltamod.client.ChiselScreen
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.client.RubyChestDoubleScreen
import dev.delta.deltamod.client.RubyChestItemRenderer
import dev.delta.deltamod.client.RubyChestRenderer
import dev.delta.deltamod.client.TeleportPadClient
import dev.delta.deltamod.client.UltraConduitRenderer
import dev.delta.deltamod.client.UltraPortalFrameModels
import dev.delta.deltamod.compat.ChestTrackerCompat
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuType
import dev.delta.deltamod.items.pokebag.inventory.PokeBagScreen
import dev.delta.deltamod.menu.DeltaMenuTypes

import java.util.concurrent.CompletableFuture

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_3929

/**
 * Kotlin object, so channel and CLIENT_PROTOCOL live on one shared instance that the handshake
 * receiver below reads.
 */
object DeltaModClient : ClientModInitializer {

    /**
     * Login channel id, built by class_2960.method_60655 from the "delta" namespace and the
     * "handshake" path; the server must query this exact id or the receiver below never fires.
     */
    val channel = class_2960.method_60655("delta", "handshake")

    /**
     * Protocol number the client sends back in the handshake; raising it changes what every server
     * sees from this client, so the server's check has to change with it.
     */
    const val CLIENT_PROTOCOL = 0

    /**
     * Runs once at client start; each registration lasts for the whole session, and nothing here
     * is undone or registered twice.
     */
    override fun onInitializeClient() {

        GrandUndergroundLighting.init()

        // The three cave blocks share the layer from class_1921.method_23581; a block left out of
        // this map keeps the default layer.
        BlockRenderLayerMap.INSTANCE.putBlocks(
            class_1921.method_23581(),
            CaveBlocks.SULFUR_SPIKE,
            CaveBlocks.ICICLE,
            CaveBlocks.ICE_CRYSTAL
        )

        // BRITTLE_ICE uses a different layer (method_23583) from the other cave blocks above, so
        // it can't join that putBlocks call.
        BlockRenderLayerMap.INSTANCE.putBlock(CaveBlocks.BRITTLE_ICE, class_1921.method_23583())

        // The door's models are registered before its renderer is bound; the renderer is built
        // from its constructor reference, so Fabric supplies the constructor arguments each time
        // it makes one.
        AirLockDoorRenderer.registerModels()
        BlockEntityRendererRegistry.register(DeltaBlockEntities.AIR_LOCK_DOOR, ::AirLockDoorRenderer)

        UltraConduitRenderer.registerModels()
        // ULTRA_CONDUIT_PLATFORM takes two registrations, a renderer for its block entity type and
        // a render layer for its block; dropping either one changes only that half of how it
        // draws.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.ULTRA_CONDUIT_PLATFORM, ::UltraConduitRenderer)
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ULTRA_CONDUIT_PLATFORM, class_1921.method_23583())

        UltraPortalFrameModels.init()

        // The elevator, movement plate and teleport pad client setups take no arguments, so each
        // one fetches what it needs on its own.
        ElevatorClient.init()
        MovementPlateClient.init()
        TeleportPadClient.init()

        BeaconBeamClient.init()

        DungeonCreatorClient.init()

        // All eight bag menu types open the same PokeBagScreen; a new bag menu type needs its own
        // line like these, or the client has no screen to open for it.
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
        class_3929.method_17542(PokeBagMenuType.AETHER_BACKPACK) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.PLASMA_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }
        class_3929.method_17542(PokeBagMenuType.FLARE_BAG) { menu, inv, title ->
            PokeBagScreen(menu, inv, title)
        }

        // Only the screen classes are passed here, not instances, so ChiselScreen can be named
        // before its factory is registered further down.
        ChestTrackerCompat.ignoreScreens(
            PokeBagScreen::class.java,
            ChiselScreen::class.java
        )

        // The double ruby chest menu gets its own screen class, separate from the bag screens.
        class_3929.method_17542(DeltaMenuTypes.RUBY_CHEST_DOUBLE) { menu, inv, title ->
            RubyChestDoubleScreen(menu, inv, title)
        }

        class_3929.method_17542(DeltaMenuTypes.CHISEL) { menu, inv, title ->
            ChiselScreen(menu, inv, title)
        }

        // Unlike the door and conduit, the ruby chest renderer is built by a lambda that ignores
        // the factory argument, so RubyChestRenderer takes no constructor arguments.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.RUBY_CHEST) { RubyChestRenderer() }
        // RubyChestItemRenderer is handed over as an object, so one shared instance draws every
        // ruby chest item stack.
        BuiltinItemRendererRegistry.INSTANCE.register(DeltaItems.RUBY_CHEST, RubyChestItemRenderer)

        // Both glass blocks use method_23583, while the budding and pointed crystals below use
        // method_23581.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GLASS, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FRAMED_CRYSTAL_GLASS, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BUDDING_CRYSTAL, class_1921.method_23581())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.POINTED_CRYSTAL, class_1921.method_23581())
        // Each block gets its own putBlock call from here on; most plants, leaves, vines and
        // grasses share method_23579, and the only exceptions are LEAF_CARPET, BLOOMSHROOM_BLOCK,
        // BLOOMLIGHT and GLIMMERING_GLASS, which use method_23583.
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
        // METAL_LADDER and GLIMMERING_TRAPDOOR are not plants, yet they share method_23579 with
        // the foliage above.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.METAL_LADDER, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRATER_SPIRE, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_CRYSTAL, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ULTRA_PLANT, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_TRAPDOOR, class_1921.method_23579())



        // Answers the server's login handshake with the client protocol version
        ClientLoginNetworking.registerGlobalReceiver(channel) { client, handler, buffer, sender ->

            val response = PacketByteBufs.create().apply {
                // The reply carries only CLIENT_PROTOCOL, written through method_10804; a server
                // that reads this reply must read the value back the same way.
                method_10804(CLIENT_PROTOCOL)
            }

            // Prints to standard output on every login, not through a logger, so it appears once
            // for each server joined.
            println("Received handshake from server, responding with $CLIENT_PROTOCOL")

            // The future is already complete, so the reply goes out at once; with Fabric's login
            // API, a non-null buffer tells the server that the client understood the query.
            CompletableFuture.completedFuture(response)
        }

    }
}
