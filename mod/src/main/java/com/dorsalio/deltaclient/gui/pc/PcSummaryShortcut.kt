/*
 * Opens a Cobblemon summary for the party or box Pokémon under the cursor in a PC screen, then
 * rebuilds that PC when the summary closes to no screen. openHovered finds the slot and passes an
 * opener to open, which records the summary, source PC and filter text in shared state. intercept
 * consumes that state and stages the restore fields, which restoreControlsBeforeSearchAttach and
 * onPcInit then read for the new PC. cancelReturnToPc drops a pending return for one PC.
 */
package com.dorsalio.deltaclient.gui.pc

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.FilterWidget
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.summary.Summary
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.mixin.StorageWidgetAccessor
import com.dorsalio.deltaclient.vr.VrPcController
import net.minecraft.class_310
import net.minecraft.class_437

object PcSummaryShortcut {
    private var openedSummary: Summary? = null
    private var sourcePc: PCGUI? = null
    private var sourceFilterText = ""

    @JvmStatic
    fun isInClientParty(pokemon: Pokemon): Boolean {
        // Matches by uuid; empty party slots never match.
        return CobblemonClient.storage.party.slots.any { it?.uuid == pokemon.uuid }
    }

    @JvmStatic
    fun openHovered(pcGui: PCGUI, filterText: String): Boolean {
        // Nothing opens while a Pokémon is grabbed.
        if (pcGui.storage.grabbedSlot != null) return false

        // Convert the raw cursor position into GUI-scaled coordinates
        val client = class_310.method_1551()
        // Scales by the ratio of method_4486 to method_4480: a raw 800 with 960 over 1920 gives
        // 400.
        val mouseX = (client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480()).toInt()
        val mouseY = (client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507()).toInt()

        val storage = pcGui.storage as StorageWidgetAccessor
        // Party slots are searched only when shown and before box slots; the first hovered slot
        // passing the search wins.
        if (pcGui.configuration.showParty) {
            for (slot in storage.partySlots) {
                val pokemon = slot.pokemon ?: continue
                if (slot.isHovered(mouseX, mouseY) && pcGui.search.passes(pokemon)) {
                    return open(pcGui, pokemon, filterText, isParty = true) {
                        // Passes the whole party with the slot index, so the summary starts at
                        // this Pokémon.
                        Summary.open(pcGui.party.slots, true, slot.position.slot)
                    }
                }
            }
        }

        for (slot in storage.boxSlots) {
            val pokemon = slot.pokemon ?: continue
            if (slot.isHovered(mouseX, mouseY) && pcGui.search.passes(pokemon)) {
                return open(pcGui, pokemon, filterText, isParty = false) {
                    // A box Pokémon opens alone, as a one-item list at index 0.
                    Summary.open(listOf(pokemon), false, 0)
                }
            }
        }
        return false
    }

    private fun open(pcGui: PCGUI, pokemon: Pokemon, filterText: String, isParty: Boolean, opener: () -> Unit): Boolean {
        // The preview uses isParty for this Pokémon; the flag is then overwritten
        // with isParty.
        pcGui.setPreviewPokemon(pokemon, isParty)
        pcGui.isPreviewInParty = isParty

        // A failing opener is logged and reported as false, leaving the return state unset.
        try {
            opener()
        } catch (e: Exception) {
            DeltaClient.logger.error("Failed to open the summary from the PC", e)
            return false
        }

        // The return is recorded and the click plays only if the current screen is now a Summary.
        val summary = class_310.method_1551().field_1755 as? Summary ?: return false
        pcGui.playSound(CobblemonSounds.PC_CLICK)
        openedSummary = summary
        sourcePc = pcGui
        sourceFilterText = filterText
        VrPcController.onSummaryOpened(pcGui, summary)
        return true
    }

    // When the summary opened from the PC is closed, returns a fresh PC screen to show instead
    @JvmStatic
    fun intercept(current: class_437?, next: class_437?): class_437? {
        val summary = openedSummary ?: return null
        // Acts only when leaving the recorded summary.
        if (current != summary) return null

        val pc = sourcePc
        val filterText = sourceFilterText
        // State is cleared before the checks below, so a summary closed into another screen never
        // returns to the PC later.
        openedSummary = null
        sourcePc = null
        sourceFilterText = ""
        if (next != null || pc == null) return null

        val client = class_310.method_1551()
        // Gives up if field_1724 or field_1687 is null.
        if (client.field_1724 == null || client.field_1687 == null) return null

        // A new PCGUI is built from the old one's pc, party, configuration and wallpapers.
        val pcGui = PCGUI(pc.pc, pc.party, pc.configuration, unseenWallpapers = pc.unseenWallpapers)
        pcGui.setDisplayOptions(pc.displayOptions)
        // The restore fields are tied to this instance and are consumed by onPcInit.
        restoreTarget = pcGui
        restoreFilterText = filterText
        restoreDisplayOptions = pc.displayOptions
        restoreShowParty = pc.configuration.showParty
        VrPcController.onPcRestored(summary, pc, pcGui)
        return pcGui
    }

    @JvmStatic
    fun cancelReturnToPc(pcGui: PCGUI) {
        // Clears only when the pending return belongs to this PC.
        if (sourcePc != pcGui) return
        openedSummary = null
        sourcePc = null
        sourceFilterText = ""
    }

    @JvmStatic
    fun restoreControlsBeforeSearchAttach(pcGui: PCGUI) {
        if (pcGui != restoreTarget) return
        PcSearchController.restorePhysicalControlLayout(
            pcGui,
            restoreDisplayOptions,
            restoreShowParty,
        )
    }

    /**
     * These defaults match the values onPcInit resets to.
     */
    private var restoreTarget: PCGUI? = null
    private var restoreFilterText = ""
    private var restoreDisplayOptions = false
    private var restoreShowParty = true

    @JvmStatic
    fun onPcInit(pcGui: PCGUI, filterWidget: FilterWidget?) {
        if (pcGui != restoreTarget) return
        // Cleared on first init, so later inits of the same PC reapply nothing.
        restoreTarget = null
        val filterText = restoreFilterText
        restoreFilterText = ""
        restoreDisplayOptions = false
        restoreShowParty = true
        // Empty saved text leaves the widget unchanged.
        if (filterWidget != null && filterText.isNotEmpty()) {
            filterWidget.method_1852(filterText)
        }
    }
}
