/*
 * Maps the native PC screen to fixed hit regions and finds which Pokémon is hovered or carried in
 * VR hands mode. activeScreen limits all of this to an open PCGUI that VrPcController treats as a
 * physical PC. Slot lookups scan the storage widget's box slots before its party slots.
 * carriedPokemon checks the grabbed Pokémon against its source position.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import com.cobblemon.mod.common.client.gui.pc.GrabbedStorageSlot
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.StorageSlot
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.mixin.StorageWidgetAccessor
import net.minecraft.class_310

object VrPcUi {

    /**
     * Bounds are half-open: Rect(10, 10, 5, 5) contains (14.9, 10) but not (15, 10).
     */
    data class Rect(val x: Int, val y: Int, val width: Int, val height: Int) {
        fun contains(px: Double, py: Double): Boolean =
            px >= x && py >= y && px < x.toDouble() + width && py < y.toDouble() + height
    }

    data class Regions(val monitor: Rect, val party: Rect, val summary: Rect)

    // Native PC GUI areas, laid out on a centered 349x205 panel.
    @JvmStatic
    fun regions(screenWidth: Int, screenHeight: Int): Regions {
        val base = 205
        /**
         * Integer division floors the centering, so on a 427x240 screen guiX = 39, guiY = 17 and
         * the monitor starts at (115, 23).
         */
        val guiX = (screenWidth - 349) / 2
        val guiY = (screenHeight - base) / 2

        return Regions(
            monitor = Rect(guiX + 76, guiY + 6, 192, 199),
            party = Rect(guiX + 267, guiY + 0, 82, 205),
            summary = Rect(guiX + 0, guiY + 0, 77, 205)
        )
    }

    @JvmStatic
    fun regions(screen: PCGUI): Regions = regions(screen.field_22789, screen.field_22790)

    @JvmStatic fun monitorRect(screen: PCGUI): Rect = regions(screen).monitor
    @JvmStatic fun partyRect(screen: PCGUI): Rect = regions(screen).party
    @JvmStatic fun summaryRect(screen: PCGUI): Rect = regions(screen).summary

    @JvmStatic
    fun activeScreen(): PCGUI? {
        // Null when the current screen is not a PCGUI or VrPcController does not treat it as a
        // physical PC.
        val screen = class_310.method_1551().field_1755 as? PCGUI ?: return null
        return screen.takeIf { VrPcController.isPhysicalPc(it) }
    }

    @JvmStatic fun isHandsMode(): Boolean = VivecraftBridge.isActive && !VivecraftBridge.isSeated

    @JvmStatic
    fun hoveredPokemon(): Pokemon? = activeScreen()?.let(::hoveredPokemon)

    @JvmStatic
    fun hoveredPokemon(screen: PCGUI): Pokemon? {
        // No hover is reported outside hands mode, while something is grabbed, or before the
        // storage screen has loaded.
        if (!isHandsMode() || !VrPcController.isPhysicalPc(screen) || screen.storage.grabbedSlot != null || !screen.storage.screenLoaded) return null

        val mc = class_310.method_1551()
        // Cursor position converted to scaled GUI coordinates.
        val x = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480()
        val y = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507()

        return hoveredBoxPokemon(screen, x, y)
    }

    @JvmStatic
    fun hoveredBoxPokemon(screen: PCGUI, x: Double, y: Double): Pokemon? {
        // The grab and load checks are repeated because callers can pass coordinates directly, and
        // NaN or infinite coordinates give null.
        if (screen.storage.grabbedSlot != null || !screen.storage.screenLoaded || !x.isFinite() || !y.isFinite()) return null
        // The first slot in list order with field_22764 set that contains the point wins. If its
        // Pokémon fails the search filter, the result is null and no other slot is tried.
        val accessor = screen.storage as StorageWidgetAccessor

        // Only box slots count; filtered-out Pokémon are not reported.
        return accessor.boxSlots
            .firstOrNull { it.field_22764 && contains(it, x, y) }
            ?.pokemon
            ?.takeIf { screen.search.passes(it) }
    }

    @JvmStatic
    fun slotAt(screen: PCGUI, x: Double, y: Double): StorageSlot? {
        if (!x.isFinite() || !y.isFinite()) return null
        val accessor = screen.storage as StorageWidgetAccessor

        // Box slots take precedence. Unlike hoveredBoxPokemon, no grab check or search filter
        // applies, so empty and filtered slots are returned too.
        if (screen.storage.screenLoaded) {
            accessor.boxSlots.firstOrNull { it.field_22764 && contains(it, x, y) }?.let { return it }
        }
        // Party slots are tried only when the configuration shows the party.
        return if (screen.configuration.showParty) {
            accessor.partySlots.firstOrNull { it.field_22764 && contains(it, x, y) }
        } else null
    }

    private fun contains(slot: StorageSlot, x: Double, y: Double): Boolean =
        x >= slot.method_46426() && y >= slot.method_46427() &&
            x < slot.method_46426() + slot.method_25368() && y < slot.method_46427() + slot.method_25364()

    @JvmStatic
    fun carriedPokemon(): Pokemon? = activeScreen()?.let(::carriedPokemon)

    @JvmStatic
    fun carriedPokemon(screen: PCGUI): Pokemon? {
        if (!isHandsMode() || !VrPcController.isPhysicalPc(screen)) return null
        val grabbed = screen.storage.grabbedSlot?.pokemon ?: return null

        // Report the grabbed Pokémon only while its selected source position still holds it.
        val current = when (val pos = screen.storage.selectedPosition) {
            is PCPosition -> screen.pc[pos]
            is PartyPosition -> screen.party[pos]
            else -> null
        }
        // Matching is by uuid. A source position that is empty, holds another Pokémon or is of
        // another type gives null.
        return current?.takeIf { it.uuid == grabbed.uuid }
    }

    @JvmStatic
    fun hideNativeGrabbed(slot: GrabbedStorageSlot): Boolean {
        if (!isHandsMode()) return false
        val screen = activeScreen()
        // Reference equality means the result is true only for the exact grabbed-slot object of
        // the active physical PC screen.
        return screen?.storage?.grabbedSlot === slot
    }
}
