// Stand-in for Cobblemon's Bedrock particle classes (effect repository, particle storm): only the
// members this mod calls. Effects are kept by id; a spawned storm is recorded in [spawned] (nothing
// draws particles here).
package com.cobblemon.mod.common.client.particle

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.client.render.MatrixWrapper
import net.minecraft.class_1937
import net.minecraft.class_2960

class BedrockParticleOptions(val id: class_2960)

object BedrockParticleOptionsRepository {
    private val effects = mutableMapOf<class_2960, BedrockParticleOptions>()

    fun register(effect: BedrockParticleOptions) {
        effects[effect.id] = effect
    }

    fun getEffect(id: class_2960): BedrockParticleOptions? = effects[id]
}

class ParticleStorm(
    val effect: BedrockParticleOptions,
    val posEmitter: MatrixWrapper,
    val rotEmitter: MatrixWrapper,
    val world: class_1937,
    val molangRuntime: MoLangRuntime = MoLangRuntime(),
) {
    companion object {
        val spawned = mutableListOf<ParticleStorm>()
    }

    fun spawn() {
        spawned.add(this)
    }
}
