package com.dorsalio.deltaclient.gui.christmas

import com.dorsalio.deltaclient.gui.seasonal.SeasonalQuestScreen
import com.dorsalio.deltaclient.network.christmas.ChristmasQuestState
import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_437

/**
 * Tela de quests de Christmas.
 */
class ChristmasQuestScreen(parent: class_437? = null) : SeasonalQuestScreen(
    parent = parent,
    eventName = "Christmas",
    questState = ChristmasQuestState,
    background = assetResource("textures/gui/roguelike/background.png"),
    interiorFill = 0xF2192634.toInt(),
)
