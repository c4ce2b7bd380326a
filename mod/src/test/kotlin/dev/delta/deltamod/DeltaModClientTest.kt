/*
 * Checks what the client entrypoint sets up when the host starts: the login handshake answer,
 * block render layers, exit beams drawn from server payloads, block and item colour providers,
 * after-bake model changes and particle factories. Every test instance starts its own host. The
 * model test supplies its own renderer, a row of test sprites and hand-built quads. It then runs
 * every model loading plugin and reads back the quads the modified model emits.
 */
package dev.delta.deltamod

import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.network.ExitBeamPayload
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import dev.delta.deltamod.client.FireflyParticle
import dev.delta.deltamod.client.NoxiousGasParticle
import dev.delta.deltamod.particle.DeltaParticles
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
import net.fabricmc.fabric.api.renderer.v1.Renderer
import net.fabricmc.fabric.api.renderer.v1.RendererAccess
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode
import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshBuilder
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext
import net.minecraft.class_1058
import net.minecraft.class_1087
import net.minecraft.class_2350
import net.minecraft.class_2400
import net.minecraft.class_4730
import net.minecraft.class_5819
import net.minecraft.class_7764
import net.minecraft.class_777
import net.minecraft.class_793
import org.junit.jupiter.api.Assertions.assertTrue
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry
import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1799
import net.minecraft.class_1920
import net.minecraft.class_1959
import net.minecraft.class_2370
import net.minecraft.class_2378
import net.minecraft.class_2680
import net.minecraft.class_6539
import net.minecraft.class_7924
import net.minecraft.class_9282
import net.minecraft.class_9334

class DeltaModClientTest {
    private val host = StandInHost.start()

    @Test
    fun `the client start answers the login handshake with its protocol and gives the blocks their render layers`() {
        // The answer holds one value, read with method_10816 and equal to CLIENT_PROTOCOL, and no
        // bytes after it.
        val answer = ClientLoginNetworking.query(host.client(), class_2960.method_60655("delta", "handshake"), PacketByteBufs.create())!!.get()
        assertEquals(DeltaModClient.CLIENT_PROTOCOL, answer.method_10816())
        assertEquals(0, answer.readableBytes())

        val layers = BlockRenderLayerMap.INSTANCE
        assertSame(class_1921.method_23583(), layers.layer(CaveBlocks.BRITTLE_ICE))
        assertSame(class_1921.method_23581(), layers.layer(CaveBlocks.ICICLE))
        assertSame(class_1921.method_23579(), layers.layer(DeltaBlocks.WAXED_OXIDIZED_COPPER_CHAIN))
        assertSame(class_1921.method_23581(), layers.layer(DeltaBlocks.PALE_HANGING_MOSS))
        assertSame(class_1921.method_23583(), layers.layer(DeltaBlocks.BLOOMLIGHT))
        assertSame(class_1921.method_23579(), layers.layer(DeltaBlocks.GLIMMERING_TRAPDOOR))
    }

    @Test
    fun `exit beams draw at the positions the server sends until it takes them away`() {
        val pos = class_2338(4, 70, -3)
        // Two beams are added and the second is removed again at the same position with false, so
        // only the first should draw. Removals send colour 0.
        host.deliver(ExitBeamPayload(pos, 0x3366CC, true))
        host.deliver(ExitBeamPayload(class_2338(9, 70, 9), 0x3366CC, true))
        host.deliver(ExitBeamPayload(class_2338(9, 70, 9), 0, false))
        // Only the first three numbers of each line are kept, and these are compared with the
        // beam's x, y and z.
        val beams = host.renderWorld()["lines"]!!.map { it.take(3) }
        assertEquals(listOf(listOf(4.0, 70.0, -3.0)), beams)

        host.deliver(ExitBeamPayload(pos, 0, false))
        // With no beams left, the render has no lines entry at all rather than an empty list.
        assertEquals(null, host.renderWorld()["lines"])
    }

    /** A block view whose every column is one biome. */
    private class View(val biome: class_1959) : class_1920 {
        override fun method_8320(pos: class_2338): class_2680 = DeltaBlocks.LEAF_LITTER.method_9564()
        override fun method_23752(pos: class_2338, resolver: class_6539) = resolver.getColor(biome, 0.0, 0.0)
        override fun method_31607() = -64
        override fun method_31600() = 384
    }

