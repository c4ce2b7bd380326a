// Stand-in for Cobblemon's PasturePCGUIConfiguration (a PC opened from a pasture): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.pasture

import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration

class PasturePCGUIConfiguration : PCGUIConfiguration()
