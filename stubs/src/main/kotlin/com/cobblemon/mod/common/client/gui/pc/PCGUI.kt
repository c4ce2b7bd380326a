// Stand-in for Cobblemon's PCGUI (the PC screen): only the members this mod calls. It keeps the PC,
// the party, its configuration, the box it opened on and the sounds it played.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_437

open class PCGUI(
    val pc: ClientPC,
    val party: ClientParty,
    val configuration: PCGUIConfiguration,
    val openOnBox: Int = 0,
    val unseenWallpapers: Set<String> = emptySet(),
) : class_437(class_2561.method_43471("cobblemon.ui.pc.title")) {
    /** The box filter: every Pokémon passes until a search is set. */
    /** Ticks since the screen opened. */
    var ticksElapsed = 0

    override fun method_25393() {
        ticksElapsed++
    }

    var search: com.cobblemon.mod.common.api.storage.pc.search.Search = com.cobblemon.mod.common.api.storage.pc.search.Search.DEFAULT

    /** The Pokémon shown in the preview, and whether it came from the party (null before any). */
    var previewPokemon: com.cobblemon.mod.common.pokemon.Pokemon? = null
        private set
    var isPreviewInParty: Boolean? = null

    fun setPreviewPokemon(pokemon: com.cobblemon.mod.common.pokemon.Pokemon?, isParty: Boolean) {
        previewPokemon = pokemon
        isPreviewInParty = isParty
    }

    /** Shows a Pokémon in the preview as one from the box. */
    fun setPreviewPokemon(pokemon: com.cobblemon.mod.common.pokemon.Pokemon?) = setPreviewPokemon(pokemon, false)

    /** Leaves the PC the usual way (the configuration's exit). */
    fun closeNormally(unlink: Boolean) {
        configuration.exitFunction(this)
    }

    /** The box grid. */
    val storage = StorageWidget(this)

    /** Whether the display options are shown. */
    var displayOptions = true
        private set

    /** Shows or hides the display options. */
    fun setDisplayOptions(show: Boolean) {
        displayOptions = show
    }

    /** Plays a UI sound. */
    fun playSound(sound: class_3414) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0f))
    }

    /** The box-name and search fields (null until the screen lays them out). */
    private var boxNameWidget: BoxNameWidget? = null
    private var filterWidget: FilterWidget? = null
    private val storageWidget get() = storage

    /** Writes the markings of the Pokémon in the preview back to its storage. */
    fun saveMarkings(isParty: Boolean) {
    }
}

/** The PC's box grid. */
class StorageWidget(val pcGui: PCGUI) {
    /** The box shown. */
    var box = pcGui.openOnBox
    /** Whether the release confirmation is shown. */
    var displayConfirmRelease = false

    /** Drops the selection and the held slot. */
    fun resetSelected() {
        selectedPosition = null
        grabbedSlot = null
    }

    /** The slot held on the cursor, if any. */
    var grabbedSlot: GrabbedStorageSlot? = null
    /** The position the held Pokémon was picked up from. */
    var selectedPosition: Any? = null
    /** Whether the box slots have been laid out. */
    var screenLoaded = false
    private val boxSlots = java.util.ArrayList<BoxStorageSlot>()
    private val partySlots = java.util.ArrayList<PartyStorageSlot>()

    /** How many times the slots were set up (the host reads it). */
    var setups = 0
        private set

    /** Lays the slots out again for the current box and party display. */
    fun setupStorageSlots() {
        setups++
    }

    /** Whether the selected Pokémon may be released. */
    fun canDeleteSelected(): Boolean = selectedPosition != null
}
