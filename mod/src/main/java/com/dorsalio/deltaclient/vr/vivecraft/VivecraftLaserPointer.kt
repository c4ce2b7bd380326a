/*
 * Draws a laser beam as one translucent quad between two points, with vertices placed relative to
 * the eye. The width vector is perpendicular to both the beam and the eye-to-start direction, so
 * the quad faces the viewer. Its half-width is 0.00065 × scale, and alpha rises from 55 at the
 * start to 155 at the end.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293

object VivecraftLaserPointer {
    fun drawBeam(start: class_243, end: class_243, eye: class_243, scale: Float) {
        val direction = end.method_1020(start)
        // Compares squared length, so with scale 1 beams shorter than 0.001 are skipped.
        if (direction.method_1027() < 1.0e-6 * scale * scale) return

        val widthDirection = direction.method_1036(eye.method_1020(start))
            .method_1029()
            .method_1021(0.00065 * scale)
        // Guards the case where the eye lies on the beam's line and the cross product vanishes.
        if (widthDirection.method_1027() < 1.0e-16) return

        // Eye-relative coordinates keep vertex values small before the float conversion in
        // addVertex.
        val localStart = start.method_1020(eye)
        val localEnd = end.method_1020(eye)
        val buffer = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1576)
        addVertex(buffer, localStart.method_1020(widthDirection), 55)
        addVertex(buffer, localStart.method_1019(widthDirection), 55)
        addVertex(buffer, localEnd.method_1019(widthDirection), 155)
        addVertex(buffer, localEnd.method_1020(widthDirection), 155)
        class_286.method_43433(buffer.method_60800())
    }

    private fun addVertex(buffer: class_287, position: class_243, alpha: Int) {
        buffer.method_22912(
            position.field_1352.toFloat(),
            position.field_1351.toFloat(),
            position.field_1350.toFloat(),
        ).method_1336(210, 239, 255, alpha)
    }
}
