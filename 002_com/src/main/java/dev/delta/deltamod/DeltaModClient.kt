/*
 * Registers client-only behaviour once at startup: it runs the client helper inits, maps each menu
 * type to a screen factory, installs the ruby chest block entity and item renderers, assigns a
 * render layer to each listed block, and answers the server's login query. onInitializeClient is
 * the only entry point and does all of this in one pass. The only state kept is the channel
 * identifier and the protocol number sent back in the reply.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.RubyChestBlockEntity
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.client.BeaconBeamClient
import dev.delta.deltamod.client.ChiselScreen
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.client.RubyChestDoubleScreen
import dev.delta.deltamod.client.RubyChestItemRenderer
import dev.delta.deltamod.client.TeleportPadClient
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
import net.minecraft.class_2248
import net.minecraft.class_2960
import net.minecraft.class_3929
import net.minecraft.class_826

/**
 * Client-side entrypoint for Delta. Handles client-only rendering, UI registration, and
 * the reply to the server's login handshake.
 */
object DeltaModClient : ClientModInitializer {

    /**
     * Built from namespace delta and path handshake. The login receiver below listens on exactly
     * this identifier, so a server only gets a reply if it queries the same one.
     */
    val channel: class_2960 = class_2960.method_60655("delta", "handshake")
    /**
     * This is the whole payload of the handshake reply, so changing it changes what every server
     * querying the channel receives.
     */
    const val CLIENT_PROTOCOL = 0

