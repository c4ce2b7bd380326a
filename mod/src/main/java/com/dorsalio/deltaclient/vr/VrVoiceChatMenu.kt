/*
 * Tracks one press-release cycle at a time. `press` records the target, and `release` yields an
 * action only if the pointer is still on that target. Tapping the icon toggles `open`, and the
 * menu closes itself after 8 time units with no hover or hold.
 */
package com.dorsalio.deltaclient.vr

/** Press-and-release state for the optional-Voice Chat surface. */
class VrVoiceChatMenu {
    enum class Target { ICON, MUTE, SETTINGS, BACKGROUND }
    sealed interface Action {
        data class Mute(val muted: Boolean) : Action
        data object Settings : Action
    }

    var open = false
        private set
    var holding = false
        private set
    private var pressed: Target? = null
    private var desiredMute: Boolean? = null
    private var expires = 0.0

    fun claims(target: Target?): Boolean = open || holding || target == Target.ICON

    fun press(target: Target?, muted: Boolean, canMute: Boolean): Boolean {
        if (!claims(target)) return false
        // A repeated press while already holding is consumed without re-arming.
        if (holding) return true
        holding = true
        pressed = target
        // The toggle is fixed at press time, so release applies the opposite of the mute state
        // seen when pressed.
        desiredMute = if (target == Target.MUTE && canMute) !muted else null
        return true
    }

    fun release(target: Target?, canMute: Boolean, now: Double): Action? {
        if (!holding) return null
        // Moving off the pressed target before release cancels the action.
        val stable = target == pressed
        val action = when {
            stable && pressed == Target.MUTE && canMute && desiredMute != null -> Action.Mute(desiredMute!!)
            stable && pressed == Target.SETTINGS -> Action.Settings
            else -> null
        }
        when {
            stable && pressed == Target.ICON -> open = !open
            // The menu closes after an action, or when the press began outside every target.
            action != null || pressed == null -> open = false
        }
        holding = false
        pressed = null
        desiredMute = null
        expires = now + 8.0
        return action
    }

    fun tick(target: Target?, now: Double) {
        if (target != null || holding) expires = now + 8.0
        // The menu closes only when nothing was hovered or held for more than 8 units.
        if (open && !holding && now > expires) open = false
    }

    fun reset() {
        open = false
        holding = false
        pressed = null
        desiredMute = null
        expires = 0.0
    }
}
