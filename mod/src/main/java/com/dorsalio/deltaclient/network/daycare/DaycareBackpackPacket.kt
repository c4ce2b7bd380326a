/*
 * Carries one page of a daycare backpack, keyed by session, as a custom payload in four wire
 * variants. Each variant pairs a payload id with a codec from the shared codec function. The
 * variants differ in page size and in whether egg sprites and tooltip lines are sent. Decoding
 * stores the variant's settings on the packet, so method_56479 reports the id it was read under.
 */
package com.dorsalio.deltaclient.network.daycare

import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_8824
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The encoder follows its own codec settings, not these fields, which only choose the payload id.
 */
data class DaycareBackpackPacket(val session: UUID, val view: DaycareBackpackView, val pageSize: Int = PAGE_SIZE, val withSprites: Boolean = false, val withTooltips: Boolean = false) : class_8710 {
    /**
     * Tooltips win over sprites, and sprites win over page size. With both flags false, a pageSize
     * of 27 gives LEGACY_ID and any other size gives ID.
     */
    override fun method_56479(): class_8710.class_9154<DaycareBackpackPacket> = if (withTooltips) TOOLTIPS_ID else if (withSprites) SPRITES_ID else if (pageSize == LEGACY_PAGE_SIZE) LEGACY_ID else ID

    companion object {
        const val PAGE_SIZE = 54
        const val LEGACY_PAGE_SIZE = 27
        val ID: class_8710.class_9154<DaycareBackpackPacket> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_backpack_full"))
        val LEGACY_ID: class_8710.class_9154<DaycareBackpackPacket> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_backpack"))
        val SPRITES_ID: class_8710.class_9154<DaycareBackpackPacket> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_backpack_sprites"))
        val TOOLTIPS_ID: class_8710.class_9154<DaycareBackpackPacket> = class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_backpack_tooltips"))
        val CODEC: class_9139<class_2540, DaycareBackpackPacket> = codec<class_2540>(PAGE_SIZE)
        val LEGACY_CODEC: class_9139<class_2540, DaycareBackpackPacket> = codec<class_2540>(LEGACY_PAGE_SIZE)
        val SPRITES_CODEC: class_9139<class_2540, DaycareBackpackPacket> = codec<class_2540>(PAGE_SIZE, withSprites = true)
        /**
         * The tooltip variant also writes sprites, and it uses buffer type class_9129 because the
         * text codec field_49666 requires it.
         */
        val TOOLTIPS_CODEC: class_9139<class_9129, DaycareBackpackPacket> = codec<class_9129>(PAGE_SIZE, withSprites = true, tooltipCodec = class_8824.field_49666)

        private const val MAX_TOOLTIP_LINES = 32

        // Builds the codec for one page size; sprites and tooltip lines are only written when requested.
        private fun <B : class_2540> codec(pageSize: Int, withSprites: Boolean = false, tooltipCodec: class_9139<B, class_2561>? = null): class_9139<B, DaycareBackpackPacket> = class_9139.method_56437(
            { buffer, packet ->
                val view = packet.view
                // Throws before anything is written if a page holds more eggs than this variant
                // allows, e.g. 30 eggs through LEGACY_CODEC.
                require(view.eggs.size <= pageSize)
                buffer.method_10797(packet.session)
                buffer.method_10804(view.page)
                buffer.method_10804(view.pageCount)
                buffer.method_10804(view.eggCount)
                buffer.method_10804(view.capacity)
                buffer.method_10804(view.claimableCount)
                buffer.method_52964(view.canCollectPending)
                buffer.method_34062(view.eggs) { egg, value ->
                    egg.method_10797(value.id)
                    // The same 256 limit is applied when the parents string is read back.
                    egg.method_10788(value.parents, 256)
                    egg.method_10804(value.cyclesLeft)
                    egg.method_43826(value.hatchling) { buf, parent -> DaycareStatePacket.writeParent(buf, parent) }
                    egg.method_52964(value.claimable)
                    egg.method_52964(value.releasable)
                    if (withSprites) DaycareStatePacket.writeSprite(egg, value.sprite)
                    // Lines follow only an egg with a present hatchling, so the reader can decide
                    // from the hatchling it has just read.
                    if (tooltipCodec != null && value.hatchling != null) {
                        require(value.tooltip.size <= MAX_TOOLTIP_LINES)
                        buffer.method_34062(value.tooltip) { _, line -> tooltipCodec.encode(buffer, line) }
                    }
                }
            },
            { buffer ->
                DaycareBackpackPacket(
                    buffer.method_10790(),
                    DaycareBackpackView(buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(),
                        buffer.method_34068(class_2540.method_37453<ArrayList<DaycareEggView>>(::ArrayList, pageSize)) { egg ->
                            val id = egg.method_10790()
                            val parents = egg.method_10800(256)
                            val cyclesLeft = egg.method_10816()
                            val hatchling = egg.method_43827 { buf -> DaycareStatePacket.readParent(buf) }
                            val claimable = egg.readBoolean()
                            val releasable = egg.readBoolean()
                            val sprite = if (withSprites) DaycareStatePacket.readSprite(egg) else null
                            // Reads from the same buffer as egg, capped at MAX_TOOLTIP_LINES like
                            // the encoder. Eggs without a hatchling get an empty list.
                            val tooltip = if (tooltipCodec != null && hatchling != null) buffer.method_34068(class_2540.method_37453<ArrayList<class_2561>>(::ArrayList, MAX_TOOLTIP_LINES)) { tooltipCodec.decode(buffer) } else emptyList()
                            DaycareEggView(id, parents, cyclesLeft, hatchling, claimable, releasable, sprite, tooltip)
                        },
                    ),
                    pageSize, withSprites, tooltipCodec != null,
                )
            },
        )
    }
}
