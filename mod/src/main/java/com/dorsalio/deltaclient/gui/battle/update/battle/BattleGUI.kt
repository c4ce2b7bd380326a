package com.dorsalio.deltaclient.gui.battle.update.battle

import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * The Delta battle screen. The HUD panels only tell it apart from other screens: their banners and
 * particles keep running, and their panels stay draggable, while it is open.
 */
class BattleGUI : class_437(class_2561.method_43473())
