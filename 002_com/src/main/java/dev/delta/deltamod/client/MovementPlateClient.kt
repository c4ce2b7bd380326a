/*
 * Client-only singleton whose init must run once so that the defaults file is read before the key
 * binding, join handler and preview renderer are registered. Movement flows through
 * applyForcedMovement, which is handed each travel vector and returns the one to use, keeping
 * slideDirection and wasForced across calls to lock omnidirectional slides and to stop the player
 * once after leaving a plate. The config screen calls back into setDefaults or sendProperties. The
 * placement defaults exist in three places that setDefaults and the join handler keep in step:
 * these fields, the properties file and the shared MovementPlateDefaults map.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.MovementPlateBlock
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.network.MovementPlateDefaults
import dev.delta.deltamod.network.SetPlateDefaultsPayload
import dev.delta.deltamod.network.SetPlatePropertyPayload

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1309
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_746

/**
 * Client-side movement-plate logic: imposes forced horizontal movement on the local player, opens the
 * properties screen, sends property updates, persists placement defaults, and renders invisible-plate
 * previews while holding the item.
 */
@Environment(EnvType.CLIENT)
object MovementPlateClient {

    /**
     * Blocks per tick, applied as the horizontal velocity while sliding and as the length of the
     * step used for the wall test.
     */
    private const val SPEED = 0.40
    /**
     * The preview scans a box from -10 to +10 on x and z and -3 to +3 on y around the player, 21 ×
     * 7 × 21 = 3087 positions per frame.
     */
    private const val PREVIEW_RADIUS = 10
    private const val PREVIEW_HEIGHT = 3

    /**
     * Set only for omnidirectional plates, so a slide keeps its first direction while the input
     * changes; linear plates read their facing on every call instead.
     */
    private var slideDirection: class_2350? = null
    /**
     * True after a tick in which velocity was forced, so leaving a plate zeroes the injected speed
     * exactly once.
     */
    private var wasForced = false

    // Placement defaults, remembered across sessions and shared with the server registry on join.
    private var defaultOmnidirectional = false
    private var defaultInvisible = false
    private val configPath: Path = FabricLoader.getInstance().configDir.resolve("delta_movement_plate.properties")

    /**
     * Registered in init and polled every client tick; pressing it opens the screen with a null
     * position, which edits these defaults.
     */
    private val preferencesKey = class_304(
        "key.delta.movement_plate_defaults", class_3675.field_16237.method_1444(), "key.categories.delta"
    )

    fun init() {
        loadDefaults()

        KeyBindingHelper.registerKeyBinding(preferencesKey)
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick {
            // The loop consumes every press queued since the last tick, and each one opens a fresh
            // defaults screen.
            while (preferencesKey.method_1436()) {
                class_310.method_1551().method_1507(MovementPlateConfigScreen(null, defaultOmnidirectional, defaultInvisible))
            }
        })

