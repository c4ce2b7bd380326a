/*
 * Runs once on the client at start-up to hook the mod's content into rendering and screens and to
 * answer a login handshake from the server. onInitializeClient works through fixed steps. It
 * registers models and block-entity renderers for the air-lock door and ruby chest, and calls init
 * on several client helpers. It then binds screen factories that turn each menu type into its
 * screen, assigns render layers to many blocks, and adds a login receiver on channel. These calls
 * only record factories and mappings, which the game uses later when a menu opens, a block entity
 * draws or the server sends a login query.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.client.AirLockDoorRenderer
import dev.delta.deltamod.client.BeaconBeamClient
import dev.delta.deltamod.client.ChiselScreen
import dev.delta.deltamod.client.DungeonCreatorClient
import dev.delta.deltamod.client.ElevatorClient
import dev.delta.deltamod.client.MovementPlateClient
import dev.delta.deltamod.client.RubyChestDoubleScreen
import dev.delta.deltamod.client.RubyChestItemRenderer
import dev.delta.deltamod.client.TeleportPadClient
import dev.delta.deltamod.client.UltraPortalFrameModels
import dev.delta.deltamod.compat.ChestTrackerCompat
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenu
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuType
import dev.delta.deltamod.items.pokebag.inventory.PokeBagScreen
import dev.delta.deltamod.menu.ChiselMenu
import dev.delta.deltamod.menu.DeltaMenuTypes
import dev.delta.deltamod.menu.RubyChestDoubleMenu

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
import net.minecraft.class_5614
import net.minecraft.class_826

/**
 * Being an object, it holds its two fields once per client, and the receiver below reads them.
 */
object DeltaModClient : ClientModInitializer {

    /**
     * Id of the login query channel, built from "delta" and "handshake"; the receiver below only
     * runs for server queries sent on exactly this id.
     */
    val channel: class_2960 = class_2960.method_60655("delta", "handshake")
    /**
     * Compile-time constant, so it is inlined both into the reply buffer and into the log message;
     * changing it changes what every server receives from this client.
     */
    const val CLIENT_PROTOCOL = 0