    @Test
    fun `colour providers from the start tint leaf litter by its biome and the air-lock door item by its dye`() {
        // Adds an empty biome registry to the world's registries, so each litter call can register
        // a biome under the id it is given.
        val biomes = class_2370<class_1959>(null, class_2960.method_60656("worldgen/biome"))
        host.client().field_1687.method_30349().add(class_7924.field_41236, biomes)
        // Registers a fresh biome under namespace:path, then asks the leaf litter colour provider
        // for the colour at (0, 64, 0) in a view of that biome.
        fun litter(namespace: String, path: String) = ColorProviderRegistry.BLOCK.get(DeltaBlocks.LEAF_LITTER)!!
            .method_1697(DeltaBlocks.LEAF_LITTER.method_9564(), View(class_2378.method_10230(biomes, class_2960.method_60655(namespace, path), class_1959())), class_2338(0, 64, 0), 0)
        assertEquals(0x7B5334, litter("minecraft", "swamp"))
        assertEquals(0x8C3A04, litter("grandunderground", "poplar_cavern"))
        // minecraft:plains and delta:swamp give the same colour, so swamp's fixed colour applies
        // only under the minecraft namespace.
        assertEquals(litter("minecraft", "plains"), litter("delta", "swamp"), "fixed colours are matched by namespace")

        val door = class_1799(DeltaItems.AIR_LOCK_DOOR).apply { method_57379(class_9334.field_49644, class_9282(0x2266AA, true)) }
        val tint = ColorProviderRegistry.ITEM.get(DeltaItems.AIR_LOCK_DOOR)!!
        // The dye 0x2266AA comes back on layer 0 with a top byte of FF, while layer 1 gives -1. An
        // undyed door gives -1 on layer 0 as well.
        assertEquals(listOf(0xFF2266AA.toInt(), -1), listOf(tint.method_1704(door, 0), tint.method_1704(door, 1)))
        assertEquals(-1, tint.method_1704(class_1799(DeltaItems.AIR_LOCK_DOOR), 0))
    }

    @Test
    fun `after baking, the firefly bush's glow layer turns emissive and the lit portal frame gets its eye overlay`() {
        // The registered renderer supplies meshBuilder and materialFinder to whatever the plugins
        // build.
        RendererAccess.INSTANCE.registerRenderer(object : Renderer {
            override fun meshBuilder() = MeshBuilder()
            override fun materialFinder() = MaterialFinder()
        })
        ModelLoadingPlugin.runAll()
        val atlas = class_2960.method_60656("textures/atlas/blocks.png")
        // Sprite i spans u from i*0.1 to i*0.1+0.1 and v from 0 to 0.1. frame_eye, at index 4,
        // therefore spans u 0.4 to 0.5.
        val sprites = listOf("firefly_bush", "firefly_bush_emissive", "frame_side", "frame_top", "frame_eye").mapIndexed { i, name ->
            val id = class_2960.method_60655("delta", "block/$name")
            id to class_1058(class_7764(id), i * 0.1f, i * 0.1f + 0.1f, 0f, 0.1f)
        }.toMap()
        fun sprite(name: String) = sprites.getValue(class_2960.method_60655("delta", "block/$name"))
        // Builds four corners of 8 ints each. Slots 0 to 2 give x = corner%2, y = 1 and z =
        // corner/2. Slot 4 gives u as the sprite's method_4594 value plus 0.1 on odd corners, slot
        // 5 gives v of 0 or 0.1, and every other slot is -1. For example, corner 3 sits at x 1, z
        // 1 with v 0.1.
        fun quad(sprite: class_1058) = class_777(IntArray(32) { i ->
            val corner = i / 8
            when (i % 8) {
                0 -> (corner % 2).toFloat().toRawBits()
                1 -> 1f.toRawBits()
                2 -> (corner / 2).toFloat().toRawBits()
                4 -> (sprite.method_4594() + corner % 2 * 0.1f).toRawBits()
                5 -> (corner / 2 * 0.1f).toRawBits()
                else -> -1
            }
        }, class_2350.field_11036, sprite)
        // Wraps the quads in a model that returns them only for the null face, and gives the
        // plugins a context with the id, texture slots mapped to delta block sprites, and a sprite
        // lookup. It then runs the after-bake event and collects every quad emitted, using a
        // random seeded with 0.
        fun bake(id: String, slots: Map<String, String>, vararg quads: class_777): List<QuadEmitter.Quad> {
            val base = object : class_1087 {
                override fun method_24304() = false
                override fun method_4707(state: class_2680?, face: class_2350?, random: class_5819?) = if (face == null) quads.toList() else emptyList()
            }
            val context = object : ModelModifier.AfterBake.Context {
                override fun resourceId() = class_2960.method_60655("delta", id)
                override fun sourceModel() = class_793(slots.mapValues { class_4730(atlas, class_2960.method_60655("delta", "block/${it.value}")) })
                override fun textureGetter() = java.util.function.Function<class_4730, class_1058> { sprites.getValue(it.method_24147()) }
            }
            val emitted = mutableListOf<QuadEmitter.Quad>()
            val emitter = QuadEmitter { emitted.add(it) }
            ModelLoadingPlugin.AFTER_BAKE.invoker().modifyModelAfterBake(base, context)
                .emitBlockQuads(null, null, null, { class_5819.method_43049(0L) }, RenderContext { emitter })
            return emitted
        }

        // Only the quad whose sprite is the one named by cross_emissive comes out emissive.
        val bush = bake("block/firefly_bush", mapOf("cross_emissive" to "firefly_bush_emissive"), quad(sprite("firefly_bush")), quad(sprite("firefly_bush_emissive")))
        assertEquals(listOf(false, true), bush.map { (it.material as RenderMaterial.Settings).emissive() })
        // The same slots under another id leave the single quad with a null material.
        assertEquals(listOf(null), bake("block/other_bush", mapOf("cross_emissive" to "firefly_bush_emissive"), quad(sprite("firefly_bush"))).map { it.material }, "other models stay as they are")

        // The side quad gains an eye quad from eye_overlay and the top quad does not, which gives
        // three quads.
        val frame = bake("block/ultra_portal_frame_lit", mapOf("side" to "frame_side", "eye_overlay" to "frame_eye"), quad(sprite("frame_side")), quad(sprite("frame_top")))
        assertEquals(3, frame.size, "the two quads and an eye over the side")
        val eye = frame.last()
        assertEquals(BlendMode.TRANSLUCENT, (eye.material as RenderMaterial.Settings).blendMode())
        // u is rounded to two decimals, and 0.4 and 0.5 are frame_eye's range from the sprite
        // list.
        assertEquals(listOf(0.4f, 0.5f), listOf(eye.u[0], eye.u[1]).map { Math.round(it * 100) / 100f })
        // y sits 1/1024 above the side quad's y of 1, so the eye lies just off the face it covers.
        assertEquals(1f + 1f / 1024f, eye.y[0])
        assertEquals(15728880, eye.lightmap[0])
    }

