/*
 * Runs a wardrobe screen where the player browses cosmetics by category, searches, previews,
 * equips, buys and manages named outfits. It works in two modes: when the server accepts
 * CosmeticOutfitActionPacket, every change is sent as an outfit action and input is blocked by
 * pending until updateOutfits applies the server's state; otherwise changes go straight to the
 * local EquippedCosmetics from EquippedCosmeticsRepository and are sent once in method_25419. A
 * CosmeticList grid reads the outfit through equipped and calls back into choose, while the mouse
 * and key overrides route input to the grid, the outfit name field, preview toggles or model
 * rotation. Drawing briefly puts the displayed outfit into the shared playerCosmetics map around
 * the player model.
 */
package com.dorsalio.deltaclient.gui.cosmetic

import com.cobblemon.mod.common.util.isInventoryKeyPressed
import com.cobblemon.mod.common.util.math.geometry.toRadians
import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.CosmeticCategory
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetic
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.currency.CurrencyRepository
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitActionPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.cosmetic.DeleteOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.OutfitAction
import com.dorsalio.deltaclient.network.cosmetic.PurchaseCosmeticPacket
import com.dorsalio.deltaclient.network.cosmetic.RenameOutfitPacket
import com.dorsalio.deltaclient.network.cosmetic.ServerboundEquippedCosmeticsUpdatePacket
import com.dorsalio.deltaclient.network.cosmetic.resolveEquippedCosmetics

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.atan

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4068
import net.minecraft.class_437
import net.minecraft.class_490
import net.minecraft.class_746
import net.minecraft.class_7919

import org.joml.Quaternionf
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW

class CosmeticScreen(category: CosmeticCategory) : class_437(wardrobeText("title")) {

    /**
     * A requested category without a tab in the categories map falls back to HAT.
     */
    private var activeCategory = if (category in categories) category else CosmeticCategory.HAT
    private var query = ""
    /**
     * Ids of base cosmetics whose chroma variants are expanded in the grid; passed to every filter
     * call and cleared when the category changes.
     */
    private val expandedChromas = mutableSetOf<String>()
    private lateinit var grid: CosmeticList
    /**
     * Set whenever a request is sent and cleared only in updateOutfits; while set, choose,
     * purchase, outfitAction, submitName and editProfile ignore input, so at most one outfit
     * request is in flight.
     */
    private var pending = false
    private var hasOutfits = false
    /**
     * Stays null until the first state packet arrives; until then equipped falls back to the local
     * repository entry.
     */
    private var serverOutfit: EquippedCosmetics? = null
    /**
     * Item shown on the model without being equipped; cleared on category switch, profile change,
     * choose and refreshAccess.
     */
    private var previewedItem: EquippedCosmetic? = null
    internal var activeOutfit = "Outfit 1"
        private set
    /**
     * Always contains activeOutfit, including before the server has answered.
     */
    internal var outfitNames = listOf(activeOutfit)
        private set
    /**
     * Model yaw in degrees, changed only by dragging and kept between -360 and 360 by the
     * remainder.
     */
    private var playerYawRotation = 0.0
    private var rotating = false
    /**
     * While non-null, the profile button is replaced by a text field; nameDraft keeps the typed
     * text across widget rebuilds.
     */
    private var nameEdit: OutfitNameEdit? = null
    private var nameDraft = ""
    private var nameField: class_342? = null

    /**
     * Centres the 345 by 207 panel, e.g. a width of 480 gives (480 - 345) / 2 = 67.
     */
    private val left get() = (field_22789 - BASE_WIDTH) / 2
    private val top get() = (field_22790 - BASE_HEIGHT) / 2
    internal val canRename get() = ClientPlayNetworking.canSend(RenameOutfitPacket.ID)
    internal val supportsOutfitDeletion get() = ClientPlayNetworking.canSend(DeleteOutfitPacket.ID)
    /**
     * Needs at least two outfits, so the last remaining outfit can never be deleted.
     */
    internal val canDeleteOutfit get() = supportsOutfitDeletion && !pending && outfitNames.size > 1
    /**
     * False when field_22787 or its field_1724 is null; otherwise CosmeticEditorScreen.canOpen
     * decides from the player's method_5667 value.
     */
    private val canEdit get() = field_22787?.field_1724?.method_5667()?.let { CosmeticEditorScreen.canOpen(it) } ?: false

