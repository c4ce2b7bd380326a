/*
 * Actions a right-click on a wardrobe entry can trigger.
 */
package com.dorsalio.deltaclient.gui.cosmetic

enum class WardrobeRightClick {
    PREVIEW,
    PALETTES,
}
