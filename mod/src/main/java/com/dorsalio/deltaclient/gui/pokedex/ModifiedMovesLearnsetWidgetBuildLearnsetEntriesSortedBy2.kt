/*
 * Orders MoveTemplate objects by the string of their displayName, using case-sensitive natural
 * String order through compareValues.
 */
package com.dorsalio.deltaclient.gui.pokedex

import com.cobblemon.mod.common.api.moves.MoveTemplate

class ModifiedMovesLearnsetWidgetBuildLearnsetEntriesSortedBy2 : kotlin.Comparator<MoveTemplate> {
    override fun compare(a: MoveTemplate, b: MoveTemplate): Int {
        val string = a.displayName.string
        return compareValues(string, b.displayName.string)
    }
}
