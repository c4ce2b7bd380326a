/*
 * Supplies JourneyMap with gym markers built from the gym list in NuzlockeGymMapClient, and draws
 * a tooltip for the marker under the mouse on the minimap. appendDrawSteps rebuilds its cached
 * marker steps only when the gym revision or the DeltaClient disabled flag changes, then hands
 * over the steps active in the current UI. While the minimap draws, each step tests the mouse
 * against its transformed icon and records a Hover. beginMinimapFrame clears that Hover and
 * finishMinimapFrame draws the tooltip after the map, so the two calls must bracket each minimap
 * frame.
 */
package com.dorsalio.deltaclient.journeymap

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeBiomeCatchState
import com.dorsalio.deltaclient.gui.nuzlocke.NuzlockeGymMapClient
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymMarker
import com.dorsalio.deltaclient.util.assetResource

import journeymap.api.v2.client.display.Context
import journeymap.api.v2.client.display.MarkerOverlay
import journeymap.api.v2.client.model.MapImage
import journeymap.api.v2.client.util.UIState
import journeymap.client.render.draw.DrawMarkerStep
import journeymap.client.render.draw.DrawStep
import journeymap.client.render.draw.OverlayDrawStep
import journeymap.client.render.map.Renderer
import journeymap.client.ui.minimap.MiniMap

import kotlin.jvm.JvmStatic

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4597
import net.minecraft.class_5321
import net.minecraft.class_7924

import org.joml.Vector3f

object JourneyMapGymMarkers {
    /**
     * Together with disabled, this records the state that steps was built from, and needsRefresh
     * compares both against their live values.
     */
    private var appliedRevision = Long.MIN_VALUE
    private var disabled = false
    private var steps = listOf<GymMarkerStep>()
    /**
     * A step sets this during the minimap pass, and finishMinimapFrame consumes it.
     */
    private var hovered: Hover? = null

    @JvmStatic fun needsRefresh(): Boolean =
        appliedRevision != NuzlockeGymMapClient.revision || disabled != DeltaClient.isDisabled

    @JvmStatic fun appendDrawSteps(destination: MutableList<in OverlayDrawStep>, state: UIState) {
        if (needsRefresh()) {
            appliedRevision = NuzlockeGymMapClient.revision
            disabled = DeltaClient.isDisabled
            // Gyms whose world id fails to parse or whose coordinates are not finite are dropped,
            // because createStep returns null for them.
            steps = if (disabled) emptyList() else NuzlockeGymMapClient.gyms.mapNotNull(::createStep)
        }
        // The filter runs on every call because the UI state can change without a rebuild.
        steps.filter { it.overlay.isActiveIn(state) }.forEach(destination::add)
    }

    private fun createStep(gym: NuzlockeGymMarker): GymMarkerStep? {
        val dimension = class_2960.method_12829(gym.worldId) ?: return null
        if (!gym.x.isFinite() || !gym.y.isFinite() || !gym.z.isFinite()) return null
        // The 9x13 image is shown at 36x52, four times its size on each axis, and is centred on
        // the point without blur.
        val icon = MapImage(assetResource("textures/gui/worldmap/marker.png"), 9, 13)
            .setDisplayWidth(36.0).setDisplayHeight(52.0).centerAnchors().setBlur(false)
        val overlay = MarkerOverlay("deltaclient", class_2338.method_49637(gym.x, gym.y, gym.z), icon)
        overlay.setDimension(class_5321.method_29179(class_7924.field_41223, dimension))
        overlay.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen)
        val label = "${NuzlockeBiomeCatchState.displayName(gym.gymType)} Gym"
        // The title gets " (Level N)" appended only when the level is non-null.
        overlay.setTitle(gym.level?.let { "$label (Level $it)" } ?: label)
        return GymMarkerStep(overlay)
    }

    @JvmStatic fun beginMinimapFrame() { hovered = null }

    // Draws the tooltip of the marker hovered during this minimap frame, after the map itself.
    @JvmStatic fun finishMinimapFrame(map: Any) {
        val hover = hovered ?: return
        // Clearing it at once means a hover is drawn at most once, even when the checks below
        // fail.
        hovered = null
        val client = class_310.method_1551()
        // The tooltip is skipped unless the client is enabled, the client checks below pass and
        // the hover point lies within the minimap's bounds.
        if (!DeltaClient.isDisabled && client.field_1755 != null && !client.field_1729.method_1613() &&
            (map as MiniMap).withinBounds(
                hover.x,
                hover.y,
            )
        ) {
            hover.graphics.method_51438(client.field_1772, class_2561.method_43470(hover.title), hover.x, hover.y)
        }
    }

    private class GymMarkerStep(overlay: MarkerOverlay) : DrawMarkerStep(overlay) {
        override fun draw(
            graphics: class_332,
            buffers: class_4597,
            pass: DrawStep.Pass,
            offsetX: Double,
            offsetY: Double,
            renderer: Renderer,
            fontScale: Double,
            rotation: Double,
        ) {
            if (DeltaClient.isDisabled) return
            super.draw(graphics, buffers, pass, offsetX, offsetY, renderer, fontScale, rotation)
            // Every pass is still drawn through super, but hit testing runs only for the object
            // pass on an on-screen minimap marker.
            if (pass != DrawStep.Pass.Object || renderer.context != Context.UI.Minimap ||
                !isOnScreen(offsetX, offsetY, renderer, rotation)
            ) {
                return
            }
            val client = class_310.method_1551()
            if (client.field_1755 == null || client.field_1729.method_1613()) return
            // Mouse position in GUI-scaled coordinates
            val mouseX = client.field_1729.method_1603() * client.method_22683().method_4486() /
                client.method_22683().method_4480()
            val mouseY = client.field_1729.method_1604() * client.method_22683().method_4502() /
                client.method_22683().method_4507()
            val iconPosition = renderer.getBlockPixelInGrid(overlay.point)
            // Half the block size is added so the test point is the centre of the block's pixel
            // cell rather than its corner.
            val blockSize = renderer.uiState.blockSize.toInt() / 2
            val transform = graphics.method_51448().method_23760().method_23761()
            // Icon centre and half extents after the minimap's transform
            val position = transform.transformPosition(Vector3f(
                (iconPosition.x + blockSize + offsetX).toFloat(),
                (iconPosition.y + blockSize + offsetY).toFloat(),
                0f,
            ))
            // The length of each matrix column gives the scale along that axis whatever the
            // rotation. For example, a scale of 2 rotated by 90° has m00 = 0 and m01 = 2, and
            // hypot gives 2.
            val gridScaleX = Math.hypot(transform.m00().toDouble(), transform.m01().toDouble())
            val gridScaleY = Math.hypot(transform.m10().toDouble(), transform.m11().toDouble())
            // These are half extents: a 36-pixel-wide icon at a scale of 2 gives 36 on each side
            // of the centre.
            val width = overlay.icon.displayWidth * gridScaleX / 2.0
            val height = overlay.icon.displayHeight * gridScaleY / 2.0
            if (mouseX in (position.x - width)..(position.x + width) &&
                mouseY in (position.y - height)..(position.y + height)
            ) {
                // A later step overwrites an earlier one, so the last hovered marker drawn wins.
                hovered = Hover(graphics, overlay.title, mouseX.toInt(), mouseY.toInt())
            }
        }
    }

    /**
     * The frame's graphics is kept so that the tooltip is drawn with it after the map.
     */
    private data class Hover(val graphics: class_332, val title: String, val x: Int, val y: Int)
}
