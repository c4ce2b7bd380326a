// Stand-in for Cobblemon's SpawnNPCPacket (an NPC spawn): only the members this mod calls. It
// writes the NPC class and the entity id.
package com.cobblemon.mod.common.net.messages.client.spawn

import com.cobblemon.mod.common.entity.npc.NPCEntity
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_2604
import net.minecraft.class_2960
import net.minecraft.class_9129

class SpawnNPCPacket(val npcClass: class_2960, vanillaSpawnPacket: class_2604) : SpawnExtraDataEntityPacket<SpawnNPCPacket, NPCEntity>(vanillaSpawnPacket) {
    override val id: class_2960 = cobblemonResource("spawn_npc_entity")

    override fun encode(buffer: class_9129) {
        buffer.method_10812(npcClass)
        buffer.writeInt(vanillaSpawnPacket.method_11167())
    }
}
