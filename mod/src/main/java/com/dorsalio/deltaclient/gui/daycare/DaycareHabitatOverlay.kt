/*
 * Draws habitat regions sent by the server as boxes in the world. Preview and region packets
 * replace the whole list of regions; a disconnect empties it. Before the debug render pass of each
 * frame, every region in the player's dimension is drawn as a wireframe box. Two lines across its
 * top split it into four zones, and each zone gets a label that faces the camera, with up to three
 * block icons above it.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.dorsalio.deltaclient.network.daycare.DaycareHabitatPreview
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatPreviewPacket
import com.dorsalio.deltaclient.network.daycare.DaycareHabitatRegionsPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_761
import net.minecraft.class_7923
import net.minecraft.class_811

object DaycareHabitatOverlay {
    /**
     * Read on every frame and replaced as a whole, never edited in place; it starts empty and is
     * reset on disconnect.
     */
    private var regions: List<Region> = emptyList()
    /**
     * One shared stack, created on first use, fills every icon layer the server leaves out.
     */
    private val emptySlot by lazy { class_1802.field_8077.method_7854() }

    fun register() {
        // A preview packet with a null preview turns into an empty list, which clears every region
        // on screen.
        ClientPlayNetworking.registerGlobalReceiver(DaycareHabitatPreviewPacket.ID) { packet, ctx ->
            ctx.client().execute { showRegions(listOfNotNull(packet.preview)) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DaycareHabitatRegionsPacket.ID) { packet, ctx ->
            ctx.client().execute { showRegions(packet.regions) }
        }
        ClientPlayNetworking.registerGlobalReceiver(DaycareHabitatRegionsPacket.BLOCK_ICONS_ID) { packet, ctx ->
            ctx.client().execute { showRegions(packet.regions) }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> regions = emptyList() }
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register { ctx -> regions.forEach { render(ctx, it) } }
    }

    private fun showRegions(previews: List<DaycareHabitatPreview>) {
        // Item stacks are looked up here, once per packet, instead of on every frame. Each zone
        // always gets exactly three icons: a zone with one id gives [that item, emptySlot,
        // emptySlot], and an id missing from the registry gives the fallback item.
        regions = previews.map { preview ->
            Region(preview, preview.zoneBlockIcons?.map { zone ->
                (0 until 3).map { layer ->
                    zone.getOrNull(layer)?.let { class_7923.field_41178.method_17966(it).orElse(class_1802.field_8615).method_7854() }
                        ?: emptySlot
                }
            })
        }
    }

    private fun render(ctx: WorldRenderContext, display: Region) {
        val region = display.preview
        val client = class_310.method_1551()
        // Regions from another dimension are skipped, as are frames with no matrix stack or
        // consumers.
        if (client.field_1687?.method_27983()?.method_29177() != region.dimension) return
        val matrices = ctx.matrixStack() ?: return
        val buffers = ctx.consumers() ?: return
        val consumer = buffers.getBuffer(class_1921.method_23594())
        val camera = ctx.camera()
        val cam = camera.method_19326()
        val zones = 2
        val sx = (region.max.method_10263() - region.min.method_10263()).toDouble(); val sy = (region.max.method_10264() - region.min.method_10264()).toDouble()
        val sz = (region.max.method_10260() - region.min.method_10260()).toDouble()
        // Integer division, so an odd width puts the divider off centre: width 9 gives cx = 4.
        val cx = (region.max.method_10263() - region.min.method_10263()) / zones; val cz = (region.max.method_10260() - region.min.method_10260()) / zones

        // Every push is paired with a pop in a finally block, so an exception while drawing leaves
        // the matrix stack balanced.
        matrices.method_22903()
        try {
            // Moves the origin to region.min relative to the camera, so the box and dividers below
            // use coordinates local to the region.
            matrices.method_22904((region.min.method_10263() - cam.field_1352), (region.min.method_10264() - cam.field_1351), (region.min.method_10260() - cam.field_1350))
            // Faint region box: the 12 wireframe edges of the box.
            class_761.method_22980(matrices, consumer, 0.0, 0.0, 0.0, sx, sy, sz, 0.28f, 0.9f, 1.0f, 1.0f)
            // Cyan dividers across the top of the box split it into four zones.
            val rx = sx.toFloat(); val ry = sy.toFloat(); val rz = sz.toFloat()
            var e = matrices.method_23760()
            // The x divider runs along z at height ry with normal (0,0,1); the z divider below
            // runs along x with normal (1,0,0), so each normal points along its own line.
            gridLine(e, consumer, cx.toFloat(), ry, 0f, cx.toFloat(), rz, 0f, 1f)
            e = matrices.method_23760()
            gridLine(e, consumer, 0f, ry, cz.toFloat(), rx, cz.toFloat(), 1f, 0f)

            // Floating percentage label per zone.
            region.zonePercentages?.forEachIndexed { zone, score ->
                val tx = if (zone % zones == 0) cx / 2.0 else (cx + sx) / 2.0
                val tz = if (zone / zones == 0) cz / 2.0 else (cz + sz) / 2.0
                val blocks = display.blockIcons?.get(zone)
                val ty = sy + if (blocks == null) 0.3 else 0.85
                // Distance-scaled, clamped size so far zones stay readable.
                val worldPos = class_243(region.min.method_10263() + tx, region.min.method_10264() + ty, region.min.method_10260() + tz)
                // Size grows with distance, then is clamped: at 10 blocks 0.05 becomes 0.075, at
                // 20 blocks it stays 0.1, at 40 blocks 0.2 becomes 0.16.
                val scale = (cam.method_1022(worldPos) * 0.005).coerceIn(0.075, 0.16).toFloat()
                val label = "$score%"
                matrices.method_22903()
                try {
                    matrices.method_22904(tx, ty, tz)
                    matrices.method_22907(camera.method_23767())
                    matrices.method_22905(scale, -scale, scale)
                    // Centred on the x axis; when there are icons the text moves down by 13 units
                    // so the icon row fits above it.
                    client.field_1772.method_27521(label, -client.field_1772.method_1727(label) / 2f,
                        (if (blocks == null) 0f else -13f) - client.field_1772.field_2000 / 2f, 0xFFF2FFFF.toInt(), true,
                        matrices.method_23760().method_23761(), buffers, class_327.class_6415.field_33993, 0, 15728880)
                    if (blocks != null) {
                        renderBlockIcons(client, matrices, buffers, blocks)
                    }
                } finally {
                    matrices.method_22909()
                }
            }
        } finally {
            matrices.method_22909()
        }
    }

    // Draws the zone's block icons in a centred row above its label.
    private fun renderBlockIcons(client: class_310, matrices: class_4587, buffers: class_4597, blocks: List<class_1799>) {
        blocks.forEachIndexed { index, stack ->
            matrices.method_22903()
            try {
                // Centres the row on the label: with three icons the offsets are -12, 0 and 12.
                val bx = (index - (blocks.size - 1) / 2f) * 12f
                matrices.method_46416(bx, 0f, 0f)
                matrices.method_22905(10f, -10f, 10f)
                client.method_1480().method_23178(
                    stack,
                    class_811.field_4317,
                    15728880,
                    class_4608.field_21444,
                    matrices,
                    buffers,
                    client.field_1687,
                    0
                )
            } finally {
                matrices.method_22909()
            }
        }
    }

    /**
     * Adds one line segment as two vertices at height y, both with the same colour and normal.
     */
    private fun gridLine(e: class_4587.class_4665, lines: class_4588, x1: Float, y: Float, z1: Float, x2: Float, z2: Float, nx: Float, nz: Float) {
        lines.method_22918(e.method_23761(), x1, y, z1).method_1336(73, 215, 231, 210).method_60831(e, nx, 0f, nz)
        lines.method_22918(e.method_23761(), x2, y, z2).method_1336(73, 215, 231, 210).method_60831(e, nx, 0f, nz)
    }

    /**
     * Pairs the preview data with its ready-made icon stacks; blockIcons is null when the server
     * sends no zone icons, which is why labels are drawn lower in that case.
     */
    private data class Region(
        val preview: DaycareHabitatPreview,
        val blockIcons: List<List<class_1799>>?,
    )
}
