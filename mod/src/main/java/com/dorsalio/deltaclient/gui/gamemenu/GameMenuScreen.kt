/*
 * Shows a dev menu that stacks one button per minigame, plus a Done button, in a centered column
 * under a title. Each entry pairs a label with a factory that builds a fresh game screen only when
 * clicked, passing this menu in as its parent. Done and closing both switch back to the screen
 * given to the constructor, which may be null.
 */
package com.dorsalio.deltaclient.gui.gamemenu

import com.dorsalio.deltaclient.gui.battleship.BattleshipScreen
import com.dorsalio.deltaclient.gui.candy.CandyScreen
import com.dorsalio.deltaclient.gui.connect4.Connect4Screen
import com.dorsalio.deltaclient.gui.pinball.PinballScreen
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.snake.SnakeScreen
import com.dorsalio.deltaclient.gui.tycoon.TycoonScreen
import com.dorsalio.deltaclient.gui.uno.UnoScreen
import com.dorsalio.deltaclient.gui.wordle.WordleScreen
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchScreen
import kotlin.ranges.coerceAtLeast
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437

class GameMenuScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Delta Minigames (Dev)")) {

    /**
     * List order is the top-to-bottom button order, and the Done button is always added after the
     * last entry.
     */
    private val games: List<Pair<String, (class_437) -> class_437>> = listOf(
        "Word Search" to { p: class_437 -> WordSearchScreen(p) },
        "Ekans (Snake)" to { p: class_437 -> SnakeScreen(p) },
        "Pokémon Pinball" to { p: class_437 -> PinballScreen(p) },
        "Candy Rush" to { p: class_437 -> CandyScreen(p) },
        "Delta Wild! (Uno)" to { p: class_437 -> UnoScreen(p) },
        "Delta Tycoon (Monopoly)" to { p: class_437 -> TycoonScreen(p) },
        "Connect 4" to { p: class_437 -> Connect4Screen(p) },
        "Battleship" to { p: class_437 -> BattleshipScreen(p) },
        "Wordle" to { p: class_437 -> WordleScreen(p) },
        // Mock preview.
        "Smeargle Slash (Mock)" to { p: class_437 ->
            SmeargleSlashScreen(p, true)
        }
    )

    override fun method_25426() {
        val rows = games.size + 1 // + Done
        val totalHeight = rows * BUTTON_H + (rows - 1) * GAP
        // Centers the column vertically but keeps it at y ≥ 44, below the title at 28; with 11
        // rows the column is 11·20 + 10·4 = 260 px tall, so any screen under 348 px pins it at 44.
        var y = ((field_22790 - totalHeight) / 2).coerceAtLeast(44)
        val bx = (field_22789 - BUTTON_W) / 2
        for ((label, factory) in games) {
            val s = factory
            method_37063(
                class_4185.method_46430(class_2561.method_43470(label)) {
                    // The factory runs on each click, so every click builds a new game screen
                    // whose parent is this menu.
                    field_22787?.method_1507(s(this))
                }.method_46434(bx, y, BUTTON_W, BUTTON_H).method_46431()
            )
            y += BUTTON_H + GAP
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done")) { method_25419() }
            .method_46434(bx, y, BUTTON_W, BUTTON_H).method_46431())
    }

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.method_25394(g, mouseX, mouseY, partialTick)
        // The title is drawn after super, centered with a shadow at y = 28, so it lands on top of
        // what super drew.
        g.method_51439(field_22793, field_22785, (field_22789 - field_22793.method_27525(field_22785)) / 2, TITLE_Y, 0xFFFFFF, true)
    }

    override fun method_25419() {
        field_22787?.method_1507(parent)
    }

    companion object {
        private const val BUTTON_W = 220
        private const val BUTTON_H = 20
        private const val GAP = 4
        private const val TITLE_Y = 28
    }
}
