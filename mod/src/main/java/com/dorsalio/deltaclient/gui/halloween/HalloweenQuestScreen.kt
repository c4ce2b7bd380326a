package com.dorsalio.deltaclient.gui.halloween

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestScreen
import com.dorsalio.deltaclient.network.halloween.HalloweenQuestState
import com.dorsalio.deltaclient.util.assetResource

import net.minecraft.class_437

/**
 * Reuses SeasonalQuestScreen for rendering.
 */
class HalloweenQuestScreen(parent: class_437? = null) : SeasonalQuestScreen(
    parent = parent,
    eventName = "Halloween",
    questState = HalloweenQuestState,
    background = assetResource("textures/gui/roguelike/background.png"),
    interiorFill = 0xF20E1116.toInt(),
)
