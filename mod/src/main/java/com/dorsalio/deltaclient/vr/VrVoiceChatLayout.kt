/*
 * Works out every rectangle from the party layout: a 26-pixel icon square left of the party HUD,
 * then a 66-pixel menu above it holding mute and settings rows. `target` maps a point onto those
 * areas.
 */
package com.dorsalio.deltaclient.vr

/** Geometry for the compact status/control affordance. */
class VrVoiceChatLayout(party: VrPartyLayout, contentWidth: Int) {
    val icon = VrPartyLayout.Rect(party.left - 30, party.top + 1, 26, 26)
    /**
     * Clamped to [120, screenWidth − 8], with 120 winning on narrow screens. For example, content
     * 90 gives 120, and content 150 gives 166.
     */
    private val width = (contentWidth + 16).coerceIn(120, (party.screenWidth - 8).coerceAtLeast(120))
    val menu = VrPartyLayout.Rect(
        (icon.right - width).coerceIn(4, (party.screenWidth - width - 4).coerceAtLeast(4)),
        (icon.y - 70).coerceAtLeast(4),
        width,
        66,
    )
    val mute = VrPartyLayout.Rect(menu.x + 3, menu.y + 19, width - 6, 21)
    val settings = VrPartyLayout.Rect(menu.x + 3, menu.y + 41, width - 6, 21)

    /**
     * Rows are tested before the menu background, and the icon is tested only after the open menu.
     */
    fun target(x: Double, y: Double, open: Boolean): VrVoiceChatMenu.Target? = when {
        open && mute.contains(x, y) -> VrVoiceChatMenu.Target.MUTE
        open && settings.contains(x, y) -> VrVoiceChatMenu.Target.SETTINGS
        open && menu.contains(x, y) -> VrVoiceChatMenu.Target.BACKGROUND
        icon.contains(x, y) -> VrVoiceChatMenu.Target.ICON
        else -> null
    }
}
