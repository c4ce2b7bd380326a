package com.dorsalio.deltaclient.cosmetic.physics

import net.minecraft.class_630

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Binds one simulation joint to geometry in the model: its [parts], an [offset], the
 * [restRotation] of the joint and its [radius].
 */
class TailJoint(
	val parts: List<class_630>,
	val offset: Vector3f,
	val restRotation: Quaternionf,
	val radius: Float,
)
