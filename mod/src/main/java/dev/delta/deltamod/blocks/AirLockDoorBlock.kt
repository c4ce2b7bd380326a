/*
 * Implements a door whose open and powered properties are never set by hand but recomputed by
 * reconcile from redstone power and, for auto-open doors, from nearby players. Placement,
 * neighbour updates, open requests, additions, removals and chunk refreshes either reconcile at
 * once on a class_3218 level or schedule a tick on the lower half. The tick handler then
 * reconciles and, for auto-open doors, schedules itself again. Only the lower half carries the
 * block entity holding the colour and auto-open flag, so lookups made from an upper half first
 * move one block down with method_10074.
 */
package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec
import dev.delta.deltamod.blockentity.AirLockDoorBlockEntity
import dev.delta.deltamod.ditto.DittoBlock
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2323
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_259
import net.minecraft.class_2591
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2750
import net.minecraft.class_2756
import net.minecraft.class_2818
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5558
import net.minecraft.class_5712
import net.minecraft.class_5819
import net.minecraft.class_6880
import net.minecraft.class_8177
import net.minecraft.class_9062
import net.minecraft.class_9282
import net.minecraft.class_9334

// A door that is held open by redstone power or, once auto-open is enabled, opens for nearby
// players. Two adjacent leaves with opposite hinges are driven together as one pair.
class AirLockDoorBlock(properties: class_4970.class_2251) :
    class_2323(class_8177.field_42819, properties),
    class_2343,
    DittoBlock {

    override fun method_53969(): MapCodec<out class_2323> = CODEC

    override fun method_10123(pos: class_2338, state: class_2680): class_2586? {
        // Only a lower half gets a block entity, which is why every other method redirects
        // upper-half lookups to pos.method_10074() before reading colour or autoOpen.
        return if (state.method_11654(field_10946) == class_2756.field_12607) AirLockDoorBlockEntity(pos, state) else null
    }

    override fun <T : class_2586> method_31645(
        level: class_1937,
        state: class_2680,
        type: class_2591<T>,
    ): class_5558<T>? {
        // A ticker exists only when field_9236 is true and only for the lower half, so clientTick
        // never runs for an upper half or on the other side.
        return if (!level.field_9236 || state.method_11654(field_10946) != class_2756.field_12607) {
            null
        } else {
            class_5558<T> { tickLevel, tickPos, current, blockEntity ->
                if (blockEntity is AirLockDoorBlockEntity) {
                    // The type check is needed because the ticker is generic in T and the entity
                    // at this position is not guaranteed to be this door's entity.
                    AirLockDoorBlockEntity.clientTick(tickLevel, tickPos, current, blockEntity)
                }
            }
        }
    }

    override fun method_9604(state: class_2680): class_2464 {
        return class_2464.field_11455
    }

    override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, context: class_3726): class_265 {
        // An open door has no shape at all.
        return if (state.method_11654(field_10945)) {
            class_259.method_1073()
        } else {
            super.method_9530(state, world, pos, context)
        }
    }

    /**
     * The collision shape reuses the outline shape, so an open door also has no collision and can
     * be walked through.
     */
    protected override fun method_9549(
        state: class_2680,
        world: class_1922,
        pos: class_2338,
        context: class_3726,
    ): class_265 = method_9530(state, world, pos, context)

    override fun getVanillaBlockState(state: class_2680): class_2680 {
        // Stand-in state: air while open, otherwise a closed vanilla door with the same facing,
        // hinge, half and power.
        return if (state.method_11654(field_10945)) {
            class_2246.field_10124.method_9564()
        } else {
            // field_10945 is forced to false because this branch is only reached for a closed
            // door, so the returned state never shows an open door.
            class_2246.field_9973.method_9564()
                .method_11657(field_10938, state.method_11654(field_10938))
                .method_11657(field_10941, state.method_11654(field_10941))
                .method_11657(field_10946, state.method_11654(field_10946))
                .method_11657(field_10940, state.method_11654(field_10940))
                .method_11657(field_10945, false)
        }
    }

    override fun method_9605(context: class_1750): class_2680? {
        // Placement is refused unless every chunk within two blocks is loaded.
        val level = context.method_8045()
        // The check only runs on a class_3218 level, so on the other side placement always
        // proceeds to the super call.
        if (level is class_3218 && !powerAreaLoaded(level, context.method_8037())) return null
        return super.method_9605(context)
    }

    override fun method_9567(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        placer: class_1309?,
        stack: class_1799,
    ) {
        super.method_9567(level, pos, state, placer, stack)
        // Reconciling right after placement sets the new leaf's open and powered flags from the
        // surroundings instead of leaving whatever the placement produced.
        if (level is class_3218) reconcile(level, pos)
    }

    override fun method_9574(level: class_4538, pos: class_2338, state: class_2680): class_1799 {
        // The picked item carries the colour stored in the lower half's block entity.
        val stack = super.method_9574(level, pos, state)
        // For an upper half the entity is read one block down; if no AirLockDoorBlockEntity is
        // there, color is null and the plain stack is returned.
        val color = (level.method_8321(if (state.method_11654(field_10946) == class_2756.field_12607) pos else pos.method_10074()) as? AirLockDoorBlockEntity)?.color
        // The colour is attached as a class_9334.field_49644 component on the stack returned by
        // super, which is modified in place.
        return if (color != null) stack.apply { method_57379(class_9334.field_49644, class_9282(color, true)) } else stack
    }

    override fun method_55766(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // The door cannot be opened by hand.
        return class_1269.field_5811
    }

    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hit: class_3965,
    ): class_9062 {
        // Using the item enables auto-open and consumes one; it drops again when the door is broken.
        if (!stack.method_31574(class_1802.field_8537)) return class_9062.field_47731
        // Auto-open state lives only in the lower half's entity, so the position is normalised
        // before the lookup; without an entity the interaction falls through with field_47731.
        val lower = if (state.method_11654(field_10946) == class_2756.field_12607) pos else pos.method_10074()
        val entity = level.method_8321(lower) as? AirLockDoorBlockEntity ?: return class_9062.field_47731
        // The guard means an already auto-open door takes no second item, and only the side where
        // field_9236 is false changes the entity and the stack.
        if (!entity.autoOpen && !level.field_9236) {
            entity.enableAutoOpen()
            stack.method_7934(1)
            // This one-tick schedule starts the polling loop: method_9588 reconciles and, seeing
            // autoOpen, keeps rescheduling every 5 ticks.
            level.method_39279(lower, this, 1)
        }
        return class_9062.method_55644(level.field_9236)
    }

    // Requests to open or close the door from elsewhere only trigger a reconcile.
    override fun method_10033(entity: class_1297?, level: class_1937, state: class_2680, pos: class_2338, open: Boolean) {
        // The requested open value is ignored entirely, so the outcome always comes from
        // reconcile's own power and player checks.
        if (level is class_3218) reconcile(level, pos)
    }

    /**
     * Any neighbour change, including redstone, reconciles immediately rather than waiting for a
     * scheduled tick.
     */
    override fun method_9612(state: class_2680, level: class_1937, pos: class_2338, block: class_2248, fromPos: class_2338, moved: Boolean) {
        if (level is class_3218) reconcile(level, pos)
    }

    override fun method_9615(state: class_2680, level: class_1937, pos: class_2338, oldState: class_2680, moved: Boolean) {
        super.method_9615(state, level, pos, oldState, moved)
        // A new door schedules a reconcile for itself and any neighbouring doors.
        if (level is class_3218 && oldState.method_26204() !== this) scheduleAround(level, pos)
    }

    override fun method_9536(state: class_2680, level: class_1937, pos: class_2338, newState: class_2680, moved: Boolean) {
        // A removed door with auto-open enabled gives back the item that enabled it.
        if (!level.field_9236 && newState.method_26204() !== this && state.method_11654(field_10946) == class_2756.field_12607 &&
            (level.method_8321(pos) as? AirLockDoorBlockEntity)?.autoOpen == true
        ) {
            method_9577(level, pos, class_1799(class_1802.field_8537))
        }
        super.method_9536(state, level, pos, newState, moved)
        // Neighbouring doors re-evaluate their pairing once this one is gone.
        if (level is class_3218 && newState.method_26204() !== this) scheduleAround(level, pos)
    }

    override fun method_9588(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        // Every scheduled tick, whether from scheduleAt, scheduleChunk or the auto-open loop, ends
        // up here, so this is where queued reconciles actually happen.
        reconcile(level, pos)
        // Auto-open doors keep polling for nearby players.
        if ((level.method_8321(pos) as? AirLockDoorBlockEntity)?.autoOpen == true) {
            level.method_39279(pos, this, 5)
        }
    }

    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighbor: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 {
        // The two halves stand together: a half whose counterpart is gone turns into air.
        val half = state.method_11654(field_10946)
        // A lower half checks field_11036 and an upper half field_11033, the side where the other
        // half of the same leaf stands.
        val counterpart = if (half == class_2756.field_12607) class_2350.field_11036 else class_2350.field_11033
        return if (direction == counterpart) {
            // The counterpart's state is copied with only the half swapped, so open, powered,
            // facing and hinge written to one half spread to the other on update.
            if (neighbor.method_26204() === this && neighbor.method_11654(field_10946) != half) {
                neighbor.method_11657(field_10946, half)
            } else {
                // A missing or mismatched counterpart, or one with the same half, turns this half
                // into air, so a leaf never survives as a lone half.
                class_2246.field_10124.method_9564()
            }
        } else {
            super.method_9559(state, direction, neighbor, level, pos, neighborPos)
        }
    }

    companion object {
    val CODEC: MapCodec<AirLockDoorBlock> = method_54094 { properties -> AirLockDoorBlock(properties) }
    private val OPEN_SOUND: class_6880<class_3414> = class_6880.method_40223(
        class_3414.method_47908(class_2960.method_60655("delta", "block.air_lock_door.open")),
    )
    private val CLOSE_SOUND: class_6880<class_3414> = class_6880.method_40223(
        class_3414.method_47908(class_2960.method_60655("delta", "block.air_lock_door.close")),
    )
    /**
     * These four sides are declared but not read by any method here.
     */
    private val HORIZONTAL = arrayOf(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034)
    // Positions being written by a running reconcile, so the block updates it causes don't re-enter it.
    private val UPDATING = ThreadLocal.withInitial { mutableSetOf<UpdateKey>() }

    // The side the leaf turns away from, decided by its hinge.
    @JvmStatic
    fun outwardDirection(state: class_2680): class_2350 {
        val facing = state.method_11654(field_10938)
        // The hinge picks the rotation: field_12588 uses method_10160 of the facing, any other
        // hinge method_10170, so two leaves with equal facing and opposite hinges get opposite
        // outward sides.
        return if (state.method_11654(field_10941) == class_2750.field_12588) facing.method_10160() else facing.method_10170()
    }

    // The side a partner leaf would stand on.
    @JvmStatic
    fun partnerDirection(state: class_2680): class_2350 =
        outwardDirection(state).method_10153()

    // Schedules a reconcile for every door in the chunk and for doors near its edges in the
    // loaded neighbouring chunks.
    @JvmStatic
    fun refreshChunk(level: class_3218, chunk: class_2818) {
        // The centre chunk is scanned whole (dx and dz both 0); each loaded neighbour is scanned
        // only along the edge it shares with the centre.
        scheduleChunk(level, chunk, 0, 0)
        for (dx in -1..1) {
            for (dz in -1..1) {
                if (dx == 0 && dz == 0) continue
                // method_21730 returns null for a chunk that is not loaded, and such neighbours
                // are skipped rather than loaded.
                val neighbour = level.method_14178().method_21730(
                    chunk.method_12004().field_9181 + dx,
                    chunk.method_12004().field_9180 + dz,
                ) ?: continue
                scheduleChunk(level, neighbour, dx, dz)
            }
        }
    }

    private data class UpdateKey(val level: class_3218, val pos: Long)

    // The block state at pos without loading its chunk; air outside the build height, null if unloaded.
    private fun loadedState(level: class_3218, pos: class_2338): class_2680? {
        /**
         * A position outside the build height counts as air, so callers treat it as no door
         * instead of aborting.
         */
        if (level.method_31606(pos)) return class_2246.field_10124.method_9564()
        /**
         * Shifting right by 4 turns a block coordinate into a chunk coordinate with floor
         * rounding, e.g. x = -1 gives chunk -1 and x = 17 gives chunk 1.
         */
        return level.method_14178().method_21730(pos.method_10263() shr 4, pos.method_10260() shr 4)?.method_8320(pos)
    }

    // Whether every chunk within two blocks of the position is loaded.
    private fun powerAreaLoaded(level: class_3218, lower: class_2338): Boolean {
        // Example: for x = 15, minX = 13 shr 4 = 0 and maxX = 17 shr 4 = 1, so chunks 0 and 1 must
        // both be loaded; for x = 8 only chunk 0 is checked.
        val minX = (lower.method_10263() - 2) shr 4
        val maxX = (lower.method_10263() + 2) shr 4
        val minZ = (lower.method_10260() - 2) shr 4
        val maxZ = (lower.method_10260() + 2) shr 4
        for (x in minX..maxX) {
            for (z in minZ..maxZ) {
                if (level.method_14178().method_21730(x, z) == null) return false
            }
        }
        return true
    }

    /**
     * The position itself and all six neighbours are tried, so a door added or removed next to
     * another leaf makes that leaf re-evaluate its pairing too.
     */
    private fun scheduleAround(level: class_3218, pos: class_2338) {
        scheduleAt(level, pos)
        for (direction in class_2350.values()) scheduleAt(level, pos.method_10093(direction))
    }

    private fun scheduleAt(level: class_3218, pos: class_2338) {
        // Unloaded positions and blocks that are not this door are skipped silently.
        val state = loadedState(level, pos) ?: return
        val door = state.method_26204() as? AirLockDoorBlock ?: return
        val lower = if (state.method_11654(field_10946) == class_2756.field_12607) pos else pos.method_10074()
        // The tick goes on the lower half only if it is still the same door block, so an orphaned
        // upper half is never scheduled.
        if (loadedState(level, lower)?.method_26204() === door) level.method_39279(lower, door, 1)
    }

    // Schedules the lower halves in the chunk; for a neighbour (dx, dz) only the two columns
    // facing the centre chunk are scanned.
    private fun scheduleChunk(level: class_3218, chunk: class_2818, dx: Int, dz: Int) {
        // Example: the neighbour with dx = -1 is scanned at local x 14..15 and the one with dx = 1
        // at x 0..1, the two columns beside the shared edge, the same two-block margin that
        // powerAreaLoaded checks.
        val minX = if (dx < 0) 14 else 0
        val maxX = if (dx > 0) 1 else 15
        val minZ = if (dz < 0) 14 else 0
        val maxZ = if (dz > 0) 1 else 15
        val pos = class_2338.class_2339()
        val sections = chunk.method_12006()
        for (i in sections.indices) {
            val section = sections[i]
            // Sections that hold no AirLockDoorBlock state at all are skipped before the per-block
            // loop.
            if (!section.method_19523 { it.method_26204() is AirLockDoorBlock }) continue
            // The section coordinate from method_31604 is multiplied by 16 to get the world Y of
            // the section's first layer.
            val baseY = chunk.method_31604(i) shl 4
            for (y in 0..15) {
                for (z in minZ..maxZ) {
                    for (x in minX..maxX) {
                        val state = section.method_12254(x, y, z)
                        val door = state.method_26204() as? AirLockDoorBlock ?: continue
                        if (state.method_11654(field_10946) == class_2756.field_12607) {
                            pos.method_10103(
                                chunk.method_12004().method_8326() + x,
                                baseY + y,
                                chunk.method_12004().method_8328() + z,
                            )
                            // method_10062 copies the mutable position, which is reused for every
                            // block in the scan, before it is handed to the scheduler.
                            level.method_39279(pos.method_10062(), door, 1)
                        }
                    }
                }
            }
        }
    }
    }

    // Works out whether this leaf, together with its partner if there is one, should be open and
    // powered, and writes that to both halves of each leaf. Does nothing while any needed chunk
    // is unloaded or while the same positions are already being written.
    private fun reconcile(level: class_3218, changed: class_2338) {
        // The changed position may be either half; a missing chunk or a block that is no longer
        // this door ends the call with no effect.
        val changedState = loadedState(level, changed) ?: return
        if (changedState.method_26204() !== this) return
        val lower = if (changedState.method_11654(field_10946) == class_2756.field_12607) changed else changed.method_10074()

        // An incomplete leaf, such as a lower half without a matching upper half, is never
        // reconciled.
        val state = completeLeaf(level, lower) ?: return
        val matePos = lower.method_10093(partnerDirection(state))
        // If the partner position is unloaded the whole reconcile is abandoned rather than run as
        // a single leaf, so a pair is never split by a missing chunk.
        val mateState = loadedState(level, matePos) ?: return
        var mate: class_2338? = null
        // A partner must be a complete lower half with the same facing and the opposite hinge;
        // anything else leaves this leaf reconciling alone.
        if (
            mateState.method_26204() === this &&
            mateState.method_11654(field_10946) == class_2756.field_12607 &&
            mateState.method_11654(field_10938) == state.method_11654(field_10938) &&
            mateState.method_11654(field_10941) != state.method_11654(field_10941) &&
            // Both leaves must point at each other.
            matePos.method_10093(partnerDirection(mateState)) == lower &&
            completeLeaf(level, matePos) != null
        ) {
            mate = matePos
        }
        val leaves = if (mate == null) listOf(lower) else listOf(lower, mate)

        // Each leaf needs its own two-block area loaded, so a pair next to a chunk edge waits
        // until both sides are available.
        if (leaves.any { !powerAreaLoaded(level, it) }) return

        val guards = leaves.flatMap {
            listOf(UpdateKey(level, it.method_10063()), UpdateKey(level, it.method_10084().method_10063()))
        }
        val updating = UPDATING.get()
        // If any of the up to four positions is already being written higher up the call stack,
        // the nested update is dropped and the outer reconcile's result stands.
        if (guards.any(updating::contains)) return

        // Power at either half of either leaf powers and opens the whole pair.
        val powered = leaves.any { level.method_49803(it) || level.method_49803(it.method_10084()) }
        // Redstone power keeps the pair open; otherwise an auto-open leaf with a player in range opens it.
        val open = if (!powered) {
            leaves.any { leaf ->
                val leafState = loadedState(level, leaf)
                // A leaf whose state cannot be read counts as not detecting anyone, rather than
                // aborting the reconcile.
                val facing = leafState?.method_11654(field_10938) as? class_2350 ?: return@any false
                (level.method_8321(leaf) as? AirLockDoorBlockEntity)?.autoOpen == true &&
                    level.method_18458(
                        leaf.method_10263() + 0.5 - facing.method_10148() * 0.40625,
                        leaf.method_10264() + 0.5,
                        leaf.method_10260() + 0.5 - facing.method_10165() * 0.40625,
                        2.5,
                    )
            }
        } else true
        // Computed before the commit, to decide whether a sound is played.
        val soundWorthy = leaves.any { loadedState(level, it)?.method_11654(field_10945) != open }

        // The guards are added only after everything is computed, and the finally block clears
        // them even if a write throws, so a failure can't leave positions blocked.
        updating.addAll(guards)
        try {
            for (leaf in leaves) {
                for (half in 0..1) {
                    val pos = leaf.method_10086(half)
                    val leafState = loadedState(level, pos) ?: continue
                    if (leafState.method_26204() !== this) continue
                    // Open and powered are written together, so a leaf held open by a player but
                    // not by redstone ends up open and unpowered.
                    val updated = leafState.method_11657(field_10945, open).method_11657(field_10940, powered)
                    // The identity comparison skips writes that would change nothing, which avoids
                    // needless block updates and neighbour reactions.
                    if (updated !== leafState) level.method_8652(pos, updated, 3)
                }
            }
        } finally {
            updating.removeAll(guards.toSet())
            // The thread-local set is dropped once no reconcile on this thread is writing.
            if (updating.isEmpty()) UPDATING.remove()
        }
        // One sound and game event for the whole pair, from the leaf with the lowest packed position.
        if (soundWorthy) {
            // Choosing the lowest packed position gives the same anchor for a pair whichever leaf
            // triggered the reconcile.
            val anchor = leaves.minBy { it.method_10063() }
            level.method_8465(
                null,
                anchor.method_10263() + 0.5,
                anchor.method_10264() + 0.5,
                anchor.method_10260() + 0.5,
                if (open) OPEN_SOUND else CLOSE_SOUND,
                class_3419.field_15245,
                0.8f,
                1.0f,
                level.field_9229.method_43055(),
            )
            level.method_33596(
                null,
                if (open) class_5712.field_28168 else class_5712.field_28169,
                anchor,
            )
        }
    }

    // The lower half's state if both halves of the leaf are present and match, else null.
    private fun completeLeaf(level: class_3218, lower: class_2338): class_2680? {
        // A null result means either leaf half is unloaded, not this door, or mismatched, and
        // every caller treats that as nothing to do.
        val state = loadedState(level, lower) ?: return null
        if (state.method_26204() !== this || state.method_11654(field_10946) != class_2756.field_12607) return null
        val top = loadedState(level, lower.method_10084()) ?: return null
        return state.takeIf {
            // The upper half must carry the same facing and hinge as the lower, so two halves from
            // different leaves stacked together are not taken as one leaf.
            top.method_26204() === this &&
                top.method_11654(field_10946) == class_2756.field_12609 &&
                top.method_11654(field_10938) == it.method_11654(field_10938) &&
                top.method_11654(field_10941) == it.method_11654(field_10941)
        }
    }
}
