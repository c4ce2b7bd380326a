/*
 * Edits one creator block's room configuration from the client. The constructor copies the values
 * from the block entity at pos, the widget setup builds text boxes and step buttons whose
 * callbacks change the local fields and then call sendCurrent, and the render override draws those
 * fields as labels. sendDetect records the block entity's current box as a baseline and starts a
 * countdown, then the tick override polls the block entity until its box differs from both the
 * baseline and the local values, and adopts it. Any edit made while waiting cancels the detection.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DungeonCreatorBlockEntity
import dev.delta.deltamod.blocks.DungeonCreatorBlock
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5244

/**
 * The creator block GUI: a single panel with the room ID, set, type, weight and the
 * six size/offset axis rows. Every edit re-sends the whole configuration to the server.
 */
@Environment(EnvType.CLIENT)
class DungeonCreatorScreen(private val pos: class_2338) : class_437(
    class_2561.method_43471("screen.delta.dungeon_creator.title")
) {
    /**
     * Read-only access to the block position this screen edits; pos itself stays private.
     */
    val configPos: class_2338 get() = pos

    /**
     * Local copy of the configuration. These defaults only apply when no creator block entity is
     * loaded at pos as the screen is built.
     */
    private var roomName: String = ""
    private var roomSet: String = ""
    /**
     * Must be one of ROOM_TYPES for cycling to advance in order; an unknown value gives indexOf
     * -1, so the next press selects index 0, entrance.
     */
    private var roomType: String = "normal"
    private var weight: Int = 10
    private var sizeX: Int = 16
    private var sizeY: Int = 8
    private var sizeZ: Int = 16
    private var offsetX: Int = 0
    private var offsetY: Int = 1
    private var offsetZ: Int = 0

    /**
     * Held so cycleRoomType can relabel the button; null until the widget setup has run.
     */
    private var typeButton: class_4185? = null

    // Ticks left to wait for the result of a Detect request.
    private var detectPending: Int = 0
    /**
     * Sizes X, Y, Z then offsets X, Y, Z of the box as it was before the last Detect; null when no
     * detection is pending.
     */
    private var detectBaseline: IntArray? = null

    /**
     * Values must be loaded here, at construction, because the widget setup seeds the text boxes
     * from these fields.
     */
    init {
        // Seed the fields from the synced block entity, if there is one.
        val be = class_310.method_1551().field_1687?.method_8321(pos) as? DungeonCreatorBlockEntity
        if (be != null) {
            roomName = be.roomName
            roomSet = be.roomSet
            roomType = be.roomType
            weight = be.weight
            sizeX = be.sizeX
            sizeY = be.sizeY
            sizeZ = be.sizeZ
            offsetX = be.offsetX
            offsetY = be.offsetY
            offsetZ = be.offsetZ
        }
    }

    /**
     * Controls start at fieldX = centerX - 30 and labels are right-aligned just left of it;
     * vertical positions come from the *_Y constants.
     */
    override fun method_25426() {
        val centerX = field_22789 / 2
        val fieldX = centerX - 30

        val nameBox = class_342(
            field_22793, fieldX, NAME_Y, 140, 18,
            class_2561.method_43471("screen.delta.dungeon_creator.room_name")
        )
        nameBox.method_1880(32)
        // Kotlin's matches tests the whole string, so only text made entirely of ID_FILTER
        // characters (or empty text) passes.
        nameBox.method_1890 { text -> ID_FILTER.matches(text) }
        // Seeded before the change listener is attached, so filling in the box does not send
        // settings.
        nameBox.method_1852(roomName)
        nameBox.method_1863 { text ->
            if (text != roomName) {
                roomName = text
                sendCurrent()
            }
        }
        method_37063(nameBox)

        val setBox = class_342(
            field_22793, fieldX, SET_Y, 140, 18,
            class_2561.method_43471("screen.delta.dungeon_creator.room_set")
        )
        setBox.method_1880(32)
        setBox.method_1890 { text -> ID_FILTER.matches(text) }
        setBox.method_1852(roomSet)
        setBox.method_1863 { text ->
            if (text != roomSet) {
                roomSet = text
                sendCurrent()
            }
        }
        method_37063(setBox)

        // The returned button is stored so its label can be replaced when the type cycles.
        typeButton = method_37063(
            class_4185.method_46430(typeLabel()) { cycleRoomType() }
                .method_46434(fieldX, TYPE_Y, 140, 20)
                .method_46431()
        )

        // The weight value is drawn at fieldX + 70, midway across the 140-pixel span of these two
        // buttons.
        method_37063(adjustButton("-", fieldX, WEIGHT_Y) { adjustWeight(-1) })
        method_37063(adjustButton("+", fieldX + 120, WEIGHT_Y) { adjustWeight(1) })

        // One row per axis, 22 pixels apart, size buttons left of centre and offset buttons right;
        // for example axis 1 (Y) sits at y = 124 + 22 = 146. Each lambda captures its own axis.
        for (axis in 0..2) {
            val y = ROWS_Y + axis * 22
            method_37063(adjustButton("-", centerX - 110, y) { adjustSize(axis, -step()) })
            method_37063(adjustButton("+", centerX - 26, y) { adjustSize(axis, step()) })
            method_37063(adjustButton("-", centerX + 6, y) { adjustOffset(axis, -step()) })
            method_37063(adjustButton("+", centerX + 90, y) { adjustOffset(axis, step()) })
        }

        method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.delta.dungeon_creator.detect")) { sendDetect() }
                .method_46434(centerX - 75, DETECT_Y, 150, 20)
                .method_46431()
        )

        method_37063(
            class_4185.method_46430(class_5244.field_24334) { method_25419() }
                .method_46434(centerX - 75, DONE_Y, 150, 20)
                .method_46431()
        )
    }

    private fun adjustButton(label: String, x: Int, y: Int, onPress: () -> Unit): class_4185 =
        class_4185.method_46430(class_2561.method_43470(label)) { onPress() }.method_46434(x, y, 20, 20).method_46431()

    /**
     * 8 while the key tested by method_25441 is held, otherwise 1; the step is read on each press,
     * not at setup.
     */
    private fun step(): Int = if (class_437.method_25441()) 8 else 1

    /**
     * The type's own translation key is built from roomType, so each entry of ROOM_TYPES needs a
     * matching key.
     */
    private fun typeLabel(): class_2561 =
        class_2561.method_43471("screen.delta.dungeon_creator.room_type")
            .method_27693(": ")
            .method_10852(class_2561.method_43471("screen.delta.dungeon_creator.room_type.$roomType"))

    private fun cycleRoomType() {
        val index = ROOM_TYPES.indexOf(roomType)
        // Wraps with modulo: boss at index 3 advances to (3 + 1) % 4 = 0, entrance.
        roomType = ROOM_TYPES[(index + 1) % ROOM_TYPES.size]
        typeButton?.method_25355(typeLabel())
        sendCurrent()
    }

    private fun adjustWeight(delta: Int) {
        // Clamped to 1..100, so 100 plus 1 stays 100 and 1 minus 1 stays 1.
        weight = (weight + delta).coerceIn(1, 100)
        sendCurrent()
    }

    /**
     * Axis 0 is X, 1 is Y, any other value Z. X and Z are clamped to 1..512, Y to 1..256; with
     * step 8 a size of 5 becomes -3 and is clamped to 1.
     */
    private fun adjustSize(axis: Int, delta: Int) {
        when (axis) {
            0 -> sizeX = (sizeX + delta).coerceIn(1, 512)
            1 -> sizeY = (sizeY + delta).coerceIn(1, 256)
            else -> sizeZ = (sizeZ + delta).coerceIn(1, 512)
        }
        sendCurrent()
    }

    /**
     * Each offset is clamped to -512..512; for example 510 plus 8 gives 518, kept at 512.
     */
    private fun adjustOffset(axis: Int, delta: Int) {
        when (axis) {
            0 -> offsetX = (offsetX + delta).coerceIn(-512, 512)
            1 -> offsetY = (offsetY + delta).coerceIn(-512, 512)
            else -> offsetZ = (offsetZ + delta).coerceIn(-512, 512)
        }
        sendCurrent()
    }

    /**
     * Clears any pending detection first, so a manual edit is not overwritten by a Detect result
     * arriving later, then sends all ten values with pos, not only the changed one.
     */
    private fun sendCurrent() {
        detectPending = 0
        detectBaseline = null
        DungeonCreatorClient.sendSettings(
            pos, roomName, roomSet, roomType, weight, sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ
        )
    }

    private fun sendDetect() {
        // Remember the box before detection so tick() can tell when the server's result arrives.
        val be = class_310.method_1551().field_1687?.method_8321(pos) as? DungeonCreatorBlockEntity
        // Prefers the block entity's box because the tick comparison reads the block entity; the
        // local fields serve only when none is loaded.
        detectBaseline = if (be != null) {
            intArrayOf(be.sizeX, be.sizeY, be.sizeZ, be.offsetX, be.offsetY, be.offsetZ)
        } else {
            intArrayOf(sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ)
        }
        DungeonCreatorClient.sendDetect(pos)
        // Set after the request is sent; if the box never changes within these ticks, detection
        // lapses and the local values stay.
        detectPending = DETECT_TIMEOUT
    }

    override fun method_25393() {
        val level = class_310.method_1551().field_1687
        // Closes the panel once the level is gone or the block at pos is no longer a creator
        // block.
        if (level == null || level.method_8320(pos).method_26204() !is DungeonCreatorBlock) {
            method_25419()
            return
        }
        if (detectPending > 0) {
            detectPending--
            val be = level.method_8321(pos) as? DungeonCreatorBlockEntity
            if (be != null) {
                val fromBe = intArrayOf(be.sizeX, be.sizeY, be.sizeZ, be.offsetX, be.offsetY, be.offsetZ)
                val local = intArrayOf(sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ)
                // Adopt the block entity's box once it has moved off the baseline and differs
                // from the local values.
                if (!fromBe.contentEquals(detectBaseline) && !fromBe.contentEquals(local)) {
                    sizeX = fromBe[0]
                    sizeY = fromBe[1]
                    sizeZ = fromBe[2]
                    offsetX = fromBe[3]
                    offsetY = fromBe[4]
                    offsetZ = fromBe[5]
                    detectPending = 0
                }
            }
            // Clears the baseline both on adoption and on timeout.
            if (detectPending == 0) detectBaseline = null
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)

        val centerX = field_22789 / 2
        val fieldX = centerX - 30

        graphics.method_27534(field_22793, field_22785, centerX, 8, 0xFFFFFF)

        rightLabel(graphics, "screen.delta.dungeon_creator.room_name", fieldX - 6, NAME_Y + 5)
        rightLabel(graphics, "screen.delta.dungeon_creator.room_set", fieldX - 6, SET_Y + 5)
        rightLabel(graphics, "screen.delta.dungeon_creator.weight", fieldX - 6, WEIGHT_Y + 6)
        // Read from the local fields every frame, so adopted detection results appear without
        // extra refresh code.
        graphics.method_25300(field_22793, weight.toString(), fieldX + 70, WEIGHT_Y + 6, 0xFFFFFF)

        val sizeTitle = class_2561.method_43471("screen.delta.dungeon_creator.size")
        val offsetTitle = class_2561.method_43471("screen.delta.dungeon_creator.offset")
        graphics.method_27534(field_22793, sizeTitle, centerX - 58, ROWS_Y - 11, 0xA0A0A0)
        graphics.method_27534(field_22793, offsetTitle, centerX + 58, ROWS_Y - 11, 0xA0A0A0)

        val sizes = intArrayOf(sizeX, sizeY, sizeZ)
        val offsets = intArrayOf(offsetX, offsetY, offsetZ)
        for (axis in 0..2) {
            // Columns at centerX - 58 and centerX + 58 sit midway between each button pair's inner
            // edges, for example centerX - 90 and centerX - 26 for sizes.
            val y = ROWS_Y + axis * 22 + 6
            graphics.method_25300(field_22793, "${AXIS_NAMES[axis]}: ${sizes[axis]}", centerX - 58, y, 0xFFFFFF)
            graphics.method_25300(field_22793, "${AXIS_NAMES[axis]}: ${offsets[axis]}", centerX + 58, y, 0xFFFFFF)
        }
    }

    private fun rightLabel(graphics: class_332, key: String, rightX: Int, y: Int) {
        val text = class_2561.method_43471(key)
        // Right-aligns by starting the text its own width left of rightX.
        graphics.method_27535(field_22793, text, rightX - field_22793.method_27525(text), y, 0xA0A0A0)
    }

    // Keep the world running while the panel is open.
    override fun method_25421(): Boolean = false

    companion object {
        /**
         * List order defines the cycling order of the type button.
         */
        private val ROOM_TYPES = listOf("entrance", "normal", "puzzle", "boss")
        private val AXIS_NAMES = arrayOf("X", "Y", "Z")

        // Room ids: lowercase letters, digits, underscore and dash.
        private val ID_FILTER = Regex("[a-z0-9_-]*")

        private const val NAME_Y = 24
        private const val SET_Y = 46
        private const val TYPE_Y = 68
        private const val WEIGHT_Y = 90
        private const val ROWS_Y = 124
        private const val DETECT_Y = 192
        private const val DONE_Y = 216

        // ~2 s at 20 TPS: how long to wait for the result of one Detect request.
        private const val DETECT_TIMEOUT = 40
    }
}
