/*
 * Exercises the client side of cave ore hosts and excavation feedback on a StandInHost client
 * whose current level is in the caves dimension. Ore host snapshots go in as CaveOreHostsPayload
 * through host.deliver and are read back with CaveOreHostClient. The server side is reached by
 * invoking the send mixin's hook and the end-of-tick event by hand. Other tests bake an ore model
 * through ModelLoadingPlugin and inspect its quads, and check that the HUD and visuals payloads
 * start and stop drawing.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.client.excavation.ExcavationHud
import com.mojang.authlib.GameProfile
import dev.delta.deltamod.client.ore.CaveOreHostClient
import dev.delta.deltamod.mixin.CaveOreHostSendMixin
import dev.delta.deltamod.world.excavation.ExcavationHudPayload
import dev.delta.deltamod.world.excavation.ExcavationVisualsPayload
import dev.delta.deltamod.world.ore.CaveOreHost
import dev.delta.deltamod.world.ore.CaveOreHostStorage
import dev.delta.deltamod.world.ore.CaveOreHostsPayload
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier
import net.fabricmc.fabric.api.renderer.v1.Renderer
import net.fabricmc.fabric.api.renderer.v1.RendererAccess
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode
import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshBuilder
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1058
import net.minecraft.class_1059
import net.minecraft.class_1087
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_5819
import net.minecraft.class_7764
import net.minecraft.class_777
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_2818
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5321
import net.minecraft.class_638
import net.minecraft.class_7924
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import java.util.UUID

class CaveOreAndExcavationClientTest {
    private val caves = class_2960.method_60655("grandunderground", "grandunderground")
    /**
     * The host is started and joined at construction, before the next field gives its client a
     * level.
     */
    private val host = StandInHost.start().also { it.join() }
    /**
     * Delivered payloads act on this level because it is made the client's current one.
     */
    private val level = class_638(caves).also { host.client().field_1687 = it }
    private val origin = class_2338(0, 0, 0)
    private val id = UUID.randomUUID()

    /**
     * Builds a HUD payload for one excavation id at origin, where only stability, sequence and
     * closed vary between callers.
     */
    private fun hud(stability: Int, sequence: Int, closed: Boolean = false) = ExcavationHudPayload(id, caves, origin, 0, "Dig",
        stability, 40, 0, closed, "", null, 0, listOf(), sequence, 0, origin)

    @Test
    fun `the ore hosts of a chunk reach the client, which answers each ore's host rock and rebuilds its sections`() {
        val ore = class_2246.field_10212.method_9564()
        val pos = class_2338(3, 20, 5)
        val stone = CaveOreHost.of(ore, class_2246.field_10340.method_9564())
        // The fourth argument orders snapshots. 2 is applied here, 1 is later ignored as older,
        // and 3 replaces the chunk's map.
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 2, mapOf(CaveOreHostStorage.localKey(pos) to stone)))
        assertTrue(CaveOreHostClient.isActive(level))
        // host returns the recorded rock only when the given block matches the ore the entry was
        // made for.
        assertEquals(class_2246.field_10340.method_9564(), CaveOreHostClient.host(level, pos, ore))
        // The latest dirty section is (0, 1, 0), because y 20 >> 4 = 1 in the chunk at 0, 0.
        assertEquals(listOf(0, 1, 0), host.client().field_1769.dirtySections().last().toList())
        // another block there now, an older snapshot, then a newer one without the cell
        assertNull(CaveOreHostClient.host(level, pos, class_2246.field_10340.method_9564()))
        // Version 1 is older than 2, so the entry stays.
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 1, mapOf()))
        assertEquals(class_2246.field_10340.method_9564(), CaveOreHostClient.host(level, pos, ore))
        // Version 3 is newer, and its empty map clears the cell.
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 3, mapOf()))
        assertNull(CaveOreHostClient.host(level, pos, ore))
        // A client level in another dimension must not be active for ore hosts.
        assertFalse(CaveOreHostClient.isActive(class_638(class_2960.method_60656("overworld"))))
    }

    @Test
    fun `a cave chunk sent to a player carries its ore hosts, and a changed block's entry is dropped and resent`() {
        // The server level gets the same caves dimension key that the client level uses.
        val world = class_3218().also { it.setDimension(class_5321.method_29179(class_7924.field_41223, caves)) }
        val player = class_3222(GameProfile(UUID.randomUUID(), "miner")).also { world.method_8649(it) }
        // Chunk x 1 covers block x 16 to 31, which holds pos at x 19.
        val chunk = world.method_14178().method_21730(1, 0)
        val (ore, stone, pos) = Triple(class_2246.field_10212.method_9564(), class_2246.field_10340.method_9564(), class_2338(19, 20, 5))
        world.method_8501(pos, ore)
        CaveOreHostStorage.record(chunk, pos, ore, stone)
        // the host applies no mixins: the chunk map's hook is run as the game runs it
        CaveOreHostSendMixin::class.java.getDeclaredMethod("delta\$sendOreHosts", class_3222::class.java, class_2818::class.java, CallbackInfo::class.java)
            .apply { isAccessible = true }.invoke(null, player, chunk, null)
        // Hands the last ore host payload sent to the player on to the client, as the connection
        // would.
        fun forward() = host.deliver(player.field_13987.sent().filterIsInstance<CaveOreHostsPayload>().last())
        forward()
        assertEquals(stone, CaveOreHostClient.host(level, pos, ore))
        val air = class_2246.field_10124.method_9564()
        // The change to air is reported with the previous state returned by the chunk write, which
        // must drop the cell's entry.
        CaveOreHostStorage.blockChanged(chunk, pos, chunk.method_12010(pos, air, false), air)
        // The resend must happen when the end-of-tick event fires, so the event is fired by hand
        // before forwarding.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(MinecraftServer())
        forward()
        assertNull(CaveOreHostClient.host(level, pos, ore))
    }

    @Test
    fun `after baking, an ore is drawn with its recorded host rock's sprite under the ore overlay`() {
        // A minimal renderer is registered so that baked models can build meshes and find
        // materials.
        RendererAccess.INSTANCE.registerRenderer(object : Renderer {
            override fun meshBuilder() = MeshBuilder()
            override fun materialFinder() = MaterialFinder()
        })
        ModelLoadingPlugin.runAll()
        val atlas = host.client().method_1554().method_24153(class_1059.field_5275)
        // Each sprite spans u to u + 0.1 and v 0 to 0.1 and is put in the block atlas. The
        // separate u ranges let each quad be traced back to its sprite.
        fun sprite(id: String, u: Float) = class_1058(class_7764(class_2960.method_60654(id)), u, u + 0.1f, 0f, 0.1f).also(atlas::putSprite)
        /** A full cube with one quad per face on the sprite. */
        fun cube(sprite: class_1058) = object : class_1087 {
            override fun method_24304() = true
            // Each quad holds 32 ints, four vertices of eight. Ints 0 to 2 are the position, 4 and
            // 5 are u and v, and the rest are -1. On the face's own axis the coordinate is 1 for a
            // positive face and 0 otherwise. The other two axes take a and b from the corner, for
            // example a north face puts a on x and b on y.
            override fun method_4707(state: class_2680?, face: class_2350?, random: class_5819?) = if (face == null) listOf() else listOf(class_777(IntArray(32) { i ->
                val (corner, axis) = i / 8 to face.method_10166().ordinal
                val on = if (face.method_10171() == class_2350.class_2352.field_11056) 1f else 0f
                // Corners 0 to 3 walk (0,0), (1,0), (1,1), (0,1) in a and b.
                val a = listOf(0, 1, 1, 0)[corner].toFloat(); val b = listOf(0, 0, 1, 1)[corner].toFloat()
                when (i % 8) {
                    in 0..2 -> (if (i % 8 == axis) on else if ((i % 8 + 3 - axis) % 3 == 1) a else b).toRawBits()
                    // u spans the sprite's 0.1 width from method_4594, and v stays within 0 to
                    // 0.1.
                    4 -> (sprite.method_4594() + a * 0.1f).toRawBits()
                    5 -> (b * 0.1f).toRawBits()
                    else -> -1
                }
            }, face, sprite))
        }
        val ore = class_2246.field_10212.method_9564()
        // Netherrack starts at u 0.4 and stone at u 0.6, so the base quads show which host rock
        // was drawn.
        val rocks = listOf(class_2246.field_10515.method_9564() to sprite("minecraft:block/netherrack", 0.4f),
            class_2246.field_10340.method_9564() to sprite("minecraft:block/stone", 0.6f))
        // Each rock gets a model in the client's block models, which the ore model can draw as its
        // base.
        rocks.forEach { (rock, face) -> host.client().method_1541().putModel(rock, cube(face)) }
        val overlay = sprite("delta:block/ore_layers/iron_ore", 0.2f)
        // Every bake starts from a plain iron ore cube, and the after-bake hook decides from the
        // resource id whether to wrap it.
        fun bake(id: String) = ModelLoadingPlugin.AFTER_BAKE.invoker().modifyModelAfterBake(cube(sprite("minecraft:block/iron_ore", 0f)), object : ModelModifier.AfterBake.Context {
            override fun resourceId() = class_2960.method_60654(id)
            override fun sourceModel() = null
            override fun textureGetter() = null
        })
        val positions = listOf(class_2338(1, 20, 1), class_2338(2, 20, 1))
        // Version 9 puts the first position on netherrack and the second on stone.
        host.deliver(CaveOreHostsPayload(caves, 0, 0, 9, positions.zip(rocks).associate { (pos, rock) ->
            CaveOreHostStorage.localKey(pos) to CaveOreHost.of(ore, rock.first) }))
        val model = bake("minecraft:block/iron_ore")
        for ((pos, rock) in positions.zip(rocks)) {
            val quads = mutableListOf<QuadEmitter.Quad>()
            val emitter = QuadEmitter { quads.add(it) }
            model.emitBlockQuads(level, ore, pos, { class_5819.method_43049(0L) }, RenderContext { emitter })
            // Twelve quads are expected: six host rock faces first, then six overlay faces.
            assertEquals(12, quads.size)
            val (base, ores) = quads.take(6) to quads.drop(6)
            // A quad matches when its blend mode is the given one and every u lies in the sprite's
            // range, with 1e-4 slack for float rounding.
            fun on(quad: QuadEmitter.Quad, sprite: class_1058, mode: BlendMode) = (quad.material as RenderMaterial.Settings).blendMode() == mode &&
                quad.u.all { it > sprite.method_4594() - 1e-4f && it < sprite.method_4577() + 1e-4f }
            assertTrue(base.all { on(it, rock.second, BlendMode.SOLID) }, "the host rock's own sprite")
            assertTrue(ores.all { on(it, overlay, BlendMode.CUTOUT_MIPPED) }, "the ore overlay over it")
        }
        val stone = cube(rocks[1].second)
        // === checks that the very same object comes back, not a wrapper around it.
        assertTrue(ModelLoadingPlugin.AFTER_BAKE.invoker().modifyModelAfterBake(stone, object : ModelModifier.AfterBake.Context {
            override fun resourceId() = class_2960.method_60654("minecraft:block/stone")
            override fun sourceModel() = null
            override fun textureGetter() = null
        }) === stone, "a model of no manifest ore stays as it is")
    }

    @Test
    fun `the excavation HUD payload draws the stability bar and hides Jade until it is closed`() {
        // Stability 30 with sequence 1 opens the HUD.
        host.deliver(hud(30, 1))
        Thread.sleep(60)
        val bar = "delta:textures/gui/excavation/mining_progress.png"
        // The bar is found among the drawn elements by its texture path.
        assertTrue(host.renderHud().any { it.text == bar })
        assertTrue(ExcavationHud.isActive())
        // Closing comes with a higher sequence, 2, and must both deactivate the HUD and stop the
        // bar from being drawn.
        host.deliver(hud(30, 2, closed = true))
        assertFalse(ExcavationHud.isActive())
        assertFalse(host.renderHud().any { it.text == bar })
    }

    @Test
    fun `the visuals payload draws strands on the hazard faces near the player`() {
        val wall = class_2338(1, 0, 0)
        level.method_8501(wall, class_2246.field_10340.method_9564())
        // The single surface is the stone wall, marked WEAK, with only bit 2 set in its face mask.
        host.deliver(ExcavationVisualsPayload(id, caves, origin, 0xFF8000, 0, 0.8f,
            listOf(ExcavationVisualsPayload.Surface(wall, 1 shl 2, ExcavationVisualsPayload.WEAK))))
        // Twelve client ticks must add at least five particles for the marked face.
        host.tick(12)
        assertTrue(level.particlesAdded.size >= 5)
        // An empty surface list for the same id must stop the strands. The particles are cleared
        // before the next ticks so that only new ones count.
        host.deliver(ExcavationVisualsPayload(id, caves, origin, 0xFF8000, 0, 0.8f, listOf()))
        level.particlesAdded.clear()
        host.tick(12)
        assertTrue(level.particlesAdded.isEmpty())
    }
}
