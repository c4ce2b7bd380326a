/*
 * Holds one shared, mutable set of tail and ear physics tunables that the simulation reads
 * directly or through per-profile accessors. Head-mounted profiles (onHead) are routed to the EAR_
 * tables and all others to the SEG_ back-tail tables, while scale and root bone are chosen per
 * profile. Per-joint tables are sampled by seg with the joint's 0..1 position along the chain, so
 * a table of any length stretches over the whole chain. getNames, get and set find tunables by
 * reflecting over public fields, so a new @JvmField var of a primitive or DoubleArray type becomes
 * tunable by name with no extra code. reset restores defaults from its own literals rather than
 * from the initializers.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Shared tail/ear physics tunables: the per-segment tables, gravity / sim speed / curl, the model
 * scales, the attach offsets, and the [reset]-able defaults. [get]/[set] expose the fields by name
 * via Java reflection.
 *
 * Per-[TailProfile] accessors pick the head (ears) or back (tail) table.
 *
 * Segment tables run root (base) -> tip: index 0 = base, last = tip.
 */
object TailPhysicsParams {

    /** The scale applied to the tail model. */
    @JvmField var MODEL_SCALE: Float = 0.55f

    /** Attach point of the tail root, in player-model pixels. */
    @JvmField var ATTACH_PX: FloatArray = floatArrayOf(0f, 10f, 2f)

    /** Root bone names for tails, ears and hat ears. */
    const val ROOT_BONE: String = "tail"
    const val EAR_ROOT_BONE: String = "ears"
    const val HAT_ROOT_BONE: String = "hat"

    // ---- Back-tail segment tables -----------------------------------------------------------
    @JvmField var SEG_MASS: DoubleArray = doubleArrayOf(0.5, 1.0, 1.0, 1.0)
    @JvmField var SEG_AIR: DoubleArray = doubleArrayOf(1.0, 1.0, 2.0, 3.0)
    @JvmField var SEG_SPRING: DoubleArray = doubleArrayOf(60.0, 50.0, 40.0, 30.0)
    @JvmField var SEG_VECMOD_LATERAL: DoubleArray = doubleArrayOf(1.0, 1.0, 1.0, 1.0)
    @JvmField var SEG_VECMOD_VERTICAL: DoubleArray = doubleArrayOf(0.25, 0.75, 0.75, 0.75)
    @JvmField var SEG_VECMOD_ALONG: DoubleArray = doubleArrayOf(1.0, 1.1, 1.5, 1.5)

    // ---- Ear profile — its own mass / air / spring ------------------------------------------
    /** Uniform ear scale. */
    @JvmField var EAR_SCALE: Float = 1.6f

    /** HAT_EARS's own uniform scale, separate from [EAR_SCALE] so the hat ears can be sized
     *  independently. */
    @JvmField var HAT_EAR_SCALE: Float = 1.0f

    /** Ear roots attach onto the head (y negative), in model pixels. */
    @JvmField var EAR_ATTACH_PX: FloatArray = floatArrayOf(0f, -8f, 0f)

// EAR_ATTACH_PX[0] = x, EAR_ATTACH_PX[1] = y, EAR_ATTACH_PX[2] = z

    /** Ear segment physics tables. */
    @JvmField var EAR_MASS: DoubleArray = doubleArrayOf(1.0)
    /**
     * Single-entry tables make seg return the same value at every ear joint; adding entries
     * spreads them root to tip like the back-tail tables.
     */
    @JvmField var EAR_AIR: DoubleArray = doubleArrayOf(0.5)
    @JvmField var EAR_SPRING: DoubleArray = doubleArrayOf(90.0)

    @JvmField var EAR_VECMOD_LATERAL: DoubleArray = doubleArrayOf(1.0)
    @JvmField var EAR_VECMOD_VERTICAL: DoubleArray = doubleArrayOf(1.0)
    @JvmField var EAR_VECMOD_ALONG: DoubleArray = doubleArrayOf(1.0)

    @JvmField var EAR_POSE_GAIN: Double = 0.0
    @JvmField var EAR_CROUCH_GAIN: Double = 0.6

