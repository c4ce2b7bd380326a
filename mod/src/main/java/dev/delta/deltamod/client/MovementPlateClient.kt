/*
 * Drives movement plates on the client: it pushes the local player along a plate's direction on
 * each movement step, keeps placement defaults in a properties file, and draws outline markers for
 * invisible plates while a plate item is held. applyForcedMovement keeps slideDirection and
 * wasForced between calls. An omnidirectional plate's direction is therefore picked once from
 * input and reused until the player leaves plates or is blocked, and
 * shouldFinishMovementBeforePausing reads that same state. init must run first. Defaults travel
 * from the config screen through setDefaults to disk, the shared MovementPlateDefaults map and the
 * server.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.MovementPlateBlock
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.network.MovementPlateDefaults
import dev.delta.deltamod.network.SetPlateDefaultsPayload
import dev.delta.deltamod.network.SetPlatePropertyPayload
import java.nio.file.Files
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
import net.minecraft.class_1309
import net.minecraft.class_1657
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
import net.minecraft.class_4597
import net.minecraft.class_746

@Environment(EnvType.CLIENT)
object MovementPlateClient {
    /**
     * Horizontal speed written into the motion on each forced step. canMoveOnPlate also uses it as
     * the probe distance, so the collision test matches the step that will really be taken.
     */
    private const val SPEED: Double = 0.4
    /**
     * Together with PREVIEW_HEIGHT this sets the block volume scanned every frame: 21 x 7 x 21 =
     * 3087 positions around the player.
     */
    private const val PREVIEW_RADIUS = 10
    private const val PREVIEW_HEIGHT = 3

    /**
     * Direction locked in while sliding. Null means the next step picks a direction again, from
     * the plate's facing or from input. It is cleared on join, when forcing is not allowed, when
     * leaving plates and when blocked.
     */
    private var slideDirection: class_2350? = null
    /**
     * True after a step has overwritten the horizontal motion. The first step off a plate uses it
     * to zero the horizontal motion once, so the player stops at the edge instead of keeping
     * SPEED.
     */
    private var wasForced = false
    /**
     * Placement preferences. init loads them from configPath, and setDefaults changes them and
     * saves them.
     */
    private var defaultOmnidirectional = false
    private var defaultInvisible = false

    private val configPath = FabricLoader.getInstance().configDir.resolve("delta_movement_plate.properties")

    // Unbound by default; opens the placement defaults screen.
    private val preferencesKey = class_304(
        "key.delta.movement_plate_defaults",
        class_3675.field_16237.method_1444(),
        "key.categories.delta",
    )

    /**
     * Defaults are loaded before any handler is registered, so the first join already sends the
     * saved values.
     */
    fun init() {
        loadDefaults()
        KeyBindingHelper.registerKeyBinding(preferencesKey)
        ClientTickEvents.END_CLIENT_TICK.register { _ ->
            while (preferencesKey.method_1436()) {
                class_310.method_1551().method_1507(
                    MovementPlateConfigScreen(null, defaultOmnidirectional, defaultInvisible),
                )
            }
        }
        // Clears slide state left over from a previous world, then records the defaults under the
        // player's id. They are sent only if the server can receive that payload type.
        ClientPlayConnectionEvents.JOIN.register { _, _, client ->
            slideDirection = null
            wasForced = false
            client.field_1724?.let { MovementPlateDefaults.set(it.method_7334().id, MovementPlateDefaults.Prefs(defaultOmnidirectional, defaultInvisible)) }
            if (ClientPlayNetworking.canSend(SetPlateDefaultsPayload.TYPE)) {
                ClientPlayNetworking.send(SetPlateDefaultsPayload(defaultOmnidirectional, defaultInvisible))
            }
        }
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register { context -> renderPreview(context) }
    }

    /**
     * Saves to disk first, then updates the shared map and the server. Each step runs on its own,
     * so a failed save still applies the values for this session.
     */
    fun setDefaults(omnidirectional: Boolean, invisible: Boolean) {
        defaultOmnidirectional = omnidirectional
        defaultInvisible = invisible
        saveDefaults()
        class_310.method_1551().field_1724?.let { MovementPlateDefaults.set(it.method_7334().id, MovementPlateDefaults.Prefs(omnidirectional, invisible)) }
        if (ClientPlayNetworking.canSend(SetPlateDefaultsPayload.TYPE)) {
            ClientPlayNetworking.send(SetPlateDefaultsPayload(omnidirectional, invisible))
        }
    }

    /**
     * A missing file keeps both flags false. Read errors are swallowed, and any value other than
     * "true" (in any case) becomes false through toBoolean.
     */
    private fun loadDefaults() {
        try {
            if (Files.exists(configPath)) {
                val props = Properties()
                Files.newInputStream(configPath).use { props.load(it) }
                defaultOmnidirectional = props.getProperty("omnidirectional", "false").toBoolean()
                defaultInvisible = props.getProperty("invisible", "false").toBoolean()
            }
        } catch (_: Exception) {}
    }

    /**
     * Overwrites the whole file each time. Write failures are ignored, so the in-memory values
     * stay in effect.
     */
    private fun saveDefaults() {
        try {
            val props = Properties()
            props.setProperty("omnidirectional", defaultOmnidirectional.toString())
            props.setProperty("invisible", defaultInvisible.toString())
            Files.newOutputStream(configPath).use { props.store(it, "DeltaMod movement plate placement defaults") }
        } catch (_: Exception) {}
    }

    /**
     * Returns the travel vector the caller should use, and acts only for the local player. While
     * forcing, it sets the horizontal motion directly and returns zero horizontal input with the
     * vertical part kept. Example: a plate facing +X makes the motion (0.4, vy, 0) and the result
     * (0, ty, 0).
     */
    fun applyForcedMovement(entity: class_1309, travelVector: class_243): class_243 {
        val player = class_310.method_1551().field_1724 ?: return travelVector
        if (entity !== player) return travelVector
        if (!canForceMovement(player)) {
            slideDirection = null
            wasForced = false
            return travelVector
        }

        val level = player.method_37908()
        val state = level.method_8320(player.method_24515())
        // Off a plate. If the previous step was forced, the horizontal motion and input are zeroed
        // exactly once; after that, normal input passes through.
        if (state.method_26204() !is MovementPlateBlock) {
            slideDirection = null
            if (wasForced) {
                wasForced = false
                val motion = player.method_18798()
                player.method_18800(0.0, motion.field_1351, 0.0)
                return class_243(0.0, travelVector.field_1351, 0.0)
            }
            return travelVector
        }

        // A locked direction wins over the block's own state, so crossing onto a plate with a
        // different facing keeps the current slide.
        val direction = slideDirection ?: run {
            if (state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)) {
                // Squared horizontal input below 1e-6, that is a length under 0.001, counts as no
                // input. The player then moves normally and no direction is locked.
                if (travelVector.field_1352 * travelVector.field_1352 + travelVector.field_1350 * travelVector.field_1350 < 1.0E-6) {
                    return travelVector
                }
                movementDirection(player, travelVector).also { slideDirection = it }
            } else {
                state.method_11654(MovementPlateBlock.FACING)
            }
        }

        // Blocked ahead: the lock is dropped. An omnidirectional plate cancels horizontal input,
        // so the player stays put, while a directional plate gives back normal control. wasForced
        // is left unchanged here.
        if (!canMoveOnPlate(player, direction)) {
            slideDirection = null
            return if (state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)) {
                class_243(0.0, travelVector.field_1351, 0.0)
            } else {
                travelVector
            }
        }

        val motion = player.method_18798()
        player.method_18800(direction.method_10148() * SPEED, motion.field_1351, direction.method_10165() * SPEED)
        wasForced = true
        return class_243(0.0, travelVector.field_1351, 0.0)
    }

    /**
     * Tells whether the next step would still be forced. Off a plate it returns wasForced, so the
     * single stopping step is still reported as pending.
     */
    fun shouldFinishMovementBeforePausing(): Boolean {
        val player = class_310.method_1551().field_1724 ?: return false
        if (!canForceMovement(player)) return false
        val state = player.method_37908().method_8320(player.method_24515())
        if (state.method_26204() !is MovementPlateBlock) return wasForced

        val direction = slideDirection ?: run {
            // An omnidirectional plate with no locked direction depends on future input, so
            // nothing is pending.
            if (state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)) return false
            state.method_11654(MovementPlateBlock.FACING)
        }
        return canMoveOnPlate(player, direction)
    }

    /**
     * Forcing needs the first check to be true and the other three to be false.
     */
    private fun canForceMovement(player: class_746): Boolean =
        player.method_24828() &&
            !player.method_7325() &&
            !player.method_31549().field_7479 &&
            !player.method_5765()

    /**
     * Shifts the player's box by exactly one SPEED step horizontally and asks the level about that
     * shifted box.
     */
    private fun canMoveOnPlate(player: class_746, direction: class_2350): Boolean {
        return player.method_37908().method_8587(
            player,
            player.method_5829().method_989(direction.method_10148() * SPEED, 0.0, direction.method_10165() * SPEED),
        )
    }

    /**
     * Looks only at the block at the player's own position, and only for the local player. Every
     * other entity yields false.
     */
    fun isOnPlate(entity: class_1309): Boolean {
        val player = class_310.method_1551().field_1724 ?: return false
        if (entity !== player) return false
        val state = player.method_37908().method_8320(player.method_24515())
        return state.method_26204() is MovementPlateBlock
    }

    // Rotates the local movement input by the player's yaw and snaps it to the nearest direction.
    private fun movementDirection(player: class_746, input: class_243): class_2350 {
        // Example: yaw 0 with forward input (0,0,1) gives world (0,1), so +Z. Yaw 90 gives sin 1
        // and cos 0, so world (-1,0), which is -X. The y argument is 0, so the snapped direction
        // is always horizontal.
        val yaw = Math.toRadians(player.method_36454().toDouble())
        val sin = sin(yaw)
        val cos = cos(yaw)
        val worldX = input.field_1352 * cos - input.field_1350 * sin
        val worldZ = input.field_1350 * cos + input.field_1352 * sin
        return class_2350.method_10142(worldX, 0.0, worldZ)
    }

    fun handleSneakInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
        // Only a main-hand use with the player check passing can open the screen. Returning false
        // leaves the interaction to normal handling.
        if (hand != class_1268.field_5808 || !player.method_21823()) return false
        val pos = hitResult.method_17777()
        val state = player.method_37908().method_8320(pos)
        if (state.method_26204() !is MovementPlateBlock) return false
        val client = class_310.method_1551()
        val omni = state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)
        val invis = state.method_11654(MovementPlateBlock.INVISIBLE)
        // Passing pos makes the screen edit this plate, starting from its current property values.
        client.method_1507(MovementPlateConfigScreen(pos, omni, invis))
        return true
    }

    fun sendProperties(pos: class_2338, omnidirectional: Boolean, invisible: Boolean) {
        // Dropped silently when the server cannot receive the payload.
        if (ClientPlayNetworking.canSend(SetPlatePropertyPayload.TYPE)) {
            ClientPlayNetworking.send(SetPlatePropertyPayload(pos, omnidirectional, invisible))
        }
    }

    private fun renderPreview(context: WorldRenderContext) {
        val player = class_310.method_1551().field_1724 ?: return
        // Markers appear only while either hand holds the plate item.
        val holdingPlate = player.method_6047().method_7909() === DeltaItems.MOVEMENT_PLATE ||
            player.method_6079().method_7909() === DeltaItems.MOVEMENT_PLATE
        if (!holdingPlate) return

        // Rendering is skipped when the context provides no consumers or matrix stack.
        val consumers: class_4597 = context.consumers() ?: return
        val poseStack: class_4587 = context.matrixStack() ?: return
        val camera = context.camera().method_19326()
        val level = player.method_37908()
        val buffer = consumers.getBuffer(class_1921.method_23594())
        val origin = player.method_24515()
        // One mutable position is reused for all 3087 lookups. drawMarker only reads its
        // coordinates before it moves on.
        val cursor = class_2338.class_2339()

        for (dx in -PREVIEW_RADIUS..PREVIEW_RADIUS) {
            for (dy in -PREVIEW_HEIGHT..PREVIEW_HEIGHT) {
                for (dz in -PREVIEW_RADIUS..PREVIEW_RADIUS) {
                    cursor.method_10103(origin.method_10263() + dx, origin.method_10264() + dy, origin.method_10260() + dz)
                    val state = level.method_8320(cursor)
                    // Visible plates get no marker, since only plates with INVISIBLE set are
                    // drawn.
                    if (state.method_26204() is MovementPlateBlock && state.method_11654(MovementPlateBlock.INVISIBLE)) {
                        val omni = state.method_11654(MovementPlateBlock.OMNIDIRECTIONAL)
                        val facing = state.method_11654(MovementPlateBlock.FACING)
                        drawMarker(buffer, poseStack, camera, cursor, omni, facing)
                    }
                }
            }
        }
    }

    private fun drawMarker(
        buffer: class_4588,
        poseStack: class_4587,
        camera: class_243,
        pos: class_2338,
        omni: Boolean,
        facing: class_2350,
    ) {
        // Push and pop must stay paired. The translation is relative to the camera, so marker
        // coordinates are small offsets inside the block.
        poseStack.method_22903()
        poseStack.method_22904(pos.method_10263() - camera.field_1352, pos.method_10264() - camera.field_1351, pos.method_10260() - camera.field_1350)
        val pose = poseStack.method_23760()
        // Height of the marker above the block's bottom face, in block units.
        val y = 0.08f
        // Packed as 0xRRGGBB. Omnidirectional and directional plates use different colors, and seg
        // unpacks the channels.
        val color = if (omni) 0x55FFFF else 0xFFD840

        // Box outline.
        seg(buffer, pose, 0.1f, y, 0.1f, 0.9f, y, 0.1f, color)
        seg(buffer, pose, 0.9f, y, 0.1f, 0.9f, y, 0.9f, color)
        seg(buffer, pose, 0.9f, y, 0.9f, 0.1f, y, 0.9f, color)
        seg(buffer, pose, 0.1f, y, 0.9f, 0.1f, y, 0.1f, color)

        if (omni) {
            // Cross = all directions.
            seg(buffer, pose, 0.35f, y, 0.5f, 0.65f, y, 0.5f, color)
            seg(buffer, pose, 0.5f, y, 0.35f, 0.5f, y, 0.65f, color)
        } else {
            // Single arrow.
            val fx = facing.method_10148().toFloat()
            val fz = facing.method_10165().toFloat()
            val tipX = 0.5f + fx * 0.4f
            val tipZ = 0.5f + fz * 0.4f
            seg(buffer, pose, 0.5f - fx * 0.4f, y, 0.5f - fz * 0.4f, tipX, y, tipZ, color)
            seg(buffer, pose, tipX, y, tipZ, 0.5f + fz * 0.2f, y, 0.5f + fx * 0.2f, color)
            seg(buffer, pose, tipX, y, tipZ, 0.5f - fz * 0.2f, y, 0.5f - fx * 0.2f, color)
        }
        poseStack.method_22909()
    }

    /**
     * Emits one line as two vertices sharing a color with alpha fixed at 220. The normal is the
     * segment's unit direction. A zero-length segment keeps its zero deltas, which avoids a
     * division by zero.
     */
    private fun seg(buffer: class_4588, pose: class_4587.class_4665, x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, color: Int) {
        val r = (color shr 16) and 0xFF
        val g = (color shr 8) and 0xFF
        val b = color and 0xFF
        val dx = x2 - x1
        val dy = y2 - y1
        val dz = z2 - z1
        val len = sqrt(dx * dx + dy * dy + dz * dz)
        val nx = if (len > 0f) dx / len else dx
        val ny = if (len > 0f) dy / len else dy
        val nz = if (len > 0f) dz / len else dz

        buffer.method_22918(pose.method_23761(), x1, y1, z1)
            .method_1336(r, g, b, 220)
            .method_60831(pose, nx, ny, nz)
        buffer.method_22918(pose.method_23761(), x2, y2, z2)
            .method_1336(r, g, b, 220)
            .method_60831(pose, nx, ny, nz)
    }
}
