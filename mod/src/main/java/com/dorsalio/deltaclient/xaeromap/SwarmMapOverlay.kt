package com.dorsalio.deltaclient.xaeromap

import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4588
import org.joml.Matrix4f
import xaero.hud.minimap.element.render.MinimapElementRenderInfo
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Draws Swarm / Space-Time Distortion markers on the minimap as translucent discs with a rim
 * and a label, placed by rotating the marker offset with the map transform captured in
 * [updateTransform].
 */
object SwarmMapOverlay {

    // ARGB fill and rim colours for swarm and distortion markers.
    const val SWARM_FILL = 0x3C22D866        // alpha 60/255
    /**
     * Rims are more opaque than fills so the disc edge stays visible over the fill.
     */
    const val SWARM_RIM = 0x6E55FF88         // alpha 110/255
    const val DISTORTION_FILL = 0x46A050E6   // alpha 70/255
    const val DISTORTION_RIM = 0x6EC080FF    // alpha 110/255
    const val TEXT_COLOR = 0xFFFFFFFF.toInt()
    private const val LABEL_CULL_MARGIN = 48f

    // Map transform captured by updateTransform, consumed once by render().
    private var ps = 0.0
    /**
     * The defaults ps=0 and pc=1 are an identity-like rotation, but render never uses them because
     * it needs a captured transform first.
     */
    private var pc = 1.0
    private var zoom = 1.0
    private var halfWView = 256f
    private var transformCaptured = false

    /** Captures the map's rotation terms, zoom and half view width for the next [render]. */
    @JvmStatic
    fun updateTransform(ps: Double, pc: Double, zoom: Double, halfWView: Float) {
        this.ps = ps
        this.pc = pc
        this.zoom = zoom
        this.halfWView = halfWView
        transformCaptured = true
    }

    @JvmStatic
    fun render(graphics: class_332, info: MinimapElementRenderInfo) {
        // The captured transform is used once and then cleared. A frame with no new
        // updateTransform call draws nothing rather than reusing a stale rotation.
        if (!transformCaptured) return
        transformCaptured = false

        // The dimension Xaero is displaying, falling back to the player's current world.
        val displayedDimension = info.mapDimension
            ?: class_310.method_1551().field_1687?.method_27983()
            ?: return

        val markers = SwarmMapMarkers.markersFor(displayedDimension)
        if (markers.isEmpty()) return

        val renderPos = info.renderPos
        val pose = graphics.method_51448()

        // The view is padded by 2 px so edge cells at the border are not clipped short.
        val viewHalf = halfWView + 2f

        for (marker in markers) {
            val scaledX = (marker.x - renderPos.field_1352) * zoom
            val scaledZ = (marker.z - renderPos.field_1350) * zoom
            // This rotates the zoomed world offset into map space. With ps=0 and pc=1,
            // mapX=-scaledZ and mapY=scaledX.
            val mapX = ps * scaledX - pc * scaledZ
            val mapY = pc * scaledX + ps * scaledZ
            val radius = (marker.radius * zoom).toFloat()

            // Skip markers whose disc lies entirely beyond the view plus the label margin.
            if (abs(mapX) - radius > viewHalf + LABEL_CULL_MARGIN ||
                abs(mapY) - radius > viewHalf + LABEL_CULL_MARGIN
            ) continue

            pose.method_22903()
            // The disc is drawn about the exact fractional centre, while clipping uses the rounded
            // centre.
            pose.method_46416(mapX.toFloat(), mapY.toFloat(), 0f)
            drawDisc(
                graphics,
                radius,
                viewHalf,
                Math.round(mapX).toInt(),
                Math.round(mapY).toInt(),
                marker.distortion
            )
            pose.method_22909()

            pose.method_22903()
            // The label is snapped to whole pixels so the text does not blur between frames.
            pose.method_46416(Math.round(mapX).toFloat(), Math.round(mapY).toFloat(), 0f)
            drawLabel(graphics, marker.distortion)
            pose.method_22909()
        }

        // Flush once after all markers so their queued quads and text go out together.
        graphics.method_51452()
    }

