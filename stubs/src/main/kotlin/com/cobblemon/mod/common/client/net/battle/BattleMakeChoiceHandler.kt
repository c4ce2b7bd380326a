// Stand-in for Cobblemon's BattleMakeChoiceHandler: only the members this mod hooks. The server
// asks the client to choose: the battle is marked as waiting for a choice.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.net.messages.client.battle.BattleMakeChoicePacket
import net.minecraft.class_310

object BattleMakeChoiceHandler : ClientNetworkPacketHandler<BattleMakeChoicePacket> {
    override fun handle(packet: BattleMakeChoicePacket, client: class_310) {
        CobblemonClient.battle?.mustChoose = true
    }
}