    /**
     * Uses non-null assertions, so in local mode it needs a client player to exist.
     */
    private fun equipped() = serverOutfit
        ?: EquippedCosmeticsRepository.getOrCreate(field_22787!!.field_1724!!.method_5667())

    override fun method_25426() {
        // Outfit mode is chosen by whether the server accepts outfit actions; the first build
        // without a server outfit sends a REQUEST action.
        hasOutfits = ClientPlayNetworking.canSend(CosmeticOutfitActionPacket.ID)
        if (hasOutfits && serverOutfit == null) {
            outfitAction(OutfitAction.REQUEST)
        }
        // Tab x is 18 + column * 29, so the third tab (column 2) sits 76 px right of left; a click
        // resets scroll, preview and expanded chromas before method_41843.
        categories.entries.forEachIndexed { column, (category, icon) ->
            val id = category.name.lowercase()
            val (iconWidth, iconHeight) = icon
            iconButton(18 + column * 29, CATEGORY_ROW_TOP, 26, CATEGORY_ROW_HEIGHT, iconWidth, iconHeight, "categories", "${id}_icon", wardrobeText("$id.tooltip"), true,
                { activeCategory == category }) { grid.scrollTo(0); activeCategory = category; previewedItem = null; expandedChromas.clear(); method_41843() }
        }
        // The new grid starts at the old grid's row, so rebuilding keeps the scroll position; the
        // first build starts at row 0.
        val firstRow = if (::grid.isInitialized) grid.row else 0
        grid = CosmeticList(left + 20, top + 55, ::equipped, ::choose)
        for (child in grid.buttons) {
            method_37063(child)
        }
        refreshGrid(firstRow)

        val search = class_342(field_22793, left + 35, top + 41, 106, 10, wardrobeText("search"))
        search.method_1858(false)
        // The field is refilled from query, so search text survives rebuilds, and each edit
        // refilters from row 0.
        search.method_1852(query)
        search.method_1863 { query = it; refreshGrid() }
        method_37063(search)
        val filterButton = WardrobeButton(left + 145, top + 38, 14, 14, wardrobeText("filter"), {}) { graphics -> drawTexture(graphics, if (method_49606()) filterHover else filter, method_46426(), method_46427(), method_25368(), method_25364()) }
        filterButton.field_22763 = false
        filterButton.method_47400(class_7919.method_47407(wardrobeText("filter")))
        method_37063(filterButton)

        // Armor toggles sit 3 px right of the grid's scrollbar, stacked 14 px apart from y 139,
        // with the elytra toggle beside the chestplate.
        val slotX = grid.barRight - left + 3
        ArmorSlot.entries.forEach { slot ->
            val (x, y) = when (slot) { ArmorSlot.HELMET -> slotX to 139; ArmorSlot.CHESTPLATE -> slotX to 153; ArmorSlot.ELYTRA -> slotX + 14 to 153; ArmorSlot.LEGGINGS -> slotX to 167; ArmorSlot.BOOTS -> slotX to 181 }
            val id = slot.name.lowercase()
            // Shown as selected while the slot is disabled; in outfit mode the slot name goes to
            // the server, otherwise the local outfit is toggled.
            iconButton(x, y, 13, 13, 13, 13, "armor", "${id}_toggle_icon", wardrobeText("toggle_$id.tooltip"), false, { equipped().isDisabled(slot) }) {
                if (hasOutfits) outfitAction(OutfitAction.TOGGLE_ARMOR, slot.name) else equipped().toggleSlot(slot)
            }
        }
        // While a name is being edited, the text field takes the profile button's place and the
        // rest of the build is skipped.
        nameField = null
        nameEdit?.let { editor ->
            addNameField(editor)
            return
        }
        // Shows a loading label and stays inactive until the server outfit arrives; the picker
        // only opens when nothing is pending.
        textButton(PROFILE_X, PROFILE_Y, PROFILE_WIDTH, when {
            hasOutfits && serverOutfit == null -> wardrobeText("loading_outfits")
            else -> class_2561.method_43470(activeOutfit)
        }) {
            if (hasOutfits && !pending) {
                val openedAt = if (field_22787!!.method_48186().method_48183()) null else class_156.method_658()
                field_22787!!.method_1507(OutfitPickerScreen(this, openedAt))
            }
        }.apply {
            field_22763 = hasOutfits && serverOutfit != null
            method_47400(class_7919.method_47407(if (hasOutfits) wardrobeText("profiles") else wardrobeText("profiles_unavailable")))
        }
    }

