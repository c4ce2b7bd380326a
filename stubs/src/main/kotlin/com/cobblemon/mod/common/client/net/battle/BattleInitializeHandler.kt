// Stand-in for Cobblemon's BattleInitializeHandler: only the members this mod hooks. It builds the
// client battle from the packet, holds it in CobblemonClient and opens the battle screen.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket
import net.minecraft.class_310

object BattleInitializeHandler : ClientNetworkPacketHandler<BattleInitializePacket> {
    override fun handle(packet: BattleInitializePacket, client: class_310) {
        fun side(dto: BattleInitializePacket.BattleSideDTO) =
            ClientBattleSide(dto.actors.map { ClientBattleActor(it.showdownId, it.displayName, it.uuid, it.type) }.toMutableList())
        CobblemonClient.battle = ClientBattle(packet.battleId, packet.battleFormat, side(packet.side1), side(packet.side2))
        client.method_1507(BattleGUI())
    }
}
