/*
 * Lists the panorama backgrounds the title screen can show, each with a texture folder in the
 * delta namespace and a display name. Each entry builds its cube map and panorama lazily on first
 * use. session picks one entry at random when it is first read, and DeltaTitleScreen takes both
 * its panorama and its label from that entry.
 */
package com.dorsalio.deltaclient.gui

import java.util.Random
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_751
import net.minecraft.class_766

@Environment(EnvType.CLIENT)
enum class TitleScreenBackground(private val folder: String, val displayName: String) {
    AETHER_LAB("aetherlab", "Aether Lab"),
    AREA_ZERO("areazero", "Area Zero"),
    ELECTRIC_GYM("electricgym", "Electric Gym"),
    ENTRALINK("entralink", "Entralink"),
    FIRE_DUNGEON("firedungeon", "Fire Dungeon"),
    GROUND_DUNGEON("grounddungeon", "Ground Dungeon"),
    ULTRA_JUNGLE("ultrajungle", "Ultra Jungle");

    val cubeMap: class_751 by lazy {
        // For example, AREA_ZERO resolves to
        // delta:textures/gui/title/background/areazero/panorama.
        class_751(class_2960.method_60655("delta", "textures/gui/title/background/${folder}/panorama"))
    }

    val panorama: class_766 by lazy {
        class_766(cubeMap)
    }

    companion object {
        private val RANDOM = Random()

        // Picked at random once and kept for the rest of the game session
        val session: TitleScreenBackground by lazy {
            TitleScreenBackground.entries[RANDOM.nextInt(TitleScreenBackground.entries.size)]
        }
    }
}
