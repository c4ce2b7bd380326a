/*
 * Places one pointed crystal at the feature origin, but only where a crystal base touches the
 * origin on one of the two sides that getTipDirection checks. method_13151 unpacks the context,
 * takes the block and the base set from the configuration or from their defaults, and asks
 * getTipDirection for a direction. It then picks a length of 1 or 2 and passes everything to
 * PointedCrystalUtils.growPointedCrystal.
 */
package dev.delta.deltamod.world.feature

import dev.delta.deltamod.blocks.DeltaBlocks
import dev.delta.deltamod.world.generation.PointedCrystalUtils
import java.util.Optional
import net.minecraft.class_1936
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_3031
import net.minecraft.class_5726
import net.minecraft.class_5819
import net.minecraft.class_5821
import net.minecraft.class_6885

/**
 * Feature for pointed crystals, or stalactites / stalagmites in caves.
 */
class PointedCrystalFeature : class_3031<PointedCrystalConfiguration>(PointedCrystalConfiguration.CODEC) {
    override fun method_13151(featurePlaceContext: class_5821<PointedCrystalConfiguration>?): Boolean {
        val level = featurePlaceContext!!.method_33652()
        val origin = featurePlaceContext.method_33655()
        val random = featurePlaceContext.method_33654()
        val config = featurePlaceContext.method_33656()
        // If the configuration has no base_blocks, the base set comes from
        // PointedCrystalUtils.defaultBaseBlocks. If it has no block, DeltaBlocks.POINTED_CRYSTAL
        // is used; otherwise the block is taken from the configured state.
        val baseBlocks = config.baseBlocks.orElseGet(PointedCrystalUtils::defaultBaseBlocks)
        val block = config.block.map<class_2248> { obj: class_2680 -> obj.method_26204() }.orElse(DeltaBlocks.POINTED_CRYSTAL)
        val directionOptional = getTipDirection(level, origin, random, baseBlocks)
        // When no base touches the origin, nothing is placed and the method returns false.
        if (directionOptional.isEmpty) return false
        val direction = directionOptional.get()
        // The length is 2 only when both conditions hold: the random roll falls below
        // chanceOfTallerCrystals, and the neighbour in the tip direction passes
        // class_5726.method_33014. For example, with the codec default of 0.2, a roll of 0.15
        // gives 2 if that check passes, while a roll of 0.3 always gives 1.
        val length =
            if (random.method_43057() < config.chanceOfTallerCrystals && class_5726.method_33014(level.method_8320(origin.method_10093(direction))))
                2
            else
                1
        PointedCrystalUtils.growPointedCrystal(level, origin, direction, length, false, block, baseBlocks)
        return true
    }

    private fun getTipDirection(
            levelAccessor: class_1936,
            blockPos: class_2338,
            randomSource: class_5819,
            baseBlocks: class_6885<class_2248>
    ): Optional<class_2350> {
        val bl = PointedCrystalUtils.isCrystalBase(levelAccessor.method_8320(blockPos.method_10084()), baseBlocks)
        val bl2 = PointedCrystalUtils.isCrystalBase(levelAccessor.method_8320(blockPos.method_10074()), baseBlocks)
        // If both neighbours are bases, a random boolean chooses between the two directions. If
        // only one is a base, it fixes the direction. If neither is, the result is empty.
        return if (bl && bl2) {
            Optional.of(if (randomSource.method_43056()) class_2350.field_11033 else class_2350.field_11036)
        } else if (bl) {
            Optional.of(class_2350.field_11033)
        } else if (bl2) {
            Optional.of(class_2350.field_11036)
        } else {
            Optional.empty()
        }
    }
}
