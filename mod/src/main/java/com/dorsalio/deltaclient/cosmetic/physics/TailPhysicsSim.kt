/*
 * Simulates one or more dangling chains (tails or head-mounted ears) as per-segment mass points in
 * world space, then turns each chain into joint rotations for a model. update() is the per-frame
 * entry: it decides between snapping to rest and running step() with a tick-scaled time delta.
 * step() and resetToRest() walk every chain from the pinned root outward, with frameO carrying the
 * parent segment's world orientation into the next segment. writePose() then converts those world
 * orientations into parent-relative euler angles. All solver scratch fields are shared between
 * methods, so the code is not reentrant.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import net.minecraft.class_1657
import net.minecraft.class_1937
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sqrt

/** Procedural tail physics. State is kept in world space, then projected into the model
 *  parts' parent frames by [writePose]. */
class TailPhysicsSim(val model: TailChainModel, val profile: TailProfile = TailProfile.TAILS) {

    /**
     * pos has one entry per node, while mass, vel and orient have one per segment, so segment i-1
     * ends at node i; radius[0] has no segment of its own and is copied from radius[1].
     */
    class TailState(nodeCount: Int) {
        val pos = Array(nodeCount) { Vector3d() }            // node centers
        val mass = Array(nodeCount - 1) { Vector3d() }       // mass point per segment
        val vel = Array(nodeCount - 1) { Vector3d() }        // displacement per segment over the last step
        val orient = Array(nodeCount - 1) { Quaternionf() }  // world-space segment orientation
        val radius = DoubleArray(nodeCount)                  // same (post-scale) radius the solver used
    }

    /**
     * One state per chain, in model.chains order; the index c is shared with rootYaw, rootPitch
     * and mirrored.
     */
    val tails = model.chains.map { TailState(it.nodeCount) }
    val rootPose = TailRootPose()

    var lastSeenNanos = System.nanoTime()
        private set
    val lastBodyRot = Quaternionf()
    /**
     * Fastest mass-point speed of the latest step, in world distance per second; peakSpeed keeps
     * the maximum until resetPeak().
     */
    var lastStepMaxSpeed = 0.0
        private set
    var peakSpeed = 0.0
        private set
    var peakInfo = ""
        private set

    private val collision = TailCollision()
    /**
     * NaN means there is no previous frame, which makes the next update() reset to rest.
     */
    private var lastTime = Double.NaN
    /**
     * Tick length of the previous step, needed to turn the stored per-step displacement back into
     * a velocity.
     */
    private var lastDtTicks = 1.0
    private var lastLevel: class_1937? = null
    private val lastAnchor = Vector3d()
    private val lastOrigin = Vector3d()

    private val rootYaw: DoubleArray
    private val rootPitch: DoubleArray
    init {
        // Decompose each chain's base rest direction into yaw and pitch; pitch is kept
        // relative to the first chain.
        rootYaw = DoubleArray(model.chains.size)
        rootPitch = DoubleArray(model.chains.size)
        val d = Vector3f()
        model.chains.forEachIndexed { c, ch ->
            ch.joints[0].restRotation.transform(d.set(0f, 0f, 1f))
            // A rest direction of (1,0,0) gives yaw 90; straight down (0,-1,0) gives pitch 90,
            // since pitch is asin(-y).
            rootYaw[c] = Math.toDegrees(atan2(d.x.toDouble(), d.z.toDouble()))
            // The clamp stops float rounding from pushing the argument of asin just past ±1.
            rootPitch[c] = Math.toDegrees(asin((-d.y).toDouble().coerceIn(-1.0, 1.0)))
        }
        val basePitch = rootPitch[0]
        // After this the first chain's pitch is 0 and the other chains hold only their offset from
        // it.
        rootPitch.indices.forEach { c -> rootPitch[c] -= basePitch }
    }

