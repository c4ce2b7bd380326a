/*
 * Clamps a preferred overlay coordinate on each axis so the overlay stays inset inside this
 * rectangle.
 */
package com.dorsalio.deltaclient.vr;

/** Keeps a VR PiP interaction rectangle inside the visible overlay page. */
public record VrPcOverlayBounds(int x, int y, int width, int height) {
    public int fitX(int preferredX, int overlayWidth, int inset) {
        return fit(preferredX, overlayWidth, x, width, inset);
    }

    public int fitY(int preferredY, int overlayHeight, int inset) {
        return fit(preferredY, overlayHeight, y, height, inset);
    }

    /**
     * For example, origin 10, size 100, overlay 30 and inset 4 give the range 14..76, so 90
     * becomes 76. An overlay that is too large makes the maximum fall back to origin + inset.
     */
    private static int fit(int preferred, int overlaySize, int origin, int size, int inset) {
        int minimum = origin + inset;
        int maximum = origin + Math.max(inset, size - overlaySize - inset);
        return Math.max(minimum, Math.min(preferred, maximum));
    }
}
