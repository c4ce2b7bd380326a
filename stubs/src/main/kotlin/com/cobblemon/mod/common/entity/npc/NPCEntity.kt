// Stand-in for Cobblemon's NPCEntity: only the members this mod calls.
package com.cobblemon.mod.common.entity.npc

import com.cobblemon.mod.common.client.entity.NPCClientDelegate
import com.cobblemon.mod.common.entity.PosableEntity
import net.minecraft.class_1309
import net.minecraft.class_2960

class NPCEntity(val resourceIdentifier: class_2960, var aspects: Set<String> = emptySet()) : class_1309("npc"), PosableEntity {
    override val delegate: Any = NPCClientDelegate(this)

    // Added for the trick room NPCs: the NPC's class, named by its resource identifier.
    val npc = com.cobblemon.mod.common.api.npc.NPCClass(resourceIdentifier)
}
