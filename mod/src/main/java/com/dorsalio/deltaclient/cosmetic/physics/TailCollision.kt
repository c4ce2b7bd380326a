/*
 * Resolves collisions for tail spheres against block shapes, nearby entity boxes and the player's
 * own torso and head. beginFrame must run first each frame: it stores the level, gathers entity
 * boxes once and clears the block cache, which collideBlocks then fills cell by cell as spheres
 * reach new grid positions. Block and entity tests share one sphere-versus-box push that moves the
 * point in place. Body tests map the point into body-local pixel space with toBodyPx, push against
 * fixed landmark boxes there, and map the point back only when it moved. toBodyPx returns the
 * shared tmp vector, so its result is overwritten by the next call.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap

import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sqrt

import net.minecraft.class_1297
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_238
import net.minecraft.class_243
import net.minecraft.class_3486

import org.joml.Vector3d
import org.joml.Vector3f

/**
 * Gathers the world around a tail sphere — nearby block shapes and solid entity boxes
 * (tails shape around bodies instead of clipping through them). Body landmarks aren't world boxes:
 * they're a rotating, scaling model, so [collideBody]/[overlapsBody] transform the sphere into the
 * player's body-local model space and test upright boxes for the torso and head.
 *
 * Block shapes are cached by grid position within a frame; the cache is dropped in [beginFrame].
 */
class TailCollision {

	/**
	 * Keyed by packed grid position. Air and empty shapes are cached as empty lists, so each
	 * cell's state is looked up at most once between beginFrame calls.
	 */
	private val blockBoxes = Long2ObjectOpenHashMap<List<class_238>>()
	private val entityBoxes = ArrayList<class_238>()
	private var level: class_1937? = null
	/**
	 * Float scratch vector because the body rotations are applied to Vector3f, while the
	 * simulation points are Vector3d.
	 */
	private val scratch = Vector3f()
	private val tmp = Vector3d()

	/** Refreshes the collision world for this frame's anchor. Block caches are dropped per frame. */
	fun beginFrame(frame: TailPhysicsSim.Frame) {
		level = frame.level
		blockBoxes.clear()
		entityBoxes.clear()
		val level = level ?: return
		val range = TailPhysicsParams.ENTITY_SEARCH_RANGE.toDouble()
		val area = class_238.method_30048(class_243(frame.attach.x, frame.attach.y, frame.attach.z), range * 2, range * 2, range * 2)
		for (entity in level.method_8333(frame.player, area, ::pushesTails)) {
			entityBoxes.add(entity.method_5829())
		}
	}

	/** Only living, visible, non-spectator entities push tails aside. */
	private fun pushesTails(entity: class_1297): Boolean {
		return entity.method_5805() && !entity.method_7325() && !entity.method_5767()
	}

	/** True when the point lies in water. */
	fun isWater(p: Vector3d): Boolean {
		val level = level ?: return false
		return level.method_8316(class_2338.method_49637(p.x, p.y, p.z)).method_15767(class_3486.field_15517)
	}

	/** Pushes the sphere out of block shapes within reach, bleeding a little speed on contact. */
	fun collideBlocks(p: Vector3d, prev: Vector3d, r: Double) {
		val level = level ?: return
		// Covers every cell the sphere's bounding cube touches. For example, p.x = 2.3 and r = 0.5
		// give floor(1.8) = 1 to floor(2.8) = 2, so cells 1 and 2.
		val x0 = floor(p.x - r).toInt()
		val x1 = floor(p.x + r).toInt()
		val y0 = floor(p.y - r).toInt()
		val y1 = floor(p.y + r).toInt()
		val z0 = floor(p.z - r).toInt()
		val z1 = floor(p.z + r).toInt()
		var touched = false
		for (x in x0..x1) for (y in y0..y1) for (z in z0..z1) {
			val key = class_2338.method_10064(x, y, z)
			var boxes = blockBoxes.get(key)
			if (boxes == null) {
				boxes = shapeBoxes(level, x, y, z)
				blockBoxes.put(key, boxes)
			}
			// Every box is tested even after a hit, and each push acts on the already-moved point.
			for (box in boxes) if (pushOutOfBox(p, box, r)) touched = true
		}
		// Pulling prev toward p shrinks the difference p - prev by the factor (1 -
		// BLOCK_FRICTION). A friction of 0.2 keeps 80% of it.
		if (touched) prev.lerp(p, TailPhysicsParams.BLOCK_FRICTION)
	}

