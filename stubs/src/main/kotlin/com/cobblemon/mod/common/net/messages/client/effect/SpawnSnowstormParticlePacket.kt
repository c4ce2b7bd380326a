// Stand-in for Cobblemon's SpawnSnowstormParticlePacket (tells clients to show a particle effect at a
// position): only the members this mod calls. It writes the effect id and the position.
package com.cobblemon.mod.common.net.messages.client.effect

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_9129

class SpawnSnowstormParticlePacket(val effectId: class_2960, val position: class_243) : NetworkPacket<SpawnSnowstormParticlePacket> {
    override val id: class_2960 = cobblemonResource("spawn_snowstorm_particle")

    override fun encode(buffer: class_9129) {
        buffer.method_10812(effectId)
        buffer.writeDouble(position.field_1352)
        buffer.writeDouble(position.field_1351)
        buffer.writeDouble(position.field_1350)
    }
}
