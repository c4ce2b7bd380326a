// Stand-in for Cobblemon's SpawnSnowstormParticlePacket (tells clients to show a particle effect at a
// position): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.client.effect

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_243
import net.minecraft.class_2960

class SpawnSnowstormParticlePacket(val effectId: class_2960, val position: class_243) : NetworkPacket
