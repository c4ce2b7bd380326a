package com.dorsalio.deltaclient.xaeromap

import com.mojang.blaze3d.systems.RenderSystem

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.class_1937
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4597
import net.minecraft.class_5321
import net.minecraft.class_757

import org.joml.Matrix4f

/**
 * Draws the markers from [SwarmMapMarkers] onto Xaero's world map: a
 * translucent disc with a ring, in block units relative to the map camera,
 * plus a centred label.
 *
 * The disc geometry is not scaled by the map scale, so it zooms with the map.
 * Only the label is divided by the map scale, so the text keeps a steady
 * on-screen size as the map zooms.
 */
internal object WorldMapOverlay {

    /** Perimeter segments of each disc. */
    private const val SEGMENTS = 96

    /** Ring thickness, in screen pixels. */
    private const val RIM_SCREEN_PX = 3.0

    /**
     * How far past the visible map area a disc may sit before culling, in
     * screen pixels — no point emitting geometry that can't touch the
     * viewport.
     */
    private const val LABEL_MARGIN_PX = 60.0

    /**
     * Draws every Swarm marker for [dimension] onto [graphics].
     *
     * Returns without drawing when the scale is not positive or there are no
     * markers; markers outside the visible area are skipped.
     */
    @JvmStatic
    fun render(
        graphics: class_332,
        cameraX: Double,
        cameraZ: Double,
        scale: Double,
        dimension: class_5321<class_1937>,
    ) {
        // A zero or negative scale would divide by zero or flip the visible bounds below, so
        // nothing is drawn.
        if (scale <= 0.0) return
        val markers = SwarmMapMarkers.markersFor(dimension)
        if (markers.isEmpty()) return

        val window = class_310.method_1551().method_22683()
        // Visible half-extents of the framebuffer, in blocks.
        val halfX = (window.method_4489() / 2.0) / scale
        // Uses framebuffer pixels, not the scaled GUI size, so with scale 2 on a 1920-wide
        // framebuffer halfX is 480 blocks.
        val halfZ = (window.method_4506() / 2.0) / scale
        val marginWorld = LABEL_MARGIN_PX / scale

        for (marker in markers) {
            val localX = marker.x - cameraX
            val localZ = marker.z - cameraZ
            // Culls per axis: the disc's nearest edge must lie within the half-extent plus margin,
            // so a disc whose centre is off-screen but whose edge reaches in is still drawn.
            if (abs(localX) - marker.radius > halfX + marginWorld) continue
            if (abs(localZ) - marker.radius > halfZ + marginWorld) continue

            drawDisc(graphics, localX, localZ, marker.radius, scale, marker.distortion)
            drawLabel(
                graphics, localX, localZ, scale, window.method_4489(), window.method_4506(),
                marker.distortion,
            )
        }
    }

