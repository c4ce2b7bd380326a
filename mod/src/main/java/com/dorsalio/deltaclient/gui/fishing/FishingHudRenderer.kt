/*
 * Draws the fishing minigame HUD from the snapshot that FishingClientState gives for the current
 * partial tick: a water or lava bar, the catch-progress fill, the rod, the skill bar and the fish
 * sprite. When there is no snapshot, it shows only a hook hint while VrFishingController reports a
 * ready bite. The same code draws either onto the screen or onto a 288-wide hand panel. On screen,
 * the vertical position comes from FishingHudLayout, which is given the VR party HUD top when that
 * HUD is in use.
 */
package com.dorsalio.deltaclient.gui.fishing

import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.vr.VivecraftBridge
import com.dorsalio.deltaclient.vr.VrFishingController
import com.dorsalio.deltaclient.vr.VrFishingHud
import com.dorsalio.deltaclient.vr.VrPartyHud
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import kotlin.math.roundToInt

object FishingHudRenderer {
    private const val BACKGROUND_WIDTH = 256
    private const val BACKGROUND_HEIGHT = 29
    private const val ROD_WIDTH = 162
    private const val ROD_HEIGHT = 64
    private const val BAR_HEIGHT = 15
    /**
     * Offsets and sizes below are in GUI units, measured from the background's top-left corner.
     */
    private const val ROD_X_OFFSET = 47
    private const val PROGRESS_X_OFFSET = 8
    private const val PROGRESS_Y_OFFSET = 3
    private const val PROGRESS_WIDTH = 239
    private const val PROGRESS_HEIGHT = 6
    private const val PROGRESS_TEXTURE_WIDTH = 16
    private const val PROGRESS_TEXTURE_HEIGHT = 25

    private val waterBackground = texture("fishing_bar_background.png")
    private val lavaBackground = texture("fishing_bar_background_lava.png")
    private val progressBar = texture("progress_bar.png")
    private val oldRod = texture("old_rod.png")
    private val rodTextures: Map<String, class_2960> = mapOf(
        "old_rod" to oldRod,
        "good_rod" to texture("good_rod.png"),
        "super_rod" to texture("super_rod.png"),
        "master_rod" to texture("master_rod.png"),
        "ice_rod" to texture("ice_rod.png"),
        "fire_rod" to texture("fire_rod.png"),
    )
    private val normalBar = texture("skill_bar.png")
    private val bigBar = texture("skill_bar_big.png")
    private val fishRight = texture("fish.png")
    private val fishLeft = texture("fish_left.png")
    private val rareFishRight = texture("fish_rare.png")
    private val rareFishLeft = texture("fish_rare_left.png")

