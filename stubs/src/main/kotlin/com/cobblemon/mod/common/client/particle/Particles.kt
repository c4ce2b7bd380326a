// Stand-in for Cobblemon's Bedrock particle classes (effect repository, particle storm): only the
// members this mod calls. Effects are kept by id; a spawned storm is recorded in [spawned] (nothing
// draws particles here).
package com.cobblemon.mod.common.client.particle

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.client.render.MatrixWrapper
import net.minecraft.class_638
import net.minecraft.class_703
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
    val world: class_638,
    val molangRuntime: MoLangRuntime = MoLangRuntime(),
    val sourceAlive: () -> Boolean = { true },
    val runtime: MoLangRuntime = molangRuntime,
) : class_703(world, posEmitter.position.field_1352, posEmitter.position.field_1351, posEmitter.position.field_1350) {
    /** The particles the storm has spawned (it simulates none here). */
    val particles = mutableListOf<class_703>()

    companion object {
        val spawned = mutableListOf<ParticleStorm>()
    }

    fun spawn() {
        spawned.add(this)
    }
}