    /**
     * Hit test for the 14 px high profile button, inclusive on the left and top edges and
     * exclusive on the right and bottom.
     */
    internal fun overProfileButton(x: Double, y: Double) =
        x >= left + PROFILE_X && x < left + PROFILE_X + PROFILE_WIDTH &&
            y >= top + PROFILE_Y && y < top + PROFILE_Y + 14

    /**
     * Editing needs loaded outfits and no pending request; creating stops at 10 outfits and
     * renaming needs server support for RenameOutfitPacket.
     */
    internal fun editProfile(mode: OutfitNameEdit) {
        if (pending || !hasOutfits || serverOutfit == null) return
        if (mode == OutfitNameEdit.CREATE && outfitNames.size >= 10) return
        if (mode == OutfitNameEdit.RENAME && !canRename) return
        nameEdit = mode
        nameDraft = if (mode == OutfitNameEdit.CREATE) {
            ""
        } else {
            // An over-long name is cut to its first 16 code points; offsetByCodePoints keeps
            // surrogate pairs whole instead of splitting them.
            activeOutfit.let { if (OutfitNameEdit.fits(it)) it else it.substring(0, it.offsetByCodePoints(0, 16)) }
        }
        field_22787!!.method_1507(this)
        // Runs after the screen is shown again, so it acts on whichever name field that produced.
        if (mode == OutfitNameEdit.RENAME) nameField?.method_1884(0)
    }

    private fun addNameField(mode: OutfitNameEdit) {
        val x = left + PROFILE_X
        val y = top + PROFILE_Y
        // Draws the profile slot texture behind the field, so the field looks like the button it
        // replaces.
        method_37060(class_4068 { graphics, _, _, _ ->
            drawTexture(graphics, OutfitPickerScreen.PROFILE_SLOT, x, y, PROFILE_WIDTH, 14)
        })
        val label = wardrobeText(if (mode == OutfitNameEdit.RENAME) "rename_profile" else "outfit_name")
        nameField = method_37063(class_342(field_22793, x + 4, y + 3, PROFILE_WIDTH - 8, 9, label).apply {
            method_1858(false)
            method_47404(label)
            method_1880(32)
            // Edits that do not satisfy OutfitNameEdit.fits are rejected while typing.
            method_1890 { OutfitNameEdit.fits(it) }
            method_1863 { value ->
                nameDraft = value
                // A non-blank name that the mode rejects turns red and gets an explanatory
                // tooltip; blank text stays white with no tooltip.
                val valid = mode.valid(value, activeOutfit, outfitNames)
                method_1868(if (value.isNotBlank() && !valid) 0xFF8888 else 0xFFFFFF)
                method_47400(if (value.isNotBlank() && !valid) class_7919.method_47407(wardrobeText("invalid_profile_name")) else null)
            }
            method_1852(nameDraft)
        })
    }

    /**
     * With a name field present, it goes to method_48265 instead of the default behaviour.
     */
    override fun method_56131() {
        val field = nameField
        if (field == null) {
            super.method_56131()
        } else {
            method_48265(field)
        }
    }

