// Stand-in for Cobblemon's BattleMessageHandler: only the members this mod calls. It has no lines
// of its own here; the mod's mixin takes over its handling.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket
import net.minecraft.class_310

object BattleMessageHandler : ClientNetworkPacketHandler<BattleMessagePacket> {
    override fun handle(packet: BattleMessagePacket, client: class_310) {}
}