        // Re-apply the remembered defaults on join.
        ClientPlayConnectionEvents.JOIN.register(ClientPlayConnectionEvents.Join { _, _, client ->
            client.field_1724?.let { MovementPlateDefaults.set(it.method_7334().id, MovementPlateDefaults.Prefs(defaultOmnidirectional, defaultInvisible)) }
            // When the server cannot receive the payload, only the local map is updated.
            if (ClientPlayNetworking.canSend(SetPlateDefaultsPayload.TYPE)) {
                ClientPlayNetworking.send(SetPlateDefaultsPayload(defaultOmnidirectional, defaultInvisible))
            }
        })

        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(WorldRenderEvents.DebugRender { context -> renderPreview(context) })
    }

    /** Applies new placement defaults, persists them and pushes them to the server. */
    fun setDefaults(omnidirectional: Boolean, invisible: Boolean) {
        defaultOmnidirectional = omnidirectional
        defaultInvisible = invisible
        // The file is rewritten on every change, so a checkbox toggle persists immediately.
        saveDefaults()
        class_310.method_1551().field_1724?.let {
            MovementPlateDefaults.set(it.method_7334().id, MovementPlateDefaults.Prefs(omnidirectional, invisible))
        }
        if (ClientPlayNetworking.canSend(SetPlateDefaultsPayload.TYPE)) {
            ClientPlayNetworking.send(SetPlateDefaultsPayload(omnidirectional, invisible))
        }
    }

    private fun loadDefaults() {
        try {
            if (Files.exists(configPath)) {
                val props = Properties()
                Files.newInputStream(configPath).use { props.load(it) }
                // A missing key falls back to "false", and parseBoolean yields true only for
                // "true" in any letter case, so malformed values read as false.
                defaultOmnidirectional = java.lang.Boolean.parseBoolean(props.getProperty("omnidirectional", "false"))
                defaultInvisible = java.lang.Boolean.parseBoolean(props.getProperty("invisible", "false"))
            }
        } catch (_: Exception) {
            // Non-critical: fall back to all-false defaults.
        }
    }

    private fun saveDefaults() {
        try {
            val props = Properties()
            props.setProperty("omnidirectional", defaultOmnidirectional.toString())
            props.setProperty("invisible", defaultInvisible.toString())
            // Replaces the whole file each time; only the two keys above are written.
            Files.newOutputStream(configPath).use { props.store(it, "DeltaMod movement plate placement defaults") }
        } catch (_: Exception) {
            // Non-critical: defaults just won't persist this run.
        }
    }

    /**
     * Returns the travel vector the caller should use. Non-local entities pass through unchanged;
     * on a plate the horizontal velocity is set directly and the returned vector keeps only its
     * vertical part, so input cannot steer.
     */
    fun applyForcedMovement(entity: class_1309, travelVector: class_243): class_243 {
        val player = class_310.method_1551().field_1724 ?: return travelVector
        if (entity !== player) return travelVector
        // While a screen is open, leave input alone unless a slide is already locked.
        if (class_310.method_1551().field_1755 != null && slideDirection == null) return travelVector
        // When the first check is false or any of the other three is true, the lock and forced
        // flag are cleared and input passes through, so the next plate contact starts fresh.
        if (!player.method_24828() || player.method_7325() || player.method_31549().field_7479 || player.method_5765()) {
            slideDirection = null
            wasForced = false
            return travelVector
        }
        val world = player.method_37908()
        val boardingPos = player.method_24515()
        val boardingState = world.method_8320(boardingPos)
        if (boardingState.method_26204() !is MovementPlateBlock) {
            slideDirection = null
            if (wasForced) {
                wasForced = false
                // Only the horizontal velocity injected on the plate stops here; vertical motion is kept.
                val velocity = player.method_18798()
                player.method_18800(0.0, velocity.field_1351, 0.0)
                return class_243(0.0, travelVector.field_1351, 0.0)
            }
            return travelVector
        }

        val slideDir: class_2350
        if (slideDirection != null) {
            slideDir = slideDirection!!
        } else {
            // Omni plates take their direction from the player's input; linear plates always use
            // the block's FACING.
            val isOmni = boardingState.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)
            if (isOmni) {
                val len2 = travelVector.field_1352 * travelVector.field_1352 + travelVector.field_1350 * travelVector.field_1350
                // A squared length below 0.000001 (magnitude under 0.001) means no input, so the
                // player stays put and no lock is set yet.
                if (len2 < 0.000001) return travelVector
                slideDir = movementDirection(player, travelVector)
                slideDirection = slideDir
            } else {
                slideDir = boardingState.method_11654(MovementPlateBlock.FACING)
            }
        }

        // Tests the player's box shifted by one tick of sliding; a blocked space ends the slide
        // before velocity is touched.
        val feet = player.method_5829().method_989(slideDir.method_10148() * SPEED, 0.0, slideDir.method_10165() * SPEED)
        if (!world.method_8587(player, feet)) {
            // A wall stops the slide. Release the direction lock so the player can steer freely
            // after touching the obstacle.
            slideDirection = null
            // An omni plate swallows horizontal input after the wall stop, while a linear plate
            // hands it back so the player can walk off.
            return if (boardingState.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)) {
                class_243(0.0, travelVector.field_1351, 0.0)
            } else {
                travelVector
            }
        }

        val velocity = player.method_18798()
        player.method_18800(slideDir.method_10148() * SPEED, velocity.field_1351, slideDir.method_10165() * SPEED)
        wasForced = true
        return class_243(0.0, travelVector.field_1351, 0.0)
    }

    /** True when the local player's block position holds a movement plate. */
    fun isOnPlate(entity: class_1309): Boolean {
        val player = class_310.method_1551().field_1724 ?: return false
        if (entity !== player) return false
        val world = player.method_37908()
        return world.method_8320(player.method_24515()).method_26204() is MovementPlateBlock
    }

    /** Rotates movement input by the player's yaw and snaps it to the nearest direction. */
    private fun movementDirection(player: class_746, input: class_243): class_2350 {
        val yaw = Math.toRadians(player.method_36454().toDouble())
        val sin = sin(yaw)
        val cos = cos(yaw)
        // Turns the input by the yaw. Example: yaw 90° and input (0, 0, 1) give sin 1 and cos 0,
        // so worldX = -1 and worldZ = 0, which snaps to the direction nearest (-1, 0, 0).
        val worldX = input.field_1352 * cos - input.field_1350 * sin
        val worldZ = input.field_1350 * cos + input.field_1352 * sin
        return class_2350.method_10142(worldX, 0.0, worldZ)
    }

    /** Opens the properties screen when a plate is used with the main hand while sneaking. */
    fun handleSneakInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
        // Returns false with no side effect unless this is the main hand while sneaking on a
        // movement plate; true means the screen was opened.
        if (hand != class_1268.field_5808 || !player.method_21823()) return false
        val pos = hitResult.method_17777()
        val state = player.method_37908().method_8320(pos)
        if (state.method_26204() !is MovementPlateBlock) return false
        // The screen starts from the block's current state, so its checkboxes show the plate's
        // present settings.
        class_310.method_1551().method_1507(
            MovementPlateConfigScreen(pos, state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL), state.method_11654(MovementPlateBlock.INVISIBLE))
        )
        return true
    }

    /** Sends a property update for a plate to the server. */
    fun sendProperties(pos: class_2338, omnidirectional: Boolean, invisible: Boolean) {
        // When the server cannot receive the payload, the update is dropped without notice.
        if (ClientPlayNetworking.canSend(SetPlatePropertyPayload.TYPE)) {
            ClientPlayNetworking.send(SetPlatePropertyPayload(pos, omnidirectional, invisible))
        }
    }

    private fun renderPreview(context: WorldRenderContext) {
        val player = class_310.method_1551().field_1724 ?: return
        // Either hand holding the plate item turns the preview on.
        val holdsPlate = player.method_6047().method_7909() === DeltaItems.MOVEMENT_PLATE ||
            player.method_6079().method_7909() === DeltaItems.MOVEMENT_PLATE
        if (!holdsPlate) return

        val consumers = context.consumers() ?: return
        val poseStack = context.matrixStack() ?: return
        val camera = context.camera().method_19326()
        val world = player.method_37908()
        val buf = consumers.getBuffer(class_1921.method_23594())
        val playerPos = player.method_24515()
        // One mutable position is reused across the scan; drawMarker reads its coordinates at
        // once, so nothing keeps the reused object.
        val cursor = class_2338.class_2339()

        for (x in -PREVIEW_RADIUS..PREVIEW_RADIUS) {
            for (y in -PREVIEW_HEIGHT..PREVIEW_HEIGHT) {
                for (z in -PREVIEW_RADIUS..PREVIEW_RADIUS) {
                    cursor.method_10103(playerPos.method_10263() + x, playerPos.method_10264() + y, playerPos.method_10260() + z)
                    val state = world.method_8320(cursor)
                    // Visible plates are skipped; only invisible ones get a marker.
                    if (state.method_26204() is MovementPlateBlock && state.method_11654(MovementPlateBlock.INVISIBLE)) {
                        drawMarker(
                            buf, poseStack, camera, cursor,
                            state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL),
                            state.method_11654(MovementPlateBlock.FACING)
                        )
                    }
                }
            }
        }
    }

    private fun drawMarker(
        buf: class_4588,
        poseStack: class_4587,
        camera: class_243,
        pos: class_2338,
        omni: Boolean,
        facing: class_2350
    ) {
        // The push and pop pair scope this block's translation. Translating by block minus camera
        // lets the segment coordinates below stay within the block's 0..1 space.
        poseStack.method_22903()
        poseStack.method_22904(pos.method_10263() - camera.field_1352, pos.method_10264() - camera.field_1351, pos.method_10260() - camera.field_1350)
        val entry = poseStack.method_23760()

        val y = 0.08f
        // Omnidirectional plates draw as 0x55FFFF (r 85, g 255, b 255), linear ones as 0xFFD840 (r
        // 255, g 216, b 64).
        val color = if (omni) 0x55FFFF else 0xFFD840

        // The four segments form a square inset 0.1 from each edge, 0.08 above the block's base.
        seg(buf, entry, 0.1f, y, 0.1f, 0.9f, y, 0.1f, color)
        seg(buf, entry, 0.9f, y, 0.1f, 0.9f, y, 0.9f, color)
        seg(buf, entry, 0.9f, y, 0.9f, 0.1f, y, 0.9f, color)
        seg(buf, entry, 0.1f, y, 0.9f, 0.1f, y, 0.1f, color)

        if (omni) {
            seg(buf, entry, 0.35f, y, 0.5f, 0.65f, y, 0.5f, color)
            seg(buf, entry, 0.5f, y, 0.35f, 0.5f, y, 0.65f, color)
        } else {
            // For facing x step 1 and z step 0, the shaft runs from (0.1, 0.5) to the tip at (0.9,
            // 0.5), and the two barbs run back to (0.5, 0.7) and (0.5, 0.3).
            val dx = facing.method_10148().toFloat()
            val dz = facing.method_10165().toFloat()
            val tipX = 0.5f + dx * 0.4f
            val tipZ = 0.5f + dz * 0.4f
            seg(buf, entry, 0.5f - dx * 0.4f, y, 0.5f - dz * 0.4f, tipX, y, tipZ, color)
            seg(buf, entry, tipX, y, tipZ, 0.5f + dz * 0.2f, y, 0.5f + dx * 0.2f, color)
            seg(buf, entry, tipX, y, tipZ, 0.5f - dz * 0.2f, y, 0.5f - dx * 0.2f, color)
        }
        poseStack.method_22909()
    }

    private fun seg(
        buf: class_4588,
        entry: class_4587.class_4665,
        x1: Float, y1: Float, z1: Float,
        x2: Float, y2: Float, z2: Float,
        color: Int,
    ) {
        // Unpacks the 0xRRGGBB colour into its three 0–255 channels; every vertex uses alpha 220.
        val r = color shr 16 and 255
        val g = color shr 8 and 255
        val b = color and 255

        var nx = x2 - x1; var ny = y2 - y1; var nz = z2 - z1
        val len = sqrt(nx * nx + ny * ny + nz * nz)
        // The normal is the segment's unit direction; a zero-length segment keeps a zero normal
        // instead of dividing by zero.
        if (len > 0) { nx /= len; ny /= len; nz /= len }

        // Each call adds two vertices, one for each end of a line, both with the same colour and
        // normal.
        buf.method_22918(entry.method_23761(), x1, y1, z1)
            .method_1336(r, g, b, 220)
            .method_60831(entry, nx, ny, nz)
        buf.method_22918(entry.method_23761(), x2, y2, z2)
            .method_1336(r, g, b, 220)
            .method_60831(entry, nx, ny, nz)
    }
}
