// Stand-in for Cobblemon's items: only the members this mod calls. Each is a plain item registered
// under its Cobblemon id.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_7923

/**
 * Every id here is made a plain item with default settings. Real Cobblemon instead gives the Poké
 * Balls a throwable ball item, and the stone blocks, PC and pasture block items that place their
 * blocks, so none of these acts on use.
 */
object CobblemonItems {
    val POKE_BALL: class_1792 = item("poke_ball")
    val MOON_BALL: class_1792 = item("moon_ball")
    val DIVE_BALL: class_1792 = item("dive_ball")
    val UTILITY_UMBRELLA: class_1792 = item("utility_umbrella")
    val PASTURE: class_1792 = item("pasture")
    val POKE_SNACK: class_1792 = item("poke_snack")
    val FIRE_STONE: class_1792 = item("fire_stone")
    val WATER_STONE: class_1792 = item("water_stone")
    val THUNDER_STONE: class_1792 = item("thunder_stone")
    val LEAF_STONE: class_1792 = item("leaf_stone")
    val MOON_STONE: class_1792 = item("moon_stone")
    val SUN_STONE: class_1792 = item("sun_stone")
    val SHINY_STONE: class_1792 = item("shiny_stone")
    val DUSK_STONE: class_1792 = item("dusk_stone")
    val DAWN_STONE: class_1792 = item("dawn_stone")
    val ICE_STONE: class_1792 = item("ice_stone")
    val FIRE_STONE_BLOCK: class_1792 = item("fire_stone_block")
    val WATER_STONE_BLOCK: class_1792 = item("water_stone_block")
    val THUNDER_STONE_BLOCK: class_1792 = item("thunder_stone_block")
    val LEAF_STONE_BLOCK: class_1792 = item("leaf_stone_block")
    val MOON_STONE_BLOCK: class_1792 = item("moon_stone_block")
    val SUN_STONE_BLOCK: class_1792 = item("sun_stone_block")
    val SHINY_STONE_BLOCK: class_1792 = item("shiny_stone_block")
    val DUSK_STONE_BLOCK: class_1792 = item("dusk_stone_block")
    val DAWN_STONE_BLOCK: class_1792 = item("dawn_stone_block")
    val ICE_STONE_BLOCK: class_1792 = item("ice_stone_block")
    val PC: class_1792 = item("pc")
    val POKEDEX_RED: class_1792 = item("pokedex_red")
    val POKEDEX_GREEN: class_1792 = item("pokedex_green")
    // Added for the Academy scrolls.
    val SCROLL_OF_DARKNESS: class_1792 = item("scroll_of_darkness")
    val SCROLL_OF_WATERS: class_1792 = item("scroll_of_waters")

    private fun item(name: String): class_1792 =
        class_2378.method_10230(class_7923.field_41178, cobblemonResource(name), class_1792(class_1792.class_1793()))
}
