/*
 * Exposes the entity's motion data to MoLang animations as query functions grouped under one
 * "client_player" struct. Each velocity and input function takes an optional tick count and reads
 * an interpolated vector at the current partial ticks. It clamps the chosen component to the range
 * -1 to 1. The cloak functions return their raw values unclamped. When the entity is null or not
 * ClientPlayerAnimationData, every function yields 0. The init block registers the struct, and
 * updatePartialTicks stores the partial ticks that the lambdas read.
 */
package com.dorsalio.deltaclient.bedrock

import com.bedrockk.molang.runtime.struct.QueryStruct
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.api.molang.MoLangFunctions
import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.util.getIntOrNull
import com.dorsalio.deltaclient.cosmetic.ClientPlayerAnimationData

import net.minecraft.class_1297

open class CosmeticPosableState : PosableState() {
    /**
     * Settable only within the module; while it is null, every client_player query returns 0.0.
     */
    internal var entity: class_1297? = null

    override val schedulingTracker = SchedulingTracker()
    override fun getEntity(): class_1297? {
        return this.entity
    }

    /**
     * Every lambda reads getEntity() at call time rather than capturing the entity, so a
     * reassigned entity takes effect on the next evaluation.
     */
    private val cosmeticFunctions: QueryStruct = QueryStruct(hashMapOf())
        .addFunction("velocity_x") {
            // Argument 0 is optional; if it is missing or not an integer, 0 is passed as the tick
            // count to getInterpolated.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.worldVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1352?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("velocity_y") {
            // Same lookup as velocity_x on a different component; for example, a reading of 1.7
            // becomes 1.0, -2.4 becomes -1.0, and -0.3 passes through.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.worldVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1351?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("velocity_z") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.worldVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1350?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("velocity_right") {
            // The right, up and forward functions read localVelocity instead of worldVelocity but
            // use the same three components in the same order as x, y and z.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.localVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1352?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("velocity_up") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.localVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1351?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("velocity_forward") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.localVelocity?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1350?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("input_right") {
            // The input functions follow the same pattern on the input vector, including the 0
            // default for the tick count and the clamp to -1 to 1.
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.input?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1352?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("input_up") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.input?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1351?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("input_forward") {
            val numOfTicksToAvg = it.getIntOrNull(0) ?: 0
            (getEntity() as? ClientPlayerAnimationData)?.input?.getInterpolated(currentPartialTicks, numOfTicksToAvg)?.field_1350?.coerceIn(-1.0, 1.0)?.let { DoubleValue(it) } ?: DoubleValue(0.0)
        }
        .addFunction("cloak_x") {
            (getEntity() as? ClientPlayerAnimationData)?.let {
                // The cloak values take no argument and skip the clamp, so any magnitude reaches
                // the animation.
                DoubleValue(it.cloakX)
            } ?: DoubleValue(0.0)
        }
        .addFunction("cloak_y") {
            (getEntity() as? ClientPlayerAnimationData)?.let {
                DoubleValue(it.cloakY)
            } ?: DoubleValue(0.0)
        }
        .addFunction("cloak_z") {
            (getEntity() as? ClientPlayerAnimationData)?.let {
                DoubleValue(it.cloakZ)
            } ?: DoubleValue(0.0)
        }

    init {
        // The client_player entry is added before the copy into the query environment below; if it
        // were added afterwards, it would be missing from the query struct.
        functions.addFunction("client_player") { _ -> cosmeticFunctions }
        MoLangFunctions.addFunctions(this.runtime.environment.query, functions.functions)
    }

    override fun updatePartialTicks(partialTicks: Float) {
        // The query lambdas read this value, so it must be set before the animations are evaluated
        // for the frame.
        currentPartialTicks = partialTicks
        // The tracker is advanced with zero elapsed time.
        schedulingTracker.update(0f)
    }
}