    // Scratch objects reused by the solver.
    private val frameO = Quaternionf(); private val rootQ = Quaternionf(); private val tmpQ = Quaternionf()
    private val delta = Quaternionf(); private val tmpF = Vector3f(); private val forward = Vector3d()
    private val v = Vector3d(); private val dir = Vector3d(); private val local = Vector3f()
    private val restDir = Vector3f(); private val restRotation = Quaternionf()
    private val hinge = Vector3f(); private val cross = Vector3f(); private val earRot = DoubleArray(3)

    // Chains whose name contains "left" get the mirrored ear rotation.
    private val mirrored = BooleanArray(model.chains.size) { model.chains[it].name.contains("left", ignoreCase = true) }

    class Frame(
        val level: class_1937?, val player: class_1657?, val bodyOrigin: Vector3d, val bodyRot: Quaternionf,
        val bodyScale: Float, val scale: Float, val attach: Vector3d, val time: Double,
        val sprinting: Boolean = false, val crouching: Boolean = false,
    ) {
        /**
         * For a unit rotation the conjugate is its inverse; it is computed once per frame for
         * bodySpaceNodes().
         */
        val bodyRotInverse = Quaternionf(bodyRot).conjugate()
    }

    // ---- public API ----
    fun update(frame: Frame) {
        lastSeenNanos = System.nanoTime()
        // Resets on the first frame, a level change, time going backwards, a gap longer than
        // RESET_AFTER_SECONDS, or an anchor jump beyond RESET_TELEPORT_DISTANCE.
        val reset = lastTime.isNaN() || frame.level !== lastLevel || frame.time < lastTime ||
            frame.time - lastTime > TailPhysicsParams.RESET_AFTER_SECONDS ||
            frame.attach.distance(lastAnchor) > TailPhysicsParams.RESET_TELEPORT_DISTANCE
        val dtSeconds = if (reset) 0.0 else frame.time - lastTime
        // The negated comparison also rejects a NaN delta; the speed comes from the horizontal
        // movement of the body origin only.
        val planarSpeed = if (!reset && !(dtSeconds <= 0.0)) {
            TailRootPose.planarSpeed(
                (frame.bodyOrigin.x - lastOrigin.x) / dtSeconds,
                (frame.bodyOrigin.z - lastOrigin.z) / dtSeconds,
            )
        } else 0.0
        if (reset) {
            rootPose.reset()
            rootPose.update(frame, 0.0, 1.0)
            resetToRest(frame)
        } else if (dtSeconds > 0.0) {
            rootPose.update(frame, planarSpeed, dtSeconds)
            collision.beginFrame(frame)
            // Seconds become ticks at 20 per second: 0.05 s gives 1 tick, and long frames are
            // capped at MAX_FRAME_TICKS.
            val dtTicks = (dtSeconds * 20.0).coerceAtMost(TailPhysicsParams.MAX_FRAME_TICKS)
            step(frame, dtTicks)
            lastDtTicks = dtTicks
        }
        // These run on every path, so the next call always compares against this frame.
        lastTime = frame.time
        lastLevel = frame.level
        lastAnchor.set(frame.attach)
        lastOrigin.set(frame.bodyOrigin)
        lastBodyRot.set(frame.bodyRot)
    }

    /** Runs the simulation for [ticks] ticks at a fixed pose without a level or player. */
    fun poseSettled(frame: Frame, ticks: Int = 200) {
        // Clearing lastTime makes the first synthetic frame (time 0) reset to rest; the loop then
        // runs ticks+1 updates, each exactly 1 tick apart.
        lastTime = Double.NaN
        for (tick in 0..ticks) {
            update(
                Frame(
                    null, null, frame.bodyOrigin, frame.bodyRot, frame.bodyScale,
                    frame.scale, frame.attach, tick / 20.0,
                )
            )
        }
        // Cleared again so that the next real frame resets instead of stepping from the synthetic
        // time base.
        lastTime = Double.NaN
    }

