package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.blocks.ElevatorBlock
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5244

/**
 * Pick the elevator's arrival facing.
 *
 * Mutations are server-authoritative: clicking a direction sends a packet and
 * highlights it optimistically, and [method_25393] settles the highlight from the
 * synced block entity.
 */
@Environment(EnvType.CLIENT)
internal class ElevatorDirectionScreen(
    private val parent: class_437,
    private val pos: class_2338,
    private var direction: class_2350?,
) : class_437(class_2561.method_43471("screen.delta.elevator.direction_title")) {

    /**
     * Ticks left to wait for the server to echo a clicked direction. While waiting, a
     * differing synced value is ignored; once this runs out, the highlight falls back
     * to the synced value.
     */
    private var pendingTicks = 0

    /**
     * Same centred layout as the config screen: four 62-pixel buttons with 6-pixel gaps give 62 *
     * 4 + 6 * 3 = 266.
     */
    override fun method_25426() {
        val cx = field_22789 / 2
        val rowY = field_22790 / 2 - 10

        val buttonW = 62
        val gap = 6
        // Only the four horizontal facings are offered; up and down cannot be picked here.
        val dirs = listOf(class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039)
        val rowW = buttonW * dirs.size + gap * (dirs.size - 1)
        var x = cx - rowW / 2
        for (d in dirs) {
            val text = class_2561.method_43471("screen.delta.elevator.direction.${d.method_15434()}")
                .method_27661()
                .method_27694 { it.method_10982(d == direction) }
            method_37063(
                class_4185.method_46430(text) { select(d) }.method_46434(x, rowY, buttonW, 20).method_46431()
            )
            x += buttonW + gap
        }

        method_37063(
            class_4185.method_46430(class_5244.field_24339) { method_25419() }.method_46434(cx - 75, rowY + 30, 150, 20).method_46431()
        )
    }

    private fun select(d: class_2350) {
        if (d != direction) {
            direction = d
            ElevatorClient.sendDirection(pos, d)
            // Keep the optimistic highlight until the server's real state arrives.
            pendingTicks = PENDING_TIMEOUT
        }
        // Always rebuilds so the bold highlight moves to the clicked button.
        method_41843()
    }

    override fun method_25393() {
        val level = class_310.method_1551().field_1687
        val state = level?.method_8320(pos)
        if (state == null || state.method_26204() !is ElevatorBlock) {
            // The elevator is gone: close all screens, not just back to the parent.
            class_310.method_1551().method_1507(null)
            return
        }
        // Track live server truth — unless the player's click is still awaiting an echo.
        val live = (level?.method_8321(pos) as? ElevatorBlockEntity)?.arrivalDirection
        // While a click awaits its echo, a mismatching synced value only burns one tick; a match
        // ends the wait at once. After 20 mismatching ticks the synced value wins.
        if (pendingTicks > 0) {
            if (live != direction) {
                pendingTicks--
                return
            }
            pendingTicks = 0
        }
        // Also covers the case where the server changed direction from elsewhere, or rejected the
        // click.
        if (live != direction) {
            direction = live
            method_41843()
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 40, 0xFFFFFF)
        graphics.method_27534(
            field_22793,
            class_2561.method_43471("screen.delta.elevator.direction_description"),
            field_22789 / 2, field_22790 / 2 - 26, 0xA0A0A0,
        )
    }

    /**
     * Escape and Done return to the parent screen instead of closing everything.
     */
    override fun method_25419() {
        class_310.method_1551().method_1507(parent)
    }

    override fun method_25421(): Boolean = false

    companion object {
        /** Max ticks a click's optimistic highlight survives without server confirmation. */
        private const val PENDING_TIMEOUT: Int = 20
    }
}
