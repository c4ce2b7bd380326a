/*
 * Builds and draws a centered panel that sends one of four session-tagged packets over
 * ClientPlayNetworking and then closes itself. It has three layouts: an entry layout with a single
 * enter button, a plain layout with ping and den-tracking buttons, and a travel layout that also
 * shows a row of mineral slots and a teleport button. Selecting a mineral slot sets the shared
 * `selected` field. `updateTravelButton` then enables the teleport button and sets its tooltip
 * from that selection, the player's inventory count and server support, and it runs again every
 * tick. Geometry is computed on demand from the current screen size, so widgets and drawing stay
 * aligned after a resize.
 */
package com.dorsalio.deltaclient.gui.underground

import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme
import com.dorsalio.deltaclient.network.underground.ExplorerKitEnterPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitFindRaidPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitPingPacket
import com.dorsalio.deltaclient.network.underground.ExplorerKitTeleportPacket
import com.dorsalio.deltaclient.util.assetResource

import dev.delta.deltamod.items.DeltaItems

import java.util.UUID

import kotlin.math.min

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7919
import net.minecraft.class_7923

/**
 * Minerals arrive as ids and are resolved once. `entry` overrides every other layout choice.
 */
class ExplorerKitScreen(
    private val sessionId: UUID,
    private val price: Int = 0,
    minerals: List<class_2960> = emptyList(),
    private val entry: Boolean = false
) : class_437(class_2561.method_43471("item.delta.explorer_kit")) {
    private val icon: class_1799 = DeltaItems.EXPLORER_KIT.method_7854()
    // Ids that are not registered items are dropped
    private val minerals: List<class_1792> = minerals.mapNotNull { class_7923.field_41178.method_17966(it).orElse(null) }
    /**
     * The travel section appears only with a positive price and at least one resolved mineral. For
     * example, a price of 0, or ids that all fail to resolve, give the 278 by 140 layout with no
     * payment tray.
     */
    private val hasTravel = price > 0 && this.minerals.isNotEmpty()
    /**
     * The width is capped to leave 8 pixels each side. On a 300-wide screen in travel mode this is
     * min(312, 284) = 284, so `left` = (300 - 284) / 2 = 8.
     */
    private val panelWidth get() = min(if (hasTravel) 312 else 278, field_22789 - 16)
    /**
     * Entry height wins even when hasTravel is true.
     */
    private val panelHeight get() = if (entry) 86 else if (hasTravel) 176 else 140
    private val left get() = (field_22789 - panelWidth) / 2
    private val top get() = (field_22790 - panelHeight) / 2
    private val actionLeft get() = left + ACTION_INSET
    private val actionWidth get() = panelWidth - ACTION_INSET * 2
    private val paymentTop get() = top + 129
    /**
     * Right-aligns the teleport button with a 24-pixel margin. At width 312 this is left + 196.
     */
    private val teleportLeft get() = left + panelWidth - 24 - TELEPORT_WIDTH
    private var selected: class_1792? = null
    private var travel: class_4185? = null
    private var travelHint: String? = null

    /**
     * Widgets are created here. Each click handler checks canSend again, because support may
     * change between creation and the click.
     */
    override fun method_25426() {
        if (entry) {
            val enter = method_37063(KitButton("Enter the Grand Underground", actionLeft, top + 48, actionWidth, PICKAXE, true) {
                if (ClientPlayNetworking.canSend(ExplorerKitEnterPacket.ID)) { ClientPlayNetworking.send(ExplorerKitEnterPacket(sessionId)); method_25419() }
            })
            // The button is greyed out when the server cannot receive the enter packet.
            enter.field_22763 = ClientPlayNetworking.canSend(ExplorerKitEnterPacket.ID)
            return
        }
        method_37063(KitButton("Ping Mining Spots", actionLeft, top + 48, actionWidth, BELL, false) {
            if (ClientPlayNetworking.canSend(ExplorerKitPingPacket.ID)) { ClientPlayNetworking.send(ExplorerKitPingPacket(sessionId)); method_25419() }
        })
        method_37063(KitButton("Track Den (Free)", actionLeft, top + 97, actionWidth, COMPASS, false) {
            if (ClientPlayNetworking.canSend(ExplorerKitFindRaidPacket.ID)) { ClientPlayNetworking.send(ExplorerKitFindRaidPacket(sessionId)); method_25419() }
        }.apply {
            // The tooltip text follows the enabled state chosen on the line above.
            field_22763 = ClientPlayNetworking.canSend(ExplorerKitFindRaidPacket.ID)
            method_47400(class_7919.method_47407(class_2561.method_43470(if (field_22763) "Show direction and distance to the nearest unfinished den."
                else "Raid den tracking is unavailable on this server.")))
        })
        if (hasTravel) {
            // Slots are 21 wide on a 25-pixel pitch starting at left + 24. Four slots therefore
            // end at left + 120.
            minerals.forEachIndexed { index, mineral -> method_37063(MineralSlot(mineral, left + 24 + index * 25, paymentTop + 6)) }
            // Clears the cached hint so the freshly created button always gets a tooltip. If the
            // old text matched, the check in updateTravelButton would skip setting it.
            travelHint = null
            travel = method_37063(KitButton("Teleport to Den", teleportLeft, paymentTop + 4, 92, gold = true) {
                val mineral = selected ?: return@KitButton
                // Recounts at click time because the inventory may have changed since the last
                // tick.
                if (inventoryCount(mineral) >= price && ClientPlayNetworking.canSend(ExplorerKitTeleportPacket.ID)) {
                    // Sends the registry id of the item, reversing the lookup done in the minerals
                    // field.
                    ClientPlayNetworking.send(ExplorerKitTeleportPacket(sessionId, class_7923.field_41178.method_10221(mineral)))
                    method_25419()
                }
            })
            // Sets the initial enabled state and tooltip before the first tick.
            updateTravelButton()
        }
    }

    /**
     * Re-evaluated every tick so the teleport button follows inventory changes while the panel is
     * open.
     */
    override fun method_25393() { updateTravelButton() }

    // Total count of the item across the player's main inventory
    private fun inventoryCount(item: class_1792) =
        field_22787?.field_1724?.method_31548()?.field_7547?.sumOf { if (it.method_31574(item)) it.method_7947() else 0 } ?: 0

    private fun updateTravelButton() {
        // `travel` stays null outside travel mode, so these per-tick calls return immediately
        // there.
        val button = travel ?: return
        val mineral = selected
        val supported = ClientPlayNetworking.canSend(ExplorerKitTeleportPacket.ID)
        button.field_22763 = supported && mineral != null && inventoryCount(mineral) >= price
        val hint = when {
            !supported -> "Raid den teleport is unavailable on this server."
            mineral == null -> "Select a rare mineral to trade."
            // Reaching this branch means support exists and a mineral is chosen, so the only
            // reason for being disabled is a count below price.
            !button.field_22763 -> "You need $price ${mineral.method_7848().string}."
            else -> "Trade $price × ${mineral.method_7848().string} to teleport to an unfinished den."
        }
        // A new tooltip object is built only when the text changes, not on every tick.
        if (hint != travelHint) {
            travelHint = hint
            button.method_47400(class_7919.method_47407(class_2561.method_43470(hint)))
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        context.method_25296(0, 0, field_22789, field_22790, 0x6017120d, 0x99100a06.toInt())
        context.method_25294(left + 4, top + 3, left + panelWidth - 4, top + panelHeight - 3, 0xff392c24.toInt())
        UltraSpaceTheme.texturedBacking(context, FRAME, UltraSpaceTheme.Rect(left, top, panelWidth, panelHeight), 345, 207, 20, 48)
        context.method_51427(icon, left + 18, top + 16)
        context.method_51439(field_22793, field_22785, left + 41, top + 20, PARCHMENT, false)
        context.method_25294(left + 18, top + 38, left + panelWidth - 18, top + 39, BORDER)
        if (!entry) context.method_51433(field_22793, "Tera Raid Dens", left + 18, top + 82, PARCHMENT, false)
        if (hasTravel && !entry) {
            drawBacking(context, left + 18, paymentTop, panelWidth - 36, 33, TRAY, BORDER)
            // Price text starts 2 pixels past the last slot. With four minerals that is left +
            // 126.
            val priceLeft = left + 26 + minerals.size * 25
            val priceLabel = selected?.let { "${price} ${it.method_7848().string}" } ?: "Choose a mineral"
            // Wraps into the gap before the teleport button. At width 312 with four minerals this
            // is 196 - 126 - 6 = 64 pixels. The floor of 1 keeps the width positive when a narrow
            // screen closes the gap.
            val lines = field_22793.method_1728(class_2561.method_43470(priceLabel), (teleportLeft - priceLeft - 6).coerceAtLeast(1))
            // Vertically centers at most two lines inside the 33-high tray. Any further lines are
            // dropped below.
            val textTop = paymentTop + (33 - min(lines.size, 2) * field_22793.field_2000) / 2
            lines.take(2).forEachIndexed { i, line ->
                context.method_51430(field_22793, line, priceLeft, textTop + i * field_22793.field_2000, PARCHMENT, false)
            }
        }
        // Widgets registered in method_25426 are drawn after the backdrop, so they appear on top
        // of the panel.
        super.method_25394(context, mouseX, mouseY, deltaTicks)
    }

    override fun method_25421() = false

    /**
     * Fixed 25-pixel-high button with custom drawing. The lambda passed to class_4185 just
     * forwards to `action`.
     */
    private inner class KitButton(
        label: String,
        x: Int,
        y: Int,
        width: Int,
        private val sprite: class_2960? = null,
        private val gold: Boolean = false,
        action: () -> Unit
    ) : class_4185(
        x, y, width, 25, class_2561.method_43470(label),
        { action() }, class_4185.field_40754
    ) {
        override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
            val hovered = method_25367()
            // A disabled state is checked first, so disabled gold buttons ignore hover and get the
            // same fill as plain ones.
            val fill = when {
                !field_22763 -> 0xffd7c5ab.toInt()
                gold && hovered -> 0xfff4cf80.toInt()
                gold -> 0xffddb567.toInt()
                hovered -> 0xfffbe7bd.toInt()
                else -> PARCHMENT
            }
            // Drop shadow offset by 1 pixel to the right and 1 to 2 pixels down.
            context.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + field_22758 + 1, method_46427() + field_22759 + 2, 0x80201812.toInt())
            // The focus border is shown only on active buttons.
            drawBacking(context, method_46426(), method_46427(), field_22758, field_22759, fill, if (method_25370() && field_22763) FOCUS else BORDER)
            context.method_25292(method_46426() + 2, method_46426() + field_22758 - 3, method_46427() + 1, 0x60fff3d0)
            context.method_25292(method_46426() + 2, method_46426() + field_22758 - 3, method_46427() + field_22759 - 2, 0x505b371c)
            sprite?.let { context.method_25290(it, method_46426() + 9, method_46427() + (field_22759 - 16) / 2, 0f, 0f, 16, 16, 16, 16) }
            // Centers the label. When a sprite is drawn at x + 9, the text shifts 6 pixels right
            // to balance the icon.
            context.method_51439(field_22793, method_25369(), method_46426() + (field_22758 - field_22793.method_27525(method_25369())) / 2 + if (sprite != null) 6 else 0, method_46427() + (field_22759 - field_22793.field_2000) / 2, if (field_22763) INK else MUTED, false)
        }
    }

    private inner class MineralSlot(
        private val mineral: class_1792, x: Int, y: Int
    ) : class_4185(x, y, 21, 21, mineral.method_7848(), { }, class_4185.field_40754) {
        init { method_47400(class_7919.method_47407(mineral.method_7848())) }
        // Clicking the selected slot again clears the selection. The travel button is refreshed
        // immediately instead of waiting for the next tick.
        override fun method_25306() { selected = if (mineral == selected) null else mineral; updateTravelButton() }
        override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
            val chosen = mineral == selected
            // The count is drawn on the stack, and slots the player cannot pay for are dimmed.
            val available = inventoryCount(mineral)
            drawBacking(context, method_46426(), method_46427(), field_22758, field_22759, if (chosen) SELECTED else SLOT, if (chosen) 0xfff0c366.toInt() else if (method_25367()) PARCHMENT else BORDER)
            val stack = mineral.method_7854()
            context.method_51427(stack, method_46426() + 2, method_46427() + 2)
            // Dim minerals the player cannot afford
            if (available < price) context.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + field_22758 - 1, method_46427() + field_22759 - 1, 0x66000000)
            context.method_51432(field_22793, stack, method_46426() + 2, method_46427() + 2, available.toString())
        }
    }

    // Filled box with a border and notched corners
    private fun drawBacking(context: class_332, x: Int, y: Int, w: Int, h: Int, fill: Int, border: Int) {
        // Two overlapping border rectangles form a plus shape that leaves out the 2-by-2 corners.
        // The fill then covers all but a 1-pixel ring. The four single pixels below redraw border
        // at the inner corners, which gives the stepped notch.
        context.method_25294(x + 2, y, x + w - 2, y + h, border)
        context.method_25294(x, y + 2, x + w, y + h - 2, border)
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill)
        context.method_25294(x + 1, y + 1, x + 2, y + 2, border)
        context.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, border)
        context.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, border)
        context.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, border)
    }

    companion object {
        /**
         * Action buttons span the panel minus twice this inset. At width 312 that is 270 pixels.
         */
        private const val ACTION_INSET = 21
        /**
         * Reserved width that positions `teleportLeft` and bounds the price text.
         */
        private const val TELEPORT_WIDTH = 92
        private val FRAME = assetResource("textures/gui/underground/frame.png")
        private val BELL = class_2960.method_60656("textures/item/bell.png")
        private val COMPASS = class_2960.method_60656("textures/item/compass_16.png")
        private val PICKAXE = class_2960.method_60656("textures/item/iron_pickaxe.png")
        private const val INK = 0xff2d2017.toInt()
        private const val MUTED = 0xff6a594a.toInt()
        private const val BORDER = 0xffba9262.toInt()
        private const val FOCUS = 0xff30745f.toInt()
        private const val PARCHMENT = 0xffe3d19e.toInt()
        private const val TRAY = 0xff34261d.toInt()
        private const val SLOT = 0xff261b14.toInt()
        private const val SELECTED = 0xff6b4b2c.toInt()
    }
}
