// Stand-in for Cobblemon's NPCClientDelegate (an NPC's client animation state): only the members
// this mod calls.
package com.cobblemon.mod.common.client.entity

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.npc.NPCEntity

class NPCClientDelegate(val npcEntity: NPCEntity) : PosableState()
