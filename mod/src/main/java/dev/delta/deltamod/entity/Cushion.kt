/*
 * Defines a colorable seat entity that players ride, together with its placement and survival
 * rules. The color sits in synced entity data, is saved under the color tag, and chooses both the
 * dropped item and the wool break particles. Hits from players pass the claim checks in
 * ClaimPermissions before base damage handling; breaking plays effects and may drop the item. On
 * the server, a fluid and fire check runs every 101 ticks. The companion's static box tests decide
 * whether a new cushion may go somewhere, and method_6888 reuses wouldSurviveAt for the live
 * entity.
 */
package dev.delta.deltamod.entity

import dev.delta.deltamod.DeltaPlayers
import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.compat.ClaimPermissions
import dev.delta.deltamod.items.DeltaItems
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1538
import net.minecraft.class_1657
import net.minecraft.class_1767
import net.minecraft.class_1799
import net.minecraft.class_1928
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_2388
import net.minecraft.class_2398
import net.minecraft.class_247
import net.minecraft.class_2487
import net.minecraft.class_259
import net.minecraft.class_2777
import net.minecraft.class_2940
import net.minecraft.class_2943
import net.minecraft.class_2945
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3481
import net.minecraft.class_3486
import net.minecraft.class_7923
import net.minecraft.class_9691
import kotlin.math.nextDown

/**
 * A colored seat entity; it is only sent to players that have the Delta client.
 */
class Cushion(type: class_1299<out Cushion>, level: class_1937) : class_9691(type, level) {
    /**
     * Not written to saved data, so it restarts at zero after loading.
     */
    private var ticksSinceHazardCheck = 0

    /**
     * Stored as an int id. The setter writes the method_7789 id that method_7791 maps back, so get
     * and set round-trip.
     */
    var color: class_1767
        get() = class_1767.method_7791(field_6011.method_12789(DATA_COLOR))
        set(value) = field_6011.method_12778(DATA_COLOR, value.method_7789())

    override fun method_5693(builder: class_2945.class_9222) {
        // The color getter reads this slot, so it must be defined here with the default color's
        // id.
        builder.method_56912(DATA_COLOR, DEFAULT_COLOR.method_7789())
    }

    /**
     * Players without the Delta client are never sent this entity; they learn about riders through
     * showRiderToPlayersWithoutTheMod instead.
     */
    override fun method_5680(player: class_3222): Boolean = DeltaPlayers.hasDeltaClient(player)

    /** On break, a cushion always plays its break sound and particles, and only drops its item
     * when entity drops are enabled and [entity] has no infinite materials. */
    override fun method_6889(entity: class_1297?) {
        method_5783(DeltaSounds.CUSHION_BREAK, 1f, 1f)
        showBreakingParticles()
        if (method_37908().method_8450().method_8355(class_1928.field_19393)) {
            // Any non-player entity, lightning included, counts as survival here.
            val survival = entity !is class_1657 || !(entity.method_56992())
            if (survival) {
                val item = method_5775(cushionItemWithName())
                // Only a lightning kill calls method_5684(true) on the dropped item.
                if (item != null && entity is class_1538) item.method_5684(true)
            }
        }
    }

    override fun method_5643(source: class_1282, amount: Float): Boolean {
        // Only player attackers are checked; every other source goes straight to the base
        // handling.
        val attacker = source.method_5529() as? class_1657
        if (attacker != null) {
            if (!attacker.method_7294()) return false
            // A server player must pass both method_8505 and the claim check at field_51589.
            // Failing either returns false without calling super.
            if (attacker is class_3222 && (!method_37908().method_8505(attacker, field_51589)
                    || !ClaimPermissions.canModify(attacker, field_51589))
            ) return false
        }
        return super.method_5643(source, amount)
    }

    override fun method_5688(player: class_1657, hand: class_1268): class_1269 = when {
        // Branch order matters. The first branch passes whenever method_21823 or method_5782 is
        // true, the client then stops before mounting, and only the server tries method_5804.
        player.method_21823() || method_5782() -> class_1269.field_5811
        method_37908().field_9236 -> class_1269.field_21466
        player.method_5804(this) -> {
            method_5783(DeltaSounds.CUSHION_SIT, 1f, 1f)
            showRiderToPlayersWithoutTheMod(player)
            class_1269.field_5812
        }
        else -> class_1269.field_21466
    }

