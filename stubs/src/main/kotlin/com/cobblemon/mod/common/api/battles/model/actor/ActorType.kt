// Stand-in for Cobblemon's ActorType: only the members this mod calls.
package com.cobblemon.mod.common.api.battles.model.actor

enum class ActorType {
    PLAYER, WILD, NPC
}
