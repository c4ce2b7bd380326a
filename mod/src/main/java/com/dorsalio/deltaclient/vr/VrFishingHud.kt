/*
 * Draws the fishing HUD with FishingHudRenderer into an offscreen VrUiRenderTarget for display on
 * the rod hand in VR. When prepare finds the conditions unmet, it closes and drops the target.
 * Otherwise it redraws into the target, and texture exposes the color texture id only after a
 * successful draw. A rendering exception sets failed, which keeps redirectsHud false so the normal
 * HUD is used until eligibility lapses and clears the flag.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.fishing.FishingHudRenderer
import net.minecraft.class_310
import net.minecraft.class_9779
import org.slf4j.LoggerFactory

object VrFishingHud {
    const val WIDTH = 288
    const val HEIGHT = 96

    private val logger = LoggerFactory.getLogger("DeltaClient/VRFishingHud")
    private var target: VrUiRenderTarget? = null
    private var ready = false
    private var failed = false

    /**
     * Requires standing Vivecraft, a living player, no open screen, a hand from hudHand, and
     * either a fishing snapshot or a ready bite.
     */
    private fun eligible(): Boolean {
        val mc = class_310.method_1551()
        return VivecraftBridge.isActive && !VivecraftBridge.isSeated &&
            mc.field_1687 != null && mc.field_1724?.method_5805() == true &&
            mc.field_1755 == null && mc.method_18506() == null && !mc.field_1690.field_1842 &&
            VrFishingController.hudHand() != null &&
            (FishingClientState.snapshot(0f) != null || VrFishingController.biteReady())
    }

    @JvmStatic
    fun redirectsHud(): Boolean = !failed && eligible()

    fun texture(): Int? = target?.takeIf { ready && redirectsHud() }?.colorTextureId

    @JvmStatic
    fun prepare(timer: class_9779) {
        if (!eligible()) {
            ready = false
            failed = false
            target?.close()
            target = null
            return
        }
        if (failed) return
        try {
            (target ?: VrUiRenderTarget(WIDTH, HEIGHT, 2).also { target = it }).render {
                FishingHudRenderer.render(this, timer.method_60637(false), true)
            }
            ready = true
        } catch (failure: Exception) {
            ready = false
            failed = true
            logger.warn("Could not render fishing on the rod hand; keeping the normal HUD", failure)
        }
    }
}
