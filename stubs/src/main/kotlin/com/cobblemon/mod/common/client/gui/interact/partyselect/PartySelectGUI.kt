// Stand-in for Cobblemon's PartySelectGUI (the screen that asks the player to pick a party member):
// only the members this mod calls (it names the type).
package com.cobblemon.mod.common.client.gui.interact.partyselect

import net.minecraft.class_2561
import net.minecraft.class_437

open class PartySelectGUI : class_437(class_2561.method_43473())