    /**
     * Steps run in order: first the helper inits, then screens, renderers and render layers, and
     * last the handshake receiver.
     */
    override fun onInitializeClient() {
        ElevatorClient.init()
        MovementPlateClient.init()
        TeleportPadClient.init()
        BeaconBeamClient.init()
        DungeonCreatorClient.init()

        // Each bag menu type gets its own factory, but all eight build the same PokeBagScreen from
        // m, i and t. One screen class therefore serves every bag variant, and a new bag type
        // needs its own line here.
        class_3929.method_17542(PokeBagMenuType.SMALL_POKE_BAG)  { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.MEDIUM_POKE_BAG) { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.LARGE_POKE_BAG)  { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.HUGE_POKE_BAG)   { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.GIANT_POKE_BAG)  { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.AETHER_BACKPACK) { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.PLASMA_BAG)      { m, i, t -> PokeBagScreen(m, i, t) }
        class_3929.method_17542(PokeBagMenuType.FLARE_BAG)       { m, i, t -> PokeBagScreen(m, i, t) }

        // Tell Chest Tracker to ignore these screens.
        ChestTrackerCompat.ignoreScreens(PokeBagScreen::class.java, ChiselScreen::class.java)

        // The double ruby chest and the chisel have separate screen classes. Of these two, only
        // the chisel screen is on the Chest Tracker ignore list above.
        class_3929.method_17542(DeltaMenuTypes.RUBY_CHEST_DOUBLE) { m, i, t -> RubyChestDoubleScreen(m, i, t) }
        class_3929.method_17542(DeltaMenuTypes.CHISEL) { m, i, t -> ChiselScreen(m, i, t) }

        // The ruby chest block entity is drawn by a class_826 typed to RubyChestBlockEntity, built
        // from the context the registry passes in.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.RUBY_CHEST) { ctx -> class_826<RubyChestBlockEntity>(ctx) }

        // A single shared RubyChestItemRenderer object draws every ruby chest item.
        BuiltinItemRendererRegistry.INSTANCE.register(DeltaItems.RUBY_CHEST, RubyChestItemRenderer)

        // Both crystal glass blocks take method_23583, the same layer the leaf carpet is given
        // below.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GLASS, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FRAMED_CRYSTAL_GLASS, class_1921.method_23583())
        // Budding & pointed crystals use plain cutout.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BUDDING_CRYSTAL, class_1921.method_23581())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.POINTED_CRYSTAL, class_1921.method_23581())
        // The icy rock blocks join method_23579, the layer used by the plant lists below.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK_LARGE, class_1921.method_23579())
        // Translucent carpet decal.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LEAF_CARPET, class_1921.method_23583())
        // Foliage, plants and flowers render in the mipped cutout layer.
        listOf<class_2248>(
            DeltaBlocks.BLUE_PETALS, DeltaBlocks.ORANGE_PETALS, DeltaBlocks.WHITE_PETALS,
            DeltaBlocks.PURPLE_PETALS, DeltaBlocks.MARIGOLD, DeltaBlocks.LILY, DeltaBlocks.LAVENDER,
            DeltaBlocks.OASIS_SHORT_GRASS, DeltaBlocks.FOREST_LEAVES, DeltaBlocks.FLOWERING_FOREST_LEAVES,
            DeltaBlocks.FOREST_VINE, DeltaBlocks.FLOWERING_FOREST_VINE, DeltaBlocks.FLOWERING_SHORT_GRASS,
            DeltaBlocks.FOREST_TREE_SPROUT, DeltaBlocks.FOREST_SHORT_GRASS, DeltaBlocks.DEEP_SEA_LILY_PAD,
            DeltaBlocks.DEEP_SEA_LILY, DeltaBlocks.BLUE_MUSHROOM, DeltaBlocks.PURPLE_MUSHROOM,
            DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER, DeltaBlocks.CRYSTAL_GRASS,
            DeltaBlocks.LARGE_BLUE_CRYSTAL, DeltaBlocks.LARGE_PURPLE_CRYSTAL,
            DeltaBlocks.BLOOM_LEAVES, DeltaBlocks.FLOWERING_BLOOM_LEAVES, DeltaBlocks.BLOOM_VINE, DeltaBlocks.BLOOMSHROOM,
        ).forEach { BlockRenderLayerMap.INSTANCE.putBlock(it, class_1921.method_23579()) }
        // BLOOMSHROOM_BLOCK and BLOOMLIGHT take method_23583, while BLOOMSHROOM itself is in the
        // list above with method_23579. Check which layer a bloom block needs before moving it
        // between groups.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMSHROOM_BLOCK, class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMLIGHT, class_1921.method_23583())
        // This second batch gets the same method_23579 layer. The lists only group blocks, and
        // each block is still registered with its own putBlock call.
        listOf<class_2248>(
            DeltaBlocks.BLOOM_FLOWER_BULB,
            DeltaBlocks.BLOOM_PETAL_CARPET,
            DeltaBlocks.BLOOM_GRASS,
            DeltaBlocks.FLORIZIM_FLOWER,
            DeltaBlocks.CYCLONE_LEAVES, DeltaBlocks.FLOWERING_CYCLONE_LEAVES,
            DeltaBlocks.CYCLONE_VINE, DeltaBlocks.CYCLONE_FLOWER_BULB, DeltaBlocks.WISPHIR_FLOWER,
            DeltaBlocks.CYCLONE_GRASS, DeltaBlocks.CYCLONE_PLANT,
        ).forEach { BlockRenderLayerMap.INSTANCE.putBlock(it, class_1921.method_23579()) }
        // Glimmering glass stays outside the list that holds the glimmering crystal, plant and
        // trapdoor, because it takes method_23583 instead.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_GLASS, class_1921.method_23583())
        listOf<class_2248>(
            DeltaBlocks.STARDUST_SHORT_GRASS, DeltaBlocks.COSMIC_SHORT_GRASS, DeltaBlocks.COSMIC_PLANT,
            DeltaBlocks.COSMIC_LEAVES_YELLOW, DeltaBlocks.COSMIC_LEAVES_MAGENTA,
            DeltaBlocks.COSMIC_LEAVES_CYAN,
            DeltaBlocks.ANCIENT_GROVE_LEAVES, DeltaBlocks.ANCIENT_GROVE_VINES,
            DeltaBlocks.GLOWING_PLANT,
            DeltaBlocks.METAL_LADDER,
            DeltaBlocks.CRATER_SPIRE,
            DeltaBlocks.GLIMMERING_CRYSTAL,
            DeltaBlocks.GLIMMERING_PLANT,
            DeltaBlocks.ULTRA_PLANT, DeltaBlocks.GLIMMERING_TRAPDOOR,
        ).forEach { BlockRenderLayerMap.INSTANCE.putBlock(it, class_1921.method_23579()) }

        // Answer the server's login handshake with this client's protocol version.
        ClientLoginNetworking.registerGlobalReceiver(channel) { _, _, _, _ ->
            val buf = PacketByteBufs.create()
            // The reply holds only this integer, and the receiver's four arguments are ignored.
            // The returned future is already complete, so the answer goes back without waiting.
            buf.method_10804(CLIENT_PROTOCOL)
            // Prints to standard output on every handshake received.
            println("Received handshake from server, responding with $CLIENT_PROTOCOL")
            CompletableFuture.completedFuture(buf)
        }
    }
}