    /** Players without the mod are not sent the cushion, so nearby ones get a packet for the rider. */
    private fun showRiderToPlayersWithoutTheMod(rider: class_1297) {
        val level = method_37908() as? class_3218 ?: return
        // The spawn packet for the rider is built once and reused for every recipient.
        val spawn = class_2777(rider)
        for (p in level.method_18456()) {
            // A player 100 blocks away has a squared distance of 10000, which is below 16384, so
            // it gets the packet. The rider itself is always skipped.
            if (p !== rider && !DeltaPlayers.hasDeltaClient(p) && p.method_5858(rider) < RIDER_NOTICE_RANGE_SQR) {
                p.field_13987.method_14364(spawn)
            }
        }
    }

    /** Plays the get-up sound unless the cushion was removed or the rider disconnected. */
    override fun method_5793(passenger: class_1297) {
        super.method_5793(passenger)
        val isServerPlayer = passenger is class_3222 && passenger.method_14239()
        // No sound plays on the client, when method_35049 is non-null, or for a server player
        // whose method_14239 is true.
        if (!method_37908().field_9236 && method_35049() == null && !isServerPlayer) {
            method_5783(DeltaSounds.CUSHION_GET_UP, 1f, 1f)
        }
    }

    override fun method_5817(): Boolean = false

    override fun method_31480(): class_1799 = class_1799(DeltaItems.cushion(color))

    override fun method_5773() {
        super.method_5773()
        val level = method_37908() as? class_3218 ?: return
        // Thanks to the post-increment, counter values 0 through 99 return early. When the counter
        // reaches 100 the check runs and the counter resets, so the check runs once every 101
        // ticks.
        if (ticksSinceHazardCheck++ < HAZARD_CHECK_INTERVAL) return
        ticksSinceHazardCheck = 0
        // Deals 1 damage when the fluid at the block position matches field_15518 and the cushion
        // is not already removed.
        if (!method_31481() && level.method_8316(method_24515()).method_15767(class_3486.field_15518)) {
            method_5643(method_48923().method_48817(), 1f)
        }
        destroyIfInFire()
    }

    /** Damages the cushion when any block it touches is in [class_3481.field_21952]. */
    fun destroyIfInFire() {
        if (method_31481()) return
        if (method_37908().field_9236) return
        // EPSILON grows the box so that blocks merely touching a face also count.
        val touchesFire = class_2338.method_29715(method_5829().method_1011(EPSILON))
            .anyMatch { method_37908().method_8320(it).method_26164(class_3481.field_21952) }
        if (touchesFire) method_5643(method_48923().method_48794(), 1f)
    }

    override fun method_5800(level: class_3218, lightning: class_1538) {
        // The guard stops a removed cushion from breaking twice. Lightning is passed as the
        // breaker so method_6889 can mark its drop.
        if (!method_31481()) { method_5768(); method_6889(lightning) }
    }

    /** Sets the raw position before the regular position update. */
    override fun method_5814(x: Double, y: Double, z: Double) {
        method_23327(x, y, z)
        super.method_5814(x, y, z)
    }

    override fun method_6895() { method_5857(method_33332()) }

    /**
     * The live entity uses only the survival test, not the buried test that canBePlacedAt adds.
     */
    override fun method_6888(): Boolean =
        wouldSurviveAt(method_37908(), method_5829())

    private fun showBreakingParticles() {
        val level = method_37908() as? class_3218 ?: return
        // Builds an id from the color name plus _wool and looks it up in field_41175. The particle
        // uses that block's default state.
        val item = class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_wool"))
        // Spawns ten particles at two thirds of the height, spread by a quarter of the width and
        // height, at speed 0.05.
        level.method_14199(
            class_2388(class_2398.field_11217, item.method_9564()),
            method_23317(), method_23323(2.0 / 3.0), method_23321(),
            10, method_17681() / 4.0, method_17682() / 4.0, method_17681() / 4.0, 0.05
        )
    }

    override fun method_5652(compound: class_2487) {
        super.method_5652(compound)
        compound.method_10582(COLOR_TAG, color.method_7792())
    }