    /**
     * Snaps to the rest pose with no simulation; clearing lastTime makes the next update() reset
     * again.
     */
    fun poseStatic(frame: Frame) {
        rootPose.reset()
        rootPose.update(frame, 0.0, 1.0)
        resetToRest(frame)
        lastTime = Double.NaN
        lastBodyRot.set(frame.bodyRot)
    }

    fun resetPeak() { peakSpeed = 0.0; peakInfo = "" }

    /**
     * Builds every chain outward from its pinned root along equilibrium directions, with mass
     * points on the nodes and zero velocity.
     */
    private fun resetToRest(frame: Frame) {
        val s = frame.scale
        model.chains.forEachIndexed { c, ch ->
            val st = tails[c]
            frameO.set(rootFrame(c, frame))
            pinRoot(c, ch, st, frame)
            for (i in 1 until ch.nodeCount) {
                equilibriumDir(ch, i, local)
                delta.rotationTo(restDir, local)
                // equilibriumDir() has just set restDir and restRotation, which this composition
                // relies on.
                st.orient[i - 1].set(frameO).mul(delta).mul(restRotation)
                st.orient[i - 1].transform(tmpF.set(ch.offsetOf(i))).mul(s)
                st.pos[i].set(st.pos[i - 1]).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble())
                st.mass[i - 1].set(st.pos[i])
                st.vel[i - 1].zero()
                // Radii are floored at MIN_NODE_RADIUS so that collision never sees a zero or tiny
                // radius.
                st.radius[i] = (ch.radiusOf(i).toDouble() * s).coerceAtLeast(TailPhysicsParams.MIN_NODE_RADIUS)
                frameO.set(st.orient[i - 1])
            }
            st.radius[0] = st.radius[1]
        }
    }

    /**
     * Besides returning the target direction, this leaves restDir and restRotation set for the
     * caller's next rotation. With curl 0.5 and restDir (0,-1,0), the lerp from (0,0,1) gives
     * (0,-0.5,0.5), normalized to about (0,-0.707,0.707).
     */
    private fun equilibriumDir(chain: TailChain, i: Int, out: Vector3f): Vector3f {
        val curl = TailPhysicsParams.curlOf(profile).toFloat()
        restRotation.identity()
        // The first segment and profiles without rest rotations use identity, so the raw offset
        // direction is used.
        if (profile.useRestRotations && i > 1) restRotation.set(chain.joints[i - 1].restRotation)
        restRotation.transform(restDir.set(chain.offsetOf(i)).normalize())
        if (curl == 1f) return out.set(restDir)
        return out.set(0f, 0f, 1f).lerp(restDir, curl).normalize()
    }

    /** Per-chain root frame: head-mounted profiles compose the body rotation with the ear
     *  rotation and the chain's first rest rotation. Tails rotate the body frame about X by
     *  the lift plus the damped pitch fan, then about Y by the spread yaw. */
    private fun rootFrame(c: Int, frame: Frame): Quaternionf {
        val p = TailPhysicsParams
        if (profile.onHead) {
            rootPose.earRotation(earRot, mirrored[c]) // x, y, z degrees
            // The result is the shared rootQ, which the next call overwrites; callers copy it into
            // frameO.
            return rootQ.set(frame.bodyRot)
                .mul(tmpQ.rotationZYX(Math.toRadians(earRot[2]).toFloat(), Math.toRadians(earRot[1]).toFloat(), Math.toRadians(earRot[0]).toFloat()))
                .mul(model.chains[c].joints[0].restRotation)
        }
        // The chain's own yaw is scaled by POSE_SPREAD, and the shared root-pose yaw is added.
        val yaw = Math.toRadians(rootYaw[c] * p.POSE_SPREAD + rootPose.yaw).toFloat()
        val pitch = Math.toRadians(rootPose.lift + rootPitch[c] * p.POSE_PITCH_FAN).toFloat()
        return rootQ.set(frame.bodyRot).rotateX(pitch).rotateY(yaw)
    }

    /**
     * The root node is the attach point plus the first joint's offset, rotated by the body and
     * scaled, so it follows the body exactly.
     */
    private fun pinRoot(c: Int, chain: TailChain, st: TailState, frame: Frame) {
        frame.bodyRot.transform(tmpF.set(chain.joints[0].offset)).mul(frame.scale)
        st.pos[0].set(frame.attach).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble())
    }

    // ---- solver ----
    private fun step(frame: Frame, dt: Double) {
        val p = TailPhysicsParams
        val s = frame.scale
        var stepMax = 0.0
        // Runs first, on the mass points left by the previous step, before any chain is advanced.
        if (p.ENABLE_SELF_COLLISION) selfCollide()
        model.chains.forEachIndexed { c, chain ->
            val st = tails[c]
            val n = chain.nodeCount - 1
            pinRoot(c, chain, st, frame)
            frameO.set(rootFrame(c, frame))
            for (i in 1..n) {
                // t runs from 0 at the first segment to 1 at the last; with n=4, i=1..4 gives 0,
                // 1/3, 2/3, 1. max(1, …) avoids dividing by zero when a chain has a single
                // segment.
                val t = (i - 1).toDouble() / max(1, n - 1)
                val mass = p.seg(p.massOf(profile), t)
                val air = p.seg(p.airOf(profile), t)
                val sp = p.seg(p.springOf(profile), t)
                val move = p.SIM_SPEED * mass / 100.0
                val base = st.pos[i - 1]
                val offs = chain.offsetOf(i)
                val restLen = offs.length().toDouble() * s

                // Spring target: the equilibrium direction in the parent frame.
                equilibriumDir(chain, i, tmpF)
                frameO.transform(tmpF)
                forward.set(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble()).normalize()

                val m = st.mass[i - 1]
                val vel = st.vel[i - 1]
                // vel holds last step's displacement, so dividing by lastDtTicks*move gives a
                // velocity; the move-in at the dir line multiplies by the new dt*move.
                v.set(vel).div(lastDtTicks * move)
                // Exponential air drag: when air equals mass and dt is 1 tick, the velocity keeps
                // e^-1, about 37%.
                v.mul(exp(-air * dt / mass))
                // The spring pulls along the equilibrium direction with a strength scaled by dt
                // and divided by mass squared.
                val k = sp * dt / (mass * mass)
                v.add(forward.x * k, forward.y * k, forward.z * k)
                if (p.ENABLE_GRAVITY) v.add(0.0, -p.GRAVITY * dt / mass, 0.0)
                dir.set(m.x + v.x * dt * move, m.y + v.y * dt * move, m.z + v.z * dt * move)
                    .sub(base.x, base.y, base.z)
                // If the moved point falls on the base, there is no direction, so the spring
                // target is used instead.
                if (dir.lengthSquared() < 1e-12) dir.set(forward)
                dir.normalize()
                // Placing the node at exactly the rest length from its base enforces the segment
                // length without any constraint iterations.
                val next = Vector3d(base).add(dir.x * restLen, dir.y * restLen, dir.z * restLen)

                val nodeR = st.radius[i]
                // Each collision pass may move next in place; the order is body, then blocks, then
                // entities.
                if (p.ENABLE_BODY_COLLISION) collision.collideBody(next, nodeR, frame)
                if (p.ENABLE_BLOCK_COLLISION) collision.collideBlocks(next, m, nodeR)
                if (p.ENABLE_ENTITY_COLLISION) collision.collideEntities(next, nodeR)

                vel.set(next).sub(m) // displacement this step
                // dt is in ticks, so dt/20 is seconds: a 0.1 displacement over 1 tick gives speed
                // 2.
                val speed = vel.length() / (dt / 20.0)
                if (speed > stepMax) {
                    stepMax = speed
                    if (speed > peakSpeed) { peakSpeed = speed; peakInfo = "chain $c node $i" }
                }
                m.set(next)
                // The direction is taken again because collision may have moved next.
                dir.set(next.x - base.x, next.y - base.y, next.z - base.z).normalize()

                // Express the new direction in the parent frame, scale it per axis, then rotate
                // the rest direction onto it, or fold about the hinge axis for panel chains.
                local.set(dir.x.toFloat(), dir.y.toFloat(), dir.z.toFloat())
                frameO.transformInverse(local)
                // Per-axis factors below 1 shrink that component; for example, a lateral factor of
                // 0 removes sideways bending in the parent frame.
                local.x *= p.seg(p.vecLateralOf(profile), t).toFloat()
                local.y *= p.seg(p.vecVerticalOf(profile), t).toFloat()
                local.z *= p.seg(p.vecAlongOf(profile), t).toFloat()
                if (local.lengthSquared() < 1e-12f) local.set(0f, 0f, 1f)
                local.normalize()
                val hingeAxis = chain.joints[i - 1].hingeAxis
                // Hinged joints bend only about their axis; restDir and restRotation still hold
                // the values from the equilibriumDir() call earlier in this iteration.
                if (profile.useRestRotations && hingeAxis != null) {
                    foldPanel(hingeAxis)
                } else {
                    delta.rotationTo(restDir, local)
                }
                st.orient[i - 1].set(frameO).mul(delta).mul(restRotation)

                st.orient[i - 1].transform(tmpF.set(offs)).mul(s)
                // The node follows the final orientation, not next, so it can differ from the mass
                // point after axis scaling or folding.
                st.pos[i].set(base).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble())
                // This segment's orientation becomes the parent frame of the next segment.
                frameO.set(st.orient[i - 1])
            }
        }
        lastStepMaxSpeed = stepMax
    }

    /** Rotates about the rest-space hinge axis by the signed bend angle; tails also get a
     *  limited sideways bend about the axis perpendicular to the rest direction and hinge. */
    private fun foldPanel(axis: Vector3f) {
        restRotation.transform(hinge.set(axis))
        // The cross product projected on the hinge gives the signed sine, and atan2 with the
        // cosine gives the signed bend angle, for example π/2 when local is restDir turned a
        // quarter turn about the hinge.
        val sin = restDir.cross(local, cross).dot(hinge)
        val cos = restDir.dot(local)
        delta.rotationAxis(atan2(sin.toDouble(), cos.toDouble()).toFloat(), hinge)
        if (profile.onHead) return
        val sideways = (local.dot(hinge) * TailPhysicsParams.PANE_LATERAL_BEND).coerceIn(-1f, 1f)
        val limit = Math.toRadians(TailPhysicsParams.PANE_LATERAL_MAX_DEGREES).toFloat()
        val angle = asin(sideways.toDouble()).toFloat().coerceIn(-limit, limit)
        // The sideways axis is perpendicular to both the rest direction and the hinge, and the
        // angle is clamped to ±PANE_LATERAL_MAX_DEGREES.
        delta.rotateAxis(angle, restDir.cross(hinge, cross))
    }

    /** Pushes apart mass points of two chains, or of one chain at least two nodes apart, that
     *  are closer than their scaled combined radii. */
    private fun selfCollide() {
        val from = TailPhysicsParams.SELF_COLLISION_FROM_NODE
        val factor = TailPhysicsParams.SELF_COLLISION_RADIUS_FACTOR
        val strength = TailPhysicsParams.SELF_COLLISION_STRENGTH
        for (a in tails.indices) for (b in a until tails.size) {
            val ta = tails[a]; val tb = tails[b]
            // Within one chain, pairs start two segments apart so that neighbouring segments never
            // repel; across chains, every pair from the starting segment onward is tested.
            for (i in from until ta.mass.size) for (j in (if (a == b) i + 2 else from) until tb.mass.size) {
                val pa = ta.mass[i]; val pb = tb.mass[j]
                val dxv = pb.x - pa.x; val dyv = pb.y - pa.y; val dzv = pb.z - pa.z
                // Segment i ends at node i+1, so its radius is taken from there.
                val minDist = (ta.radius[i + 1] + tb.radius[j + 1]) * factor
                val d2 = dxv * dxv + dyv * dyv + dzv * dzv
                // Points that coincide are skipped because there is no direction to push along.
                if (d2 >= minDist * minDist || d2 < 1e-10) continue
                val d = sqrt(d2)
                // Each point moves half the overlap times strength: with minDist 1, d 0.6 and
                // strength 1, each moves 0.2, ending 1.0 apart.
                val push = (minDist - d) * 0.5 * strength / d
                pa.sub(dxv * push, dyv * push, dzv * push)
                pb.add(dxv * push, dyv * push, dzv * push)
            }
        }
    }

    /** Node positions of chain [c] in body space, in model units (1/16 block). */
    fun bodySpaceNodes(c: Int, frame: Frame): List<Vector3f> = tails[c].pos.map { p ->
        val out = Vector3f(
            (p.x - frame.bodyOrigin.x).toFloat(),
            (p.y - frame.bodyOrigin.y).toFloat(),
            (p.z - frame.bodyOrigin.z).toFloat(),
        ).div(frame.bodyScale)
        // Example: a node 0.5 blocks behind the origin at bodyScale 1 ends up 8 model units away
        // after the inverse body rotation.
        frame.bodyRotInverse.transform(out).mul(16f)
    }

    /**
     * Sets each joint's angles from its rotation relative to the previous joint's world
     * orientation; the first joint is relative to bodyRot.
     */
    fun writePose(bodyRot: Quaternionf) {
        // The model root is given zero angles, so all rotation comes from the joints.
        model.root.method_33425(0f, 0f, 0f)
        val local = Quaternionf()
        val euler = Vector3f()
        model.chains.forEachIndexed { c, chain ->
            val st = tails[c]
            var parent: Quaternionf = bodyRot
            chain.joints.forEachIndexed { i, joint ->
                local.set(parent).conjugate().mul(st.orient[i])
                eulerZYX(local, euler)
                joint.parts[0].method_33425(euler.x, euler.y, euler.z) // ModelPart stores x,y,z = pitch,yaw,roll
                // Only the first part of a joint carries the rotation; the extra parts are given
                // zero angles.
                for (k in 1 until joint.parts.size) joint.parts[k].method_33425(0f, 0f, 0f)
                parent = st.orient[i]
            }
        }
    }

    companion object {
        // Extracts euler angles (x, y, z in radians) from a quaternion into out without allocating.
        fun eulerZYX(q: Quaternionf, out: Vector3f): Vector3f {
            val qw = q.w; val qx = q.x; val qy = q.y; val qz = q.z
            val sinp = (2f * (qw * qy - qx * qz)).coerceIn(-1f, 1f)
            out.y = asin(sinp.toDouble()).toFloat()
            // Near ±90° on the middle axis the other two axes merge, so x is fixed at 0 and the
            // whole remaining turn goes into z.
            if (abs(sinp) > 0.9999f) {
                out.x = 0f
                out.z = atan2((-2f * (qx * qy - qw * qz)).toDouble(), (1f - 2f * (qx * qx + qz * qz)).toDouble()).toFloat()
            } else {
                out.x = atan2((2f * (qy * qz + qw * qx)).toDouble(), (1f - 2f * (qx * qx + qy * qy)).toDouble()).toFloat()
                out.z = atan2((2f * (qx * qy + qw * qz)).toDouble(), (1f - 2f * (qy * qy + qz * qz)).toDouble()).toFloat()
            }
            return out
        }
    }
}
