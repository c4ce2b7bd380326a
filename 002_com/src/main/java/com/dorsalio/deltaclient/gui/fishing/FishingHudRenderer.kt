/*
 * Draws the fishing minigame bar, either on the screen or on a fixed 288-px hand panel canvas,
 * from a per-frame snapshot that FishingClientState gives. With no snapshot it only shows a hook
 * hint, and only while VrFishingController reports a bite. Otherwise it picks textures from the
 * snapshot's rod type, bar size and fish speed and direction, and FishingHudLayout places the
 * background. Layers go back to front: background, progress fill, rod, skill bar, fish, then an
 * optional tilt hint. The texture identifiers are built once, when the object is first used, and
 * every render reuses them.
 */
package com.dorsalio.deltaclient.gui.fishing

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrFishingController
import com.dorsalio.deltaclient.vr.VrFishingHud
import com.dorsalio.deltaclient.vr.VrPartyHud
import kotlin.math.roundToInt
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

object FishingHudRenderer {
    private const val BACKGROUND_WIDTH = 256
    private const val BACKGROUND_HEIGHT = 29
    private const val ROD_WIDTH = 162
    private const val ROD_HEIGHT = 64
    private const val BAR_HEIGHT = 15
    private const val ROD_X_OFFSET = 47
    private const val PROGRESS_X_OFFSET = 8
    private const val PROGRESS_Y_OFFSET = 3
    private const val PROGRESS_WIDTH = 239
    private const val PROGRESS_HEIGHT = 6
    private const val PROGRESS_TEXTURE_WIDTH = 16
    private const val PROGRESS_TEXTURE_HEIGHT = 25

    /**
     * @param handPanel When true the minigame is drawn onto the hand panel canvas instead of
     *   the screen, and the [VrFishingHud.redirectsHud] check is skipped.
     */
    fun render(guiGraphics: class_332, partialTick: Float, handPanel: Boolean = false) {
        // In screen mode nothing is drawn while VrFishingHud takes over the HUD; hand panel calls
        // skip this check.
        if (!handPanel && VrFishingHud.redirectsHud()) return
        val mc = class_310.method_1551()
        // Panel mode draws on its own fixed-width canvas, not the screen.
        val canvasWidth = if (handPanel) 288 else mc.method_22683().method_4486()
        val state = FishingClientState.snapshot(partialTick)
        if (state == null) {
            if (VrFishingController.biteReady()) {
                val hint = class_2561.method_43471("delta.vr.fishing.hook_hint")
                // On the panel the text line is centered on y = 48; on screen it sits 18 px above
                // the party HUD top but never above y = 4, so a party top of 10 gives 4.
                val y = if (handPanel) 48 - mc.field_1772.field_2000 / 2 else (VrPartyHud.layout().top - 18).coerceAtLeast(4)
                val centerX = canvasWidth / 2
                // The box reaches 5 px past the text on each side and 3 px above and below it.
                val half = mc.field_1772.method_27525(hint) / 2 + 5
                guiGraphics.method_25294(centerX - half, y - 3, centerX + half, y + mc.field_1772.field_2000 + 3, 0xFF202126.toInt())
                guiGraphics.method_27534(mc.field_1772, hint, centerX, y, 0xFFE47A
                )
            }
            return
        }

        val tilt = VrFishingController.usesTiltControls()
        // Centers the 256-px background, so on the 288-px panel x = 16.
        val x = (canvasWidth - BACKGROUND_WIDTH) / 2
        // Only the desktop HUD has to stay clear of the party bars.
        val partyTop = if (!handPanel && (tilt || VivecraftBridge.isActive())) VrPartyHud.layout().top else null
        val y = if (handPanel) 58 else FishingHudLayout.backgroundY(mc.method_22683().method_4502(), partyTop)
        val rodX = x + ROD_X_OFFSET
        val trackX = x + 4
        val background = if (state.rodType == "fire_rod") lavaBackground else waterBackground
        val rod = rodTextures[state.rodType] ?: oldRod
        val skillBar = if (state.bigBar) bigBar else normalBar
        val skillBarWidth = if (state.bigBar) 66 else 44
        // Speeds above 3 switch to the rare fish sprites, and direction then picks the left or
        // right variant.
        val rareFish = state.fishSpeed > 3
        val fish = when {
            rareFish && state.fishMovingRight -> rareFishRight
            rareFish -> rareFishLeft
            state.fishMovingRight -> fishRight
            else -> fishLeft
        }

        // Blending is on only for the sprite draws and is turned off before the tilt hint text.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        blit(guiGraphics, background, x, y, BACKGROUND_WIDTH, BACKGROUND_HEIGHT)
        renderProgress(guiGraphics, x, y, state.catchProgress)
        // The offsets put the rod, skill bar and fish bottoms on the background's bottom edge:
        // -35+64, 14+15 and 13+16 all end at y+29.
        blit(guiGraphics, rod, rodX, y - 35, ROD_WIDTH, ROD_HEIGHT)
        // Skill bar and fish positions from the snapshot are offsets from the track start, 4 px
        // inside the background.
        blit(guiGraphics, skillBar, trackX + state.skillBarPosition.roundToInt(), y + 14, skillBarWidth, BAR_HEIGHT)
        blit(guiGraphics, fish, trackX + state.fishPosition.roundToInt(), y + 13, 16, 16)
        RenderSystem.disableBlend()

        if (tilt) {
            guiGraphics.method_27534(
                mc.field_1772,
                class_2561.method_43471("delta.vr.fishing.tilt_hint"),
                canvasWidth / 2,
                y - 45,
                0xFFFFFF
            )
        }
    }

