/*
 * Checks and applies a VR capture-ball throw on the server. velocity turns hand motion into a
 * throw velocity. use runs the item action with a per-thread Context, and adjust, reached during
 * that action, checks the spawned ball and the player's hand before placing and aiming it. A
 * failed check throws InvalidRelease, which use catches. Requests filters repeated ids and
 * throttles by tick.
 */
package com.dorsalio.deltaclient.vr.server

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity
import com.cobblemon.mod.common.item.PokeBallItem
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.sqrt
import net.minecraft.class_1297
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_3222

object VrCaptureLaunch {
    const val MAX_ORIGIN_DISTANCE = 2.0
    const val MIN_HAND_SPEED = 1.0
    const val MAX_HAND_SPEED = 20.0
    const val RATE_TICKS = 4L
    const val RECENT_REQUESTS = 64

    /**
     * Built with suppression and stack trace disabled, so throwing it only to unwind the action
     * costs little.
     */
    private class InvalidRelease : RuntimeException(null, null, false, false)

    private class Context(
        val player: class_3222,
        val stack: class_1799,
        val item: PokeBallItem,
        val slot: Int,
        val level: class_1937,
        val origin: class_243,
        val velocity: class_243,
        var applied: Boolean = false,
    )

    /**
     * Set only while use runs its action on this thread, and read by adjust.
     */
    private val active = ThreadLocal<Context>()

    fun velocity(originOffset: class_243, handVelocity: class_243, throwPower: Float): class_243? {
        if (!finite(originOffset) || !finite(handVelocity) || !throwPower.isFinite() || throwPower <= 0f) return null
        if (originOffset.method_1027() > MAX_ORIGIN_DISTANCE * MAX_ORIGIN_DISTANCE) return null
        val speed = handVelocity.method_1033()
        if (speed !in MIN_HAND_SPEED..MAX_HAND_SPEED) return null
        /**
         * The scale is hand speed over 6, clamped to 0.25..1, times throwPower. Hand speed 3 with
         * power 1.5 gives length 0.75, and any hand speed of 6 or more gives length throwPower.
         */
        return handVelocity.method_1021(throwPower * (speed / 6.0).coerceIn(0.25, 1.0) / speed)
    }

    fun use(player: class_3222, stack: class_1799, item: PokeBallItem, origin: class_243, velocity: class_243, action: () -> Unit) {
        // A nested call while a context is active returns at once, so the outer context is never
        // replaced.
        if (active.get() != null) return
        active.set(
            Context(
                player,
                stack,
                item,
                player.method_31548().field_7545,
                player.method_37908(),
                origin,
                velocity,
            ),
        )
        try {
            action()
        } catch (release: InvalidRelease) {
            // The throw was rejected; the action is abandoned.
        } finally {
            active.remove()
        }
    }

    @JvmStatic
    fun adjust(item: PokeBallItem, level: class_1937, entity: class_1297) {
        val context = active.get() ?: return
        // Other items, other levels and any entity that is not an empty ball owned by this player
        // pass through untouched.
        if (item !== context.item || level !== context.level ||
            entity !is EmptyPokeBallEntity || entity.method_24921() !== context.player
        ) return
        // A second matching ball within one action is rejected.
        if (context.applied) throw InvalidRelease()
        val player = context.player
        // The player must still be in the same level, with the slot selected at use time, holding
        // the same non-empty stack of this item.
        if (player.method_37908() !== context.level || player.method_31548().field_7545 != context.slot ||
            player.method_6047() !== context.stack || context.stack.method_7960() ||
            context.stack.method_7909() !== item ||
            entity.pokeBall !== item.pokeBall ||
            !VrCaptureServer.eligible(player) ||
            !VrCaptureServer.safeRelease(player, context.origin)
        ) {
            throw InvalidRelease()
        }
        entity.method_33574(context.origin)
        if (!VrCaptureServer.loadedBounds(player.method_51469(), entity.method_5829()) ||
            !player.method_51469().method_18026(entity.method_5829())
        ) {
            throw InvalidRelease()
        }
        // Yaw and pitch follow the velocity, and the previous-rotation fields are set to match so
        // no turn is interpolated from an older angle.
        entity.method_18799(context.velocity)
        val horizontal = sqrt(context.velocity.field_1352 * context.velocity.field_1352 + context.velocity.field_1350 * context.velocity.field_1350)
        // Radians to degrees.
        entity.method_36456((atan2(context.velocity.field_1352, context.velocity.field_1350) * 57.295776f).toFloat())
        entity.method_36457((atan2(context.velocity.field_1351, horizontal) * 57.295776f).toFloat())
        entity.field_5982 = entity.method_36454()
        entity.field_6004 = entity.method_36455()
        context.applied = true
    }

    private fun finite(value: class_243): Boolean =
        value.field_1352.isFinite() && value.field_1351.isFinite() && value.field_1350.isFinite()

    class Requests {
        private val recent = LinkedHashSet<UUID>()
        private var lastTick: Long? = null

        fun accept(id: UUID, tick: Long): Boolean {
            if (id in recent) return false
            recent.add(id)
            // Evicts the oldest id once more than 64 are held; an id is recorded even when the
            // rate check then refuses it.
            if (recent.size > RECENT_REQUESTS) recent.remove(recent.first())
            val last = lastTick
            // lastTick moves even on refusal: with last 100, tick 102 is refused, and 105 is then
            // refused too, since 105 - 102 < 4.
            lastTick = tick
            return last == null || tick >= last && tick - last >= RATE_TICKS
        }
    }
}
