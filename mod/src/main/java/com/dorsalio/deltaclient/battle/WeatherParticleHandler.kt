/*
 * Spawns a Bedrock particle storm around the player when battle weather changes, choosing the
 * effect from a fixed table of weather ids. Each storm gets its own MoLang runtime whose query
 * compares the weather it was spawned for with the weather stored for the client's current battle.
 * That lets the effect notice when it has been replaced.
 */
package com.dorsalio.deltaclient.battle

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.util.cobblemonResource

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587

object WeatherParticleHandler {

    fun onWeatherChanged(weatherId: String) {
        val client = class_310.method_1551()
        // A missing player, world, mapping or registered effect each ends the call without
        // spawning anything.
        val player = client.field_1724 ?: return
        val world = client.field_1687 ?: return
        val particleId = particleForWeather(weatherId) ?: return
        val effect = BedrockParticleOptionsRepository.getEffect(particleId) ?: return

        val emitter = MatrixWrapper().apply {
            updateMatrix(class_4587().method_23760().method_23761())
            updatePosition(player.method_19538())
        }

        // Lets the particle effect query whether this weather is still the active one
        val runtime = MoLangRuntime().apply {
            environment.query.addFunction("is_weather_active") {
                // For a storm spawned for "hail", this turns false once the stored weather becomes
                // "snow" or the battle ends.
                DoubleValue(currentWeatherId() == weatherId)
            }
        }

        ParticleStorm(
            effect = effect,
            posEmitter = emitter,
            rotEmitter = emitter,
            world = world,
            molangRuntime = runtime
        ).spawn()
    }

    /**
     * Yields null if there is no client battle, the repository lacks it, or it has no weather.
     */
    private fun currentWeatherId(): String? =
        CobblemonClient.battle?.battleId
            ?.let { DeltaBattleInformationRepository.battles[it] }
            ?.weather
            ?.id

    /**
     * Only these four ids map to an effect; any other id gives null, so no storm spawns.
     */
    private fun particleForWeather(weatherId: String): class_2960? = when (weatherId) {
        "raindance" -> cobblemonResource("battle_rain")
        "hail" -> cobblemonResource("battle_hail")
        "snow" -> cobblemonResource("battle_snow")
        "sandstorm" -> cobblemonResource("battle_sandstorm")
        else -> null
    }
}