    private val progressBar = texture("progress_bar.png")
    private val waterBackground = texture("fishing_bar_background.png")
    private val lavaBackground = texture("fishing_bar_background_lava.png")
    private val oldRod = texture("old_rod.png")
    private val normalBar = texture("skill_bar.png")
    private val bigBar = texture("skill_bar_big.png")
    private val fishRight = texture("fish.png")
    private val fishLeft = texture("fish_left.png")
    private val rareFishRight = texture("fish_rare.png")
    private val rareFishLeft = texture("fish_rare_left.png")
    /**
     * Rod types missing from this map fall back to the old rod texture in render, and only
     * fire_rod also swaps the background to lava.
     */
    private val rodTextures = mapOf(
        "old_rod" to oldRod,
        "good_rod" to texture("good_rod.png"),
        "super_rod" to texture("super_rod.png"),
        "master_rod" to texture("master_rod.png"),
        "ice_rod" to texture("ice_rod.png"),
        "fire_rod" to texture("fire_rod.png")
    )

    private fun renderProgress(guiGraphics: class_332, backgroundX: Int, backgroundY: Int, progress: Float) {
        // Clamps progress to 0..100 and scales it to the 239-px track, so 50 gives 119.5, which
        // rounds to 120.
        val filledWidth = (PROGRESS_WIDTH * (progress.coerceIn(0f, 100f) / 100f)).roundToInt()
        // Very small progress rounds to zero width (0.2 gives 0.478, which rounds to 0), and then
        // nothing is drawn.
        if (filledWidth <= 0) return
        // Samples the 16×6 strip at the top-left of the 16×25 texture and stretches it across
        // filledWidth.
        guiGraphics.method_25293(
            progressBar,
            backgroundX + PROGRESS_X_OFFSET,
            backgroundY + PROGRESS_Y_OFFSET,
            filledWidth,
            PROGRESS_HEIGHT,
            0f,
            0f,
            PROGRESS_TEXTURE_WIDTH,
            PROGRESS_HEIGHT,
            PROGRESS_TEXTURE_WIDTH,
            PROGRESS_TEXTURE_HEIGHT
        )
    }

    private fun texture(name: String): class_2960 =
        assetResource("textures/gui/fishing/$name")

    private fun blit(guiGraphics: class_332, texture: class_2960, x: Int, y: Int, width: Int, height: Int) {
        // Passes the size as both region and texture size, so each texture is drawn whole at its
        // native pixel size.
        guiGraphics.method_25293(texture, x, y, width, height, 0f, 0f, width, height, width, height)
    }
}