    // ---- Procedural pose target -------------------------------------------------------------
    /** Idle resting lift of the tail (degrees). */
    @JvmField var POSE_IDLE_LIFT: Double = 18.5
    /** Idle yaw of the tail (degrees). */
    @JvmField var POSE_IDLE_YAW: Double = 20.0
    /** Extra lift added to the pose target (degrees; negative droops). */
    @JvmField var POSE_LIFT_OFFSET: Double = 0.0
    @JvmField var POSE_SPREAD: Double = 0.45
    @JvmField var POSE_PITCH_FAN: Double = 0.35
    /** Walk speed at which the lift reaches its full arc. */
    @JvmField var POSE_WALK_SPEED: Double = 0.6
    /** Exponential ease rate toward the pose target (per second). */
    @JvmField var POSE_BLEND_RATE: Double = 8.0

    // ---- Global simulation controls ---------------------------------------------------------
    @JvmField var GRAVITY: Double = 9.81
    @JvmField var SIM_SPEED: Double = 1.0
    /**
     * Only curlOf reads this, and only for profiles that are neither on the head nor use rest
     * rotations; every other profile gets a fixed 1.0, so changing CURL has no effect on them.
     */
    @JvmField var CURL: Double = 0.0
    /** Cap on how much simulated time one rendered frame may advance, in ticks. */
    @JvmField var MAX_FRAME_TICKS: Double = 2.0

    // ---- Collision toggles ------------------------------------------------------------------
    @JvmField var ENABLE_BLOCK_COLLISION: Boolean = true
    /** Owner's own body collision (off by default). */
    @JvmField var ENABLE_BODY_COLLISION: Boolean = false
    @JvmField var ENABLE_ENTITY_COLLISION: Boolean = true
    /** Self-segment collision (off by default). */
    @JvmField var ENABLE_SELF_COLLISION: Boolean = false
    @JvmField var ENABLE_GRAVITY: Boolean = true
    /** Friction applied on block contact. */
    @JvmField var BLOCK_FRICTION: Double = 0.5
    /** Minimum collision radius per node (blocks). */
    @JvmField var MIN_NODE_RADIUS: Double = 0.03

    /** Skip self-collision for the first [SELF_COLLISION_FROM_NODE] joints from the root. */
    @JvmField var SELF_COLLISION_FROM_NODE: Int = 2
    /** Each node's own collision radius is multiplied by this for the self-collision test only. */
    @JvmField var SELF_COLLISION_RADIUS_FACTOR: Double = 0.7
    /** Push fraction (0..1) per self-collision pass. */
    @JvmField var SELF_COLLISION_STRENGTH: Double = 0.5

    /** Owner-avatar body occluder, as half-extents/heights in model pixels. */
    @JvmField var BODY_HALF_WIDTH_PX: Double = 4.0
    @JvmField var BODY_HALF_DEPTH_PX: Double = 2.5
    @JvmField var BODY_BOTTOM_PX: Double = 24.0
    /** Owner-avatar head occluder (model pixels). */
    @JvmField var HEAD_HALF_PX: Double = 4.0
    /**
     * Negative like the y of EAR_ATTACH_PX, since the head sits at negative y in model pixels.
     */
    @JvmField var HEAD_TOP_PX: Double = -8.0

    // ---- Entity collision + perf pruning ----------------------------------------------------
    /** Search range around the tail for entity collision. */
    @JvmField var ENTITY_SEARCH_RANGE: Double = 3.0
    /** Maximum distance at which tails are simulated. */
    @JvmField var SIMULATE_MAX_DISTANCE: Double = 64.0
    /** Seconds before an unused tail state is purged. */
    @JvmField var PURGE_AFTER_SECONDS: Double = 15.0

    // ---- Pane bend and reset thresholds -----------------------------------------------------
    @JvmField var PANE_LATERAL_BEND: Float = 0.5f
    @JvmField var PANE_LATERAL_MAX_DEGREES: Double = 12.0
    @JvmField var RESET_AFTER_SECONDS: Double = 1.0
    @JvmField var RESET_TELEPORT_DISTANCE: Double = 3.0

    // ---- Per-profile accessors --------------------------------------------------------------
    /** Model scale for the given profile. */
    fun scaleOf(p: TailProfile): Float = when (p) {
        // The when is an exhaustive expression over the enum with no else, so a new TailProfile
        // entry will not compile until it is given a scale here and a bone in rootBoneOf.
        TailProfile.TAILS -> MODEL_SCALE
        TailProfile.EARS -> EAR_SCALE
        TailProfile.HAT_EARS -> HAT_EAR_SCALE
        // The Leafeon variants derive from the shared scales rather than their own fields, so
        // tuning MODEL_SCALE or EAR_SCALE resizes them too: the default 0.55 gives 0.66 here and
        // 1.6 gives 0.8 for LEAFEON_EARS.
        TailProfile.LEAFEON_TAIL -> MODEL_SCALE * 1.2f
        TailProfile.LEAFEON_EARS -> EAR_SCALE * 0.5f
    }

