// Stand-in for Cobblemon's BattleMessagePacket (battle log lines from the server): only the
// members this mod calls.
package com.cobblemon.mod.common.net.messages.client.battle

import net.minecraft.class_2561

class BattleMessagePacket(val messages: List<class_2561>)
