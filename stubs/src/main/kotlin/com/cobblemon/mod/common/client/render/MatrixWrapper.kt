// Stand-in for Cobblemon's MatrixWrapper (a place and orientation particles come from): only the
// members this mod calls.
package com.cobblemon.mod.common.client.render

import net.minecraft.class_243
import org.joml.Matrix4f

class MatrixWrapper {
    var matrix = Matrix4f()
    var position: class_243 = class_243(0.0, 0.0, 0.0)

    fun updateMatrix(matrix: Matrix4f): MatrixWrapper = also { this.matrix = matrix }

    fun updatePosition(position: class_243): MatrixWrapper = also { this.position = position }
}
