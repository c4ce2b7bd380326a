// Stand-in for Cobblemon's NPCRenderer (the renderer of NPC entities): only the members this mod calls.
package com.cobblemon.mod.common.client.render.npc

import com.cobblemon.mod.common.client.render.models.blockbench.PosableEntityModel
import com.cobblemon.mod.common.entity.npc.NPCEntity
import net.minecraft.class_5617
import net.minecraft.class_922

open class NPCRenderer(context: class_5617.class_5618) :
    class_922<NPCEntity, PosableEntityModel<NPCEntity>>(context, PosableEntityModel(), 0.5f)
