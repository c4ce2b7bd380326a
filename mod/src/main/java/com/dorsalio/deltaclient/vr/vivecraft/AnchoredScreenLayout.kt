package com.dorsalio.deltaclient.vr.vivecraft

/**
 * Fits a GUI content rectangle into a world-space quad of a given monitor size,
 * keeping the content's aspect ratio.
 */
object AnchoredScreenLayout {
    data class Layout(
        val guiWidth: Int,
        val guiHeight: Int,
        val contentX: Int,
        val contentY: Int,
        val contentWidth: Int,
        val contentHeight: Int,
        val pixelScale: Float,
        val fullPlaneOffsetX: Float,
        val fullPlaneOffsetY: Float
    ) {
        /** World-space size of the content rectangle. */
        val worldWidth: Float get() = contentWidth * pixelScale
        val worldHeight: Float get() = contentHeight * pixelScale

        /** World-space width of the complete GUI. */
        val fullPlaneWidth: Float get() = guiWidth * pixelScale

        /** UV mapping of the content rectangle within the complete GUI; v=1 is GUI top. */
        val uLeft: Float get() = contentX.toFloat() / guiWidth
        val uRight: Float get() = (contentX + contentWidth).toFloat() / guiWidth
        /**
         * GUI Y grows downward, so V is flipped: content at contentY=0 maps to vTop=1.
         */
        val vTop: Float get() = 1f - (contentY.toFloat() / guiHeight)
        val vBottom: Float get() = 1f - ((contentY + contentHeight).toFloat() / guiHeight)

        /** True when a GUI-space point belongs to the active content rectangle. */
        fun contains(x: Double, y: Double): Boolean {
            // Half-open bounds: the right and bottom edges belong to the next pixel, not this
            // rectangle.
            return x >= contentX && y >= contentY &&
                x < contentX.toDouble() + contentWidth && y < contentY.toDouble() + contentHeight
        }
    }

    /**
     * @return null when the input cannot produce a finite, visible quad.
     */
    fun fit(
        guiWidth: Int,
        guiHeight: Int,
        contentX: Int,
        contentY: Int,
        contentWidth: Int,
        contentHeight: Int,
        monitorWidth: Float,
        monitorHeight: Float
    ): Layout? {
        if (guiWidth <= 0 || guiHeight <= 0 ||
            contentX < 0 || contentY < 0 ||
            contentWidth <= 0 || contentHeight <= 0 ||
            contentX + contentWidth.toLong() > guiWidth ||
            contentY + contentHeight.toLong() > guiHeight ||
            !monitorWidth.isFinite() || !monitorHeight.isFinite() ||
            monitorWidth <= 0f || monitorHeight <= 0f
        ) return null

        // The smaller ratio wins so the content fits both monitor sides; e.g. 200x100 content on a
        // 2x2 monitor gives min(0.01, 0.02) = 0.01, a 2x1 quad.
        val scale = minOf(
            monitorWidth / contentWidth,
            monitorHeight / contentHeight,
        )
        // Float division of a tiny monitor by a large content size can underflow to zero, so this
        // is checked again after the division.
        if (!scale.isFinite() || scale <= 0f) return null

        return Layout(
            guiWidth = guiWidth,
            guiHeight = guiHeight,
            contentX = contentX,
            contentY = contentY,
            contentWidth = contentWidth,
            contentHeight = contentHeight,
            pixelScale = scale,
            fullPlaneOffsetX = (guiWidth * 0.5f - contentX - contentWidth * 0.5f) * scale,
            fullPlaneOffsetY = (contentY + contentHeight * 0.5f - guiHeight * 0.5f) * scale,
        )
    }
}
