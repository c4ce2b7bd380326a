/*
 * Opens the creator config screen on interaction, sends creator settings and bound-detection
 * requests to the server, and draws wireframes around creator blocks. A tick handler keeps
 * nearbyCreators current while the DUNGEON_CREATOR item is held, rescanning loaded chunks around
 * the player, and empties the list otherwise. The render handler merges that list with the
 * position of any open DungeonCreatorScreen and draws two boxes per position through box and line.
 * init must run before either handler fires, and the two handlers share nearbyCreators and
 * rescanIn.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DungeonCreatorBlockEntity
import dev.delta.deltamod.blocks.DungeonCreatorBlock
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.network.DetectDungeonBoundsPayload
import dev.delta.deltamod.network.SetDungeonCreatorPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_310
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4588
import org.joml.Matrix4f
import kotlin.math.sqrt

/**
 * Client side of the dungeon creator tool. Right-clicking a creator block opens its config
 * screen. [renderBounds] draws wireframes around the creator the open screen is configuring
 * and, while a dungeon creator is held, around the nearby creator blocks found by a periodic
 * block-entity scan ([rescanIn]).
 */
@Environment(EnvType.CLIENT)
object DungeonCreatorClient {
    /** Wireframe colors (0xRRGGBB): the creator block itself and its room bounding box. */
    const val BLOCK_COLOR = 0xFFFFFF
    const val BOUNDS_COLOR = 0x5AEB5A

    /** How often (in ticks) to rescan nearby chunks for creator blocks while a creator tool
     *  is held. */
    private const val RESCAN_INTERVAL = 20

    /** How far (in chunks) from the player to scan for creator blocks. */
    private const val SCAN_CHUNK_RADIUS = 10

    /** Cap on how many nearby creators get wireframes drawn, nearest first. */
    private const val MAX_RENDERED = 32

    /** Nearby creator positions, refreshed every [RESCAN_INTERVAL] ticks while a creator is held. */
    private val nearbyCreators = mutableListOf<class_2338>()
    /**
     * Ticks left before the next scan; 0 means the next tick with the tool held scans at once, so
     * picking the tool up shows wireframes without a wait.
     */
    private var rescanIn = 0

