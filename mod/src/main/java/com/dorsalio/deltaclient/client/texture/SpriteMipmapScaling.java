/*
 * Works out how large each frame of a sprite sheet must become so that both sides divide by
 * 2^mipLevel, and copies pixels into the enlarged sheet by nearest neighbour. plan first tries to
 * scale every frame by a power of two, which keeps the aspect ratio. If that would add too many
 * pixels, it instead rounds each side up to the next multiple. Both options pass through
 * boundedPlan's size limits. copyNearest then walks the destination image and uses the Plan's
 * coordinate mapping to pick each source pixel.
 */
package com.dorsalio.deltaclient.client.texture;

import java.util.Optional;

/** Nearest-neighbour sprite-frame scaling plans for block-atlas mip levels. */
public final class SpriteMipmapScaling {
    /**
     * Largest number of pixels the exact power-of-two scale may add to the sheet before the
     * compact rounding is used instead.
     */
    private static final long MAX_EXACT_ADDED_PIXELS = 65_536L;

    private SpriteMipmapScaling() {}

    /**
     * Describes the resized sheet: the column and row counts stay the same, and the source frame
     * size is kept so destination coordinates can be mapped back.
     */
    public record Plan(int sourceFrameWidth, int sourceFrameHeight, int frameColumns, int frameRows,
                       int frameWidth, int frameHeight, int imageWidth, int imageHeight, boolean compactResize) {
        public boolean changesSize() {
            return frameWidth != sourceFrameWidth || frameHeight != sourceFrameHeight;
        }

        /**
         * Finds the frame, then scales the offset within it by source width over destination
         * width, truncating; the long cast prevents overflow. Example: source 20, destination 32,
         * x = 40 gives frame 1 and offset 8, so 20 + 8*20/32 = 25.
         */
        public int sourceX(final int destinationX) {
            int frame = destinationX / frameWidth;
            int withinFrame = destinationX % frameWidth;
            return frame * sourceFrameWidth + (int) ((long) withinFrame * sourceFrameWidth / frameWidth);
        }

        public int sourceY(final int destinationY) {
            int frame = destinationY / frameHeight;
            int withinFrame = destinationY % frameHeight;
            return frame * sourceFrameHeight + (int) ((long) withinFrame * sourceFrameHeight / frameHeight);
        }
    }

    @FunctionalInterface
    public interface PixelReader {
        int get(int x, int y);
    }

    @FunctionalInterface
    public interface PixelWriter {
        void set(int x, int y, int argb);
    }

    public static Optional<Plan> plan(final int frameWidth, final int frameHeight,
                                       final int imageWidth, final int imageHeight,
                                       final int mipLevel, final int maxTextureSize,
                                       final long maxImagePixels) {
        // The sheet must be an exact grid of frames; any other input yields empty, which the
        // caller treats as a sprite it cannot resize.
        if (frameWidth <= 0 || frameHeight <= 0 || imageWidth <= 0 || imageHeight <= 0
                || imageWidth % frameWidth != 0 || imageHeight % frameHeight != 0
                || mipLevel < 0 || mipLevel > 30 || maxTextureSize <= 0 || maxImagePixels <= 0) {
            return Optional.empty();
        }

        final int columns = imageWidth / frameWidth;
        final int rows = imageHeight / frameHeight;
        // The count of trailing zero bits is how many times a side halves evenly; for 24x16 that
        // is 3 and 4, so 3 levels already fit.
        final int availableLevels = Math.min(
                Integer.numberOfTrailingZeros(frameWidth),
                Integer.numberOfTrailingZeros(frameHeight));

        // Frames already divisible by 2^mipLevel keep their size.
        if (availableLevels >= mipLevel) {
            return Optional.of(new Plan(frameWidth, frameHeight, columns, rows,
                    frameWidth, frameHeight, imageWidth, imageHeight, false));
        }

        // Preserve the ratio using an exact integer power of two, if it adds few pixels.
        final long exactScale = 1L << (mipLevel - availableLevels);
        // Each doubling adds one trailing zero, so scaling by 2^(mipLevel - availableLevels) just
        // reaches the needed alignment. Example: a 20x20 single-frame sheet at mipLevel 4 has 2
        // levels, scales by 4 to 80x80 and adds 6000 pixels, which is within the limit.
        Optional<Plan> exact = boundedPlan(frameWidth, frameHeight, columns, rows,
                frameWidth * exactScale, frameHeight * exactScale, maxTextureSize, maxImagePixels, false);
        final long originalPixels = (long) imageWidth * imageHeight;
        if (exact.isPresent() && ((long) exact.get().imageWidth() * exact.get().imageHeight()) - originalPixels
                <= MAX_EXACT_ADDED_PIXELS) {
            return exact;
        }

        // Compact fallback: round each frame dimension up to a multiple of 2^mipLevel.
        final long finestFactor = 1L << mipLevel;
        // Rounds up by integer division; at mipLevel 4, a side of 20 becomes 32. Long arithmetic
        // avoids overflow near Integer.MAX_VALUE.
        final long compactFrameWidth = ((long) frameWidth + finestFactor - 1) / finestFactor * finestFactor;
        final long compactFrameHeight = ((long) frameHeight + finestFactor - 1) / finestFactor * finestFactor;
        return boundedPlan(frameWidth, frameHeight, columns, rows,
                compactFrameWidth, compactFrameHeight, maxTextureSize, maxImagePixels, true);
    }

    private static Optional<Plan> boundedPlan(final int sourceWidth, final int sourceHeight,
                                               final int columns, final int rows,
                                               final long frameWidth, final long frameHeight,
                                               final int maxTextureSize, final long maxImagePixels,
                                               final boolean compactResize) {
        // Each frame side must fit within the texture size limit.
        if (frameWidth > maxTextureSize || frameHeight > maxTextureSize) {
            return Optional.empty();
        }
        final long imageWidth = frameWidth * columns;
        final long imageHeight = frameHeight * rows;
        // Dividing maxImagePixels instead of multiplying the sides avoids long overflow;
        // imageHeight is at least 1 here because rows and frameHeight are positive.
        if (imageWidth > Integer.MAX_VALUE || imageHeight > Integer.MAX_VALUE
                || imageWidth > maxImagePixels / imageHeight) {
            return Optional.empty();
        }
        return Optional.of(new Plan(sourceWidth, sourceHeight, columns, rows,
                (int) frameWidth, (int) frameHeight, (int) imageWidth, (int) imageHeight, compactResize));
    }

    /**
     * Rows form the outer loop so sourceY is computed once per row; each destination pixel is
     * written exactly once.
     */
    public static void copyNearest(final Plan plan, final PixelReader source, final PixelWriter destination) {
        for (int y = 0; y < plan.imageHeight(); y++) {
            final int sourceY = plan.sourceY(y);
            for (int x = 0; x < plan.imageWidth(); x++) {
                destination.set(x, y, source.get(plan.sourceX(x), sourceY));
            }
        }
    }
}
