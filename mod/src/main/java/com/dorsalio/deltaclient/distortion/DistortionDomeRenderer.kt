package com.dorsalio.deltaclient.distortion

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4668
import net.minecraft.class_9799

/**
 * Renders every active Distortion Dome as a textured hemisphere plus a vertical skirt hanging below
 * its horizon ring. Each dome is drawn once per swirl pass in [PASSES], with scrolling, swaying and
 * wobbling UVs. While a dome builds or vanishes, a spiral front sweeps over the surface and hides
 * everything above it.
 */
object DistortionDomeRenderer {

    // --- Sphere geometry ---
    private const val RINGS = 24                    // latitude bands from the zenith down to the horizon ring
    private const val SKIRT_RINGS = 10              // extra bands hanging the dome down below the horizon ring
    private const val TOTAL_ROWS = RINGS + SKIRT_RINGS   // quad rows; vertex rows run 0..TOTAL_ROWS
    private const val SEGMENTS = 80                 // longitude slices around the ring
    private const val GRID_W = SEGMENTS + 1         // last column duplicates the first so U wraps seamlessly
    private const val MAX_PHI = PI / 2              // latitude of the horizon ring
    private const val SKIRT_DEPTH = 40.0f           // how many blocks the skirt hangs below the horizon ring
    private const val MAX_RENDER_DISTANCE_SQUARED = 768.0 * 768.0
    /** Alpha fraction at the zenith; rises to full alpha at the horizon ring and across the skirt. */
    private const val RIM_ALPHA_FLOOR = 0.42f
    /** Alpha multiplier while the camera is within the dome's radius. */
    private const val INSIDE_ALPHA_BOOST = 1.45f
    /** V height of one atlas region (top or bottom half). */
    private const val REGION_HEIGHT = 0.5f
    /** V inset from the start of the region. */
    private const val REGION_MARGIN = 0.03f
    /** V range the surface's latitude maps onto inside a region. */
    private const val REGION_SPAN = 0.44f
    private const val V_SWAY_AMPLITUDE = 0.012
    private const val V_WOBBLE_AMPLITUDE = 0.015
    /** Spiral arms around the ring during build/vanish. */
    private const val SPIRAL_TURNS = 3
    /** Latitude offset of the front across one spiral arm. */
    private const val SPIRAL_STEP = 0.33333334f
    /** Fade width behind the spiral front. */
    private const val SPIRAL_SOFT = 0.12f
    /** Climb of a finished build; at zero climb the front lies past the bottom of the surface. */
    private const val CLIMB_MAX = 1.4533334f
    private const val BUILD_SPIN_TURNS = 3.0f
    private const val UNWIND_SPIN_TURNS = 2.5f
    private const val U_SPIN_BUILD = 1.5f
    private const val U_SPIN_UNWIND = 1.2f
    /** How strongly the band just behind the spiral front brightens toward white. */
    private const val EDGE_GLOW_STRENGTH = 0.85f

    /** Per-column trig lookups, built once. */
    private val cosTheta = FloatArray(GRID_W) { cos(2.0 * PI * it / SEGMENTS).toFloat() }
    private val sinTheta = FloatArray(GRID_W) { sin(2.0 * PI * it / SEGMENTS).toFloat() }

    /** Per-column longitude in radians, and as a fraction in [0,1] around the ring. */
    private val gridTheta = DoubleArray(GRID_W) { 2.0 * PI * it / SEGMENTS }
    private val gridThetaNorm = FloatArray(GRID_W) { it.toFloat() / SEGMENTS }