    override fun method_5749(compound: class_2487) {
        super.method_5749(compound)
        // A missing or unknown name falls back to DEFAULT_COLOR.
        color = class_1767.method_7793(compound.method_10558(COLOR_TAG), DEFAULT_COLOR) ?: DEFAULT_COLOR
    }

    private fun cushionItemWithName(): class_1799 {
        val item = class_1799(DeltaItems.cushion(color))
        // Copies the entity's method_5797 value, when present, into the dropped item's field_49631
        // component.
        method_5797()?.let { item.method_57379(net.minecraft.class_9334.field_49631, it) }
        return item
    }

    companion object {
        private val DEFAULT_COLOR = class_1767.field_7952
        private val DATA_COLOR: class_2940<Int> =
            class_2945.method_12791(Cushion::class.java, class_2943.field_13327)
        private const val COLOR_TAG = "color"
        private const val HAZARD_CHECK_INTERVAL = 100
        private const val EPSILON = 1.0E-7
        /**
         * Compared with squared distance, so 16384 stands for 128 blocks.
         */
        private const val RIDER_NOTICE_RANGE_SQR = 128.0 * 128.0

        /**
         * Whether a new cushion may be placed at [box]: it would survive there and the thin
         * slice at its bottom is not fully covered by block colliders.
         */
        fun canBePlacedAt(level: class_1937, box: class_238): Boolean =
            wouldSurviveAt(level, box) && !isAnchorBuried(level, box)

        /**
         * Whether a cushion at a position occupied by [box] would survive there:
         * [hasAnchorBelow] it, and not [isCoveredBySuffocatingBlocks].
         */
        fun wouldSurviveAt(level: class_1937, box: class_238): Boolean =
            hasAnchorBelow(level, box) && !isCoveredBySuffocatingBlocks(level, box)

        /** Whether a block shape just below [box] reaches the thin slice under its bottom. */
        private fun hasAnchorBelow(level: class_1937, box: class_238): Boolean {
            // Builds a slab 1/64 thick just below the box. nextDown keeps max x and z inside, so a
            // box ending exactly on a block boundary does not reach into the neighbouring column.
            val restingOn = class_238(
                box.field_1323, box.field_1322 - RESTING_SLICE, box.field_1321,
                box.field_1320.nextDown(), box.field_1322, box.field_1324.nextDown()
            )
            // The block search reaches 0.125 lower, so a shape rising above its own cell from the
            // block below is also found.
            return class_2338.method_29715(restingOn.method_1012(0.0, -0.125, 0.0)).anyMatch {
                val shape = level.method_8320(it).method_26218(level, it)
                // An empty shape never anchors; otherwise the shape's bounds, moved to the block
                // position, must intersect the slab.
                !shape.method_1110() && shape.method_1107().method_996(it).method_994(restingOn)
            }
        }

        /** Whether block colliders fully cover the thin slice at the bottom of [box]. */
        private fun isAnchorBuried(level: class_1937, box: class_238): Boolean {
            // A slab of the same thickness, inside the bottom of the box, inflated by EPSILON.
            val top = class_238(
                box.field_1323, box.field_1322, box.field_1321,
                box.field_1320, box.field_1322 + RESTING_SLICE, box.field_1324
            ).method_1011(EPSILON)
            var exposed = class_259.method_1078(top)
            for (collider in level.method_20812(null, top)) {
                // Each collider is joined in with field_16886, starting from the full slab. The
                // test returns true as soon as nothing is left exposed, and false if colliders run
                // out first.
                exposed = class_259.method_1072(exposed, collider, class_247.field_16886)
                if (exposed.method_1110()) return true
            }
            return false
        }

        /**
         * Whether every block that [box] touches is suffocating: hence [allMatch], not anyMatch.
         */
        private fun isCoveredBySuffocatingBlocks(level: class_1937, box: class_238): Boolean =
            class_2338.method_29715(box.method_1011(EPSILON)).allMatch {
                level.method_8320(it).method_26228(level, it)
            }

        /**
         * 1/64 equals 0.015625 blocks, the thickness of both test slabs.
         */
        private const val RESTING_SLICE = 1.0 / 64.0
    }
}
