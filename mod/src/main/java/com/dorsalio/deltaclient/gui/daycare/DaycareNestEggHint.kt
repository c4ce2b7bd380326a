/*
 * Shows a centered "Claim Egg" prompt while a tracked target is hovered, and lets egg entities
 * tied to that target glow. Server packets fill a map keyed by the target's int id. Entries leave
 * that map when the matching entity unloads, and the whole map is cleared on disconnect. On every
 * HUD frame, hoveredEgg checks the current hit against the map, and shouldGlow uses the same
 * check. Nothing is tracked until register has been called once.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.dorsalio.deltaclient.network.daycare.DaycareNestEggPacket

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_1297
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3966
import net.minecraft.class_8113
import net.minecraft.class_8150

object DaycareNestEggHint {
    /**
     * Keyed by the target's method_5628 int. Every lookup also compares the stored targetUuid with
     * method_5667, so an entity that reuses the int id does not match an old packet.
     */
    private val targets = mutableMapOf<Int, DaycareNestEggPacket>()
    private val prompt = class_2561.method_43470("ม ").method_54663(0xFFFFFF)
        .method_10852(class_2561.method_43470("Claim Egg").method_54663(0x41D247))

    fun register() {
        // The write is handed to client().execute, so it runs on the client thread rather than the
        // networking thread.
        ClientPlayNetworking.registerGlobalReceiver(DaycareNestEggPacket.ID) { packet, context ->
            context.client().execute { targets[packet.targetId] = packet }
        }
        // An entry is removed only when the unloading entity's method_5667 equals the packet's
        // targetUuid, so a newer entry under the same id is kept.
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            if (targets[entity.method_5628()]?.targetUuid == entity.method_5667()) targets.remove(entity.method_5628())
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> targets.clear() }
        HudRenderCallback.EVENT.register { graphics, _ -> render(graphics) }
    }

    /**
     * Returns true only for a class_8113.class_8122 whose method_5667 equals the eggUuid of the
     * packet currently hovered.
     */
    @JvmStatic
    fun shouldGlow(entity: class_1297): Boolean =
        entity is class_8113.class_8122 && hoveredEgg()?.eggUuid == entity.method_5667()

    private fun hoveredEgg(): DaycareNestEggPacket? {
        if (targets.isEmpty()) return null
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return null
        // Any of these conditions hides the hint and the glow.
        if (client.field_1755 != null || client.field_1690.field_1842 || !player.method_5805() || player.method_7325()) return null
        val hit = client.field_1765 as? class_3966 ?: return null
        val target = hit.method_17782() as? class_8150 ?: return null
        // The entity must not be removed and must belong to the client's current field_1687.
        if (target.method_31481() || target.method_37908() !== client.field_1687) return null
        val packet = targets[target.method_5628()] ?: return null
        return packet.takeIf { it.targetUuid == target.method_5667() }
    }

    private fun render(g: class_332) {
        if (hoveredEgg() == null) return
        val font = class_310.method_1551().field_1772
        val width = font.method_27525(prompt)
        // The prompt is centered horizontally. For example, a 400-wide screen and a 60-wide prompt
        // give x = 170.
        val x = (g.method_51421() - width) / 2
        val y = g.method_51443() / 2 + 14
        // The backdrop extends 4 pixels on each side, 3 above the text and 2 below the font
        // height.
        g.method_25294(x - 4, y - 3, x + width + 4, y + font.field_2000 + 2, 0xAA0E1116.toInt())
        g.method_51439(font, prompt, x, y, 0xFFFFFFFF.toInt(), true)
    }
}
