// Lines of DeltaModClient whose classes are not in the build yet; they move into mod/ with their classes.
import com.dorsalio.deltaclient.grandunderground.GrandUndergroundLighting
import dev.delta.deltamod.client.PrismariteColors
import dev.delta.deltamod.client.ShelfRenderer
import dev.delta.deltamod.client.UltraConduitRenderer
import dev.delta.deltamod.client.UltraPortalFrameModels
import dev.delta.deltamod.client.excavation.ExcavationHud
import dev.delta.deltamod.client.excavation.ExcavationVisuals
import dev.delta.deltamod.client.ore.CaveOreHostClient
import dev.delta.deltamod.client.ore.CaveOreModels
        // These six init calls hand setup to helper objects before any block layer is set. Their
        // own registrations therefore exist by the time the layer map below is filled.
        PrismariteColors.init()
        CaveOreModels.init()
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
        ExcavationVisuals.init()
        ExcavationHud.init()