    /**
     * With handPanel the canvas is 288 wide and y is fixed; otherwise the screen call returns
     * early when VrFishingHud.redirectsHud() is true.
     */
    fun render(guiGraphics: class_332, partialTick: Float, handPanel: Boolean = false) {
        if (!handPanel && VrFishingHud.redirectsHud()) return
        val mc = class_310.method_1551()
        val canvasWidth = if (handPanel) 288 else mc.method_22683().method_4486()
        val snapshot = FishingClientState.snapshot(partialTick)
        // Without a snapshot nothing of the minigame is drawn, and the method always returns after
        // the optional hint.
        if (snapshot == null) {
            if (VrFishingController.biteReady()) {
                val hint = class_2561.method_43471("delta.vr.fishing.hook_hint")
                val y = if (handPanel) 48 - mc.field_1772.field_2000 / 2
                else (VrPartyHud.layout().top - 18).coerceAtLeast(4)
                val center = canvasWidth / 2
                // The box is padded 5 units beside the text and 3 above and below: text 100 wide
                // spans center-55 to center+55.
                val half = mc.field_1772.method_27525(hint) / 2 + 5
                guiGraphics.method_25294(
                    center - half,
                    y - 3,
                    center + half,
                    y + mc.field_1772.field_2000 + 3,
                    0xFF202126.toInt(),
                )
                guiGraphics.method_27534(mc.field_1772, hint, center, y, 0xFFE47A)
            }
            return
        }
        val tiltControls = VrFishingController.usesTiltControls()
        // A canvas 480 wide gives 112, and the 288-wide hand panel gives 16.
        val backgroundX = (canvasWidth - BACKGROUND_WIDTH) / 2
        // The party HUD top is passed only for the screen when tilt controls or Vivecraft are
        // active; otherwise FishingHudLayout gets null.
        val partyTop = if (!handPanel && (tiltControls || VivecraftBridge.isActive)) {
            VrPartyHud.layout().top
        } else null
        val backgroundY = if (handPanel) 58
        else FishingHudLayout.backgroundY(mc.method_22683().method_4502(), partyTop)
        val rodX = backgroundX + ROD_X_OFFSET
        val trackX = backgroundX + 4
        val background = if (snapshot.rodType == "fire_rod") lavaBackground else waterBackground
        // Any rod type not in the map falls back to the old rod texture, and only "fire_rod"
        // switches to the lava background.
        val rod = rodTextures[snapshot.rodType] ?: oldRod
        val skillBar = if (snapshot.bigBar) bigBar else normalBar
        // This width is also passed to blit as the texture size, so it must match the image.
        val skillBarWidth = if (snapshot.bigBar) 66 else 44
        val rareFish = snapshot.rareFish
        // Rarity and swim direction together pick one of four sprites.
        val fish = if (rareFish && snapshot.fishMovingRight) rareFishRight
        else if (rareFish) rareFishLeft
        else if (snapshot.fishMovingRight) fishRight
        else fishLeft

        // Blending stays on for every sprite and is turned off before the hint text.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        blit(guiGraphics, background, backgroundX, backgroundY, BACKGROUND_WIDTH, BACKGROUND_HEIGHT)
        renderProgress(guiGraphics, backgroundX, backgroundY, snapshot.catchProgress)
        // The rod starts 35 above the background and is 64 tall, so its bottom edge lines up with
        // the background's bottom at backgroundY+29.
        blit(guiGraphics, rod, rodX, backgroundY - 35, ROD_WIDTH, ROD_HEIGHT)
        // Both positions are offsets from trackX and are rounded: a skillBarPosition of 20.6 draws
        // at backgroundX+25.
        blit(
            guiGraphics,
            skillBar,
            trackX + snapshot.skillBarPosition.roundToInt(),
            backgroundY + 14,
            skillBarWidth,
            BAR_HEIGHT,
        )
        blit(
            guiGraphics,
            fish,
            trackX + snapshot.fishPosition.roundToInt(),
            backgroundY + 13,
            16,
            16,
        )
        RenderSystem.disableBlend()
        if (tiltControls) {
            guiGraphics.method_27534(
                mc.field_1772,
                class_2561.method_43471("delta.vr.fishing.tilt_hint"),
                canvasWidth / 2,
                backgroundY - 45,
                0xFFFFFF,
            )
        }
    }

    private fun renderProgress(
        guiGraphics: class_332,
        backgroundX: Int,
        backgroundY: Int,
        progress: Float,
    ) {
        // Progress is clamped to 0–100: 50 gives 239×0.5=119.5, which rounds to 120; any value
        // under about 0.21 rounds to 0 and draws nothing.
        val filledWidth = (
            PROGRESS_WIDTH * (progress.coerceIn(0F, 100F) / 100F)
        ).roundToInt()
        if (filledWidth <= 0) return
        // A 16-by-6 region from the top of the 16-by-25 progress texture is stretched across
        // filledWidth.
        guiGraphics.method_25293(
            progressBar,
            backgroundX + PROGRESS_X_OFFSET,
            backgroundY + PROGRESS_Y_OFFSET,
            filledWidth,
            PROGRESS_HEIGHT,
            0F,
            0F,
            PROGRESS_TEXTURE_WIDTH,
            PROGRESS_HEIGHT,
            PROGRESS_TEXTURE_WIDTH,
            PROGRESS_TEXTURE_HEIGHT,
        )
    }

    private fun texture(name: String): class_2960 =
        assetResource("textures/gui/fishing/$name")

    /**
     * Width and height serve as the drawn size, the region size and the texture size, so the whole
     * image is drawn at one unit per texel.
     */
    private fun blit(guiGraphics: class_332, texture: class_2960, x: Int, y: Int, width: Int, height: Int) {
        guiGraphics.method_25293(texture, x, y, width, height, 0F, 0F, width, height, width, height)
    }
}
