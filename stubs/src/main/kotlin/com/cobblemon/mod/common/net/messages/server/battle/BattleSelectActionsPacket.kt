// Stand-in for Cobblemon's BattleSelectActionsPacket (the client's answers for a turn): only the
// members this mod calls.
package com.cobblemon.mod.common.net.messages.server.battle

import com.cobblemon.mod.common.battles.ShowdownActionResponse
import java.util.UUID

class BattleSelectActionsPacket(val battleId: UUID, val showdownActionResponses: List<ShowdownActionResponse>)
