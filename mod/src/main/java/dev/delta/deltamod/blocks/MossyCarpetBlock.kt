/*
 * A carpet-like block whose state holds a BASE flag plus a three-valued side property for each
 * horizontal direction, and whose outline is the one-pixel CARPET slab (when BASE is set) joined
 * with a LOW or TALL edge slab per side. getUpdatedState is the shared rule that derives every
 * side from the neighbour on that face and from same-block layers directly above and below.
 * Placement, neighbour updates and the topper builder all run through it. A BASE layer can grow a
 * non-BASE topper in the space above via createTopperWithSideChance, and each caller passes its
 * own per-side survival test. Sides live in fixed N/E/S/W properties, so rotate and mirror only
 * permute their values.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_1309
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2256
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2415
import net.minecraft.class_2470
import net.minecraft.class_2541
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2754
import net.minecraft.class_3218
import net.minecraft.class_3726
import net.minecraft.class_4538
import net.minecraft.class_4778
import net.minecraft.class_4970
import net.minecraft.class_5778
import net.minecraft.class_5819

/**
 * Each state is either a bottom layer (BASE true) resting on any block for which method_26215 is
 * false, or a topper (BASE false) that must sit on a BASE layer of this same block.
 */
class MossyCarpetBlock(properties: class_4970.class_2251) : class_2248(properties), class_2256, DittoBlock {
    /**
     * Built once for every state, so the outline lookup in method_9530 is a map read whose
     * getValue relies on every state being a key. Example: BASE true, NORTH at field_22179 and the
     * other sides at field_22178 gives CARPET joined with the north slab spanning 0..16 by 0..10
     * by 0..1.
     */
    private val shapes = field_10647.method_11662().associateWith { state ->
        var shape = if (state.method_11654(BASE)) CARPET else class_259.method_1073()
        for ((direction, property) in PROPERTY_BY_DIRECTION) {
            when (state.method_11654(property)) {
                class_4778.field_22179 -> shape = class_259.method_1084(shape, LOW.getValue(direction))
                class_4778.field_22180 -> shape = class_259.method_1084(shape, TALL.getValue(direction))
                else -> {}
            }
        }
        // When the joined shape tests true for method_1110, it is replaced by
        // class_259.method_1077().
        if (shape.method_1110()) class_259.method_1077() else shape
    }

    /**
     * The default state is a bare bottom layer: BASE set and all four sides at field_22178, the
     * value that adds no edge slab.
     */
    init {
        method_9590(
            field_10647.method_11664()
                .method_11657(BASE, true)
                .method_11657(NORTH, class_4778.field_22178)
                .method_11657(EAST, class_4778.field_22178)
                .method_11657(SOUTH, class_4778.field_22178)
                .method_11657(WEST, class_4778.field_22178))
    }