    // Per-row data, built once in the init block. Rows 0..RINGS sweep the sphere from the zenith down to
    // the horizon ring at π/2. Rows past RINGS are the SKIRT: a vertical wall at full dome radius that
    // drops SKIRT_DEPTH blocks below the horizon ring, whatever the dome's size.
    private val rowRadial = FloatArray(TOTAL_ROWS + 1)  // horizontal extent as a fraction of the dome radius
    private val rowYFactor = FloatArray(TOTAL_ROWS + 1) // height as a fraction of the dome radius
    private val rowYOffset = FloatArray(TOTAL_ROWS + 1) // absolute Y drop in blocks, added after scaling
    private val rowRim = FloatArray(TOTAL_ROWS + 1)     // rim fade: sin(phi) up the sphere, pinned at 1 across the skirt
    private val rowLatNorm = FloatArray(TOTAL_ROWS + 1) // arc position: 0 at the zenith → 1 at the skirt's bottom row
    /** Latitude (radians) used for the wobble field; the skirt continues it past π/2. */
    private val rowPhiEff = DoubleArray(TOTAL_ROWS + 1)
    init {
        // The skirt's arc length is measured against a nominal 50-block dome radius.
        val nominalRadius = 50.0
        // Against a 50-block radius a 40-block skirt adds 0.8 radians, so totalArc is about 2.37
        // and the horizon ring sits at rowLatNorm of about 0.66.
        val skirtArc = SKIRT_DEPTH / nominalRadius
        val totalArc = MAX_PHI + skirtArc
        for (row in 0..TOTAL_ROWS) {
            if (row <= RINGS) {
                val phi = MAX_PHI * row / RINGS          // 0 (zenith) .. π/2 (horizon)
                rowRadial[row] = sin(phi).toFloat()
                rowYFactor[row] = cos(phi).toFloat()
                rowYOffset[row] = 0f
                rowRim[row] = sin(phi).toFloat()       // 0 at the zenith → 1 at the horizon
                rowLatNorm[row] = (phi / totalArc).toFloat()
                rowPhiEff[row] = phi
            } else {
                val t = (row - RINGS).toFloat() / SKIRT_RINGS            // 0 at the horizon ring → 1 at the bottom
                rowRadial[row] = 1f
                rowYFactor[row] = 0f
                // The skirt's drop is in blocks, not scaled by radius, so small domes get a
                // proportionally long skirt.
                rowYOffset[row] = -SKIRT_DEPTH * t                        // linear fixed drop below the horizon
                rowRim[row] = 1f
                rowLatNorm[row] = ((MAX_PHI + skirtArc * t) / totalArc).toFloat()
                // The wobble latitude grows only 0.4 radians across the skirt, slower than the arc
                // used for V.
                rowPhiEff[row] = MAX_PHI + 0.4 * t
            }
        }
    }

    /** Per-vertex UV wobble over the full vertex grid, refilled for each pass. */
    private val wobbleU = FloatArray((TOTAL_ROWS + 1) * GRID_W)
    private val wobbleV = FloatArray((TOTAL_ROWS + 1) * GRID_W)

    /** Render layer for the dome surface, sampling the swirl atlas. */
    private val DOME_LAYER: class_1921 = class_1921.method_24049(
        "delta_distortion_dome", class_290.field_1590, class_293.class_5596.field_27382, 262144, false, true,
        class_1921.class_4688.method_23598()
            .method_34578(class_4668.field_29446)
            .method_34577(class_4668.class_4683(DistortionSwirlTextures.SWIRL_ATLAS, true, false))
            .method_23615(class_4668.field_21370)
            .method_23608(class_4668.field_21383)
            .method_23604(class_4668.field_21348)
            .method_23616(class_4668.field_21350)
            .method_23603(class_4668.field_21345)
            .method_23617(false)
    )

    /**
     * This buffer source is separate from the world's so the flush above affects only the dome
     * layer.
     */
    private val domeBufferSource: class_4597.class_4598 = class_4597.method_22991(class_9799(262144))

