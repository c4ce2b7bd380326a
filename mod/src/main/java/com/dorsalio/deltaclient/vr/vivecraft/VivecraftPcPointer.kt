/*
 * Picks which UI panel a VR pointer is aimed at and where on that panel. pick checks its input,
 * then asks pickCandidates for fingertip contacts from VrPcTouch.project. Only if there are none
 * does it ask for ray contacts from VrPcTouch.raycast. The candidate with the smallest contact
 * distance wins. Each candidate is worked out in the panel's local frame, and its point is mapped
 * back into world space to give the Hit target.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.dorsalio.deltaclient.vr.VrPcTouch
import net.minecraft.class_243
import org.joml.Quaternionf
import org.joml.Vector3f

object VivecraftPcPointer {
    /**
     * x and y are in the panel rect's coordinates as VrPcTouch returns them, while target is the
     * matching point in world space.
     */
    data class Hit(
        val panel: VivecraftPcPanels.Panel,
        val x: Double,
        val y: Double,
        val target: class_243,
        /** True for a close-range fingertip hover, false for a far controller ray. */
        val touch: Boolean,
    )

    /**
     * Resolves the panel under the pointer. Hover (fingertip) is preferred over
     * the far ray when both exist.
     */
    fun pick(
        panels: List<VivecraftPcPanels.Panel>,
        origin: class_243,
        direction: class_243,
        scale: Float,
        visible: (VivecraftPcPanels.Panel, class_243) -> Boolean,
    ): Hit? {
        /**
         * Returns null for a non-finite or non-positive scale, or when the finiteness and length
         * checks on origin and direction fail, so the projection math never receives bad values.
         */
        if (!origin.method_46409().isFinite || !direction.method_46409().isFinite || !scale.isFinite() || scale <= 0.0f || direction.method_1027() < 1.0e-6) {
            return null
        }

        val ray = direction.method_1029()
        /**
         * The fingertip offset grows with scale: 0.04 * scale, so scale 2 gives a factor of 0.08.
         */
        val fingertip = origin.method_1019(ray.method_1021(0.04 * scale))

        // Prefer close-range hover contacts first.
        val touch =
            pickCandidates(panels, fingertip, origin, scale, ray, touch = true)
                .minByOrNull { it.second }
        /**
         * Once any fingertip contact exists, the ray is never tried, so a nearest contact that is
         * SUMMARY or not visible yields null.
         */
        if (touch != null) {
            return touch.first.takeIf { it.panel.kind != VivecraftPcPanels.Kind.SUMMARY && visible(it.panel, it.target) }
        }

        return pickCandidates(panels, fingertip, origin, scale, ray, touch = false)
            .minByOrNull { it.second }
            ?.first
            ?.takeIf { it.panel.kind != VivecraftPcPanels.Kind.SUMMARY && visible(it.panel, it.target) }
    }

    private fun pickCandidates(
        panels: List<VivecraftPcPanels.Panel>,
        fingertip: class_243,
        origin: class_243,
        scale: Float,
        ray: class_243,
        touch: Boolean,
    ): List<Pair<Hit, Float>> =
        panels.mapNotNull { panel ->
            val inverse = Quaternionf(panel.rotation).conjugate()
            val rect = panel.rect
            val contact =
                if (touch) {
                    // A copy of the rotation is conjugated and used to bring world points into
                    // panel-local space, so panel.rotation itself is left unchanged.
                    val local = inverse.transform(fingertip.method_1020(panel.center).method_46409())
                    VrPcTouch.project(
                        local,
                        panel.width,
                        panel.height,
                        rect.x,
                        rect.y,
                        rect.width,
                        rect.height,
                        scale,
                    )
                } else {
                    val localOrigin = inverse.transform(origin.method_1020(panel.center).method_46409())
                    val localDirection = inverse.transform(ray.method_46409())
                    VrPcTouch.raycast(
                        localOrigin,
                        localDirection,
                        panel.width,
                        panel.height,
                        rect.x,
                        rect.y,
                        rect.width,
                        rect.height,
                        scale,
                    )
                } ?: return@mapNotNull null
            // Converts rect coordinates to panel-local units centred on the panel, with y flipped.
            // For example, contact.x 75 in a rect at x 0 with width 100 gives (0.75 - 0.5) *
            // panel.width, and z stays 0 on the panel plane.
            val localHit =
                Vector3f(
                    (((contact.x - rect.x) / rect.width - 0.5) * panel.width).toFloat(),
                    ((0.5 - (contact.y - rect.y) / rect.height) * panel.height).toFloat(),
                    0.0f,
                )
            val worldHit = panel.rotation.transform(localHit)
            // contact.distance is paired with each Hit so that pick can choose the nearest
            // candidate.
            Hit(
                panel,
                contact.x,
                contact.y,
                panel.center.method_1031(worldHit.x.toDouble(), worldHit.y.toDouble(), worldHit.z.toDouble()),
                touch,
            ) to contact.distance
        }
}
