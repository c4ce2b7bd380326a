/*
 * Turns the voice chat bridge's state into a small VR control beside the party HUD: an icon, a
 * hover label and a pop-up menu with mute and settings rows. Each frame `refresh` takes a
 * snapshot, but only when the voice chat button setting is on. It then sizes the layout to the
 * widest label, hit-tests the pointer and advances the menu timer. `press` and `release` pass the
 * controller button through `VrVoiceChatMenu` and carry out the action it returns. `render` only
 * draws the cached status, geometry and target, so it depends on `refresh` having run first.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Draws and controls Voice Chat for VR. */
object VrVoiceChatHud {
    private val menu = VrVoiceChatMenu()
    /**
     * A null status means the HUD is inactive; `press`, `release` and `render` all return early
     * while it is null.
     */
    private var status: VoiceChatBridge.Snapshot? = null
    private var target: VrVoiceChatMenu.Target? = null
    private var geometry: VrVoiceChatLayout? = null

    val holding: Boolean
        get() = menu.holding
    val claimsInput: Boolean
        get() = status != null && menu.claims(target)

    private fun text(key: String) = class_2561.method_43471("delta.vr.voice_chat.$key")

    /**
     * The checks run in priority order, so a client that is both disconnected and muted shows
     * "disconnected". "push_to_talk" appears only when none of the earlier states apply.
     */
    private fun stateText(state: VoiceChatBridge.Snapshot): class_2561 = when {
        state.disconnected -> text("disconnected")
        state.disabled -> text("disabled")
        state.muted -> text("muted")
        state.whispering -> text("whispering")
        state.speaking -> text("speaking")
        !state.canMute -> text("push_to_talk")
        else -> text("idle")
    }

    /**
     * `point` is the pointer position in screen coordinates, or null when there is none. `now`
     * uses the same time units as the menu's 8-unit auto-close.
     */
    fun refresh(point: Pair<Double, Double>?, now: Double) {
        val state = if (VrClientSettings.voiceChatButton) VoiceChatBridge.snapshot() else null
        if (state == null) return reset()
        status = state
        val minecraft = class_310.method_1551()
        val font = minecraft.field_1772
        // All four labels are measured, including both "mute" and "unmute", so the menu width does
        // not change when the mute state toggles.
        val labels = listOf<class_2561>(text("settings"), text("mute"), text("unmute"), stateText(state))
        val laid = VrPartyHud.layout()
        val width = labels.maxOf { font.method_27525(it) }
        geometry = VrVoiceChatLayout(laid, width)
        // `geometry` was assigned on the line above. A null point gives a null target.
        val hit = point?.let { geometry!!.target(it.first, it.second, menu.open) }
        target = hit
        // `tick` is called even without a hit, so the auto-close timer still runs out.
        menu.tick(hit, now)
    }

    fun press(): Boolean {
        val state = status ?: return false
        // Returns whether the press was consumed by this HUD.
        return menu.press(target, state.muted, state.canMute)
    }

    fun release(now: Double) {
        // Releasing with no status resets the menu, so a press held from an earlier frame does not
        // stay active.
        val state = status ?: return reset()
        when (val action = menu.release(target, state.canMute, now)) {
            is VrVoiceChatMenu.Action.Mute -> if (VoiceChatBridge.setMuted(action.muted)) VivecraftBridge.haptic()
            VrVoiceChatMenu.Action.Settings -> VoiceChatBridge.openSettings()
            null -> Unit
        }
    }

