/*
 * Groups the translation, rotation and scale vectors of one named model transformation.
 */
package com.dorsalio.deltaclient.items

import org.joml.Vector3f

data class ModelTransformation(
    val translation: Vector3f,
    val rotation: Vector3f,
    val scale: Vector3f,
)
