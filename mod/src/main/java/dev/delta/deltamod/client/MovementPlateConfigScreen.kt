package dev.delta.deltamod.client

import dev.delta.deltamod.blocks.MovementPlateBlock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_4286
import net.minecraft.class_437
import net.minecraft.class_5244

/**
 * Edits a placed plate (sneak-use) or the placement defaults. Toggles the direction mode (omni vs linear)
 * and visibility (solid vs invisible). Closes itself if the edited plate is broken. Changes apply live.
 */
@Environment(EnvType.CLIENT)
class MovementPlateConfigScreen(
    /** The plate being edited, or null when editing the global defaults (used at placement time). */
    private val pos: class_2338?,
    private var omnidirectional: Boolean,
    private var invisible: Boolean
) : class_437(class_2561.method_43471(if (pos == null) "screen.delta.movement_plate.defaults_title" else "screen.delta.movement_plate.title")) {

    override fun method_25426() {
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        method_37063(
            class_4286.method_54787(class_2561.method_43471("screen.delta.movement_plate.omnidirectional"), field_22793)
                .method_54789(cx - 75, cy - 20)
                .method_54794(omnidirectional)
                .method_54791 { _, value ->
                    omnidirectional = value
                    // Every toggle is sent immediately; there is no confirm step, and Done just
                    // closes the screen.
                    sync()
                }
                .method_54788()
        )
        method_37063(
            class_4286.method_54787(class_2561.method_43471("screen.delta.movement_plate.invisible"), field_22793)
                .method_54789(cx - 75, cy + 4)
                .method_54794(invisible)
                .method_54791 { _, value ->
                    invisible = value
                    sync()
                }
                .method_54788()
        )

        method_37063(
            class_4185.method_46430(class_5244.field_24334) { method_25419() }
                .method_46434(cx - 75, cy + 36, 150, 20)
                .method_46431()
        )
    }

    private fun sync() {
        if (pos != null) {
            MovementPlateClient.sendProperties(pos, omnidirectional, invisible)
        } else {
            // With no plate position the toggles edit the placement defaults, which are also saved
            // to disk.
            MovementPlateClient.setDefaults(omnidirectional, invisible)
        }
    }

    override fun method_25393() {
        // Close if the targeted plate was broken (only meaningful when editing a placed plate).
        if (pos == null) return
        val world = class_310.method_1551().field_1687
        // Also closes when no world is loaded, e.g. after disconnecting with the screen open.
        if (world == null || world.method_8320(pos).method_26204() !is MovementPlateBlock) method_25419()
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(graphics, mouseX, mouseY, delta)
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 45, 0xFFFFFF)
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    override fun method_25421() = false
}