    /**
     * Trims the draft and drops invalid names; closing the editor happens before sending, and a
     * rename to the same name or without server support just closes the editor.
     */
    private fun submitName(mode: OutfitNameEdit) {
        val name = nameDraft.trim()
        if (pending || !mode.valid(name, activeOutfit, outfitNames)) return
        nameEdit = null
        if (mode == OutfitNameEdit.CREATE) {
            outfitAction(OutfitAction.CREATE, name)
        } else if (name != activeOutfit && canRename) {
            pending = true
            ClientPlayNetworking.send(RenameOutfitPacket(activeOutfit, name))
        }
        method_41843()
    }

    /**
     * Sends the cosmetic id, the variant id (null for a base item) and the current outfit; unlike
     * outfit actions it does not set pending.
     */
    internal fun purchase(item: EquippedCosmetic) {
        if (pending) return
        ClientPlayNetworking.send(PurchaseCosmeticPacket(item.cosmetic.id, item.variant?.id, equipped()))
    }

    /**
     * Loads normal, active and hovered textures from the folder and its two subfolders; selection
     * wins over hover. For a 26 by 25 tab with a 16 by 12 icon, the icon is offset (5, 6), and
     * when outlined and highlighted it is drawn 18 by 14 at (4, 5).
     */
    private fun iconButton(x: Int, y: Int, width: Int, height: Int, iconWidth: Int, iconHeight: Int, folder: String, file: String, label: class_2561, outlined: Boolean, selected: () -> Boolean, click: () -> Unit) {
        val normal = wardrobeTexture("$folder/$file")
        val active = wardrobeTexture("$folder/active/$file")
        val hovered = wardrobeTexture("$folder/hovered/$file")
        method_37063(WardrobeButton(left + x, top + y, width, height, label, click) { graphics ->
            val icon = if (selected()) active else if (method_49606()) hovered else normal
            // Highlighted icons are drawn one pixel larger on each side
            val outline = if (outlined && icon != normal) 1 else 0
            drawTexture(graphics, icon, method_46426() + (method_25368() - iconWidth) / 2 - outline, method_46427() + (method_25364() - iconHeight) / 2 - outline, iconWidth + outline * 2, iconHeight + outline * 2)
        }).method_47400(class_7919.method_47407(label))
    }

    /**
     * The label is trimmed to the button width minus 6 px and centred; it is grey when field_22763
     * is false, 0xFFDB65 while method_49606 is true, and white otherwise.
     */
    private fun textButton(x: Int, y: Int, width: Int, label: class_2561, click: () -> Unit) = method_37063(WardrobeButton(left + x, top + y, width, 14, label, click) { graphics ->
        drawTexture(graphics, OutfitPickerScreen.PROFILE_SLOT, method_46426(), method_46427(), method_25368(), method_25364())
        val text = field_22793.method_27523(method_25369().string, method_25368() - 6)
        graphics.method_25300(field_22793, text, method_46426() + method_25368() / 2, method_46427() + 3, if (!field_22763) 0x999999 else if (method_49606()) 0xFFDB65 else 0xFFFFFF)
    })

    private fun refreshGrid(firstRow: Int = 0) = grid.filter(activeCategory, query, expandedChromas, firstRow)
    fun refreshAccess() { previewedItem = null; method_41843() }

    /**
     * Locked items open the purchase screen instead; otherwise the item is toggled, and
     * unequipping clears its whole category (the category name is what goes to the server).
     */
    private fun choose(item: EquippedCosmetic) {
        if (pending) return
        previewedItem = null
        if (item.locked) {
            field_22787?.method_1507(CosmeticPurchaseScreen(this, item))
            return
        }
        val worn = equipped().isEquipped(item.cosmetic, item.variant)
        if (hasOutfits) {
            if (worn)
                outfitAction(OutfitAction.UNEQUIP, item.cosmetic.category.name)
            else outfitAction(OutfitAction.EQUIP, item.cosmetic.id, item.variant?.id)
        } else if (worn) equipped().unequip(item.cosmetic)
        else equipped().equip(item.cosmetic, item.variant)
        method_41843()
    }
    internal fun deleteActiveOutfit() {
        // canDeleteOutfit already covers pending and the one-outfit minimum.
        if (!canDeleteOutfit) return
        pending = true
        ClientPlayNetworking.send(DeleteOutfitPacket(activeOutfit))
    }
    /**
     * Every action targets activeOutfit; value holds a category name, cosmetic id, slot name or
     * new outfit name depending on the action.
     */
    internal fun outfitAction(action: OutfitAction, value: String = "", variant: String? = null) {
        if (pending) return
        pending = true
        ClientPlayNetworking.send(CosmeticOutfitActionPacket(action, activeOutfit, value, variant))
    }

