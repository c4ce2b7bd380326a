/*
 * Seasonal quest screen for the "Summer" command, drawn over its own background texture, with
 * fixed menu dimensions kept in constants.
 */
package com.dorsalio.deltaclient.gui.summer

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestScreen
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.util.assetResource
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_437

class SummerQuestScreen(parent: class_437? = null) :
    SeasonalQuestScreen(
        parent = parent,
        eventName = "Summer",
        questState = SummerQuestState,
        background = assetResource("textures/gui/summer/summer.png"),
    ) {

    /**
     * In a development environment with no synced state, mock data is seeded before the base init
     * runs, so the screen has content to build from.
     */
    override fun method_25426() {
        if (FabricLoader.getInstance().isDevelopmentEnvironment && !SummerQuestState.synced) {
            SummerQuestState.seedDevMock()
        }
        super.method_25426()
    }

    companion object {
        const val MENU_WIDTH = 345
        const val MENU_HEIGHT = 207
    }
}
