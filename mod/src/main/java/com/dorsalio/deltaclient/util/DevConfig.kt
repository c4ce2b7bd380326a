package com.dorsalio.deltaclient.util

import net.minecraft.class_310

/**
 * Dev-only toggles. The harness is enabled via the DELTA_DEV_HARNESS env var
 * or -Ddelta.devHarness=true.
 */
object DevConfig {
    /**
     * Read once when the object loads; a later change to the variable or property has no effect.
     */
    val enabled: Boolean =
        System.getenv("DELTA_DEV_HARNESS") == "1" ||
            System.getProperty("delta.devHarness") == "true"

    /** Optional seed override. */
    var seedOverride: Long? = null
    /** Per-tick hook for the dev harness; no-op by default. */
    var harnessTick: (class_310) -> Unit = { }
    /** Told each step of a portal frame (0 to 3) by UltraPortalRenderMixin; none by default. */
    @JvmField
    var portalFrameProbe: java.util.function.IntConsumer? = null

    /** Installs DevHarness via reflection if it is present; failures are ignored. */
    fun wireHarness() {
        try {
            // Looked up by name so builds without DevHarness still load; any failure is swallowed
            // and leaves harnessTick as a no-op.
            Class.forName("com.dorsalio.deltaclient.util.DevHarness")
                .getMethod("install").invoke(null)
        } catch (_: Throwable) { }
    }

    // ── Render knobs ──
    /** Portrait model anchor offset. */
    var modelAnchor: Float = -0.7f
    /** Portrait subject scale factor. */
    var modelScaleFactor: Float = 1.5f
    /** Pose name for the portrait model. */
    var modelPose: String = "PROFILE"
    /** Disables the portrait's scissor. */
    var modelNoScissor: Boolean = false
    /** Extra portrait zoom. */
    var portraitZoom: Float = 1f
    /** Vertical portrait offset. */
    var portraitYOff: Float = 0f
}
