/*
 * Tracks which PC screen a summary came from. When that summary closes to no screen, it returns a
 * fresh PC built from the same pc, party and configuration. The pending restore is then used in
 * two steps: restoreControlsBeforeSearchAttach reapplies the saved layout, and onPcInit clears the
 * target and refills the filter text. cancelReturnToPc drops a pending return for its PC.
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

import kotlin.jvm.JvmStatic

import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Opens Cobblemon's summary screen from the hovered PC slot. Closing that
 * summary reopens a PC rebuilt from the source one, then restores its filter
 * text and control layout.
 */
object PcSummaryShortcut {
    /**
     * This is set only after a Summary has actually become the current screen, and intercept
     * matches it by identity.
     */
    private var openedSummary: Summary? = null
    private var sourcePc: PCGUI? = null
    private var sourceFilterText = ""
    private var restoreTarget: PCGUI? = null
    private var restoreFilterText = ""
    private var restoreDisplayOptions = false
    private var restoreShowParty = true

    @JvmStatic
    fun isInClientParty(pokemon: Pokemon): Boolean =
        CobblemonClient.storage.party.slots.any { it?.uuid == pokemon.uuid }

    @JvmStatic
    fun openHovered(pcGui: PCGUI, filterText: String): Boolean {
        // Nothing opens while a slot is grabbed.
        if (pcGui.storage.grabbedSlot != null) return false

        val minecraft = class_310.method_1551()
        val mouseX = (minecraft.field_1729.method_1603() * minecraft.method_22683().method_4486() / minecraft.method_22683().method_4480()).toInt()
        val mouseY = (minecraft.field_1729.method_1604() * minecraft.method_22683().method_4502() / minecraft.method_22683().method_4507()).toInt()
        val storage = pcGui.storage as StorageWidgetAccessor

        // Party slots are checked first, and only when the party is shown. A Pokémon that fails
        // the current search cannot be opened.
        if (pcGui.configuration.showParty) {
            for (slot in storage.partySlots) {
                val pokemon = slot.pokemon ?: continue
                if (slot.isHovered(mouseX, mouseY) && pcGui.search.passes(pokemon)) {
                    return open(pcGui, pokemon, filterText, isParty = true) {
                        // A party summary gets the whole party and starts on the hovered slot,
                        // while a box Pokémon is opened alone at index 0.
                        Summary.open(pcGui.party.slots, true, slot.position.slot)
                    }
                }
            }
        }

        for (slot in storage.boxSlots) {
            val pokemon = slot.pokemon ?: continue
            if (slot.isHovered(mouseX, mouseY) && pcGui.search.passes(pokemon)) {
                return open(pcGui, pokemon, filterText, isParty = false) {
                    @Suppress("UNCHECKED_CAST")
                    Summary.open(listOf(pokemon) as List<Pokemon?>, false, 0)
                }
            }
        }
        return false
    }

    private fun open(
        pcGui: PCGUI,
        pokemon: Pokemon,
        filterText: String,
        isParty: Boolean,
        opener: () -> Unit,
    ): Boolean {
        // The preview uses this slot's origin, and the flag is then overwritten with it.
        pcGui.setPreviewPokemon(pokemon, isParty)
        pcGui.isPreviewInParty = isParty
        try {
            opener()
        } catch (exception: Exception) {
            DeltaClient.logger.error("Failed to open the summary from the PC", exception)
            return false
        }
        // Success means the current screen is now a Summary. Only then are the sound played and
        // the source PC recorded.
        val summary = class_310.method_1551().field_1755 as? Summary ?: return false
        pcGui.playSound(CobblemonSounds.PC_CLICK)
        openedSummary = summary
        sourcePc = pcGui
        sourceFilterText = filterText
        VrPcController.onSummaryOpened(pcGui, summary)
        return true
    }

    @JvmStatic
    fun intercept(current: class_437?, next: class_437?): class_437? {
        val summary = openedSummary ?: return null
        // Only the closing of the tracked summary is handled. Any other transition returns null
        // and leaves the state as it is.
        if (current !== summary) return null

        val pcGui = sourcePc
        val filterText = sourceFilterText
        // Tracking is cleared before any rebuild, so each summary yields at most one return.
        openedSummary = null
        sourcePc = null
        sourceFilterText = ""

        // A rebuild happens only when nothing follows the summary and both client fields checked
        // below are non-null.
        if (next == null && pcGui != null) {
            val minecraft = class_310.method_1551()
            if (minecraft.field_1724 != null && minecraft.field_1687 != null) {
                val restored = PCGUI(
                    pcGui.pc,
                    pcGui.party,
                    pcGui.configuration,
                    unseenWallpapers = pcGui.unseenWallpapers,
                )
                // Display options are copied onto the new screen and also saved for
                // restoreControlsBeforeSearchAttach.
                restored.displayOptions = pcGui.displayOptions
                restoreTarget = restored
                restoreFilterText = filterText
                restoreDisplayOptions = pcGui.displayOptions
                restoreShowParty = pcGui.configuration.showParty
                VrPcController.onPcRestored(summary, pcGui, restored)
                return restored
            }
        }
        return null
    }

    @JvmStatic
    fun cancelReturnToPc(pcGui: PCGUI) {
        // The identity check means a cancel for another PC keeps this return pending.
        if (sourcePc !== pcGui) return
        openedSummary = null
        sourcePc = null
        sourceFilterText = ""
    }

    @JvmStatic
    fun restoreControlsBeforeSearchAttach(pcGui: PCGUI) {
        // This leaves restoreTarget set, because only onPcInit clears it.
        if (pcGui !== restoreTarget) return
        PcSearchController.restorePhysicalControlLayout(
            pcGui,
            restoreDisplayOptions,
            restoreShowParty,
        )
    }

    @JvmStatic
    fun onPcInit(pcGui: PCGUI, filterWidget: FilterWidget?) {
        if (pcGui !== restoreTarget) return
        // Every restore field is reset first, so later inits of this PC do nothing, and an empty
        // saved filter is not written back.
        restoreTarget = null
        val text = restoreFilterText
        restoreFilterText = ""
        restoreDisplayOptions = false
        restoreShowParty = true
        if (filterWidget != null && text.isNotEmpty()) {
            filterWidget.method_1852(text)
        }
    }
}
