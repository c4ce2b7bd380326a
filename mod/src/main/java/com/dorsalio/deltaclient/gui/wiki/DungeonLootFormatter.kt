/*
 * Turns a wiki drop table into labelled categories of loot odds for display. categories builds one
 * Category per loot pool through odds. odds drops entries that have no item, command or species,
 * turns each weight into a percentage of the pool total, and sorts the results from highest to
 * lowest. Each name comes from entryName, which tries a display name, then species, then item id,
 * then the first command, and formats the last three into title-cased labels.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.network.wiki.WikiDropTable
import com.dorsalio.deltaclient.network.wiki.WikiLootEntry

/** Formatting for dungeon loot tables. */
object DungeonLootFormatter {
    data class Odd(val name: String, val percent: Float, val iconItem: String?, val iconData: Int,
                   val species: String? = null, val aspects: List<String> = emptyList())
    data class Category(val label: String, val odds: List<Odd>)

    fun formatEntryName(id: String?): String {
        if (id.isNullOrEmpty()) return ""
        /**
         * The namespace before the first colon is dropped, so "minecraft:diamond_sword" becomes
         * "Diamond Sword". Empty pieces from doubled underscores are removed.
         */
        val key = if (':' in id) id.substringAfter(':') else id
        return key.split('_').filter { it.isNotEmpty() }
            .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
    }

    private fun formatCurrencyName(currency: String?): String = when (currency?.lowercase()) {
        "coins" -> "Coins"; "credits" -> "Credits"; "eventpoint" -> "Event Points"
        "safaripoint" -> "Safari Points"; "lux" -> "Lux"; "battlepoint" -> "Battle Points"
        "eventtoken" -> "Event Tokens"; "dreammist" -> "Dream Mist"; "pokedollar" -> "PokeDollars"
        else -> formatEntryName(currency)
    }

    /** Renders a server command as a human label; unknown commands pass through unchanged. */
    fun formatCommand(cmd: String?): String {
        if (cmd.isNullOrEmpty()) return "Unknown"
        val t = cmd.trim().split(Regex("\\s+"))
        // Each known command reads its label from a fixed token position, so "adminpay x coins
        // 1500" gives "1,500 Coins" in an English locale. An unknown command, or one with too few
        // tokens, falls through and returns the raw command.
        when (t.firstOrNull()?.lowercase()) {
            "pokegiveother" -> if (t.size >= 3) return t.drop(2)
                .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
            "give" -> if (t.size >= 3) return formatEntryName(t[2])
            "adminpay" -> if (t.size >= 4) return "${t[3].toLongOrNull()?.let { n -> "%,d".format(n) } ?: t[3]} ${formatCurrencyName(t[2])}"
            "bloom" -> if (t.size >= 4) return formatEntryName(t[3])
            "givefood" -> if (t.size >= 3) return formatEntryName(t[2])
        }
        return cmd
    }

    fun entryName(e: WikiLootEntry): String = when {
        !e.displayName.isNullOrBlank() -> e.displayName
        !e.species.isNullOrBlank() -> formatEntryName(e.species)
        !e.itemId.isNullOrEmpty() -> formatEntryName(e.itemId)
        e.commands.isNotEmpty() -> formatCommand(e.commands.first())
        else -> ""
    }

    fun odds(list: List<WikiLootEntry>): List<Odd> {
        val usable = list.filterNot { it.itemId.isNullOrEmpty() && it.commands.isEmpty() && it.species.isNullOrEmpty() }
        val total = usable.sumOf { it.weight.toDouble() }
        // Weights 3 and 1 give 75% and 25%. A total of zero sets every percent to 0 rather than
        // dividing by zero.
        return usable.map { Odd(entryName(it), if (total > 0) (it.weight / total * 100.0).toFloat() else 0f,
            it.iconItem, it.iconData, it.species, it.aspects) }
            .sortedByDescending { it.percent }
    }

    fun categories(table: WikiDropTable, deltaTierNames: Boolean = true): List<Category> {
        val tiers = if (deltaTierNames) listOf("PokeLoot (Tier 1)", "UltraLoot (Tier 2)", "MasterLoot (Tier 3)")
        else listOf("Poke Ball Loot", "Ultra Ball Loot", "Master Ball Loot")
        return listOf(Category("General Loot", odds(table.generalLoot)), Category("Puzzle Loot", odds(table.puzzleLoot))) +
            tiers.mapIndexed { i, label -> Category(label, odds(table.pokeLoot[i + 1] ?: emptyList())) }
    }
}
