// Stand-in for Cobblemon's sound events: only the members this mod calls. Each is a sound event
// with its Cobblemon id; nothing plays them here.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.util.cobblemonResource
import net.minecraft.class_3414

/**
 * Each event is only created from its id. Real Cobblemon also puts every one into the sound-event
 * registry, so here none of them has a registry entry.
 */
object CobblemonSounds {
    val GUI_CLICK: class_3414 = sound("gui_click")
    val EVOLUTION: class_3414 = sound("evolution")
    val EVOLUTION_UI: class_3414 = sound("evolution_ui")
    val EVOLUTION_NOTIFICATION: class_3414 = sound("evolution_notification")
    val MEDICINE_CANDY_USE: class_3414 = sound("medicine_candy_use")
    val BERRY_EAT: class_3414 = sound("berry_eat")
    val ITEM_USE: class_3414 = sound("item_use")
    val POKE_BALL_HIT: class_3414 = sound("poke_ball_hit")
    val POKEDEX_CLICK_SHORT: class_3414 = sound("pokedex.click_short")
    val POKEDEX_CLICK: class_3414 = sound("pokedex.click")
    val NPC_GIBBER_GENERIC: class_3414 = sound("npc.gibber.generic")
    @JvmField val PC_CLICK: class_3414 = sound("pc.click")
    @JvmField val PC_DROP: class_3414 = sound("pc.drop")
    @JvmField val PC_GRAB: class_3414 = sound("pc.grab")
    val PC_OFF: class_3414 = sound("pc.off")
    val FISHING_ROD_REEL_IN: class_3414 = sound("fishing_rod_reel_in")
    val FISHING_NOTIFICATION: class_3414 = sound("fishing_notification")
    val FISHING_SPLASH_SMALL: class_3414 = sound("fishing_splash_small")
    val FISHING_SPLASH_BIG: class_3414 = sound("fishing_splash_big")
    val PC_ON: class_3414 = sound("pc.on")

    private fun sound(name: String): class_3414 = class_3414.method_47908(cobblemonResource(name))
}
