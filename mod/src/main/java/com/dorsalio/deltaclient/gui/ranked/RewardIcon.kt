package com.dorsalio.deltaclient.gui.ranked

import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Built-in reward-ladder icons. Each has a PNG under `textures/gui/ranked/icons/`. Icon names with
 * [ITEM_PREFIX]/[SERVER_ITEM_PREFIX] carry an arbitrary item instead of a built-in PNG — those
 * render via [parseItemStack], not [texture].
 */
enum class RewardIcon(fileName: String) {
    POKEDOLLARS("pokedollars"),
    BATTLE_POINTS("battlepoints"),
    CRATE_KEY("crate_key"),
    PLUSH_KEY("plush_key"),
    SPECIAL_RANKED_POKEMON("special_ranked_pokemon"),
    SPECIAL_RANKED_POKEMON_SHINY("special_ranked_pokemon_shiny"),
    PLACEHOLDER("placeholder_icon");

    /**
     * Each constant's texture is built once, when the enum is initialised.
     */
    val texture: class_2960 = assetResource("textures/gui/ranked/icons/$fileName.png")

    companion object {
        // Arbitrary-item reward icons. Plain "ITEM:minecraft:diamond:5" (optional trailing count),
        // or "SERVER_ITEM:<itemId>|<baseMaterial>|<count>|<customModelData>", where <baseMaterial>
        // is the item actually rendered and <itemId> is stored in the stack's custom data.
        const val ITEM_PREFIX = "ITEM:"
        const val SERVER_ITEM_PREFIX = "SERVER_ITEM:"

        /** Parses an [ITEM_PREFIX]/[SERVER_ITEM_PREFIX] token to a stack, or an empty stack on any
         *  failure. */
        fun parseItemStack(iconName: String): class_1799 = when {
            iconName.startsWith(ITEM_PREFIX) -> parsePlainItem(iconName.removePrefix(ITEM_PREFIX))
            iconName.startsWith(SERVER_ITEM_PREFIX) -> parseServerItem(iconName.removePrefix(SERVER_ITEM_PREFIX))
            else -> class_1799.field_8037
        }

        private fun parsePlainItem(body: String): class_1799 {
            // Split from the right: a trailing ":NUMBER" is the count, the rest is the id.
            val count = body.substringAfterLast(':').toIntOrNull()
            val idString = if (count != null) body.substringBeforeLast(':') else body
            val id = class_2960.method_12829(idString) ?: return class_1799.field_8037
            // An id that parses but is not in the item registry yields an empty stack rather than
            // a default item.
            if (class_7923.field_41178.method_10250(id).not()) return class_1799.field_8037
            // A count of zero or below is raised to 1, so a parsed stack is never empty.
            return class_1799(class_7923.field_41178.method_10223(id), (count ?: 1).coerceAtLeast(1))
        }

        private fun parseServerItem(body: String): class_1799 {
            // Fields are '|'-separated, so ids may contain ':'.
            val parts = body.split('|')
            // split always returns at least one element, so parts[0] exists even for an empty
            // body. That empty body is then rejected by the check on the next line.
            val serverItemId = parts[0]
            if (serverItemId.isEmpty()) return class_1799.field_8037

            // A missing or unknown base material falls back to paper.
            val base = parts.getOrNull(1)?.let { class_2960.method_12829(it) }
                ?.takeIf { class_7923.field_41178.method_10250(it) }
                ?.let { class_7923.field_41178.method_10223(it) }
                ?: class_1802.field_8407
            val stack = class_1799(base, (parts.getOrNull(2)?.toIntOrNull() ?: 1).coerceAtLeast(1))
            // A missing, non-numeric or non-positive value leaves the stack without custom model
            // data. itemIconName writes 0 in that case, so a written token parses back the same
            // way.
            val modelData = parts.getOrNull(3)?.toIntOrNull() ?: 0
            if (modelData > 0) stack.method_57379(class_9334.field_49637, class_9280(modelData))

            // Stash the server item id in the stack's custom data.
            val tag = class_2487()
            // itemIconName reads this same "ServerItem" key back, so both places must use the same
            // key.
            tag.method_10582("ServerItem", serverItemId)
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
            return stack
        }

        /** The reward-JSON token for a reward [stack]: a [SERVER_ITEM_PREFIX] token if it carries a
         *  server item id, else an [ITEM_PREFIX] token. */
        fun itemIconName(stack: class_1799): String {
            // The server item id rides in a custom data tag; stacks without one give a plain ITEM token.
            val serverId = stack.method_57824(class_9334.field_49628)?.method_57461()?.method_10558("ServerItem").orEmpty()
            if (serverId.isNotEmpty()) {
                val cmd = stack.method_57824(class_9334.field_49637)?.comp_2382() ?: 0
                val base = class_7923.field_41178.method_10221(stack.method_7909())
                // The field order here must match parseServerItem: id|base|count|modelData. The
                // base id contains ':', which is why the fields are separated with '|'.
                return "$SERVER_ITEM_PREFIX$serverId|$base|${stack.method_7947()}|$cmd"
            }
            // The count is always written, so parsePlainItem restores the same stack size.
            return "$ITEM_PREFIX${class_7923.field_41178.method_10221(stack.method_7909())}:${stack.method_7947()}"
        }
    }
}
