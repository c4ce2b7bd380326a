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
 * Config screen for an elevator: pick the travel axis, change the mimicked block,
 * set the arrival direction, or rotate it.
 *
 * Mutations are server-authoritative (see [ElevatorClient]): clicking a button sends
 * a packet, the screen stays open, and the block/BE update syncs back in.
 */
@Environment(EnvType.CLIENT)
class ElevatorConfigScreen(
    private val pos: class_2338,
    /** Axis read from the elevator block the moment the screen opened. */
    private var axis: class_2350.class_2351,
    /** Arrival facing read from the elevator BE the moment the screen opened. */
    private var arrivalDirection: class_2350?,
) : class_437(class_2561.method_43471("screen.delta.elevator.title")) {

    /** The elevator this screen configures. */
    val configPos: class_2338 get() = pos

    override fun method_25426() {
        // Buttons are laid out around the screen centre; each later row sits 24 pixels below the
        // last, so the close button ends at topY + 116.
        val cx = field_22789 / 2
        val topY = field_22790 / 2 - 10

        val buttonW = 44
        val gap = 6
        // Width of the three axis buttons plus two gaps: 44 * 3 + 6 * 2 = 144, centred by starting
        // half of that left of cx.
        val axisRowW = buttonW * 3 + gap * 2
        var x = cx - axisRowW / 2
        method_37063(axisButton(class_2350.class_2351.field_11048, "X", x, topY, buttonW))
        x += buttonW + gap
        method_37063(axisButton(class_2350.class_2351.field_11052, "Y", x, topY, buttonW))
        x += buttonW + gap
        method_37063(axisButton(class_2350.class_2351.field_11051, "Z", x, topY, buttonW))

        method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.delta.elevator.change_block")) {
                ElevatorClient.sendChangeBlock(pos)
            }.method_46434(cx - 75, topY + 24, 150, 20).method_46431()
        )

        // Arrival direction picker (see `ElevatorBlockEntity.arrivalDirection`).
        method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.delta.elevator.set_direction")) {
                // Passes this screen as the parent, so closing the direction picker returns here
                // rather than to the game.
                class_310.method_1551().method_1507(ElevatorDirectionScreen(this, pos, arrivalDirection))
            }.method_46434(cx - 75, topY + 48, 150, 20).method_46431()
        )

        method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.delta.elevator.rotate")) {
                ElevatorClient.sendRotate(pos)
            }.method_46434(cx - 75, topY + 72, 150, 20).method_46431()
        )

        method_37063(
            class_4185.method_46430(class_5244.field_24334) { method_25419() }.method_46434(cx - 75, topY + 96, 150, 20).method_46431()
        )
    }

    /**
     * Builds one axis button with its axis colour; only the axis currently held in `axis` is drawn
     * bold.
     */
    private fun axisButton(a: class_2350.class_2351, label: String, x: Int, y: Int, w: Int): class_4185 {
        val selected = a == axis
        val text = class_2561.method_43470(label).method_27694 { it.method_36139(colorFor(a)).method_10982(selected) }
        return class_4185.method_46430(text) { select(a) }.method_46434(x, y, w, 20).method_46431()
    }

    /**
     * The when covers every axis constant, so adding no else branch is exhaustive; the values are
     * RGB colours without alpha.
     */
    private fun colorFor(a: class_2350.class_2351): Int = when (a) {
        class_2350.class_2351.field_11048 -> 0xFF5050
        class_2350.class_2351.field_11052 -> 0x5AEB5A
        class_2350.class_2351.field_11051 -> 0x5A8CFF
    }

    private fun select(a: class_2350.class_2351) {
        // Reselecting the current axis sends no packet but still rebuilds the widgets.
        if (a != axis) {
            axis = a
            ElevatorClient.sendAxis(pos, a)
        }
        // The screen stays open; rebuild to move the highlight.
        method_41843()
    }

    /**
     * Runs every client tick; a missing world, a missing block or a different block at pos all
     * count as removal.
     */
    override fun method_25393() {
        // Track live server truth: an external axis change moves the highlight, and a
        // removed elevator closes the screen.
        val level = class_310.method_1551().field_1687
        val state = level?.method_8320(pos)
        if (state == null || state.method_26204() !is ElevatorBlock) {
            method_25419()
            return
        }
        val live = state.method_11654(ElevatorBlock.AXIS)
        // Rebuild only on change, so an unchanged axis costs no widget rebuild each tick.
        if (live != axis) {
            axis = live
            method_41843()
        }
        // Refreshed every tick so the direction picker opens with the latest synced facing; null
        // when the block entity is absent or not an elevator.
        arrivalDirection = (level?.method_8321(pos) as? ElevatorBlockEntity)?.arrivalDirection
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(graphics, mouseX, mouseY, partialTick)
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 40, 0xFFFFFF)
        // The description follows `axis`, which tick updates from the block state, so it shows the
        // live axis.
        val desc = when (axis) {
            class_2350.class_2351.field_11048 -> "screen.delta.elevator.desc_x"
            class_2350.class_2351.field_11052 -> "screen.delta.elevator.desc_y"
            class_2350.class_2351.field_11051 -> "screen.delta.elevator.desc_z"
        }
        graphics.method_27534(
            field_22793, class_2561.method_43471(desc), field_22789 / 2, field_22790 / 2 - 26, 0xA0A0A0,
        )
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    override fun method_25421(): Boolean = false
}