    /**
     * Packets about other players are ignored. Ordinary equip results only replace serverOutfit
     * and clear pending; widgets are rebuilt only on the first load or a profile switch, which
     * also ends any name edit.
     */
    fun updateOutfits(packet: CosmeticOutfitStatePacket) {
        val player = packet.equipped.player
        if (player != field_22787?.field_1724?.method_5667()) return
        val firstLoad = serverOutfit == null
        val profileChanged = activeOutfit != packet.activeName
        if (profileChanged) previewedItem = null
        activeOutfit = packet.activeName
        // Names are sorted case-insensitively, e.g. "b", "A" and "c" become "A", "b", "c".
        outfitNames = (packet.savedNames + activeOutfit).sortedWith(String.CASE_INSENSITIVE_ORDER)
        serverOutfit = packet.equipped.resolveEquippedCosmetics()
        pending = false
        if (firstLoad || profileChanged) {
            nameEdit = null
            method_41843()
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // One wheel notch over the grid moves one row; a positive vertical value scrolls up.
        if (grid.contains(mouseX, mouseY) && vertical != 0.0) { grid.scroll(if (vertical > 0.0) -1 else 1); return true }
        return super.method_25401(mouseX, mouseY, horizontal, vertical)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // While editing a name, every click is consumed: inside the profile area it refocuses the
        // field, anywhere else it cancels the edit.
        if (nameEdit != null) {
            if (overProfileButton(mouseX, mouseY)) {
                super.method_25402(mouseX, mouseY, button)
                method_25395(nameField)
            } else {
                nameEdit = null
                method_41843()
            }
            return true
        }
        // A middle click opens the editor only over an item and only when canEdit allows it.
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE && canEdit) grid.itemAt(mouseX, mouseY)?.let { field_22787?.method_1507(CosmeticEditorScreen(this, it)); return true }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            val item = grid.itemAt(mouseX, mouseY)
            if (item != null) {
                // rightClick picks the action from the item and the method_25442 flag; null falls
                // back to default handling.
                when (rightClick(item, class_437.method_25442())) {
                    null -> return super.method_25402(mouseX, mouseY, button)
                    WardrobeRightClick.PREVIEW -> previewedItem = if (item == previewedItem) null else item
                    WardrobeRightClick.PALETTES -> {
                        // add returns true when the id was absent, so one click toggles the
                        // palette open or closed.
                        val base = item.cosmetic; val opening = expandedChromas.add(base.id)
                        if (!opening) expandedChromas.remove(base.id); refreshGrid(grid.row)
                        // After the refilter keeps the current row, opening also scrolls to the
                        // first chroma.
                        if (opening) grid.revealFirstChroma(base)
                    }
                }
                method_25395(null)
                return true
            }
        }
        // Scrollbar drags are checked before widgets so a click on the bar never reaches them.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && grid.startScrollbarDrag(mouseX, mouseY)) { method_25395(null); return true }
        if (super.method_25402(mouseX, mouseY, button)) return true
        // Clicks on the search bar texture outside the field still focus the first text field,
        // which is the search box because name editing returned earlier.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseX >= left + 20 && mouseX < left + 144 && mouseY >= top + 38 && mouseY < top + 52) {
            method_25395(method_25396().filterIsInstance<class_342>().first())
            return true
        }
        method_25395(null)
        // Rotation starts only with a left click inside the model area, 188 to 327 by 39 to 178
        // relative to the panel.
        rotating = button == GLFW.GLFW_MOUSE_BUTTON_LEFT && mouseX in (left + 188.0)..(left + 327.0) && mouseY in (top + 39.0)..(top + 178.0)
        return rotating
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Any release ends rotation; only the left button ends a scrollbar drag.
        rotating = false
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) grid.endScrollbarDrag()
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && grid.dragScrollbar(mouseY)) return true
        if (!rotating) return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
        // Dragging right lowers the yaw; the remainder keeps its sign, e.g. -370 becomes -10.
        playerYawRotation = (playerYawRotation - deltaX) % 360; return true
    }

    override fun method_57734(partialTick: Float) {}

    override fun method_57735(graphics: class_332) {}

    override fun method_25421() = false

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, a: Float) {
        // Nothing is drawn without a client player.
        val player = field_22787?.field_1724 ?: return
        drawTexture(graphics, background, left, top, BASE_WIDTH, BASE_HEIGHT)
        drawTexture(graphics, searchBar, left + 20, top + 38, 124, 14)

        val services = EquippedCosmeticsRepository.playerCosmetics
        val displayedOutfit = equipped()
        val purchaseScreen = field_22787?.field_1755 as? CosmeticPurchaseScreen
        // An open purchase screen's item wins over the right-click preview; with neither, the
        // outfit is shown as is.
        val displayedItem = purchaseScreen?.item ?: previewedItem
        val displayedCosmetics = displayedItem?.let(displayedOutfit::withPreview) ?: displayedOutfit
        // Temporarily swap in the shown outfit for the preview, then restore the world appearance
        val previousCosmetics = services.put(player.method_5667(), displayedCosmetics)
        try {
            renderPlayer(graphics, player, left + 244, top + 177, mouseX, mouseY, 61)
        } finally {
            // In finally, so an exception while drawing still restores the previous entry or
            // removes the temporary one.
            if (previousCosmetics == null) services.remove(player.method_5667()) else services[player.method_5667()] = previousCosmetics
        }

        graphics.method_51448().method_22903()
        // Later layers are raised by 100 so the scrollbar, balance and widgets are drawn over the
        // player model; popped at the end.
        graphics.method_51448().method_46416(0F, 0F, 100F)
        grid.renderScrollbar(graphics)
        val credits = credits(CurrencyRepository.get(4))
        // Vertically centres the balance in the tab row: with a font height of 9 it is top + 13 +
        // (25 - 9) / 2 = top + 21, right-aligned at 321.
        val balanceY = top + CATEGORY_ROW_TOP + (CATEGORY_ROW_HEIGHT - field_22793.field_2000) / 2
        graphics.method_25303(field_22793, credits, left + 321 - field_22793.method_1727(credits), balanceY, 0xFFFFFF)
        if (field_22787?.field_1755 == this) {
            super.method_25394(graphics, mouseX, mouseY, a)
        } else {
            // When another screen is on top, mouse -1, -1 keeps every widget from looking hovered.
            super.method_25394(graphics, -1, -1, a)
        }
        graphics.method_51448().method_22909()
    }

    /**
     * Saves the player's rotations and held items, poses it facing the viewer with the head
     * following the cursor and empty hands, draws it, then restores everything so the world player
     * is unchanged.
     */
    private fun renderPlayer(
        guiGraphics: class_332,
        player: class_746,
        x: Int,
        y: Int,
        mouseX: Int,
        mouseY: Int,
        playerSize: Int
    ) {
        val yRot = player.method_36454()
        val yBodyRot = player.field_6283
        val yHeadRot = player.field_6241
        val yHeadRotO = player.field_6259
        val xRot = player.method_36455()
        val mainHandItem = player.method_6047()
        val offhandItem = player.method_6079()
        // The cursor offset is divided by 40 and passed to atan, e.g. a cursor 40 px left of x
        // gives atan(1) = 0.785, turning the head by about 23.6 degrees.
        val headYaw = atan(((x - mouseX) / 40.0F).toDouble()).toFloat()
        val headPitch = atan(((y - mouseY) / 40.0F).toDouble()).toFloat()
        player.field_6283 = 180.0f
        player.method_36456(180.0f)
        // Pitch is clamped to 25 degrees either way, however far the cursor is above or below.
        player.method_36457((-headPitch * 20.0f).coerceIn(-25.0f, 25.0f))
        player.field_6241 = 180.0f + headYaw * 30.0f
        player.field_6259 = player.field_6241
        player.method_6122(class_1268.field_5808, class_1799.field_8037)
        player.method_6122(class_1268.field_5810, class_1799.field_8037)
        // Size is divided by method_55693, and the rotation turns by pi about Z before applying
        // the drag yaw.
        class_490.method_48472(
            guiGraphics,
            x.toFloat(),
            y.toFloat(),
            playerSize / player.method_55693(),
            Vector3f(),
            Quaternionf().rotateZ(Math.PI.toFloat()).rotateY(-playerYawRotation.toRadians()),
            null,
            player
        )
        player.field_6283 = yBodyRot
        player.method_36456(yRot)
        player.method_36457(xRot)
        player.field_6241 = yHeadRot
        player.field_6259 = yHeadRotO
        player.method_6122(class_1268.field_5808, mainHandItem)
        player.method_6122(class_1268.field_5810, offhandItem)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // While editing a name, Escape cancels, Enter submits, and every other key goes only to
        // the name field.
        nameEdit?.let { editor ->
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> { nameEdit = null; method_41843(); return true }
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { submitName(editor); return true }
                else -> return nameField?.method_25404(keyCode, scanCode, modifiers) ?: false
            }
        }
        // The inventory key and the page keys are ignored while a text field has focus, so typing
        // cannot close the screen; page keys scroll five rows.
        if (method_25399() !is class_342) {
            if (isInventoryKeyPressed(field_22787, keyCode, scanCode)) { method_25419(); return true }
            when (keyCode) {
                GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_PAGE_DOWN -> { grid.scroll(if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) 5 else -5); return true }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // In local mode the whole outfit is sent on close, because local edits were never sent
        // individually.
        if (!hasOutfits && field_22787?.field_1724 != null) ClientPlayNetworking.send(ServerboundEquippedCosmeticsUpdatePacket(equipped()))
        super.method_25419()
    }

    companion object {
        const val BASE_WIDTH = 345
        const val BASE_HEIGHT = 207
        private const val PROFILE_X = 198
        private const val PROFILE_Y = 180
        private const val PROFILE_WIDTH = 91
        private const val CATEGORY_ROW_TOP = 13
        private const val CATEGORY_ROW_HEIGHT = 25
        private val background = wardrobeTexture("background")
        private val searchBar = wardrobeTexture("search_bar")
        private val filter = wardrobeTexture("filter_icon")
        private val filterHover = wardrobeTexture("filter_icon_hovered")
        /**
         * US grouping is fixed, so 1234567 always shows as 1,234,567 regardless of the client's
         * locale.
         */
        private val numberFormat = NumberFormat.getIntegerInstance(Locale.US)

        /**
         * Uses the symbol for the same currency key as the balance, with a built-in fallback when
         * none is set.
         */
        internal fun credits(amount: Long) =
            "${CurrencyRepository.symbol(4) ?: "\u20b5"} ${numberFormat.format(amount)}"

        /**
         * Insertion order is the tab order; each pair is the icon's width and height in pixels.
         */
        private val categories = linkedMapOf(
            CosmeticCategory.HAT to (16 to 12),
            CosmeticCategory.NECK to (10 to 13),
            CosmeticCategory.FRONT_BODY to (12 to 12),
            CosmeticCategory.BACKPACK to (16 to 13),
            CosmeticCategory.TAIL to (12 to 15),
            CosmeticCategory.COMPANION to (16 to 13),
            CosmeticCategory.ACCESSORY to (12 to 13),
        )
    }
}
