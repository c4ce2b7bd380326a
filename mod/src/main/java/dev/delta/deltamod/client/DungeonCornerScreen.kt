/*
 * Edits the room name and room set of the dungeon-corner block entity at one fixed position. The
 * constructor copies the current values from the client's block entity, and method_25426 builds
 * two text fields and a close button. Every change in either field stores the new text and sends
 * both current values to the server through DungeonCornerClient.sendSettings. method_25393 closes
 * the screen as soon as the block at pos is no longer a DungeonCornerBlock.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DungeonCornerBlockEntity
import dev.delta.deltamod.blocks.DungeonCornerBlock
import kotlin.text.Regex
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

/** Two text fields editing the dungeon-corner's room_name + room_set. */
@Environment(EnvType.CLIENT)
class DungeonCornerScreen(private val pos: class_2338) : class_437(
    class_2561.method_43471("screen.delta.dungeon_corner.title")
) {
    /**
     * These stay empty when no DungeonCornerBlockEntity is found at pos, and afterwards they hold
     * the values most recently sent.
     */
    private var roomName: String = ""
    private var roomSet: String = ""

    init {
        // Snapshot the BE at screen-open so the fields pre-fill with whatever's there now.
        val mc = class_310.method_1551()
        (mc.field_1687?.method_8321(pos) as? DungeonCornerBlockEntity)?.let {
            roomName = it.roomName
            roomSet = it.roomSet
        }
    }

    override fun method_25426() {
        val cx = field_22789 / 2
        val labelX = cx - 30
        val row1 = field_22790 / 2 - 34

        val nameField = class_342(
            field_22793, labelX, row1, 140, 18,
            class_2561.method_43471("screen.delta.dungeon_corner.room_name")
        ).apply {
            method_1880(32)
            method_1890 { it.matches(ID_FILTER) }
            method_1852(roomName)
            method_1863 { new ->
                if (new != roomName) {
                    roomName = new
                    sendCurrent()
                }
            }
        }
        method_37063(nameField)

        val setField = class_342(
            field_22793, labelX, row1 + 24, 140, 18,
            class_2561.method_43471("screen.delta.dungeon_corner.room_set")
        ).apply {
            method_1880(32)
            method_1890 { it.matches(ID_FILTER) }
            method_1852(roomSet)
            method_1863 { new ->
                if (new != roomSet) {
                    roomSet = new
                    sendCurrent()
                }
            }
        }
        method_37063(setField)

        method_37063(
            class_4185.method_46430(class_5244.field_24334) { method_25419() }
                .method_46434(cx - 75, row1 + 54, 150, 20)
                .method_46431()
        )
    }

    /**
     * Nothing is sent when the payload channel can't be used, because sendSettings checks canSend
     * first.
     */
    private fun sendCurrent() {
        DungeonCornerClient.sendSettings(pos, roomName, roomSet)
    }

    override fun method_25393() {
        // Close once the block at pos is no longer a dungeon corner.
        val mc = class_310.method_1551()
        // The screen also closes when no level is loaded: a null level gives a null block, and
        // null fails the is-check.
        if (mc.field_1687?.method_8320(pos)?.method_26204() !is DungeonCornerBlock) method_25419()
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)

        // These layout numbers repeat the ones in method_25426 so the labels line up with the
        // fields built there.
        val cx = field_22789 / 2
        val labelX = cx - 30
        val row1 = field_22790 / 2 - 34

        graphics.method_27534(field_22793, field_22785, cx, row1 - 22, 0xFFFFFF)
        // Each label ends 6 px left of its field and sits 5 px below the field's top, which is 24
        // px lower for the second row.
        rightLabel(graphics, "screen.delta.dungeon_corner.room_name", labelX - 6, row1 + 5)
        rightLabel(graphics, "screen.delta.dungeon_corner.room_set", labelX - 6, row1 + 29)
    }

    private fun rightLabel(graphics: class_332, key: String, rightX: Int, y: Int) {
        val text = class_2561.method_43471(key)
        // Starting at rightX minus the text width makes the text end at rightX, so text 50 px wide
        // with rightX 100 starts at x 50.
        graphics.method_27535(field_22793, text, rightX - field_22793.method_27525(text), y, 0xA0A0A0)
    }

    override fun method_25421(): Boolean = false

    companion object {
        /**
         * Matches only strings made entirely of lowercase letters, digits, underscores and
         * hyphens, including the empty string, so "crypt_2" passes and "Crypt" does not.
         */
        private val ID_FILTER = Regex("[a-z0-9_-]*")
    }
}
