package com.dorsalio.deltaclient.skinoverlay

/**
 * Composes a base layer and an overlay layer into one 64x64 skin texture:
 *
 *  - **base regions** (inner head, body, arms and legs): an overlay pixel with
 *    nonzero alpha replaces the base pixel, and the result is always opaque.
 *  - **layer-2 regions** (hat, jacket, sleeves, pants): taken from the overlay
 *    as-is, alpha included.
 *  - every other texel stays fully transparent.
 *
 * Legacy 64x32 skins can be converted first with [expandLegacy].
 */
object SkinOverlayComposer {
    const val WIDTH = 64
    const val HEIGHT = 64
    const val LEGACY_HEIGHT = 32

    /**
     * Sign bit set plus 0xFF alpha: the Int form of 0xFF000000, so OR-ing forces full alpha and
     * keeps RGB.
     */
    private const val OPAQUE = -0x1000000
    private const val BASE = 1
    private const val LAYER2 = 2

    // Tags every texel of the 64x64 template as base layer, outer layer, or neither.
    private val CLASSIFICATION = IntArray(WIDTH * HEIGHT).apply {
        markRegion(0, 0, 32, 16, BASE) // head
        markRegion(0, 16, 56, 16, BASE) // right leg, body, right arm
        markRegion(16, 48, 32, 16, BASE) // left leg, left arm

        markRegion(32, 0, 32, 16, LAYER2) // hat
        markRegion(0, 32, 56, 16, LAYER2) // right pants, jacket, right sleeve
        markRegion(0, 48, 16, 16, LAYER2) // left pants
        // Later marks overwrite earlier ones, but these LAYER2 rectangles do not overlap the BASE
        // ones; texels outside all seven stay 0 and compose to transparent.
        markRegion(48, 48, 16, 16, LAYER2) // left sleeve
    }

    fun compose(base: IntArray, overlay: IntArray): IntArray {
        require(base.size == WIDTH * HEIGHT) { "base is not ${WIDTH}x$HEIGHT" }
        require(overlay.size == WIDTH * HEIGHT) { "overlay is not ${WIDTH}x$HEIGHT" }

        val out = IntArray(WIDTH * HEIGHT)
        for (i in out.indices) {
            out[i] = when (CLASSIFICATION[i]) {
                BASE -> {
                    // A partly transparent overlay pixel still wins outright here, with no
                    // blending; only alpha 0 falls back to base.
                    val pixel = if (alpha(overlay[i]) > 0) overlay[i] else base[i]
                    pixel or OPAQUE // base layer is always opaque
                }
                // Overlay alpha is kept, so a transparent overlay leaves the outer layer empty
                // regardless of base.
                LAYER2 -> overlay[i]
                else -> 0
            }
        }
        return out
    }

    /**
     * Expands a 64x32 legacy skin to 64x64 by mirroring the right leg and the
     * right arm horizontally into the left-leg and left-arm slots of the new
     * lower half.
     */
    fun expandLegacy(src: IntArray): IntArray {
        require(src.size == WIDTH * LEGACY_HEIGHT) { "legacy skin is not ${WIDTH}x$LEGACY_HEIGHT" }
        val out = IntArray(WIDTH * HEIGHT)
        // The legacy 64x32 data fills exactly the top half, since rows are 64 wide in both
        // formats.
        src.copyInto(out)

        // source x, source y, offset dx, offset dy, width, height
        copyRectMirrorX(out, 4, 16, 16, 32, 4, 4) // right leg -> left leg
        copyRectMirrorX(out, 8, 16, 16, 32, 4, 4)
        // Side faces swap places when mirrored: the right leg's outer face at x=0 goes to x=24,
        // the left leg's inner face slot.
        copyRectMirrorX(out, 0, 20, 24, 32, 4, 12)
        copyRectMirrorX(out, 4, 20, 16, 32, 4, 12)
        copyRectMirrorX(out, 8, 20, 8, 32, 4, 12)
        copyRectMirrorX(out, 12, 20, 16, 32, 4, 12)
        copyRectMirrorX(out, 44, 16, -8, 32, 4, 4) // right arm -> left arm
        copyRectMirrorX(out, 48, 16, -8, 32, 4, 4)
        copyRectMirrorX(out, 40, 20, 0, 32, 4, 12)
        copyRectMirrorX(out, 44, 20, -8, 32, 4, 12)
        copyRectMirrorX(out, 48, 20, -16, 32, 4, 12)
        copyRectMirrorX(out, 52, 20, -8, 32, 4, 12)
        return out
    }

    /**
     * ushr rather than shr so the alpha is 0..255 and never negative for high-alpha pixels.
     */
    private fun alpha(pixel: Int): Int = pixel ushr 24

    private fun copyRectMirrorX(img: IntArray, x: Int, y: Int, dx: Int, dy: Int, w: Int, h: Int) {
        for (yy in 0 until h) {
            for (xx in 0 until w) {
                // Source and target never overlap because sources lie in rows 16..31 and targets
                // in rows 48..63.
                img[(y + dy + yy) * WIDTH + (x + dx + (w - 1 - xx))] = img[(y + yy) * WIDTH + (x + xx)]
            }
        }
    }

    private fun IntArray.markRegion(x: Int, y: Int, w: Int, h: Int, kind: Int) {
        for (yy in y until y + h) {
            for (xx in x until x + w) {
                this[yy * WIDTH + xx] = kind
            }
        }
    }
}