    private class DomePass(
        val region: Int,            // 0 = top-half swirl atlas, 1 = bottom-half swirl atlas
        val uRepeat: Float,         // U texture repeats around the ring
        val duPerSecond: Double,    // U scroll per second
        val vSwaySpeed: Double,     // angular speed of the V sway
        val wobbleAmp: Double,      // amplitude of the U wobble
        val wobbleSpeed: Double,    // how fast the wobble phase advances
        val radiusScale: Float,     // uniform scale of the dome radius for this pass
        val red: Int,
        val green: Int,
        val blue: Int,
        val alpha: Float,
    )

    /** Swirl passes drawn over each dome, in order. */
    private val PASSES = listOf(
        DomePass(0, 3.0f, 0.065, 0.30, 0.07, 0.55, 1.000f, 0x9e, 0x2c, 0xd6, 0.46f),
        DomePass(1, 2.0f, -0.05, 0.22, 0.10, 0.33, 0.997f, 0x3a, 0x4a, 0xee, 0.40f),
        DomePass(0, 5.0f, -0.03, 0.40, 0.13, 0.42, 0.994f, 0xbe, 0x50, 0xff, 0.32f),
        DomePass(1, 3.0f, 0.04, 0.55, 0.085, 0.68, 0.991f, 0x5a, 0x32, 0xe6, 0.32f),
    )

    /**
     * When animating is false the spiral test is skipped entirely and every vertex is drawn.
     */
    private class DomeAnim(val animating: Boolean, val overallAlpha: Float, val climb: Float, val spinPhase: Float, val uSpin: Float)

    /** Build/vanish animation state for a dome, or null once its vanish has finished. */
    private fun animate(dome: DistortionDomeClientState.Dome, gameTime: Long, partial: Float): DomeAnim? {
        val removedAt = dome.removedAtTick
        if (removedAt != null) {
            // Vanish runs over 30 ticks, with partial tick added for smoothness; at p = 1 the dome
            // is dropped from rendering entirely by returning null.
            val p = (gameTime - removedAt + partial) / 30
            if (p >= 1f) return null
            val e = p * p   // ease-in: the spiral unwinds slowly at first, then faster
            // Alpha stays full until the last sixth of the vanish, e.g. p = 0.9 gives 0.6; climb
            // and spin run the build's end values backwards as e rises from 0 to 1.
            return DomeAnim(true, min(1f, (1f - p) * 6f), CLIMB_MAX * (1f - e), BUILD_SPIN_TURNS - UNWIND_SPIN_TURNS * e, U_SPIN_BUILD - U_SPIN_UNWIND * e)
        }
        // Build runs over 40 ticks; alpha reaches full after the first sixth, e.g. p = 0.1 gives
        // 0.6.
        val p = (gameTime - dome.appearedAtTick + partial) / 40
        // A finished build reports the same climb, spin and U spin that a vanish starts from, so
        // vanish begins without a jump.
        if (p >= 1f) return DomeAnim(false, 1f, CLIMB_MAX, BUILD_SPIN_TURNS, U_SPIN_BUILD)
        val e = 1f - (1f - p) * (1f - p)   // ease-out: spins and climbs fastest at the start, settling
        return DomeAnim(true, min(1f, p * 6f), CLIMB_MAX * e, BUILD_SPIN_TURNS * e, U_SPIN_BUILD * e)
    }

