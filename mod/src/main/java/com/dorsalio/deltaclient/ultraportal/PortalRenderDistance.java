/*
 * Derives chunk counts and a matching far plane for portal previews.
 */
package com.dorsalio.deltaclient.ultraportal;

import org.joml.Matrix4f;

/** Render-distance policy for portal previews. */
public final class PortalRenderDistance {
    public static final int NATIVE_PADDING_CHUNKS = 2;
    private PortalRenderDistance() {}

    /** Checked addition, so overflow throws instead of wrapping. */
    public static int sceneChunks(int configuredChunks, boolean nativePreview) {
        // Example: configured 1 with a native preview gives max(2, 1) + 2 = 4; configured 12
        // without one gives 12.
        return Math.addExact(Math.max(2, configuredChunks),
                nativePreview ? NATIVE_PADDING_CHUNKS : 0);
    }

    /** Returns the preview's own draw distance while in a preview scope. */
    public static int effectiveChunks(int original, boolean inPreviewScope, Object level) {
        return inPreviewScope && level instanceof PortalPreviewLevel preview
                ? preview.portalRenderDistanceChunks() : original;
    }

    /** Keeps FOV/aspect and the near plane, and moves the far plane to the given chunk distance. */
    public static Matrix4f projection(Matrix4f source, int distanceChunks) {
        float near = source.perspectiveNear();
        // Example: 8 chunks puts the far plane at 512.
        float far = distanceChunks * 64.0f;
        // Accepts only a standard perspective layout, m23 -1 and m33 0, with a finite positive
        // near; a distance of 0 fails because far would not exceed near.
        if (near <= 0.0f || !Float.isFinite(near) || far <= near
                || source.m23() != -1.0f || source.m33() != 0.0f)
            throw new IllegalArgumentException("Portal projection must use ordinary perspective depth");
        // Only the two depth terms change, and the result is a copy, so source is left as it was.
        return new Matrix4f(source)
                .m22(-(far + near) / (far - near))
                .m32(-(2.0f * far * near) / (far - near));
    }
}