    /**
     * A BASE layer maps to class_2246.field_28680's default state. A topper maps to
     * class_2246.field_10597's default state with one boolean per direction, true wherever that
     * side is not field_22178. Example: a topper with only EAST at field_22180 yields the east
     * flag true and the other three false.
     */
    override fun getVanillaBlockState(state: class_2680): class_2680 {
        if (state.method_11654(BASE)) {
            return class_2246.field_28680.method_9564()
        }
        var vine = class_2246.field_10597.method_9564()
        for ((direction, property) in PROPERTY_BY_DIRECTION) {
            vine = vine.method_11657(
                class_2541.method_10828(direction),
                state.method_11654(property) != class_4778.field_22178
            )
        }
        return vine
    }

    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726
    ): class_265 = shapes.getValue(state)

    /**
     * The side slabs are ignored here: only a BASE layer gets the CARPET slab, and a topper gets
     * the same starting shape it has in shapes.
     */
    override fun method_9549(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726
    ): class_265 = if (state.method_11654(BASE)) CARPET else class_259.method_1073()

    override fun method_9579(state: class_2680, level: class_1922, pos: class_2338): Boolean = true

    /**
     * A BASE layer needs the block below to fail method_26215, while a topper needs a BASE layer
     * of this block below it, so toppers never sit on toppers.
     */
    override fun method_9558(state: class_2680, level: class_4538, pos: class_2338): Boolean {
        val belowState = level.method_8320(pos.method_10074())
        return if (state.method_11654(BASE)) {
            !belowState.method_26215()
        } else {
            belowState.method_27852(this) && belowState.method_11654(BASE)
        }
    }

    /**
     * Passing true makes every supported face start at field_22179, which getUpdatedState may then
     * raise to field_22180 because of a layer above.
     */
    override fun method_9605(context: class_1750): class_2680? {
        val state = method_9564()
        val level = context.method_8045()
        val pos = context.method_8037()
        return getUpdatedState(state, level, pos, true)
    }

    override fun method_9567(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        by: class_1309?,
        itemStack: class_1799
    ) {
        // Topper growth runs only when level.field_9236 is false. Otherwise the placed carpet gets
        // no topper.
        if (level.field_9236) {
            return
        }
        val random = level.method_8409()
        // Each supported topper side survives on its own coin flip, so a placed carpet grows a
        // random subset of sides. If that subset is empty, nothing is set above.
        val topper = createTopperWithSideChance(level, pos) { random.method_43056() }
        if (!topper.method_26215()) {
            level.method_8501(pos.method_10084(), topper)
        }
    }

    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        level: class_1936,
        pos: class_2338,
        neighborPos: class_2338
    ): class_2680 {
        // A state that no longer passes method_26184 here is replaced by the field_10124 default
        // state.
        if (!state.method_26184(level, pos)) {
            return class_2246.field_10124.method_9564()
        }
        // Existing sides are kept rather than recreated, so a side only drops when its support
        // goes or the layer below lacks it. A topper left with no sides is replaced as well.
        val updated = getUpdatedState(state, level, pos, false)
        return if (!hasFaces(updated)) class_2246.field_10124.method_9564() else updated
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(BASE, NORTH, EAST, SOUTH, WEST)
    }

    /**
     * Rotation moves values between the fixed side properties. field_11464 swaps opposite sides,
     * field_11465 gives each side the value of the next one in N, E, S, W order (north takes
     * east's), and field_11463 gives each side the previous one (north takes west's).
     */
    override fun method_9598(state: class_2680, rotation: class_2470): class_2680 = when (rotation) {
        class_2470.field_11464 -> state
            .method_11657(NORTH, state.method_11654(SOUTH))
            .method_11657(EAST, state.method_11654(WEST))
            .method_11657(SOUTH, state.method_11654(NORTH))
            .method_11657(WEST, state.method_11654(EAST))
        class_2470.field_11465 -> state
            .method_11657(NORTH, state.method_11654(EAST))
            .method_11657(EAST, state.method_11654(SOUTH))
            .method_11657(SOUTH, state.method_11654(WEST))
            .method_11657(WEST, state.method_11654(NORTH))
        class_2470.field_11463 -> state
            .method_11657(NORTH, state.method_11654(WEST))
            .method_11657(EAST, state.method_11654(NORTH))
            .method_11657(SOUTH, state.method_11654(EAST))
            .method_11657(WEST, state.method_11654(SOUTH))
        else -> state
    }

    /**
     * field_11300 swaps north and south, and field_11301 swaps east and west. Any other mirror
     * goes to the superclass.
     */
    override fun method_9569(state: class_2680, mirror: class_2415): class_2680 = when (mirror) {
        class_2415.field_11300 -> state
            .method_11657(NORTH, state.method_11654(SOUTH))
            .method_11657(SOUTH, state.method_11654(NORTH))
        class_2415.field_11301 -> state
            .method_11657(EAST, state.method_11654(WEST))
            .method_11657(WEST, state.method_11654(EAST))
        else -> super.method_9569(state, mirror)
    }

    /**
     * True only for a BASE layer whose topper, with every supported side kept, has a face and
     * differs from what is already above. method_9652 then builds that same full topper.
     */
    override fun method_9651(
        level: class_4538,
        pos: class_2338,
        state: class_2680
    ): Boolean {
        return state.method_11654(BASE)
                && !createTopperWithSideChance(level, pos) { true }.method_26215()
    }

    override fun method_9650(
        level: class_1937,
        random: class_5819,
        pos: class_2338,
        state: class_2680
    ): Boolean {
        return true
    }

    override fun method_9652(
        level: class_3218,
        random: class_5819,
        pos: class_2338,
        state: class_2680
    ) {
        // The test always passes here, so every side that has support is kept.
        val topper = createTopperWithSideChance(level, pos) { true }
        if (!topper.method_26215()) {
            level.method_8501(pos.method_10084(), topper)
        }
    }

    companion object {
        val BASE: class_2746 = class_2741.field_16562

        val NORTH: class_2754<class_4778> = class_2741.field_22175
        val EAST: class_2754<class_4778> = class_2741.field_22174
        val SOUTH: class_2754<class_4778> = class_2741.field_22176
        val WEST: class_2754<class_4778> = class_2741.field_22177
        /**
         * getValue lookups on this map throw NoSuchElementException for any direction that is not
         * one of these four keys, so the loops over class_2350.class_2353.field_11062 depend on it
         * covering every direction they yield.
         */
        val PROPERTY_BY_DIRECTION: Map<class_2350, class_2754<class_4778>> = mapOf(
            class_2350.field_11043 to NORTH,
            class_2350.field_11034 to EAST,
            class_2350.field_11035 to SOUTH,
            class_2350.field_11039 to WEST,
        )

        /**
         * A full 16 by 16 footprint, one pixel tall, in the 0 to 16 pixel units that method_9541
         * takes.
         */
        private val CARPET: class_265 = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 1.0, 16.0)

        // One-pixel-thick slab along each horizontal edge, up to the given height
        private fun sides(height: Double): Map<class_2350, class_265> = mapOf(
            class_2350.field_11043 to method_9541(0.0, 0.0, 0.0, 16.0, height, 1.0),
            class_2350.field_11035 to method_9541(0.0, 0.0, 15.0, 16.0, height, 16.0),
            class_2350.field_11039 to method_9541(0.0, 0.0, 0.0, 1.0, height, 16.0),
            class_2350.field_11034 to method_9541(15.0, 0.0, 0.0, 16.0, height, 16.0),
        )
        /**
         * LOW edges reach 10 pixels high and TALL edges the full 16; both are one pixel thick.
         */
        private val LOW = sides(10.0)
        private val TALL = sides(16.0)

        private fun hasFaces(state: class_2680): Boolean {
            // A non-BASE state with every side at field_22178 is an empty topper, which callers
            // discard.
            if (state.method_11654(BASE) ||
                PROPERTY_BY_DIRECTION.values.any { state.method_11654(it) != class_4778.field_22178 }) {
                return true
            }
            return false
        }

        private fun canSupportAtFace(
            level: class_1922, pos: class_2338, direction: class_2350
        ): Boolean {
            // That one direction never counts as support. For any other direction,
            // class_5778.method_33358 decides for the neighbouring block.
            if (direction === class_2350.field_11036) {
                return false
            }
            val neighbour = pos.method_10093(direction)
            return class_5778.method_33358(level, direction, neighbour, level.method_8320(neighbour))
        }

        // Recomputes each side from its supporting neighbour and the carpet layers above and below
        private fun getUpdatedState(
            original: class_2680, level: class_1922, pos: class_2338, createSidesIfBase: Boolean
        ): class_2680 {
            var state = original
            var aboveState: class_2680? = null
            var belowState: class_2680? = null

            // For a topper during neighbour updates this is false, so a supported side keeps its
            // current value and a topper never gains a side it lacks.
            val createSides = createSidesIfBase || state.method_11654(BASE)

            for (direction in class_2350.class_2353.field_11062) {
                val property = PROPERTY_BY_DIRECTION.getValue(direction)
                // Without support the side is always cleared, whatever it held.
                var side = if (canSupportAtFace(level, pos, direction)) {
                    if (createSides) class_4778.field_22179 else state.method_11654(property)
                } else {
                    class_4778.field_22178
                }
                // Only field_22179 is adjusted, so a side already at field_22180 with createSides
                // false keeps it unchanged.
                if (side == class_4778.field_22179) {
                    // The positions above and below are each read at most once per call and cached
                    // across the four directions.
                    val above = aboveState ?: level.method_8320(pos.method_10084()).also { aboveState = it }
                    // Example: a BASE layer with support to the north and a topper above whose
                    // NORTH is field_22179 gets NORTH raised to field_22180.
                    if (above.method_27852(state.method_26204()) &&
                        above.method_11654(property) != class_4778.field_22178 && !above.method_11654(BASE)) {
                        side = class_4778.field_22180
                    }

                    // A topper cannot show a side that the layer below it lacks: if the block
                    // below is this block with that side at field_22178, the side is cleared.
                    if (!state.method_11654(BASE)) {
                        val below = belowState ?: level.method_8320(pos.method_10074()).also { belowState = it }
                        if (below.method_27852(state.method_26204()) &&
                            below.method_11654(property) == class_4778.field_22178) {
                            side = class_4778.field_22178
                        }
                    }
                }

                state = state.method_11657(property, side)
            }

            return state
        }

        @JvmStatic
        fun placeAt(level: class_1936, pos: class_2338, random: class_5819, updateType: Int) {
            // Always uses DeltaBlocks.PALE_MOSS_CARPET, so no block instance is needed to call
            // this.
            val simpleCarpetLayer = DeltaBlocks.PALE_MOSS_CARPET.method_9564()
            val adjustedCarpetLayer = getUpdatedState(simpleCarpetLayer, level, pos, true)
            level.method_8652(pos, adjustedCarpetLayer, updateType)
            val topper = createTopperWithSideChance(level, pos) { random.method_43056() }
            if (!topper.method_26215()) {
                level.method_8652(pos.method_10084(), topper, updateType)
                // The bottom layer is recomputed after the topper is set, because raising its
                // sides to field_22180 depends on a topper being present above.
                level.method_8652(pos, getUpdatedState(adjustedCarpetLayer, level, pos, true), updateType)
            }
        }

        private fun createTopperWithSideChance(
            level: class_1922, pos: class_2338, sideSurvivalTest: () -> Boolean
        ): class_2680 {
            val carpet = DeltaBlocks.PALE_MOSS_CARPET
            val abovePreviousState = level.method_8320(pos.method_10084())
            val isMossyCarpetAbove = abovePreviousState.method_27852(carpet)
            // No topper is built over a BASE layer of the carpet or over anything else that fails
            // method_45474, but an existing topper there may be rebuilt.
            if (
                (isMossyCarpetAbove && abovePreviousState.method_11654(BASE)) ||
                (!isMossyCarpetAbove && !abovePreviousState.method_45474())) {
                return class_2246.field_10124.method_9564()
            }
            val newState = carpet.method_9564().method_11657(BASE, false)

            // Sides are derived at the position above with createSides true. Each non-empty side
            // is then kept only if sideSurvivalTest returns true, and the test is called once per
            // such side and never for empty ones.
            var aboveState = getUpdatedState(newState, level, pos.method_10084(), true)
            for (direction in class_2350.class_2353.field_11062) {
                val property = PROPERTY_BY_DIRECTION.getValue(direction)
                if (aboveState.method_11654(property) != class_4778.field_22178 && !sideSurvivalTest()) {
                    aboveState = aboveState.method_11657(property, class_4778.field_22178)
                }
            }
            // The fallback is also returned when the result equals the state already above, so
            // callers never set a block that would change nothing.
            return if (!hasFaces(aboveState) || aboveState == abovePreviousState) {
                class_2246.field_10124.method_9564()
            } else aboveState
        }
    }
}
