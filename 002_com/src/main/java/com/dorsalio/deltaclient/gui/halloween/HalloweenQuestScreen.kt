/*
 * Sets up the shared seasonal quest screen for Halloween by passing it the parent screen, a title,
 * the Halloween quest state, a background texture and a packed integer.
 */
package com.dorsalio.deltaclient.gui.halloween

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestScreen
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_437

class HalloweenQuestScreen(parent: class_437? = null) : SeasonalQuestScreen(
    parent,
    "Halloween",
    HalloweenQuestState,
    assetResource("textures/gui/roguelike/background.png"),
    0xF20E1116.toInt()
)