    @Test
    fun `particle factories from the start make noxious gas that fades over the second half of its life and gas clouds that let off gas`() {
        val sprites = object : FabricSpriteProvider {
            override fun method_18138(age: Int, maxAge: Int): class_1058? = null
            override fun method_18139(random: class_5819): class_1058? = null
        }
        val world = host.client().field_1687
        // Creates the particle at (0.5, 65, 0.5) with rise as the middle of the last three
        // numbers. The sprite provider returns null for every lookup.
        fun make(type: class_2400, rise: Double) = ParticleFactoryRegistry.getInstance().create(type, type, sprites, world, 0.5, 65.0, 0.5, 0.0, rise, 0.0)!!
        val gas = make(DeltaParticles.NOXIOUS_GAS, 0.05)
        assertTrue(gas is NoxiousGasParticle)
        // The test reads state()[7] as the lifetime, state()[6] as the age and state()[11] as the
        // fading value.
        val life = gas.state()[7].toInt()
        // After half the life has passed the value is still 1.0. At three quarters it is 0.75
        // within 0.05, and one more full life of ticks must leave the particle dead.
        repeat(life / 2) { gas.method_3070() }
        assertEquals(1.0, gas.state()[11])
        while (gas.state()[6] < life * 3 / 4) gas.method_3070()
        assertEquals(0.75, gas.state()[11], 0.05)
        repeat(life) { gas.method_3070() }
        assertTrue(gas.isDead())

        // A single tick of a gas cloud must add particles to the world, and every one of them must
        // be NOXIOUS_GAS.
        make(DeltaParticles.NOXIOUS_GAS_CLOUD, 0.05).method_3070()
        assertTrue(world.particlesAdded.isNotEmpty())
        assertTrue(world.particlesAdded.all { it[0] === DeltaParticles.NOXIOUS_GAS })
        assertTrue(make(DeltaParticles.FIREFLY, 0.0) is FireflyParticle)
    }
}
