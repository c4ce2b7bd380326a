// Stand-in for Cobblemon's handler of the particle effect packet: only the members this mod calls.
// The stand-in client draws no particles.
package com.cobblemon.mod.common.client.net.effect

import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket
import net.minecraft.class_310

object SpawnSnowstormParticleHandler {
    fun handle(packet: SpawnSnowstormParticlePacket, client: class_310) {
    }
}
