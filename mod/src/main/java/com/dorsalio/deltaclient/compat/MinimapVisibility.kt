/*
 * Hides the minimap during a tutorial cutscene, or during a battle unless the battle_minimap
 * setting is true. The setting counts as false when unset, so battles hide the minimap by default.
 */
package com.dorsalio.deltaclient.compat

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.gui.tutorial.TutorialClientHooks
import com.dorsalio.deltaclient.settings.ClientSettings

/**
 * Decides whether the minimap is hidden: during tutorial cutscenes, and in battles unless
 * the battle minimap setting is enabled.
 */
object MinimapVisibility {
    @JvmStatic
    fun shouldHideMinimap(): Boolean {
        if (TutorialClientHooks.isCutsceneActive()) return true

        if (CobblemonClient.battle != null && !ClientSettings.bool("battle_minimap", false)) return true

        return false
    }
}