	private fun shapeBoxes(level: class_1937, x: Int, y: Int, z: Int): List<class_238> {
		val pos = class_2338(x, y, z)
		val state = level.method_8320(pos)
		if (state.method_26215()) return emptyList()
		val shape = state.method_26220(level, pos)
		if (shape.method_1110()) return emptyList()
		val boxes = shape.method_1090()
		// Shape boxes are offset by pos into world coordinates so they match the world-space
		// sphere.
		return boxes.map { it.method_996(pos) }
	}

	/** Pushes the sphere out of every gathered entity box. */
	fun collideEntities(p: Vector3d, r: Double) {
		// Unlike collideBlocks, entity contact leaves prev untouched, so no speed is bled.
		for (box in entityBoxes) pushOutOfBox(p, box, r)
	}

	/**
	 * Pushes a world-space point out of the player's body landmarks (torso, head) by mapping it
	 * into the posed model's local pixel space and — when a landmark is overlapped — writing the
	 * corrected point back through the body transform.
	 */
	fun collideBody(p: Vector3d, r: Double, frame: TailPhysicsSim.Frame) {
		val sb = frame.bodyScale
		val local = toBodyPx(p, frame)
		// Converts the radius to model pixels: 16 per unit, divided by the body scale. r = 0.1 at
		// scale 1 gives 1.6 px.
		val rPx = r * 16.0 / sb
		// The torso spans local y from 0 to BODY_BOTTOM_PX and the head from HEAD_TOP_PX to 0, so
		// the two boxes meet at y 0. A buried centre leaves through the max-Z face, not the
		// nearest one.
		var moved = pushOutOfBox(
			local, rPx,
			-TailPhysicsParams.BODY_HALF_WIDTH_PX, 0.0, -TailPhysicsParams.BODY_HALF_DEPTH_PX,
			TailPhysicsParams.BODY_HALF_WIDTH_PX, TailPhysicsParams.BODY_BOTTOM_PX, TailPhysicsParams.BODY_HALF_DEPTH_PX,
			exitThroughMaxZ = true,
		)
		// moved sits after the call so the head push always runs, even when the torso already
		// moved the point.
		moved = pushOutOfBox(
			local, rPx,
			-TailPhysicsParams.HEAD_HALF_PX, TailPhysicsParams.HEAD_TOP_PX, -TailPhysicsParams.HEAD_HALF_PX,
			TailPhysicsParams.HEAD_HALF_PX, 0.0, TailPhysicsParams.HEAD_HALF_PX,
			exitThroughMaxZ = true,
		) || moved
		if (!moved) return
		// Inverts toBodyPx: divide by 16, rotate by bodyRot, multiply by the scale and add the
		// origin.
		scratch.set(local.x.toFloat(), local.y.toFloat(), local.z.toFloat()).div(16f)
		frame.bodyRot.transform(scratch)
		p.set(scratch.x.toDouble(), scratch.y.toDouble(), scratch.z.toDouble()).mul(sb.toDouble()).add(frame.bodyOrigin)
	}

