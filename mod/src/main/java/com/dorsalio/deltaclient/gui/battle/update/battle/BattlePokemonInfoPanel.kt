/*
 * Adds text colour helpers; statColor returns null for every stat, so statColored returns the text
 * unchanged.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import net.minecraft.class_5250
import net.minecraft.class_5251

fun class_5250.colored(rgb: Int): class_5250 = method_27694 { it.method_27703(class_5251.method_27717(rgb)) }

fun statColor(stat: Stats): Int? = null

fun class_5250.statColored(stat: Stats): class_5250 = statColor(stat)?.let { colored(it) } ?: this
