/*
 * Every server tick, each online player is checked against per-player state kept across ticks. A
 * player standing on an elevator block who jumps, or starts pressing shift, is moved to the next
 * matching elevator along that block's axis, if the landing space above it is clear. The state is
 * needed because a jump is detected as a rise in height since the previous tick, and a shift press
 * as a change from the previous tick. init must be called once to register the tick handler and
 * the disconnect handler that drops a player's entry.
 */
package dev.delta.deltamod.elevator

import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.blocks.ElevatorBlock
import java.util.HashMap
import java.util.UUID
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2743
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

/**
 * Moves players between elevator blocks when they jump or sneak while standing on one.
 */
object ElevatorManager {
    /**
     * The horizontal search reaches at most 50 blocks each way; the vertical search is bounded
     * only by world height and the level check.
     */
    private const val MAX_HORIZONTAL_DISTANCE = 50
    /**
     * A jump counts only when the player is airborne and rose by more than 0.3 since the previous
     * tick.
     */
    private const val MIN_JUMP_RISE = 0.3

    /**
     * Entries are keyed by profile id, created lazily in handle and removed only on disconnect.
     */
    private val tracked = HashMap<UUID, Tracked>()

    fun init() {
        ServerTickEvents.END_SERVER_TICK.register { server -> tick(server) }
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            tracked.remove(handler.field_14140.method_7334().id)
        }
    }

    private fun tick(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            handle(player)
        }
    }

    private fun handle(player: class_3222) {
        // A new entry starts with prevY at the current height, so dy is zero on the player's first
        // tick.
        val state = tracked.getOrPut(player.method_7334().id) { Tracked(player.method_23318()) }
        val shiftNow = player.method_5715()
        // While any of these conditions holds, the baselines are refreshed and groundedElevator is
        // cleared, so the player must land on an elevator again before anything triggers.
        if (player.method_7325() || player.method_31549().field_7479 || player.method_5765()) {
            state.prevY = player.method_23318()
            state.prevShift = shiftNow
            state.groundedElevator = null
            return
        }

        val level = player.method_51469()
        val belowPos = player.method_24515().method_10074()
        val belowState = level.method_8320(belowPos)
        val onElevator = belowState.method_26204() is ElevatorBlock
        val onGround = player.method_24828()
        val dy = player.method_23318() - state.prevY

        var teleported = false
        // Matching groundedElevator to belowPos means the player stood on this exact block at the
        // end of the previous tick, so reaching an elevator mid-air does not trigger.
        if (onElevator && state.groundedElevator == belowPos) {
            val axis = belowState.method_11654(ElevatorBlock.AXIS)
            when {
                // A jump searches the positive direction of the axis, while a shift press searches
                // the negative one, and only on the tick it starts.
                !onGround && dy > MIN_JUMP_RISE ->
                    teleported = tryTeleport(player, level, belowPos, axis, true)
                onGround && shiftNow && !state.prevShift ->
                    teleported = tryTeleport(player, level, belowPos, axis, false)
            }
        }
        // Clearing groundedElevator after a teleport forces a landing on the new elevator before
        // it can trigger again.
        state.groundedElevator = if (teleported) null else if (onGround && onElevator) belowPos else null
        state.prevY = player.method_23318()
        state.prevShift = shiftNow
    }

    private fun tryTeleport(
        player: class_3222,
        level: class_3218,
        from: class_2338,
        axis: class_2350.class_2351,
        positive: Boolean,
    ): Boolean {
        val target = findTarget(level, from, axis, positive) ?: return false
        if (!isLandingClear(level, target)) return false
        teleport(player, level, target)
        return true
    }

    private fun findTarget(
        level: class_3218,
        from: class_2338,
        axis: class_2350.class_2351,
        positive: Boolean,
    ): class_2338? {
        // Vertical searches one way only. Horizontal tries the requested way first and then the
        // opposite, so a positive search on an X-axis block checks +X up to 50 blocks, then -X.
        return if (axis == class_2350.class_2351.field_11052) {
            searchVertical(level, from, if (positive) 1 else -1)
        } else {
            searchHorizontal(level, from, axis, if (positive) 1 else -1)
                ?: searchHorizontal(level, from, axis, if (positive) -1 else 1)
        }
    }

    private fun searchVertical(level: class_3218, from: class_2338, dir: Int): class_2338? {
        val cursor = class_2338.class_2339()
        var y = from.method_10264() + dir
        val min = level.method_31607()
        val max = level.method_31600()
        // The scan runs from one block past the source toward min or max, stays within [min, max),
        // and stops at the first position the level check rejects. Only vertical-axis elevators
        // match.
        while (y in min until max) {
            cursor.method_10103(from.method_10263(), y, from.method_10260())
            if (!level.method_8477(cursor)) break
            val state = level.method_8320(cursor)
            if (state.method_26204() is ElevatorBlock && state.method_11654(ElevatorBlock.AXIS) == class_2350.class_2351.field_11052) {
                return cursor.method_10062()
            }
            y += dir
        }
        return null
    }

    private fun searchHorizontal(
        level: class_3218,
        from: class_2338,
        axis: class_2350.class_2351,
        dir: Int,
    ): class_2338? {
        val cursor = class_2338.class_2339()
        // For example, distance 3 with dir -1 on the Z axis checks z-3 at the source's y. Only
        // elevators with the same axis match.
        for (distance in 1..MAX_HORIZONTAL_DISTANCE) {
            val step = distance * dir
            val x = if (axis == class_2350.class_2351.field_11048) from.method_10263() + step else from.method_10263()
            val z = if (axis == class_2350.class_2351.field_11051) from.method_10260() + step else from.method_10260()
            cursor.method_10103(x, from.method_10264(), z)
            if (!level.method_8477(cursor)) break
            val state = level.method_8320(cursor)
            if (state.method_26204() is ElevatorBlock && state.method_11654(ElevatorBlock.AXIS) == axis) {
                return cursor.method_10062()
            }
        }
        return null
    }

    private fun isLandingClear(level: class_3218, elevator: class_2338): Boolean {
        // Both blocks above the target elevator must have an empty collision shape.
        val feet = elevator.method_10084()
        val head = feet.method_10084()
        return level.method_8320(feet).method_26220(level, feet).method_1110() &&
            level.method_8320(head).method_26220(level, head).method_1110()
    }

    private fun teleport(player: class_3222, level: class_3218, elevator: class_2338) {
        // The coordinates give the centre of the target block's top face.
        val x = elevator.method_10263() + 0.5
        val y = elevator.method_10264() + 1.0
        val z = elevator.method_10260() + 0.5
        val entity = level.method_8321(elevator) as? ElevatorBlockEntity
        val arrivalDirection = entity?.arrivalDirection
        // The block entity's arrival direction sets the facing if present; otherwise the player
        // keeps the current yaw.
        val yaw = arrivalDirection?.method_10144() ?: player.method_36454()
        player.method_18800(0.0, 0.0, 0.0)
        player.field_13987.method_14363(x, y, z, yaw, player.method_36455())
        player.field_6017 = 0f
        player.field_13987.method_14364(class_2743(player))
        level.method_43128(
            null,
            x,
            y,
            z,
            class_3417.field_14879,
            class_3419.field_15245,
            0.6f,
            1f,
        )
    }

    /**
     * prevY and prevShift hold the previous tick's values. groundedElevator is the elevator stood
     * on at the end of that tick, or null.
     */
    private class Tracked(var prevY: Double) {
        var groundedElevator: class_2338? = null
        var prevShift = false
    }
}
