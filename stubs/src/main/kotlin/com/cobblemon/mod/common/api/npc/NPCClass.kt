// Stand-in for Cobblemon's NPCClass (the kind of an NPC): only the members this mod calls.
package com.cobblemon.mod.common.api.npc

import net.minecraft.class_2960

class NPCClass(val resourceIdentifier: class_2960)
