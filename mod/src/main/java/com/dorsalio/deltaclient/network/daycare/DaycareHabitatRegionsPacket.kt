/*
 * Sends up to four habitat previews in one payload, using two codecs built by the same function:
 * one for plain regions and one that appends per-zone block icons. Each region goes through
 * DaycareHabitatPreview.CODEC first. The decoder then checks the decoded percentages to learn
 * whether icon lists follow, so sender and receiver must use the codec that matches the packet id.
 */
package com.dorsalio.deltaclient.network.daycare

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * [withBlockIcons] selects the payload id ([ID] vs [BLOCK_ICONS_ID]) and whether the
 * per-zone block icons are written after each region.
 */
data class DaycareHabitatRegionsPacket(
    val regions: List<DaycareHabitatPreview>,
    val withBlockIcons: Boolean = false,
) : class_8710 {
    /**
     * The id must match the codec that was used to encode, because the two wire formats differ
     * only in the icon lists.
     */
    override fun method_56479(): class_8710.class_9154<DaycareHabitatRegionsPacket> = if (withBlockIcons) BLOCK_ICONS_ID else ID

    companion object {
        val ID: class_8710.class_9154<DaycareHabitatRegionsPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_habitat_regions"))

        val BLOCK_ICONS_ID: class_8710.class_9154<DaycareHabitatRegionsPacket> =
            class_8710.class_9154(class_2960.method_60655("deltaclient", "daycare_habitat_region_blocks"))

        val CODEC: class_9139<class_2540, DaycareHabitatRegionsPacket> = codec(false)

        val BLOCK_ICONS_CODEC: class_9139<class_2540, DaycareHabitatRegionsPacket> = codec(true)

        private const val MAX_REGIONS = 4

        private fun codec(withBlockIcons: Boolean): class_9139<class_2540, DaycareHabitatRegionsPacket> =
            class_9139.method_56437(
                { buf, value ->
                    require(value.regions.size <= MAX_REGIONS)
                    buf.method_34062(value.regions) { out: class_2540, region: DaycareHabitatPreview ->
                        DaycareHabitatPreview.CODEC.encode(out, region)
                        // Icons are written only for regions that carry percentages, and the
                        // decoder applies the same test to the region it has just read, so a
                        // region without percentages carries no icon data.
                        if (withBlockIcons && region.zonePercentages != null) {
                            // A region that has percentages but null icons throws
                            // IllegalStateException here.
                            val allBlocks = checkNotNull(region.zoneBlockIcons)
                            // Four per-zone lists are required because the decoder always reads
                            // exactly MAX_REGIONS lists with no outer count; for example, icons
                            // [[a,b],[],[c],[d,e,f]] go out as four lists of 2, 0, 1 and 3 ids.
                            require(allBlocks.size == MAX_REGIONS)
                            allBlocks.forEach { blocks ->
                                require(blocks.size <= DaycareHabitatPreview.BLOCK_SLOTS_PER_ZONE)
                                out.method_34062(blocks) { blocksOut, id -> blocksOut.method_10812(id) }
                            }
                        }
                    }
                },
                { buf ->
                    DaycareHabitatRegionsPacket(
                        buf.method_34068(class_2540.method_37453({ size -> ArrayList<DaycareHabitatPreview>(size) }, MAX_REGIONS)) { input: class_2540 ->
                            val region = DaycareHabitatPreview.CODEC.decode(input)
                            if (withBlockIcons && region.zonePercentages != null) {
                                val allBlocks = ArrayList<List<class_2960>>(MAX_REGIONS)
                                repeat(MAX_REGIONS) {
                                    allBlocks.add(input.method_34068(class_2540.method_37453({ size -> ArrayList<class_2960>(size) }, DaycareHabitatPreview.BLOCK_SLOTS_PER_ZONE)) { blocks: class_2540 -> blocks.method_10810() })
                                }
                                // The preview decoder never fills icons, so they are attached with
                                // copy; regions without percentages stay as decoded, with null
                                // icons.
                                region.copy(zoneBlockIcons = allBlocks)
                            } else region
                        },
                        withBlockIcons,
                    )
                }
            )
    }
}