    /**
     * Scanline disc: per row a fill run across the chord plus antialiased edge cells, then the
     * rim band between the inner and outer radius (or the whole chord where the row misses the
     * inner circle). Rows and columns are clipped to the view.
     */
    private fun drawDisc(graphics: class_332, radius: Float, viewHalf: Float, centerX: Int, centerY: Int, distortion: Boolean) {
        // Discs under 2 px are skipped; they would only be a few faint cells.
        if (radius < 2f) return

        val fill = if (distortion) DISTORTION_FILL else SWARM_FILL
        val rim = if (distortion) DISTORTION_RIM else SWARM_RIM
        // The rim is 5% of the radius, kept between 2 and 6 px. At radius 80 it is 4 px, so the
        // inner radius is 76.
        val rimThickness = (radius * 0.05f).coerceIn(2f, 6f)
        val inner = radius - rimThickness

        val consumer = graphics.method_51450().getBuffer(class_1921.method_51784())
        val matrix = graphics.method_51448().method_23760().method_23761()

        val r = radius.roundToInt()
        // Rows are limited to the disc and to the view, measured relative to the rounded centre.
        val minY = maxOf(-r, (-viewHalf - centerY).toInt())
        val maxY = minOf(r, (viewHalf - centerY).toInt())

        val minX = (-viewHalf - centerX).toInt()
        val maxX = (viewHalf - centerX).toInt()

        // maxY is exclusive, so the bottom row of the disc is not drawn.
        for (dy in minY until maxY) {
            val rowCenter = dy + 0.5
            // Rows are sampled at their middle. At radius 10 the row with dy=9 has 100 - 90.25 =
            // 9.75, so its half-width is about 3.12.
            val outerSq = radius * radius - rowCenter * rowCenter
            if (outerSq <= 0.0) continue

            val halfWidth = sqrt(outerSq)
            // Rows nearer than 1 px to the top or bottom of the circle fade by how far the circle
            // reaches into them.
            val rowCoverage = (radius - abs(rowCenter)).coerceIn(0.0, 1.0).toFloat()
            val solid = floor(halfWidth).toInt()
            // The fractional part of the half-width sets the alpha of the partial edge cell. At
            // 3.12 the alpha is about 0.12 times the row coverage.
            val edgeAlpha = rowCoverage * (halfWidth - solid).toFloat()

            val x0 = maxOf(-solid, minX)
            val x1 = minOf(solid, maxX)

            // Fill across the chord, with partial cells at both ends.
            if (x0 < x1) {
                strip(consumer, matrix, x0, x1, dy, scaleAlpha(fill, rowCoverage))
            }
            if (edgeAlpha > 0.02f) {
                if (solid >= minX && solid < maxX) {
                    strip(consumer, matrix, solid, solid + 1, dy, scaleAlpha(fill, edgeAlpha))
                }
                if (-solid - 1 >= minX && -solid - 1 < maxX) {
                    strip(consumer, matrix, -solid - 1, -solid, dy, scaleAlpha(fill, edgeAlpha))
                }
            }

            // Rim: the parts of the chord outside the inner circle.
            val innerSq = inner * inner - rowCenter * rowCenter
            // A row that misses the inner circle gets the whole chord drawn as rim in the else
            // branch.
            if (inner > 0f && innerSq > 0.0) {
                val innerHalfWidth = sqrt(innerSq)
                val innerSolid = floor(innerHalfWidth).toInt()
                // The inner edge cell is partly covered by rim, so it gets the complement of the
                // fraction.
                val innerCellAlpha = rowCoverage * (1f - (innerHalfWidth - innerSolid).toFloat())
                val leftEnd = minOf(-innerSolid - 1, x1)
                if (x0 < leftEnd) {
                    strip(consumer, matrix, x0, leftEnd, dy, scaleAlpha(rim, rowCoverage))
                }
                val rightStart = maxOf(innerSolid + 1, x0)
                if (rightStart < x1) {
                    strip(consumer, matrix, rightStart, x1, dy, scaleAlpha(rim, rowCoverage))
                }
                if (innerCellAlpha > 0.02f && innerSolid < solid) {
                    if (innerSolid >= minX && innerSolid < maxX) {
                        strip(consumer, matrix, innerSolid, innerSolid + 1, dy, scaleAlpha(rim, innerCellAlpha))
                    }
                    if (-innerSolid - 1 >= minX && -innerSolid - 1 < maxX) {
                        strip(consumer, matrix, -innerSolid - 1, -innerSolid, dy, scaleAlpha(rim, innerCellAlpha))
                    }
                }
            } else if (x0 < x1) {
                strip(consumer, matrix, x0, x1, dy, scaleAlpha(rim, rowCoverage))
            }

            // The outer edge cells also get a rim-coloured pass on top of the fill, which darkens
            // the edge.
            if (edgeAlpha > 0.02f) {
                if (solid >= minX && solid < maxX) {
                    strip(consumer, matrix, solid, solid + 1, dy, scaleAlpha(rim, edgeAlpha))
                }
                if (-solid - 1 >= minX && -solid - 1 < maxX) {
                    strip(consumer, matrix, -solid - 1, -solid, dy, scaleAlpha(rim, edgeAlpha))
                }
            }
        }
    }

    private fun scaleAlpha(color: Int, factor: Float): Int {
        // The alpha is scaled and clamped to 0..255 while RGB stays unchanged. ushr keeps the top
        // byte unsigned.
        val alpha = ((color ushr 24) * factor).toInt().coerceIn(0, 255)
        return (alpha shl 24) or (color and 0xFFFFFF)
    }

    /** One 1-px-tall quad from [x0] to [x1] on row [y]. */
    private fun strip(consumer: class_4588, matrix: Matrix4f, x0: Int, x1: Int, y: Int, color: Int) {
        // The four corners go in order around the quad, as the quad vertex format expects.
        consumer.method_22918(matrix, x0.toFloat(), y.toFloat(), 0f).method_39415(color)
        consumer.method_22918(matrix, x0.toFloat(), y + 1f, 0f).method_39415(color)
        consumer.method_22918(matrix, x1.toFloat(), y + 1f, 0f).method_39415(color)
        consumer.method_22918(matrix, x1.toFloat(), y.toFloat(), 0f).method_39415(color)
    }

    private fun drawLabel(graphics: class_332, distortion: Boolean) {
        val font = class_310.method_1551().field_1772
        if (distortion) {
            // The two-line label straddles the anchor: one line above it and one starting 1 px
            // below.
            graphics.method_25300(font, "Space-Time", 0, -font.field_2000, TEXT_COLOR)
            graphics.method_25300(font, "Distortion", 0, 1, TEXT_COLOR)
        } else {
            graphics.method_25300(font, "Swarm", 0, -font.field_2000 / 2, TEXT_COLOR)
        }
    }
}