    fun render(graphics: class_332) {
        val state = status ?: return
        val place = geometry ?: return
        val font = class_310.method_1551().field_1772
        // The push and the pop in `finally` keep the matrix stack balanced even if drawing throws.
        graphics.method_51448().method_22903()
        try {
            // Raising z by 250 puts the control in front of HUD elements drawn at lower depth.
            graphics.method_51448().method_22904(0.0, 0.0, 250.0)
            val icon = place.icon
            if (target == VrVoiceChatMenu.Target.ICON || menu.open) {
                graphics.method_25294(icon.x, icon.y, icon.right, icon.bottom, 0xFF283C46.toInt())
            }
            // Dim the icon while idle.
            val idleState = !state.muted && !state.disabled && !state.disconnected && !state.speaking
            val value = if (idleState) 0.6f else 1f
            blitk(
                matrixStack = graphics.method_51448(),
                texture = state.icon,
                x = icon.x + 5,
                y = icon.y + 5,
                height = 16,
                width = 16,
                textureWidth = 16,
                textureHeight = 16,
                red = value,
                green = value,
                blue = value,
            )

            if (menu.open) {
                val rect = place.menu
                graphics.method_25294(rect.x, rect.y, rect.right, rect.bottom, 0xFF141922.toInt())
                graphics.method_49601(rect.x, rect.y, rect.width, rect.height, 0xFF647887.toInt())
                graphics.method_51439(font, stateText(state), rect.x + 8, rect.y + 6, 0xC0CBD9, true)
                // With `canMute` false the mute row is drawn greyed out, and a release on it
                // produces no action.
                renderRow(graphics, font, place.mute, VrVoiceChatMenu.Target.MUTE, text(if (state.muted) "unmute" else "mute"), state.canMute)
                renderRow(graphics, font, place.settings, VrVoiceChatMenu.Target.SETTINGS, text("settings"), true)
                // Hovering the disabled mute row shows a wrapped explanation just above the menu.
                if (target == VrVoiceChatMenu.Target.MUTE && !state.canMute) {
                    val message = font.method_1728(
                        class_2561.method_43471("message.voicechat.mute.disabled_ptt"),
                        rect.width - 12,
                    )
                    // Each line takes `field_2000 + 1` pixels, plus 8 of padding; with
                    // `field_2000` = 9 and two lines that gives 28.
                    val height = message.size * (font.field_2000 + 1) + 8
                    // The tip sits 3 pixels above the menu and is clamped to y = 0 so it stays on
                    // screen.
                    val tipY = (rect.y - height - 3).coerceAtLeast(0)
                    graphics.method_25294(rect.x, tipY, rect.right, tipY + height, 0xFF141922.toInt())
                    message.forEachIndexed { index, line ->
                        graphics.method_51430(font, line, rect.x + 6, tipY + 4 + index * (font.field_2000 + 1), 0xC0CBD9, true)
                    }
                }
            } else if (target == VrVoiceChatMenu.Target.ICON) {
                // With the menu closed, hovering the icon shows the state label above it,
                // right-aligned to the icon and kept at least 4 pixels from the left edge.
                val label = stateText(state)
                val width = font.method_27525(label) + 12
                val x = (icon.right - width).coerceAtLeast(4)
                graphics.method_25294(x, icon.y - 20, x + width, icon.y - 3, 0xFF141922.toInt())
                graphics.method_51439(font, label, x + 6, icon.y - 16, 0xFFFFFF, true)
            }
        } finally {
            graphics.method_51448().method_22909()
        }
    }

    fun reset() {
        menu.reset()
        status = null
        target = null
        geometry = null
    }

    /**
     * Only the hovered row gets a background; disabled rows use darker fill and grey text.
     */
    private fun renderRow(
        graphics: class_332,
        font: class_327,
        rect: VrPartyLayout.Rect,
        item: VrVoiceChatMenu.Target,
        label: class_2561,
        enabled: Boolean,
    ) {
        if (target == item) {
            graphics.method_25294(rect.x, rect.y, rect.right, rect.bottom, if (enabled) 0xFF345564.toInt() else 0xFF242B33.toInt())
        }
        graphics.method_51439(font, label, rect.x + 5, rect.y + 6, if (enabled) 0xFFFFFF else 0x808890, true)
    }
}