    /**
     * These accessors choose only by onHead and return the live arrays, not copies, so writing
     * into a returned array changes the tunable for every profile on that side until set or reset
     * replaces the array.
     */
    fun attachOf(p: TailProfile): FloatArray = if (p.onHead) EAR_ATTACH_PX else ATTACH_PX
    fun massOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_MASS else SEG_MASS
    fun airOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_AIR else SEG_AIR
    fun springOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_SPRING else SEG_SPRING
    fun vecLateralOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_VECMOD_LATERAL else SEG_VECMOD_LATERAL
    fun vecVerticalOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_VECMOD_VERTICAL else SEG_VECMOD_VERTICAL
    fun vecAlongOf(p: TailProfile): DoubleArray = if (p.onHead) EAR_VECMOD_ALONG else SEG_VECMOD_ALONG

    /** [CURL] for back tails without rest rotations; 1.0 otherwise. */
    fun curlOf(p: TailProfile): Double = if (!p.onHead && !p.useRestRotations) CURL else 1.0

    /** Name of the root bone the given profile's model hangs off. */
    fun rootBoneOf(p: TailProfile): String = when (p) {
        TailProfile.TAILS, TailProfile.LEAFEON_TAIL -> ROOT_BONE
        TailProfile.EARS, TailProfile.LEAFEON_EARS -> EAR_ROOT_BONE
        TailProfile.HAT_EARS -> HAT_ROOT_BONE
    }

    /** Interpolate a per-joint table by the joint's 0..1 root->tip position `t`, so each joint
     * blends smoothly between the table's entries. A single entry applies everywhere. */
    fun seg(table: DoubleArray, t: Double): Double {
        // Needed because the general path reads table[i + 1], which would be out of range with one
        // entry; an empty table throws on table[0].
        if (table.size == 1) return table[0]
        // Clamping makes out-of-range positions take the end values; pos spans 0..size-1, so t =
        // 0.5 on a four-entry table gives pos = 1.5.
        val pos = t.coerceIn(0.0, 1.0) * (table.size - 1)
        // Capping at size - 2 keeps t = 1.0 inside the array: pos = size - 1 gives i = size - 2
        // and f = 1, returning the last entry exactly.
        val i = pos.toInt().coerceAtMost(table.size - 2)
        val f = pos - i
        // Linear blend between neighbours: SEG_AIR at t = 0.5 has i = 1, f = 0.5, giving 1.0 +
        // (2.0 - 1.0) * 0.5 = 1.5.
        return table[i] + (table[i + 1] - table[i]) * f
    }

    // ---- Field-by-name access ---------------------------------------------------------------
    /** Names of the public fields that can be tuned by name: primitives and double arrays. */
    fun getNames(): List<String> = javaClass.fields
        .filter { it.type.isPrimitive || it.type == DoubleArray::class.java }
        .map { it.name }

    /** Value of the named public field, or null if unknown. */
    fun get(name: String): Any? {
        // javaClass.fields lists public fields only; @JvmField and const properties of this object
        // are public static fields, so they are found by exact, case-sensitive name. Unlike
        // getNames this applies no type filter, so FloatArray fields such as ATTACH_PX and the
        // String bone names are returned too, with only DoubleArray values joined.
        val f = javaClass.fields.find { it.name == name } ?: return null
        val value = f.get(this) ?: return null
        // Arrays print comma-separated so the readout is legible alongside the scalars.
        return if (value is DoubleArray) value.joinToString(",") else value
    }

