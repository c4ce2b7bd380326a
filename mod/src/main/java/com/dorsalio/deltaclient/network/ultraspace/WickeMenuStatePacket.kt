/*
 * Carries the hub menu state as a network payload that is checked by validate on both sides of the
 * wire. The encoder validates before writing anything, and the decoder rebuilds a value and
 * validates it again, so a packet that breaks any limit throws in either direction. An inactive
 * packet writes only its flag and session id. When active, every other field follows in a fixed
 * order that encode and decode must keep identical. A nested armor state goes through its own
 * codec and must carry this packet's session id.
 */
package com.dorsalio.deltaclient.network.ultraspace

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_1799
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** State of Wicke's hub menu: services, guides, memories, tab icons, armor state and shop offers. */
data class WickeMenuStatePacket(
    val active: Boolean,
    val sessionId: Int,
    val title: String = "Wicke",
    val greeting: String = "",
    val services: List<WickeMenuService> = emptyList(),
    val guides: List<WickeMenuGuide> = emptyList(),
    val npcEntityId: Int = -1,
    val memories: List<WickeMemoryOption> = emptyList(),
    val armorIcon: class_1799 = class_1799.field_8037,
    val labsIcon: class_1799 = class_1799.field_8037,
    val shopIcon: class_1799 = class_1799.field_8037,
    val armorState: WickeArmorMenuStatePacket? = null,
    val shopItems: List<WickeShopOption> = emptyList(),
) : class_8710 {
    /**
     * Throws IllegalArgumentException from require at the first rule that fails. The session id
     * must be positive even when the packet is inactive, and an inactive packet skips every other
     * check, so its default fields are never inspected.
     */
    fun validate() {
        require(sessionId > 0) { "Invalid Wicke menu session" }
        if (!active) return
        // The default of -1 passes, and any value below it fails.
        require(npcEntityId >= -1) { "Invalid Wicke NPC entity" }
        armorState?.let {
            it.validate()
            // A nested armor state must be active and share this session: hub session 7 with armor
            // session 8 is refused.
            require(it.active && it.sessionId == sessionId) { "Armor state must belong to the Wicke hub" }
        }
        require(title.isNotBlank() && title.length <= MAX_LABEL_CHARS)
        require(greeting.length <= MAX_TEXT_CHARS)
        require(services.size <= MAX_SERVICES && guides.size <= MAX_GUIDES)
        require(memories.size <= MAX_MEMORIES)
        // Shop indexes must be unique, so indexes 0, 3, 3 give 2 distinct values for 3 items and
        // fail.
        require(shopItems.size <= MAX_SHOP_ITEMS && shopItems.map { it.index }.distinct().size == shopItems.size)
        require(
            shopItems.all {
                // Each shop item needs a label of 1 to 128 characters and a stack for which
                // method_7960 is false, with a method_7947 between 1 and its method_7914.
                it.index in 0..<4096 && it.label.length in 1..MAX_LABEL_CHARS &&
                    it.price.length <= MAX_LABEL_CHARS &&
                    it.reason.length <= 256 && !it.item.method_7960() &&
                    it.item.method_7947() in 1..it.item.method_7914()
            },
        )
        require(services.map(WickeMenuService::id).distinct().size == services.size)
        require(guides.map(WickeMenuGuide::id).distinct().size == guides.size)
        require(memories.map(WickeMemoryOption::id).distinct().size == memories.size)
        // Unlike memory and shop items, tab icons may pass method_7960, and otherwise they fall
        // under the same count range.
        listOf(armorIcon, labsIcon, shopIcon).forEach { require(it.method_7960() || it.method_7947() in 1..it.method_7914()) { "Invalid Wicke tab icon" } }

        // Sums id, label, title and page lengths into one shared budget, leaving shop texts out as
        // decode does. For example, a title of 5, a greeting of 100 and one service with id 4 and
        // label 10 give 119.
        var characters = title.length + greeting.length
        services.forEach {
            require(it.id.isNotBlank() && it.id.length <= MAX_ID_CHARS)
            require(it.label.isNotBlank() && it.label.length <= MAX_LABEL_CHARS)
            characters += it.id.length + it.label.length
        }
        guides.forEach { guide ->
            require(guide.id.isNotBlank() && guide.id.length <= MAX_ID_CHARS)
            require(guide.title.isNotBlank() && guide.title.length <= MAX_LABEL_CHARS)
            // Every guide needs 1 to 64 pages, and a page may be empty but no longer than 8192
            // characters.
            require(guide.pages.size in 1..MAX_PAGES && guide.pages.all { it.length <= MAX_TEXT_CHARS })
            characters += guide.id.length + guide.title.length + guide.pages.sumOf(String::length)
        }
        memories.forEach {
            require(it.id.isNotBlank() && it.id.length <= MAX_ID_CHARS)
            require(it.label.isNotBlank() && it.label.length <= MAX_LABEL_CHARS)
            require(!it.item.method_7960() && it.item.method_7947() in 1..it.item.method_7914()) { "Invalid memory display item" }
            characters += it.id.length + it.label.length
        }
        require(characters <= MAX_TOTAL_CHARS) { "Wicke menu text is too large" }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val MAX_SERVICES = 3
        const val MAX_GUIDES = 8
        const val MAX_MEMORIES = 32
        const val MAX_SHOP_ITEMS = 128
        const val MAX_PAGES = 64
        const val MAX_ID_CHARS = 64
        const val MAX_LABEL_CHARS = 128
        const val MAX_TEXT_CHARS = 8192
        /**
         * 64 * 1024 = 65536 characters across all counted texts.
         */
        const val MAX_TOTAL_CHARS = 64 * 1024
        val ID = class_8710.class_9154<WickeMenuStatePacket>(modResource("wicke_menu_state_v5"))
        val CODEC: class_9139<class_9129, WickeMenuStatePacket> = object : class_9139<class_9129, WickeMenuStatePacket> {
            override fun encode(buffer: class_9129, value: WickeMenuStatePacket) {
                // Validating first means an invalid value throws before any bytes reach the
                // buffer.
                value.validate()
                buffer.method_52964(value.active)
                buffer.method_10804(value.sessionId)
                // Inactive packets stop here, and decode mirrors this early return.
                if (!value.active) return
                buffer.method_10788(value.title, MAX_LABEL_CHARS)
                buffer.method_10788(value.greeting, MAX_TEXT_CHARS)
                buffer.method_10804(value.npcEntityId)
                buffer.method_10804(value.services.size)
                value.services.forEach { buffer.method_10788(it.id, MAX_ID_CHARS); buffer.method_10788(it.label, MAX_LABEL_CHARS) }
                buffer.method_10804(value.guides.size)
                value.guides.forEach { guide ->
                    buffer.method_10788(guide.id, MAX_ID_CHARS); buffer.method_10788(guide.title, MAX_LABEL_CHARS)
                    buffer.method_10804(guide.pages.size); guide.pages.forEach { buffer.method_10788(it, MAX_TEXT_CHARS) }
                }
                buffer.method_10804(value.memories.size)
                value.memories.forEach { buffer.method_10788(it.id, MAX_ID_CHARS); buffer.method_10788(it.label, MAX_LABEL_CHARS); class_1799.field_48349.encode(buffer, it.item) }
                // Icons are written with field_49268 and memory and shop items with field_48349,
                // and decode reads each with the same codec at the same position.
                class_1799.field_49268.encode(buffer, value.armorIcon)
                class_1799.field_49268.encode(buffer, value.labsIcon)
                class_1799.field_49268.encode(buffer, value.shopIcon)
                // A presence flag comes before the optional armor state so that decode knows
                // whether to read it.
                buffer.method_52964(value.armorState != null)
                value.armorState?.let { WickeArmorMenuStatePacket.CODEC.encode(buffer, it) }
                buffer.method_10804(value.shopItems.size)
                value.shopItems.forEach {
                    buffer.method_10804(it.index); buffer.method_10788(it.label, MAX_LABEL_CHARS); buffer.method_10788(it.price, MAX_LABEL_CHARS)
                    class_1799.field_48349.encode(buffer, it.item); buffer.method_52964(it.available); buffer.method_10788(it.reason, 256)
                }
            }

            override fun decode(buffer: class_9129): WickeMenuStatePacket {
                val active = buffer.readBoolean(); val sessionId = buffer.method_10816()
                // An inactive result is validated too, so a session id of 0 or less is refused
                // even here.
                if (!active) return WickeMenuStatePacket(false, sessionId).also { it.validate() }
                var characters = 0
                // Reads a string capped at limit and adds its length to a running total shared by
                // all calls. It fails as soon as the total passes 65536, before any later field is
                // read.
                fun text(limit: Int): String {
                    val value = buffer.method_10800(limit)
                    characters += value.length
                    require(characters <= MAX_TOTAL_CHARS) { "Wicke menu text is too large" }
                    return value
                }

                // Bounds each collection size before List allocates, so a negative or oversized
                // count fails without building anything.
                fun count(maximum: Int): Int {
                    val value = buffer.method_10816()
                    require(value in 0..maximum) { "Invalid Wicke menu collection size" }
                    return value
                }

                val title = text(MAX_LABEL_CHARS)
                val greeting = text(MAX_TEXT_CHARS)
                val npcEntityId = buffer.method_10816()
                // Kotlin evaluates constructor arguments left to right, so the id is read before
                // the label, matching the order encode writes them.
                val services = List(count(MAX_SERVICES)) { WickeMenuService(text(MAX_ID_CHARS), text(MAX_LABEL_CHARS)) }
                val guides = List(count(MAX_GUIDES)) {
                    WickeMenuGuide(
                        text(MAX_ID_CHARS), text(MAX_LABEL_CHARS),
                        List(count(MAX_PAGES)) { text(MAX_TEXT_CHARS) },
                    )
                }
                // Per memory, the id, the label and then the item are read, in encode's order.
                val memories = List(count(MAX_MEMORIES)) { WickeMemoryOption(text(MAX_ID_CHARS), text(MAX_LABEL_CHARS), class_1799.field_48349.decode(buffer)) }
                val armorIcon = class_1799.field_49268.decode(buffer); val labsIcon = class_1799.field_49268.decode(buffer); val shopIcon = class_1799.field_49268.decode(buffer)
                val armorState = if (buffer.readBoolean()) WickeArmorMenuStatePacket.CODEC.decode(buffer) else null
                // Shop texts are bounded per field only and do not count toward the shared text budget.
                val shopItems = List(count(MAX_SHOP_ITEMS)) {
                    // Arguments are read in encode's order: index, label, price, item,
                    // availability flag and reason.
                    WickeShopOption(buffer.method_10816(), buffer.method_10800(MAX_LABEL_CHARS), buffer.method_10800(MAX_LABEL_CHARS), class_1799.field_48349.decode(buffer), buffer.readBoolean(), buffer.method_10800(256))
                }
                // The final validate applies the rules that text and count cannot check, such as
                // unique ids, unique shop indexes, item counts and the armor session match.
                return WickeMenuStatePacket(true, sessionId, title, greeting, services, guides, npcEntityId, memories, armorIcon, labsIcon, shopIcon, armorState, shopItems).also { it.validate() }
            }
        }
    }
}
