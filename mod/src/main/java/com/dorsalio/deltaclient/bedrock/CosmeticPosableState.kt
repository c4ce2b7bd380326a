/*
 * Animation state for a posed cosmetic model that exposes its entity's motion to MoLang scripts.
 * The entity is set through the internal field and read back by getEntity, and every query
 * function casts it to ClientPlayerAnimationData, returning 0.0 when that cast fails. The
 * velocity, input and spin queries all interpolate with currentPartialTicks, so they use whatever
 * value the last updatePartialTicks call stored. The functions are gathered in one QueryStruct,
 * which the init block registers under client_player and then passes on to the runtime's query
 * environment.
 */
package com.dorsalio.deltaclient.bedrock

import com.bedrockk.molang.runtime.struct.QueryStruct
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.util.getDoubleOrNull
import com.cobblemon.mod.common.util.getIntOrNull
import com.dorsalio.deltaclient.cosmetic.ClientPlayerAnimationData
import com.dorsalio.deltaclient.cosmetic.CosmeticSpin

import net.minecraft.class_1297

open class CosmeticPosableState : PosableState() {
    /**
     * The entity whose cosmetics this state animates.
     */
    internal var entity: class_1297? = null
    /**
     * Each instance owns its tracker, so states never share one.
     */
    override val schedulingTracker = SchedulingTracker()

    override fun getEntity(): class_1297? {
        return entity
    }

    override fun updatePartialTicks(partialTicks: Float) {
        // The partial ticks are stored first because every interpolating query below reads
        // currentPartialTicks when it is evaluated, not when it is registered; the tracker is then
        // updated with 0F rather than with this value.
        currentPartialTicks = partialTicks
        schedulingTracker.update(0F)
    }

    /**
     * Declared as a property initializer above the init block, so the struct already exists by the
     * time init registers client_player.
     */
    private val cosmeticFunctions = QueryStruct(hashMapOf())
        .addFunction("velocity_x") {
            // The six velocity queries and three input queries share one shape: an optional first
            // argument gives the number of ticks to average (0 when absent or not an int), and one
            // component of the interpolated vector is clamped to [-1, 1]; a component of 1.7 comes
            // back as 1.0, and -0.4 is unchanged.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.worldVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1352.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("velocity_y") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.worldVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1351.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("velocity_z") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.worldVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1350.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("velocity_right") {
            // The right, up and forward variants read localVelocity instead of worldVelocity and
            // otherwise match velocity_x, velocity_y and velocity_z, clamp included.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.localVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1352.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("velocity_up") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.localVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1351.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("velocity_forward") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.localVelocity.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1350.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("input_right") {
            // The input queries apply the same averaging and clamping to player.input.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.input.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1352.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("input_up") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.input.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1351.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("input_forward") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.input.getInterpolated(
                    currentPartialTicks,
                    numOfTicksToAvg
                ).field_1350.coerceIn(-1.0, 1.0)
            )
        }
        .addFunction("cloak_x") {
            // The cloak queries take no arguments and return cloakX, cloakY and cloakZ as stored,
            // without clamping.
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.cloakX
            )
        }
        .addFunction("cloak_y") {
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.cloakY
            )
        }
        .addFunction("cloak_z") {
            val player = getEntity() as? ClientPlayerAnimationData ?: return@addFunction DoubleValue(0.0)
            DoubleValue(
                player.cloakZ
            )
        }
        .addFunction("spin") {
            // The spin arguments are positional and optional, each with its own default; spin(2)
            // raises idleRps to 2 and keeps maxRps 6.0, fullSpeedBps 5.6 and spinUpSeconds 0.3.
            // Unlike the other queries, the entity is passed on uncast, so CosmeticSpin.angle can
            // also receive null.
            val idleRps = it.getDoubleOrNull(0) ?: 1.0
            val maxRps = it.getDoubleOrNull(1) ?: 6.0
            val fullSpeedBps = it.getDoubleOrNull(2) ?: 5.6
            val spinUpSeconds = it.getDoubleOrNull(3) ?: 0.3
            DoubleValue(
                CosmeticSpin.angle(
                    getEntity(),
                    currentPartialTicks,
                    idleRps,
                    maxRps,
                    fullSpeedBps,
                    spinUpSeconds,
                )
            )
        }

    init {
        // The lambda returns the same struct on every call, so all scripts see one shared set of
        // functions under client_player.
        functions.addFunction("client_player") { cosmeticFunctions }

        // Placed after the registration so that client_player is among the functions handed to the
        // runtime's query environment.
        MoLangFunctions.addFunctions(
            runtime.environment.query,
            functions.functions
        )
    }
}