    /** Circular footprint: a translucent fill plus a ring. */
    private fun drawDisc(
        graphics: class_332,
        localX: Double,
        localZ: Double,
        radius: Double,
        zoom: Double,
        distortion: Boolean,
    ) {
        // ARGB: purple for a space-time distortion, green for a plain swarm.
        // The fill is faint so the map stays visible underneath.
        val fill = if (distortion) 0x46A050E6 else 0x3C22D866
        val rim = if (distortion) 0x6EC080FF else 0x6E55FF88

        val widget = graphics.method_51448().method_23760().method_23761()
        val cx = localX.toFloat()
        val cz = localZ.toFloat()
        val r = radius.toFloat()

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Depth writes and tests are off so the flat overlay is not hidden by or hiding map
        // geometry; the matching state is restored at the end.
        RenderSystem.depthMask(false)
        RenderSystem.disableDepthTest()
        RenderSystem.disableCull()
        RenderSystem.setShader(class_757::method_34540)

        val tesselator = class_289.method_1348()

        val fan =
            tesselator.method_60827(class_293.class_5596.field_27381, class_290.field_1576)
        // The first vertex is the fan's hub at the disc centre; every later pair forms one
        // triangle with it.
        fan.method_22918(widget, cx, cz, 0F).method_39415(fill)
        // Runs to SEGMENTS inclusive so the last vertex repeats angle zero and closes the fan;
        // stopping at SEGMENTS - 1 would leave a wedge gap.
        for (i in 0..SEGMENTS) {
            val angle = i * (2.0 * Math.PI / SEGMENTS)
            fan.method_22918(
                widget, cx + (cos(angle) * radius).toFloat(), cz + (sin(angle) * radius).toFloat(), 0F,
            ).method_39415(fill)
        }
        class_286.method_43433(fan.method_60800())

        // Converts the pixel rim width to blocks: at zoom 2 the rim is 1.5 blocks thick. Clamped
        // at zero so a disc smaller than the rim fills solid instead of turning inside out.
        val innerRadius = (radius - RIM_SCREEN_PX / zoom).coerceAtLeast(0.0).toFloat()
        val ring =
            tesselator.method_60827(class_293.class_5596.field_27380, class_290.field_1576)
        // Alternating outer and inner vertices build a triangle strip; the inclusive bound again
        // repeats angle zero to seal the ring.
        for (i in 0..SEGMENTS) {
            val angle = i * (2.0 * Math.PI / SEGMENTS)
            val ax = cos(angle).toFloat()
            val az = sin(angle).toFloat()
            ring.method_22918(widget, cx + ax * r, cz + az * r, 0F).method_39415(rim)
            ring.method_22918(widget, cx + ax * innerRadius, cz + az * innerRadius, 0F).method_39415(rim)
        }
        class_286.method_43433(ring.method_60800())

        RenderSystem.enableCull()
        RenderSystem.depthMask(true)
        RenderSystem.enableDepthTest()
        RenderSystem.disableBlend()
    }

    /**
     * Two centred lines ("Space-Time / Distortion") or one
     * ("Swarm"), white with a shadow, scaled up on framebuffers taller or
     * wider than 1080 pixels and divided by the map scale.
     */
    private fun drawLabel(
        graphics: class_332,
        localX: Double,
        localZ: Double,
        zoom: Double,
        fbWidth: Int,
        fbHeight: Int,
        distortion: Boolean,
    ) {
        val font = class_310.method_1551().field_1772
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_22904(localX, localZ, 0.0)
        // Scale relative to a 1080-pixel baseline on the smaller framebuffer
        // side, never below 1:1.
        val minFbDim = minOf(fbWidth, fbHeight)
        // At 2160 on the smaller side the text draws twice as large; 1080 or below keeps 1:1.
        val fbScale = if (minFbDim <= 1080) 1.0 else minFbDim / 1080.0
        // Dividing by the map scale cancels the zoom already in the pose, keeping the label a
        // steady screen size.
        val textScale = (fbScale / zoom).toFloat()
        pose.method_22905(textScale, textScale, 1F)

        val matrix = pose.method_23760().method_23761()
        val buffers = graphics.method_51450()
        if (distortion) {
            // The two lines sit just above and just below the marker centre; a single line is
            // shifted up half its height to centre it.
            drawLine(font, "Space-Time", -font.field_2000.toFloat(), matrix, buffers)
            drawLine(font, "Distortion", 1F, matrix, buffers)
        } else {
            drawLine(font, "Swarm", -font.field_2000 / 2F, matrix, buffers)
        }
        // Flushes the buffered text now, while the pushed pose still applies and before the next
        // marker's disc draws.
        graphics.method_51452()

        pose.method_22909()
    }

    /** Draws [text] horizontally centred at [y], white with a shadow, full-bright. */
    private fun drawLine(font: class_327, text: String, y: Float, matrix: Matrix4f, buffers: class_4597) {
        // 15728880 is the packed full-bright light value, so the label ignores world lighting.
        font.method_27521(
            text, -font.method_1727(text) / 2F, y, -1, true, matrix, buffers,
            class_327.class_6415.field_33994, 0, 15728880,
        )
    }
}
