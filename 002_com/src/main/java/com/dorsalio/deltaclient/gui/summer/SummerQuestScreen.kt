/*
 * Opens the summer version of the shared seasonal quest screen by giving the base class its label,
 * the summer quest state and the totem texture. Outside the development environment,
 * initialisation is left entirely to the base class.
 */
package com.dorsalio.deltaclient.gui.summer

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestScreen
import com.dorsalio.deltaclient.network.summer.SummerQuestState
import com.dorsalio.deltaclient.util.assetResource
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_437

class SummerQuestScreen(parent: class_437? = null) : SeasonalQuestScreen(
    parent = parent,
    seasonLabel = "Summer",
    state = SummerQuestState,
    totemTexture = assetResource("textures/gui/summer/summer.png"),
) {
    /**
     * Seeding runs before super.method_25426(), so anything the base initialisation reads from the
     * state already includes the mock progress.
     */
    override fun method_25426() {
        // In the development environment, seed mock progress when nothing was synced from the server.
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