    /**
     * Draws every active Distortion Dome in the current level's dimension; returns early when there
     * are none.
     */
    fun render(context: WorldRenderContext) {
        val level = class_310.method_1551().field_1687 ?: return
        val dimension = level.method_27983().method_29177()
        val activeDomes = DistortionDomeClientState.activeDomes(dimension)
        if (activeDomes.isEmpty()) return

        // Safe to call every frame; the atlas is built only on the first call.
        DistortionSwirlTextures.register()

        // Camera-relative: translate by the negated camera position and draw in world coordinates.
        val poseStack = context.matrixStack() ?: class_4587()
        val cam = context.camera().method_19326()
        val partialTick = context.tickCounter().method_60637(false)
        val gameTime = level.method_8510()
        // The UV animation runs on wall-clock seconds, not game ticks.
        val wallTimeSeconds = System.currentTimeMillis() / 1000.0

        // Domes out of range or with a finished vanish are skipped before any buffer work.
        val renderable = activeDomes.mapNotNull { dome ->
            if (cam.method_1025(dome.center) > MAX_RENDER_DISTANCE_SQUARED) return@mapNotNull null
            val anim = animate(dome, gameTime, partialTick) ?: return@mapNotNull null
            dome to anim
        }
        if (renderable.isEmpty()) return

        // Pose push is paired with the pop in finally so an exception cannot leave the stack
        // unbalanced.
        poseStack.method_22903()
        poseStack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350)
        try {
            val pose = poseStack.method_23760()
            val buffer = domeBufferSource.getBuffer(DOME_LAYER)
            for (pass in PASSES) {
                drawPass(buffer, pose, pass, renderable, cam, wallTimeSeconds)
            }
        } finally {
            poseStack.method_22909()
            // The dome layer is flushed here rather than left for the world batch, so all four
            // passes draw this frame.
            domeBufferSource.method_22993()   // flush the dome layer
        }
    }

    /** Draws one swirl pass over every renderable dome as a grid of quads. */
    private fun drawPass(
        buffer: class_4588, pose: class_4587.class_4665, pass: DomePass,
        activeDomes: List<Pair<DistortionDomeClientState.Dome, DomeAnim>>, cam: class_243, wallTime: Double
    ) {
        // Taking the scroll mod 1 keeps U small so float precision is not lost as wall-clock time
        // grows.
        val uAnimTime = (wallTime * pass.duPerSecond % 1.0).toFloat()
        // Region offset of 2.1 radians keeps the two atlas halves from swaying in step.
        val vSwayAnimTime = (V_SWAY_AMPLITUDE * sin(wallTime * pass.vSwaySpeed + pass.region * 2.1)).toFloat()
        // Each pass samples its own half of the atlas, inset from the start of the region.
        val vBase = pass.region * REGION_HEIGHT + REGION_MARGIN
        val wobblePhase = wallTime * pass.wobbleSpeed

        // The wobble field is the same for every dome in this pass, so it is filled once.
        for (row in 0..TOTAL_ROWS) {
            val phi = rowPhiEff[row]
            val phiTerm = 1.7 * sin(3.0 * phi + wobblePhase * 0.6)
            for (segment in 0 until GRID_W) {
                val theta = gridTheta[segment]
                val index = row * GRID_W + segment
                wobbleU[index] = (pass.wobbleAmp * sin(2.0 * theta + wobblePhase + phiTerm)).toFloat()
                wobbleV[index] = (V_WOBBLE_AMPLITUDE * sin(3.0 * theta - wobblePhase * 0.8 + 2.0 * phi)).toFloat()
            }
        }

        for ((dome, anim) in activeDomes) {
            // Inside test compares squared distance to squared radius, avoiding a square root.
            val inside = cam.method_1025(dome.center) < dome.radius.toDouble() * dome.radius
            val alpha = pass.alpha * anim.overallAlpha * (if (inside) INSIDE_ALPHA_BOOST else 1f)
            val radius = dome.radius * pass.radiusScale
            val uOffset = uAnimTime + anim.uSpin
            // Quads are wound row, next row, next column, matching the quad draw mode; segment + 1
            // reaches the duplicated column GRID_W-1.
            for (row in 0 until TOTAL_ROWS) {
                for (segment in 0 until SEGMENTS) {
                    emitVertex(buffer, pose, pass, dome, radius, row, segment, uOffset, vBase, vSwayAnimTime, alpha, anim)
                    emitVertex(buffer, pose, pass, dome, radius, row + 1, segment, uOffset, vBase, vSwayAnimTime, alpha, anim)
                    emitVertex(buffer, pose, pass, dome, radius, row + 1, segment + 1, uOffset, vBase, vSwayAnimTime, alpha, anim)
                    emitVertex(buffer, pose, pass, dome, radius, row, segment + 1, uOffset, vBase, vSwayAnimTime, alpha, anim)
                }
            }
        }
    }

    /** Emits one grid vertex with position, color, UV, full-bright light and an upward normal. */
    private fun emitVertex(
        buffer: class_4588, pose: class_4587.class_4665, pass: DomePass,
        dome: DistortionDomeClientState.Dome, radius: Float, row: Int, segment: Int, uOffset: Float, vBase: Float,
        vSway: Float, alpha: Float, anim: DomeAnim
    ) {
        val index = row * GRID_W + segment
        val horizontal = radius * rowRadial[row]
        val x = (dome.center.field_1352 + horizontal * cosTheta[segment]).toFloat()
        val y = (dome.center.field_1351 + radius * rowYFactor[row] + rowYOffset[row]).toFloat()
        val z = (dome.center.field_1350 + horizontal * sinTheta[segment]).toFloat()
        // U runs 0..uRepeat around the ring; column GRID_W-1 gives exactly uRepeat, matching
        // column 0 mod 1 so the seam is continuous.
        val u = gridThetaNorm[segment] * pass.uRepeat + uOffset + wobbleU[index]
        // With rowLatNorm in [0,1] the V span stays inside its region: region 0 covers 0.03..0.47
        // before sway and wobble.
        val v = vBase + rowLatNorm[row] * REGION_SPAN + vSway + wobbleV[index]
        val rim = RIM_ALPHA_FLOOR + (1f - RIM_ALPHA_FLOOR) * rowRim[row]
        var vertexAlpha = alpha * rim
        var red = pass.red
        var green = pass.green
        var blue = pass.blue
        if (anim.animating) {
            // Spiral front: vertices above it are hidden, with a soft fade and a white glow just below it.
            val spiral = frac(gridThetaNorm[segment] * SPIRAL_TURNS + anim.spinPhase)
            // With climb at CLIMB_MAX the front sits at least SPIRAL_SOFT above the zenith, so no
            // vertex is hidden or faded; at zero climb the front starts at 1 or more, at or past every
            // rowLatNorm (at most 1), hiding the whole surface.
            val front = 1f - anim.climb + SPIRAL_STEP * spiral
            val rel = rowLatNorm[row] - front
            // Vertices at or above the front are fully hidden; those just below it fade in
            // linearly over SPIRAL_SOFT.
            if (rel <= 0f) {
                vertexAlpha = 0f
            } else {
                vertexAlpha *= min(1f, rel / SPIRAL_SOFT)
                // Glow peaks 0.072 below the front in latitude terms and fades to zero SPIRAL_SOFT
                // either side of that peak.
                val glow = (1f - abs(rel - 0.072000004f) / SPIRAL_SOFT).coerceIn(0f, 1f) * EDGE_GLOW_STRENGTH
                if (glow > 0f) {
                    // Each channel moves toward 255 by the glow fraction, e.g. red 0x9e (158) with
                    // glow 0.85 becomes 158 + 82 = 240.
                    red += ((255 - red) * glow).toInt()
                    green += ((255 - green) * glow).toInt()
                    blue += ((255 - blue) * glow).toInt()
                    // Glow also lifts alpha by up to 51 percent, capped at full.
                    vertexAlpha = min(1f, vertexAlpha * (1f + glow * 0.6f))
                }
            }
        }
        buffer.method_22918(pose.method_23761(), x, y, z)
            .method_1336(red, green, blue, (255 * vertexAlpha).toInt().coerceIn(0, 255))
            .method_22913(u, v)
            .method_60803(15728880)
            .method_60831(pose, 0f, 1f, 0f)
    }

    private fun frac(value: Float): Float = value - floor(value)
}