    /** Set a public physics field from its string form (reflection). `true` on success; `false`
     * for an unknown or unsupported field. Primitives + DoubleArray only; booleans accept
     * `true`/`false`; arrays are comma-separated (as shown by [get]). Unparseable values throw. */
    fun set(name: String, value: String): Boolean {
        // Lookup matches the exact field name as getNames reports it; an unknown name returns
        // false without parsing value.
        val f = javaClass.fields.find { it.name == name } ?: return false
        val t = f.type
        // Matching on the JVM primitive classes sends FloatArray and String fields, including
        // ATTACH_PX, EAR_ATTACH_PX and the const bone names, to else, so they cannot be set by
        // name.
        when (t) {
            Double::class.javaPrimitiveType -> f.setDouble(this, value.toDouble())
            Float::class.javaPrimitiveType -> f.setFloat(this, value.toFloat())
            Int::class.javaPrimitiveType -> f.setInt(this, value.toInt())
            // toBooleanStrict accepts only the exact lowercase strings true and false and throws
            // IllegalArgumentException for anything else, including True.
            Boolean::class.javaPrimitiveType -> f.setBoolean(this, value.toBooleanStrict())
            // Each piece is trimmed, so "1, 2,3" becomes [1.0, 2.0, 3.0]; the new length may
            // differ from the default and seg handles any non-empty length, while an empty piece
            // throws before the field changes.
            DoubleArray::class.java ->
                f.set(this, value.split(',').map { it.trim().toDouble() }.toDoubleArray())

            else -> return false
        }
        return true
    }

    /** Restore every tunable to its default. */
    fun reset() {
        // Each default is a literal that repeats the field initializer, so changing a default
        // means editing both places.
        PANE_LATERAL_BEND = 0.5f
        PANE_LATERAL_MAX_DEGREES = 12.0
        MODEL_SCALE = 0.55f
        ATTACH_PX = floatArrayOf(0f, 10f, 2f)
        RESET_AFTER_SECONDS = 1.0
        RESET_TELEPORT_DISTANCE = 3.0
        // Assigning fresh arrays instead of filling the old ones also restores the default lengths
        // after set has changed them; arrays handed out earlier by the accessors keep whatever
        // they held.
        SEG_MASS = doubleArrayOf(0.5, 1.0, 1.0, 1.0)
        SEG_AIR = doubleArrayOf(1.0, 1.0, 2.0, 3.0)
        SEG_SPRING = doubleArrayOf(60.0, 50.0, 40.0, 30.0)
        SEG_VECMOD_LATERAL = doubleArrayOf(1.0, 1.0, 1.0, 1.0)
        SEG_VECMOD_VERTICAL = doubleArrayOf(0.25, 0.75, 0.75, 0.75)
        SEG_VECMOD_ALONG = doubleArrayOf(1.0, 1.1, 1.5, 1.5)
        GRAVITY = 9.81
        SIM_SPEED = 1.0
        CURL = 0.0
        MAX_FRAME_TICKS = 2.0
        EAR_SCALE = 1.6f
        HAT_EAR_SCALE = 1.0f
        EAR_ATTACH_PX = floatArrayOf(0f, -8f, 0f)
        EAR_MASS = doubleArrayOf(1.0)
        EAR_AIR = doubleArrayOf(0.5)
        EAR_SPRING = doubleArrayOf(90.0)
        EAR_VECMOD_LATERAL = doubleArrayOf(1.0)
        EAR_VECMOD_VERTICAL = doubleArrayOf(1.0)
        EAR_VECMOD_ALONG = doubleArrayOf(1.0)
        EAR_POSE_GAIN = 0.0
        EAR_CROUCH_GAIN = 0.6
        POSE_IDLE_LIFT = 18.5
        POSE_IDLE_YAW = 20.0
        POSE_LIFT_OFFSET = 0.0
        POSE_SPREAD = 0.45
        POSE_PITCH_FAN = 0.35
        POSE_WALK_SPEED = 0.6
        POSE_BLEND_RATE = 8.0
        ENABLE_BLOCK_COLLISION = true
        ENABLE_BODY_COLLISION = false
        ENABLE_ENTITY_COLLISION = true
        ENABLE_SELF_COLLISION = false
        ENABLE_GRAVITY = true
        MIN_NODE_RADIUS = 0.03
        BLOCK_FRICTION = 0.5
        SELF_COLLISION_FROM_NODE = 2
        SELF_COLLISION_RADIUS_FACTOR = 0.7
        SELF_COLLISION_STRENGTH = 0.5
        BODY_HALF_WIDTH_PX = 4.0
        BODY_HALF_DEPTH_PX = 2.5
        BODY_BOTTOM_PX = 24.0
        HEAD_HALF_PX = 4.0
        HEAD_TOP_PX = -8.0
        ENTITY_SEARCH_RANGE = 3.0
        SIMULATE_MAX_DISTANCE = 64.0
        // A new tunable is not restored unless it is added to this list, even though getNames, get
        // and set pick it up automatically.
        PURGE_AFTER_SECONDS = 15.0
    }
}
