/*
 * Edits one dungeon marker block at a fixed position from the client. It holds the marker's type,
 * facing, yaw and alpha species locally, and sends the full set through
 * DungeonMarkerClient.sendMarker after each change. Each send opens a short pending window, and
 * the per-tick check waits for the world's block state and block entity to show the sent values
 * before it takes any live value. Changes made elsewhere, or edits the world never reflects,
 * replace the local copy only once that window matches or runs out. The type grid, facing row, yaw
 * row and done row are stacked using panelTop and typeRowsBottom, so the labels drawn in render
 * line up with the widgets.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DungeonMarkerBlockEntity
import dev.delta.deltamod.blocks.DungeonMarkerBlock
import dev.delta.deltamod.blocks.DungeonMarkerType

import java.util.Locale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5244

@Environment(EnvType.CLIENT)
class DungeonMarkerScreen(
    private val pos: class_2338,
    private var markerType: DungeonMarkerType,
    private var facing: class_2350,
    private var yaw: Float,
    private var alphaSpecies: String
) : class_437(class_2561.method_43471("screen.delta.dungeon_marker.title")) {
    /**
     * Ticks left to wait for the world to show the last sent change; 0 means no send is
     * outstanding, so live values are taken at once.
     */
    private var pendingTicks = 0

    override fun method_25426() {
        val centerX = field_22789 / 2
        val columns = 5
        val buttonWidth = 60
        val spacing = 4
        // Five 60-wide buttons with four 4-pixel gaps give 316, so the grid starts 158 left of
        // center.
        val rowWidth = buttonWidth * columns + spacing * (columns - 1)
        val startX = centerX - rowWidth / 2
        val top = panelTop()
        DungeonMarkerType.entries.forEachIndexed { index, type ->
            val x = startX + index % columns * (buttonWidth + spacing)
            val y = top + index / columns * 24
            method_37063(typeButton(type, x, y, buttonWidth))
        }

        val facingButtonWidth = 40
        // Six 40-wide buttons plus five gaps give 260, so the row starts at centerX - 130.
        val facingRowWidth = facingButtonWidth * FACINGS.size + spacing * (FACINGS.size - 1)
        var facingX = centerX - facingRowWidth / 2
        // This leaves room for the facing label, which render draws at typeRowsBottom() + 7.
        val facingY = typeRowsBottom() + 18
        for (direction in FACINGS) {
            method_37063(facingButton(direction, facingX, facingY, facingButtonWidth))
            facingX += facingButtonWidth + spacing
        }

        // Putting the yaw row 38 below the facing row places it at typeRowsBottom() + 56, under
        // the yaw label drawn at + 45.
        val yawButtonY = facingY + 38
        val minusWidth = 40
        val facePlayerWidth = 100
        val yawRowWidth = minusWidth * 2 + facePlayerWidth + spacing * 2
        var yawButtonX = centerX - yawRowWidth / 2
        // Holding shift steps by a single degree instead of 15.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("-15")) {
                adjustYaw(if (class_437.method_25441()) -1f else -15f)
            }.method_46434(yawButtonX, yawButtonY, minusWidth, 20).method_46431()
        )
        yawButtonX += minusWidth + spacing
        method_37063(
            class_4185.method_46430(class_2561.method_43470("+15")) {
                adjustYaw(if (class_437.method_25441()) 1f else 15f)
            }.method_46434(yawButtonX, yawButtonY, minusWidth, 20).method_46431()
        )
        yawButtonX += minusWidth + spacing
        method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.delta.dungeon_marker.yaw.face")) {
                faceMyLook()
            }.method_46434(yawButtonX, yawButtonY, facePlayerWidth, 20).method_46431()
        )

        val doneY = yawButtonY + 30
        // The species box is built only for ALPHA markers; type changes rebuild the widgets, so
        // this branch runs again and adds or drops the box.
        if (markerType == DungeonMarkerType.ALPHA) {
            val speciesWidth = 190
            val doneWidth = 116
            // The species box, one gap and the done button total 310 wide, so the row starts at
            // centerX - 155.
            val rowX = centerX - (speciesWidth + spacing + doneWidth) / 2
            val speciesBox = class_342(
                field_22793,
                rowX,
                doneY,
                speciesWidth,
                20,
                class_2561.method_43471("screen.delta.dungeon_marker.alpha_species")
            )
            speciesBox.method_1880(64)
            // The whole text must match the filter, so an edit that adds an upper-case letter, a
            // space or another character is rejected; an empty box passes.
            speciesBox.method_1890 { value -> ALPHA_SPECIES_FILTER.matches(value) }
            // The initial text is set before the change listener is attached, so filling the box
            // does not send anything.
            speciesBox.method_1852(alphaSpecies)
            speciesBox.method_47404(class_2561.method_43471("screen.delta.dungeon_marker.alpha_species.hint"))
            speciesBox.method_1863 { value ->
                if (value != alphaSpecies) {
                    alphaSpecies = value
                    sendCurrent()
                }
            }
            method_37063(speciesBox)
            method_37063(
                class_4185.method_46430(class_5244.field_24334) { method_25419() }
                    .method_46434(rowX + speciesWidth + spacing, doneY, doneWidth, 20).method_46431()
            )
        } else {
            method_37063(
                class_4185.method_46430(class_5244.field_24334) { method_25419() }
                    .method_46434(centerX - 75, doneY, 150, 20).method_46431()
            )
        }
    }

    private fun typeButton(type: DungeonMarkerType, x: Int, y: Int, width: Int): class_4185 {
        // The highlight is fixed when the button is built, so a new selection shows only after the
        // widgets are rebuilt.
        val active = type == markerType
        val text = class_2561.method_43471("screen.delta.dungeon_marker.type.${type.method_15434()}")
            .method_27694 { style -> style.method_36139(if (active) ACTIVE_COLOR else INACTIVE_COLOR).method_10982(active) }
        return class_4185.method_46430(text) { selectType(type) }.method_46434(x, y, width, 20).method_46431()
    }

    private fun facingButton(direction: class_2350, x: Int, y: Int, width: Int): class_4185 {
        val active = direction == facing
        val text =
            class_2561.method_43471("screen.delta.dungeon_marker.facing.${direction.method_15434()}")
                .method_27694 { style -> style.method_36139(if (active) ACTIVE_COLOR else INACTIVE_COLOR).method_10982(active) }
        return class_4185.method_46430(text) { selectFacing(direction) }.method_46434(x, y, width, 20).method_46431()
    }

    private fun selectType(type: DungeonMarkerType) {
        if (type != markerType) {
            markerType = type
            // Leaving ALPHA clears the species, so the sent value matches the empty species that
            // the tick check expects for other types.
            if (type != DungeonMarkerType.ALPHA) {
                alphaSpecies = ""
            }
            sendCurrent()
        }
        // The rebuild runs even when the same type is clicked; it moves the highlight and adds or
        // removes the species box.
        method_41843()
    }

    private fun selectFacing(direction: class_2350) {
        if (direction != facing) {
            facing = direction
            sendCurrent()
        }
        method_41843()
    }

    /**
     * Every click sends, even when normalizing leaves the yaw unchanged.
     */
    private fun adjustYaw(delta: Float) {
        yaw = DungeonMarkerBlockEntity.normalizeYaw(yaw + delta)
        sendCurrent()
    }

    private fun faceMyLook() {
        // Nothing happens when there is no local player.
        val player = class_310.method_1551().field_1724 ?: return
        val looking = DungeonMarkerBlockEntity.normalizeYaw(player.method_36454())
        // A send happens only if the look yaw differs from the current yaw by at least 0.01.
        if (!yawMatches(looking, yaw)) {
            yaw = looking
            sendCurrent()
        }
    }

    private fun sendCurrent() {
        DungeonMarkerClient.sendMarker(pos, markerType, facing, yaw, alphaSpecies)
        // Each send restarts the full wait, so rapid clicks hold off live values until 20 ticks
        // after the last click.
        pendingTicks = PENDING_TIMEOUT
    }

    override fun method_25393() {
        val level = class_310.method_1551().field_1687
        val state = level?.method_8320(pos)
        // The screen closes once the world is gone or the block at pos is no longer a dungeon
        // marker.
        if (level == null || state == null || state.method_26204() !is DungeonMarkerBlock) {
            method_25419()
            return
        }
        val liveType = state.method_11654(DungeonMarkerBlock.MARKER_TYPE)
        val liveFacing = state.method_11654(DungeonMarkerBlock.FACING)
        val liveMarker = level.method_8321(pos) as? DungeonMarkerBlockEntity
        // Without a block entity, the local yaw and species are used here, so only block state
        // differences can trigger adoption.
        val liveYaw = liveMarker?.yaw ?: yaw
        val liveAlphaSpecies =
            if (liveType == DungeonMarkerType.ALPHA) {
                liveMarker?.alphaSpecies ?: alphaSpecies
            } else {
                ""
            }
        // For non-ALPHA types the species is compared against an empty string, matching what
        // selectType sends.
        val expectedAlphaSpecies = if (markerType == DungeonMarkerType.ALPHA) alphaSpecies else ""

        // While a sent change is pending, wait for the world to reflect it before adopting live values.
        if (pendingTicks > 0) {
            if (
                liveType == markerType &&
                liveFacing == facing &&
                yawMatches(liveYaw, yaw) &&
                liveAlphaSpecies == expectedAlphaSpecies
            ) {
                pendingTicks = 0
            } else {
                // While still waiting, the count drops and adoption is skipped; starting from 20,
                // a change the world never shows is overwritten by live values on the 21st tick.
                pendingTicks--
                return
            }
        }

        // With nothing pending, any difference means the marker changed elsewhere, so all four
        // values are replaced and the widgets rebuilt.
        if (
            liveType != markerType ||
            liveFacing != facing ||
            !yawMatches(liveYaw, yaw) ||
            liveAlphaSpecies != expectedAlphaSpecies
        ) {
            markerType = liveType
            facing = liveFacing
            yaw = liveYaw
            alphaSpecies = liveAlphaSpecies
            method_41843()
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        val centerX = field_22789 / 2
        // The title sits 26 above the type grid in white, while the section labels below use grey.
        graphics.method_27534(field_22793, field_22785, centerX, panelTop() - 26, 0xFFFFFF)
        graphics.method_27534(
            field_22793,
            class_2561.method_43471("screen.delta.dungeon_marker.facing"),
            centerX,
            typeRowsBottom() + 7,
            0xA0A0A0
        )
        graphics.method_27534(
            field_22793,
            class_2561.method_43469(
                "screen.delta.dungeon_marker.yaw",
                "%.1f".format(Locale.ROOT, yaw)
            ),
            centerX,
            typeRowsBottom() + 45,
            0xA0A0A0
        )
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false

    /**
     * Each type row past two moves the panel up 12, half of a 24-pixel row, which keeps the block
     * centered; with two rows the top is height/2 - 66.
     */
    private fun panelTop(): Int = field_22790 / 2 - 66 - (TYPE_ROWS - 2) * 12

    /**
     * This is the bottom edge of the last 20-high type row, which every lower row and label is
     * placed from.
     */
    private fun typeRowsBottom(): Int = panelTop() + (TYPE_ROWS - 1) * 24 + 20

    companion object {
        private val ALPHA_SPECIES_FILTER = Regex("[a-z0-9_-]*")
        /**
         * Ceiling division by five: 11 types give (11 + 4) / 5 = 3 rows.
         */
        private val TYPE_ROWS = (DungeonMarkerType.entries.size + 4) / 5
        /**
         * This order sets the facing buttons from left to right.
         */
        private val FACINGS = listOf(
            class_2350.field_11043,
            class_2350.field_11034,
            class_2350.field_11035,
            class_2350.field_11039,
            class_2350.field_11036,
            class_2350.field_11033
        )
        private const val PENDING_TIMEOUT = 20
        private const val ACTIVE_COLOR = 0x5AEB5A
        private const val INACTIVE_COLOR = 0xFFFFFF

        /**
         * Absolute tolerance: 90.004 and 90.0 match, while 90.02 and 90.0 do not.
         */
        private fun yawMatches(a: Float, b: Float): Boolean = Math.abs(a - b) < 0.01f
    }
}
