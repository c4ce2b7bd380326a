/*
 * Makes the frame size of block-atlas sprites divisible by 2^mipLevel. SpriteMipmapScaling
 * supplies a plan, the original image is nearest-neighbour copied into a new image of the planned
 * size, and the new size and image are written back through SpriteContentsAccessor. normalizeAll
 * runs normalize on every sprite and logs how many were changed; normalize returns true only when
 * it replaced the image. A sprite that cannot be planned or copied keeps its original image, and a
 * warning is logged.
 */
package com.dorsalio.deltaclient.client.texture;

import com.dorsalio.deltaclient.mixin.SpriteContentsAccessor;

import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_7764;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resizes block-atlas sprites whose frame size is not a multiple of 2^mipLevel. */
public final class BlockAtlasMipmapNormalizer {
    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/Mipmaps");
    /**
     * Upper bound on the replacement image's pixel count (4096 × 4096), passed to the planner so
     * no larger image is allocated.
     */
    private static final long MAX_IMAGE_PIXELS = 16_777_216L;

    private BlockAtlasMipmapNormalizer() {}

    public static void normalizeAll(final List<class_7764> sprites, final int mipLevel, final int maxTextureSize) {
        // A mip level of zero or below needs no alignment, so no sprite is scanned.
        if (mipLevel <= 0) return;
        int resized = 0;
        for (final class_7764 sprite : sprites) {
            if (normalize(sprite, mipLevel, maxTextureSize)) resized++;
        }
        if (resized != 0) {
            LOGGER.info("Resized {} block-atlas sprites in memory for mip level {}", resized, mipLevel);
        }
    }

    public static boolean normalize(final class_7764 sprite, final int mipLevel, final int maxTextureSize) {
        // Levels above 30 are rejected because 1 << mipLevel overflows int at 31 or more.
        if (mipLevel <= 0 || mipLevel > 30) return false;

        final int width = sprite.method_45807();
        final int height = sprite.method_45815();
        // Example: mipLevel 4 gives factor 16; a 20x32 frame fails the check (20 % 16 = 4) and is
        // resized, while a 32x48 frame returns false.
        final int factor = 1 << mipLevel;
        // Already aligned to the requested mip level; nothing to do.
        if (width > 0 && height > 0 && width % factor == 0 && height % factor == 0) return false;

        final SpriteContentsAccessor access = (SpriteContentsAccessor) sprite;
        final class_1011 original = access.deltaclient$getOriginalImage();
        final class_1011[] levels = access.deltaclient$getByMipLevel();
        if (original.method_4318() != class_1011.class_1012.field_4997 || levels.length != 1 || levels[0] != original) {
            // Only a lone RGBA original image can be replaced safely.
            LOGGER.warn("Cannot resize sprite {}: its original RGBA image is no longer available alone",
                    sprite.method_45816());
            return false;
        }

        final SpriteMipmapScaling.Plan plan = SpriteMipmapScaling.plan(
                width, height, original.method_4307(), original.method_4323(),
                mipLevel, maxTextureSize, MAX_IMAGE_PIXELS).orElse(null);
        // An empty plan means the sheet is not a whole grid of frames, or the result would exceed
        // maxTextureSize per frame side or MAX_IMAGE_PIXELS overall.
        if (plan == null) {
            LOGGER.warn("Cannot safely resize sprite {} (frame {}x{}, sheet {}x{}) for mip level {}",
                    sprite.method_45816(), width, height, original.method_4307(), original.method_4323(), mipLevel);
            return false;
        }

        // Declared outside the try so the catch can close a partly filled replacement, including
        // when copying runs out of memory.
        class_1011 replacement = null;
        class_1011[] replacementLevels;
        try {
            replacement = new class_1011(class_1011.class_1012.field_4997,
                    plan.imageWidth(), plan.imageHeight(), false);
            // Each destination pixel takes the nearest source pixel from the same frame, so frames
            // keep their grid positions.
            SpriteMipmapScaling.copyNearest(plan, original::method_4315, replacement::method_4305);
            replacementLevels = new class_1011[] { replacement };
        } catch (RuntimeException | OutOfMemoryError failure) {
            if (replacement != null) replacement.close();
            LOGGER.warn("Could not resize sprite {}; retaining its original image", sprite.method_45816(), failure);
            return false;
        }

        // Swap in the new frame size and image, then release the old image.
        access.deltaclient$setWidth(plan.frameWidth());
        access.deltaclient$setHeight(plan.frameHeight());
        access.deltaclient$setOriginalImage(replacement);
        access.deltaclient$setByMipLevel(replacementLevels);
        // The old image is closed only after the new one is installed, and only on success, so the
        // sprite never refers to a closed image.
        original.close();

        LOGGER.debug("Resized sprite {} frame {}x{} to {}x{}{}",
                sprite.method_45816(), width, height, plan.frameWidth(), plan.frameHeight(),
                plan.compactResize() ? " (bounded nearest-neighbor resize)" : "");
        return true;
    }
}