    /**
     * Called once by the Fabric loader when the client starts, so each registration is recorded
     * before the matching menu, block or query can appear.
     */
    override fun onInitializeClient() {
        // Model registration comes before the renderer factory below; the factory itself runs
        // later, whenever the game needs an AirLockDoorRenderer.
        AirLockDoorRenderer.registerModels()
        // The lambda is a factory, not a renderer: the game calls it with its own context each
        // time it builds the renderer.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.AIR_LOCK_DOOR)
        { ctx -> AirLockDoorRenderer(ctx) }
        // Only models are set up for the ultra portal frame; no block-entity renderer is
        // registered for it in this method.
        UltraPortalFrameModels.init()

        // The five helpers are initialised one after another, and no value passes between them
        // here, so their order carries no dependency visible in this method.
        ElevatorClient.init()
        MovementPlateClient.init()
        TeleportPadClient.init()
        BeaconBeamClient.init()
        DungeonCreatorClient.init()

        // Each factory receives the menu, the player inventory and the title, and casts the menu
        // to PokeBagMenu; a menu type listed here that yields any other menu class throws
        // ClassCastException when its screen opens.
        class_3929.method_17542(PokeBagMenuType.SMALL_POKE_BAG)   { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.MEDIUM_POKE_BAG)  { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.LARGE_POKE_BAG)   { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.HUGE_POKE_BAG)    { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.GIANT_POKE_BAG)   { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        // The backpack and the plasma and flare bags reuse PokeBagScreen too, so all eight types
        // share one screen class and differ only by their menu.
        class_3929.method_17542(PokeBagMenuType.AETHER_BACKPACK)  { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.PLASMA_BAG)       { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        class_3929.method_17542(PokeBagMenuType.FLARE_BAG)        { m, inv, t -> PokeBagScreen(m as PokeBagMenu, inv, t) }
        // Excludes the bag and chisel screens from Chest Tracker handling; RubyChestDoubleScreen
        // is left out of this list.
        ChestTrackerCompat.ignoreScreens(PokeBagScreen::class.java, ChiselScreen::class.java)

        // Same cast rule as the bags: the double ruby chest menu type must yield
        // RubyChestDoubleMenu, and the chisel type ChiselMenu.
        class_3929.method_17542(DeltaMenuTypes.RUBY_CHEST_DOUBLE) { m, inv, t -> RubyChestDoubleScreen(m as RubyChestDoubleMenu, inv, t) }
        class_3929.method_17542(DeltaMenuTypes.CHISEL) { m, inv, t -> ChiselScreen(m as ChiselMenu, inv, t) }

        // The placed ruby chest is drawn by class_826 built from the context, not by a renderer of
        // this mod.
        BlockEntityRendererRegistry.register(DeltaBlockEntities.RUBY_CHEST)
        { ctx: class_5614.class_5615 -> class_826(ctx) }

        // Covers the ruby chest as an item, which the block-entity renderer above does not draw;
        // one shared RubyChestItemRenderer instance serves every stack.
        BuiltinItemRendererRegistry.INSTANCE.register(DeltaItems.RUBY_CHEST, RubyChestItemRenderer)

        // ── Crystal block render layers ───────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GLASS, class_1921.method_23583())
        // A block with no mapping here draws in the default solid layer, so see-through texture
        // pixels would show as opaque; framed glass shares CRYSTAL_GLASS's layer.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FRAMED_CRYSTAL_GLASS, class_1921.method_23583())
        // Budding and pointed crystal are the only blocks in this method given method_23581; the
        // rest use method_23583 or method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BUDDING_CRYSTAL, class_1921.method_23581())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.POINTED_CRYSTAL, class_1921.method_23581())
        // Icy rock uses method_23579, the layer shared by the plants, not the one used by the
        // glass.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ICY_ROCK_LARGE, class_1921.method_23579())
        // Leaf carpet goes with the glass on method_23583, unlike the petal carpets below, which
        // use method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LEAF_CARPET, class_1921.method_23583())

        // Petal carpets (4 color variants)
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLUE_PETALS,   class_1921.method_23579())
        // Each colour is its own block, so each needs its own line; a colour added without one
        // falls back to the default layer.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ORANGE_PETALS, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.WHITE_PETALS,  class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.PURPLE_PETALS, class_1921.method_23579())

        // Flowers
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.MARIGOLD,  class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LILY,      class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LAVENDER,  class_1921.method_23579())

        // ── Oasis render layers ───────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.OASIS_SHORT_GRASS, class_1921.method_23579())

        // ── Forest render layers ──────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_LEAVES,             class_1921.method_23579())
        // Flowering leaves and vines are separate blocks from their plain forms and are mapped
        // separately, all to method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_FOREST_LEAVES,   class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_VINE,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_FOREST_VINE,     class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_SHORT_GRASS,     class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_TREE_SPROUT,        class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FOREST_SHORT_GRASS,        class_1921.method_23579())

        // ── Deep Sea render layers ────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_LILY_PAD,           class_1921.method_23579())
        // Every Deep Sea block, crystals included, uses method_23579, unlike the crystal glass set
        // above.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_LILY,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLUE_MUSHROOM,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.PURPLE_MUSHROOM,             class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.DEEP_SEA_CRYSTAL_CLUSTER,    class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRYSTAL_GRASS,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LARGE_BLUE_CRYSTAL,          class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.LARGE_PURPLE_CRYSTAL,        class_1921.method_23579())

        // ── Bloom render layers ───────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_LEAVES,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_BLOOM_LEAVES,     class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_VINE,                 class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMSHROOM,                class_1921.method_23579())
        // The bloomshroom block and bloomlight switch to method_23583, the glass layer, while the
        // rest of the Bloom set stays on method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMSHROOM_BLOCK,          class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOMLIGHT,                 class_1921.method_23583())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_FLOWER_BULB,          class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_PETAL_CARPET,         class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.BLOOM_GRASS,                class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLORIZIM_FLOWER,            class_1921.method_23579())

        // ── Cyclone render layers ─────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_LEAVES,             class_1921.method_23579())
        // The Cyclone set mirrors the Forest set: leaves, flowering leaves, vine, flowers and
        // grass, all on method_23579.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.FLOWERING_CYCLONE_LEAVES,   class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_VINE,               class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_FLOWER_BULB,        class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.WISPHIR_FLOWER,             class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_GRASS,              class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CYCLONE_PLANT,              class_1921.method_23579())

        // ── Glimmering render layers ──────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_GLASS, class_1921.method_23583())

        // ── Cosmic render layers ──────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.STARDUST_SHORT_GRASS,       class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_SHORT_GRASS,         class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_PLANT,               class_1921.method_23579())
        // The three leaf colours are separate blocks, each needing its own entry.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_YELLOW,       class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_MAGENTA,      class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.COSMIC_LEAVES_CYAN,         class_1921.method_23579())

        // ── Ancient Grove render layers ───────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ANCIENT_GROVE_LEAVES,       class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ANCIENT_GROVE_VINES,        class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLOWING_PLANT,              class_1921.method_23579())

        // ── Metal Ladder render layer ─────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.METAL_LADDER, class_1921.method_23579())

        // ── Crater render layers ──────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.CRATER_SPIRE, class_1921.method_23579())

        // These Glimmering blocks use method_23579, unlike GLIMMERING_GLASS, which uses
        // method_23583.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_CRYSTAL, class_1921.method_23579())
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_PLANT, class_1921.method_23579())

        // ── Ultra render layers ───────────────────────────────────────────────
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.ULTRA_PLANT, class_1921.method_23579())

        // Every block is mapped once in this method, so no later call overrides an earlier one and
        // the order of these lines does not matter.
        BlockRenderLayerMap.INSTANCE.putBlock(DeltaBlocks.GLIMMERING_TRAPDOOR, class_1921.method_23579())

        // Fabric calls this during login whenever the server sends a query on channel, and sends
        // the buffer from the returned future back as the reply. The incoming buf is never read,
        // so every query gets the same answer.
        ClientLoginNetworking.registerGlobalReceiver(channel) { client, handler, buf, consumer ->
            val response = PacketByteBufs.create()
            // The reply holds CLIENT_PROTOCOL and nothing else; with the value 0 every client
            // running this code answers alike.
            response.method_10804(CLIENT_PROTOCOL)
            // Prints to standard output on each handshake rather than through a logger.
            println("Received handshake from server, responding with $CLIENT_PROTOCOL")
            // An already completed future lets the login continue without waiting on any client
            // work.
            return@registerGlobalReceiver CompletableFuture.completedFuture(response)
        }
    }
}
