/*
 * Defines this mod's sound values, all under the "delta" namespace, as fields created once when
 * the object is first touched. Each value is either a single class_3414 from event() or a
 * class_2498 holding two 1f values and five of them. set() fills all five slots from one name,
 * while the hand-built groups put class_3417.field_42593 in slots they do not supply.
 */
package dev.delta.deltamod

import net.minecraft.class_2498
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_3417

object DeltaSounds {
    /**
     * For example, set("cinnabar") uses the ids delta:block.cinnabar.break, .step, .place, .hit
     * and .fall.
     */
    val BRITTLE_ICE = set("brittle_ice")
    val CINNABAR = set("cinnabar")
    val ICE_CRYSTAL = set("ice_crystal")
    val ICICLE = set("icicle")
    val LEAF_LITTER = set("leaf_litter")
    val PACKED_ICE = set("packed_ice")
    val POPLAR_LEAVES = set("poplar_leaves")
    val POTENT_SULFUR = set("potent_sulfur")
    val RESIN_BRICKS = set("resin_bricks")
    val SHELF = set("shelf")
    val SULFUR = set("sulfur")
    val SULFUR_SPIKE = set("sulfur_spike")

    /**
     * This group matches set("resin") except the fourth slot, where set() would use .hit, which
     * reuses field_42593.
     */
    val RESIN = class_2498(
        1f,
        1f,
        event("block.resin.break"),
        event("block.resin.step"),
        event("block.resin.place"),
        class_3417.field_42593,
        event("block.resin.fall")
    )
    /**
     * Only the break and place slots get their own ids; the step, hit and fall slots all reuse
     * field_42593.
     */
    val CACTUS_FLOWER = class_2498(
        1f,
        1f,
        event("block.cactus_flower.break"),
        class_3417.field_42593,
        event("block.cactus_flower.place"),
        class_3417.field_42593,
        class_3417.field_42593
    )
    /**
     * This group has the same layout as CACTUS_FLOWER, with only break and place as its own ids.
     */
    val RED_SHRUB = class_2498(
        1f,
        1f,
        event("block.red_shrub.break"),
        class_3417.field_42593,
        event("block.red_shrub.place"),
        class_3417.field_42593,
        class_3417.field_42593
    )
    val SHELF_MUSHROOM = class_2498(
        1f,
        1f,
        event("block.shelf_mushroom.break"),
        event("block.shelf_mushroom.step"),
        event("block.shelf_mushroom.place"),
        class_3417.field_42593,
        event("block.shelf_mushroom.fall")
    )

    /**
     * These are lone values kept out of any group, such as delta:block.brittle_ice.crack.
     */
    val BRITTLE_ICE_CRACK = event("block.brittle_ice.crack")
    val ICE_CRYSTAL_AMBIENT = event("block.ice_crystal.ambient")
    val ICICLE_LAND = event("block.icicle.land")
    val SULFUR_SPIKE_LAND = event("block.sulfur_spike.land")
    /**
     * The four geyser ids sit under the potent_sulfur path, and each START/ACTIVE pair differs
     * only by the _active suffix.
     */
    val GEYSER_ERUPTION_START = event("block.potent_sulfur.geyser_eruption")
    val GEYSER_ERUPTION_ACTIVE = event("block.potent_sulfur.geyser_eruption_active")
    val GEYSER_CONTINUOUS_START = event("block.potent_sulfur.geyser_continuous_eruption")
    val GEYSER_CONTINUOUS_ACTIVE = event("block.potent_sulfur.geyser_continuous_eruption_active")
    val NOXIOUS_GAS = event("block.potent_sulfur.noxious_gas")

    val POPLAR_LEAVES_AMBIENT = event("block.poplar_leaves.ambient")
    val FIREFLY_BUSH_IDLE = event("block.firefly_bush.idle")
    val DRY_GRASS_AMBIENT = event("block.dry_grass.ambient")
    val PALE_HANGING_MOSS_IDLE = event("block.pale_hanging_moss.idle")

    val SHELF_MUSHROOM_BOUNCE = event("block.shelf_mushroom.bounce")

    val SHELF_ACTIVATE = event("block.shelf.activate")
    val SHELF_DEACTIVATE = event("block.shelf.deactivate")
    val SHELF_MULTI_SWAP = event("block.shelf.multi_swap")
    val SHELF_PLACE_ITEM = event("block.shelf.place_item")
    val SHELF_SINGLE_SWAP = event("block.shelf.single_swap")
    val SHELF_TAKE_ITEM = event("block.shelf.take_item")

    /**
     * Cushion ids start with "entity." rather than "block.".
     */
    val CUSHION_BREAK = event("entity.cushion.break")
    val CUSHION_PLACE = event("entity.cushion.place")
    val CUSHION_SIT = event("entity.cushion.sit")
    val CUSHION_GET_UP = event("entity.cushion.get_up")

    /**
     * The namespace is always "delta", so event("block.icicle.land") makes the id
     * delta:block.icicle.land and returns the result of method_47908 for it.
     */
    private fun event(id: String): class_3414 = class_3414.method_47908(class_2960.method_60655("delta", id))

    /**
     * The arguments are two 1f values, then break, step, place, hit and fall, the same slot order
     * the hand-built groups follow. The name is inserted into each id as given.
     */
    private fun set(name: String) = class_2498(
        1f,
        1f,
        event("block.$name.break"),
        event("block.$name.step"),
        event("block.$name.place"),
        event("block.$name.hit"),
        event("block.$name.fall")
    )
}