    /**
     * Both handlers read and write the shared state in this object, so each should be registered
     * once.
     */
    fun init() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register { ctx -> renderBounds(ctx) }
        ClientTickEvents.END_CLIENT_TICK.register { mc -> tick(mc) }
    }

    /**
     * Returns true only after opening a DungeonCreatorScreen for the hit position; the block is
     * re-read from the player's world, so a hit on any other block type returns false.
     */
    fun handleInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
        // Only the class_1268.field_5808 hand with method_21823() false goes on; every other case
        // returns false without opening a screen.
        if (hand != class_1268.field_5808 || player.method_21823()) return false
        val pos = hitResult.method_17777()
        if (player.method_37908().method_8320(pos).method_26204() !is DungeonCreatorBlock) return false
        val mc = class_310.method_1551()
        mc.method_1507(DungeonCreatorScreen(pos))
        return true
    }

    /**
     * Packs all eleven values into one SetDungeonCreatorPayload; when the payload type cannot be
     * sent, nothing is sent and the caller gets no signal.
     */
    fun sendSettings(
        pos: class_2338, roomName: String, roomSet: String, roomType: String, weight: Int,
        sizeX: Int, sizeY: Int, sizeZ: Int, offsetX: Int, offsetY: Int, offsetZ: Int
    ) {
        if (ClientPlayNetworking.canSend(SetDungeonCreatorPayload.TYPE)) {
            ClientPlayNetworking.send(
                SetDungeonCreatorPayload(
                    pos, roomName, roomSet, roomType, weight,
                    sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ
                )
            )
        }
    }

    /** Asks the server to detect the room bounds for the creator at [pos]. */
    fun sendDetect(pos: class_2338) {
        if (ClientPlayNetworking.canSend(DetectDungeonBoundsPayload.TYPE)) {
            ClientPlayNetworking.send(DetectDungeonBoundsPayload(pos))
        }
    }

    /**
     * Compares the items from method_6047 and method_6079 by reference against DUNGEON_CREATOR;
     * either match is enough.
     */
    private fun isHoldingCreator(player: class_1657): Boolean =
        player.method_6047().method_7909() === DeltaItems.DUNGEON_CREATOR ||
            player.method_6079().method_7909() === DeltaItems.DUNGEON_CREATOR

    private fun tick(mc: class_310) {
        val player = mc.field_1724
        // Clearing here leaves renderBounds drawing only the open screen's creator once the tool
        // is put away; resetting rescanIn makes the next pickup scan on its first tick.
        if (player == null || !isHoldingCreator(player)) {
            nearbyCreators.clear()
            rescanIn = 0
            return
        }
        // With RESCAN_INTERVAL at 20, a scan is followed by 20 ticks that only count down, so
        // scans land every 21 ticks.
        if (rescanIn > 0) {
            rescanIn--
            return
        }
        rescanIn = RESCAN_INTERVAL
        rescanNearbyCreators(mc, player)
    }

    private fun rescanNearbyCreators(mc: class_310, player: class_1657) {
        // Cleared before the world check, so a missing world leaves an empty list rather than old
        // positions.
        nearbyCreators.clear()
        val level = mc.field_1687 ?: return
        val origin = player.method_24515()
        // shr 4 divides by 16 rounding toward negative infinity, so block x = -1 maps to chunk -1,
        // not 0.
        val cx = origin.method_10263() shr 4
        val cz = origin.method_10260() shr 4
        // Covers a square of (2 × 10 + 1)² = 441 chunk slots; any slot whose lookup returns null
        // is skipped.
        for (x in (cx - SCAN_CHUNK_RADIUS)..(cx + SCAN_CHUNK_RADIUS)) {
            for (z in (cz - SCAN_CHUNK_RADIUS)..(cz + SCAN_CHUNK_RADIUS)) {
                val chunk = level.method_2935().method_21730(x, z) ?: continue
                for (blockEntity in chunk.method_12214().values) {
                    if (blockEntity is DungeonCreatorBlockEntity) {
                        nearbyCreators.add(blockEntity.method_11016().method_10062())
                    }
                }
            }
        }
        // Orders the list ascending by method_10262 against the player's position, then trims it
        // in place; for example, 40 found creators leave the first 32.
        nearbyCreators.sortBy { it.method_10262(origin) }
        if (nearbyCreators.size > MAX_RENDERED) {
            nearbyCreators.subList(MAX_RENDERED, nearbyCreators.size).clear()
        }
    }

    private fun renderBounds(ctx: WorldRenderContext) {
        val mc = class_310.method_1551()
        val level = mc.field_1687 ?: return
        // An open DungeonCreatorScreen adds its configPos first, even when the tool is not held;
        // nearby entries are added only while the tool is held, and that same position is skipped
        // so it is not drawn twice.
        val screen = mc.field_1755 as? DungeonCreatorScreen
        val screenPos = screen?.configPos
        val positions = ArrayList<class_2338>()
        screenPos?.let(positions::add)
        val player = mc.field_1724
        if (player != null && isHoldingCreator(player)) {
            nearbyCreators.forEach { if (it != screenPos) positions.add(it) }
        }
        // Returns before fetching consumers and a buffer when there is nothing to draw.
        if (positions.isEmpty()) return
        val consumers = ctx.consumers() ?: return
        val poseStack = ctx.matrixStack() ?: return
        val camPos = ctx.camera().method_19326()
        val buf = consumers.getBuffer(class_1921.method_23594())
        for (pos in positions) {
            // Checks the block and block entity again each frame, since a list entry can be up to
            // one scan old and the block may be gone.
            if (level.method_8320(pos).method_26204() !is DungeonCreatorBlock) continue
            val blockEntity = level.method_8321(pos) as? DungeonCreatorBlockEntity ?: continue
            // The push/pop pair keeps each position's translation from carrying into the next one;
            // after the translation, box coordinates are local to the block's corner, so
            // (0,0,0)-(1,1,1) is the block itself.
            poseStack.method_22903()
            poseStack.method_22904(
                pos.method_10263() - camPos.field_1352,
                pos.method_10264() - camPos.field_1351,
                pos.method_10260() - camPos.field_1350
            )
            val entry = poseStack.method_23760()
            val localPose = entry.method_23761()
            box(buf, localPose, entry, 0f, 0f, 0f, 1f, 1f, 1f, BLOCK_COLOR)
            val ox = blockEntity.offsetX.toFloat()
            val oy = blockEntity.offsetY.toFloat()
            val oz = blockEntity.offsetZ.toFloat()
            // The bounds box starts at the corner plus the offset and spans the size; offset
            // (-2,0,-2) with size 5,4,5 covers local -2..3 on x and z and 0..4 on y.
            box(buf, localPose, entry, ox, oy, oz, ox + blockEntity.sizeX, oy + blockEntity.sizeY, oz + blockEntity.sizeZ, BOUNDS_COLOR)
            poseStack.method_22909()
        }
    }

    /**
     * Draws the twelve edges: four around the min-y face, four around the max-y face, then the
     * four verticals joining them.
     */
    private fun box(
        buf: class_4588, pose: Matrix4f, entry: class_4587.class_4665,
        minX: Float, minY: Float, minZ: Float, maxX: Float, maxY: Float, maxZ: Float, rgb: Int
    ) {
        line(buf, pose, entry, minX, minY, minZ, maxX, minY, minZ, rgb)
        line(buf, pose, entry, maxX, minY, minZ, maxX, minY, maxZ, rgb)
        line(buf, pose, entry, maxX, minY, maxZ, minX, minY, maxZ, rgb)
        line(buf, pose, entry, minX, minY, maxZ, minX, minY, minZ, rgb)
        line(buf, pose, entry, minX, maxY, minZ, maxX, maxY, minZ, rgb)
        line(buf, pose, entry, maxX, maxY, minZ, maxX, maxY, maxZ, rgb)
        line(buf, pose, entry, maxX, maxY, maxZ, minX, maxY, maxZ, rgb)
        line(buf, pose, entry, minX, maxY, maxZ, minX, maxY, minZ, rgb)
        line(buf, pose, entry, minX, minY, minZ, minX, maxY, minZ, rgb)
        line(buf, pose, entry, maxX, minY, minZ, maxX, maxY, minZ, rgb)
        line(buf, pose, entry, maxX, minY, maxZ, maxX, maxY, maxZ, rgb)
        line(buf, pose, entry, minX, minY, maxZ, minX, maxY, maxZ, rgb)
    }

    private fun line(
        buf: class_4588, pose: Matrix4f, entry: class_4587.class_4665,
        x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float, rgb: Int
    ) {
        // The segment's unit direction goes into each vertex's normal; a zero-length segment gets
        // (1,0,0) so no division by zero happens.
        val dx = x2 - x1; val dy = y2 - y1; val dz = z2 - z1
        val length = sqrt(dx * dx + dy * dy + dz * dz)
        val nx = if (length > 0f) dx / length else 1f
        val ny = if (length > 0f) dy / length else 0f
        val nz = if (length > 0f) dz / length else 0f
        // Splits 0xRRGGBB into channels; BOUNDS_COLOR 0x5AEB5A gives r=90, g=235, b=90, and alpha
        // is fixed at 255.
        val r = (rgb shr 16) and 0xFF
        val g = (rgb shr 8) and 0xFF
        val b = rgb and 0xFF
        // One vertex for each end, both with the same color and the same direction normal.
        buf.method_22918(pose, x1, y1, z1).method_1336(r, g, b, 255).method_60831(entry, nx, ny, nz)
        buf.method_22918(pose, x2, y2, z2).method_1336(r, g, b, 255).method_60831(entry, nx, ny, nz)
    }
}
