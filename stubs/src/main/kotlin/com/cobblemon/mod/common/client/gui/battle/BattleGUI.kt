// Stand-in for Cobblemon's own battle screen: only what PartySendBinding opens (the mod replaces it).
package com.cobblemon.mod.common.client.gui.battle

import net.minecraft.class_2561
import net.minecraft.class_437

class BattleGUI : class_437(class_2561.method_43471("cobblemon.ui.battle"))