	/** True when the sphere currently overlaps any body landmark. */
	fun overlapsBody(p: Vector3d, r: Double, frame: TailPhysicsSim.Frame): Boolean {
		val local = toBodyPx(p, frame)
		val rPx = r * 16.0 / frame.bodyScale
		return overlapsBox(
			local, rPx,
			-TailPhysicsParams.BODY_HALF_WIDTH_PX, 0.0, -TailPhysicsParams.BODY_HALF_DEPTH_PX,
			TailPhysicsParams.BODY_HALF_WIDTH_PX, TailPhysicsParams.BODY_BOTTOM_PX, TailPhysicsParams.BODY_HALF_DEPTH_PX,
		) || overlapsBox(
			local, rPx,
			-TailPhysicsParams.HEAD_HALF_PX, TailPhysicsParams.HEAD_TOP_PX, -TailPhysicsParams.HEAD_HALF_PX,
			TailPhysicsParams.HEAD_HALF_PX, 0.0, TailPhysicsParams.HEAD_HALF_PX,
		)
	}

	private fun toBodyPx(p: Vector3d, frame: TailPhysicsSim.Frame): Vector3d {
		// Offset from the origin, undo the scale, apply the inverse rotation, then scale to
		// pixels.
		tmp.set(p).sub(frame.bodyOrigin).div(frame.bodyScale.toDouble())
		scratch.set(tmp.x.toFloat(), tmp.y.toFloat(), tmp.z.toFloat())
		frame.bodyRotInverse.transform(scratch)
		scratch.mul(16f)
		return tmp.set(scratch.x.toDouble(), scratch.y.toDouble(), scratch.z.toDouble())
	}

	private fun overlapsBox(p: Vector3d, r: Double, minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double): Boolean {
		val cx = p.x.coerceIn(minX, maxX)
		val cy = p.y.coerceIn(minY, maxY)
		val cz = p.z.coerceIn(minZ, maxZ)
		val dx = p.x - cx
		val dy = p.y - cy
		val dz = p.z - cz
		// The strict < matches pushOutOfBox's >= test, so a sphere exactly touching a face counts
		// as no overlap.
		return dx * dx + dy * dy + dz * dz < r * r
	}

	private fun pushOutOfBox(p: Vector3d, box: class_238, r: Double): Boolean {
		return pushOutOfBox(p, r, box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324)
	}

	/** Pushes [p] to the nearest surface of an AABB (as min/max corners) if it lies within [r]. */
	private fun pushOutOfBox(p: Vector3d, r: Double, minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double, exitThroughMaxZ: Boolean = false): Boolean {
		val cx = p.x.coerceIn(minX, maxX)
		val cy = p.y.coerceIn(minY, maxY)
		val cz = p.z.coerceIn(minZ, maxZ)
		val dx = p.x - cx
		val dy = p.y - cy
		val dz = p.z - cz
		val d2 = dx * dx + dy * dy + dz * dz
		// Clamping gives the box point nearest the centre. At a distance of r or more there is no
		// contact.
		if (d2 >= r * r) return false
		// Below this distance the centre is on or inside the box, so the offset gives no usable
		// direction.
		if (d2 > 1e-10) {
			val d = sqrt(d2)
			// Scales the offset so the new distance equals r. d = 0.3 and r = 0.5 give push ≈
			// 0.667, moving the point 0.2 further out.
			val push = (r - d) / d
			p.add(dx * push, dy * push, dz * push)
			return true
		}
		if (exitThroughMaxZ) {
			p.z = maxZ + r
			return true
		}
		// Centre buried inside the box: exit through the nearest face.
		val outX = min(p.x - minX, maxX - p.x)
		val outY = min(p.y - minY, maxY - p.y)
		val outZ = min(p.z - minZ, maxZ - p.z)
		// On ties Y is preferred, then X. Equal depths of 0.2 on every axis exit vertically.
		if (outY <= outX && outY <= outZ) {
			// Takes the nearer of the axis's two faces and places the centre r beyond it.
			p.y = if (p.y - minY < maxY - p.y) minY - r else maxY + r
		} else if (outX <= outZ) {
			p.x = if (p.x - minX < maxX - p.x) minX - r else maxX + r
		} else {
			p.z = if (p.z - minZ < maxZ - p.z) minZ - r else maxZ + r
		}
		return true
	}
}
