package dev.delta.deltamod.ditto

import dev.delta.deltamod.blocks.SimpleDeltaPillarBlock
import dev.delta.deltamod.blocks.SimpleDeltaSlabBlock
import dev.delta.deltamod.blocks.SimpleDeltaStairBlock
import dev.delta.deltamod.blocks.SimpleDeltaWallBlock
import net.minecraft.class_2350
import net.minecraft.class_2465
import net.minecraft.class_2482
import net.minecraft.class_2510
import net.minecraft.class_2544
import net.minecraft.class_4970
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class DittoTest {
    private fun settings() = class_4970.class_2251.method_9637()

    @Test
    fun `shaped blocks hand vanilla clients the vanilla shape in the same orientation`() {
        val vanillaStairs = class_2510(class_2465(settings()).method_9564(), settings())
        val stairs = SimpleDeltaStairBlock(class_2465(settings()), vanillaStairs)
        val turned = stairs.method_9564().method_11657(class_2510.field_11571, class_2350.EAST)
            .method_11657(class_2510.field_11572, class_2510.Half.TOP).method_11657(class_2510.field_11573, true)
        assertSame(vanillaStairs.method_9564().method_11657(class_2510.field_11571, class_2350.EAST)
            .method_11657(class_2510.field_11572, class_2510.Half.TOP).method_11657(class_2510.field_11573, true), stairs.getVanillaBlockState(turned))

        val vanillaSlab = class_2482(settings())
        val top = SimpleDeltaSlabBlock(settings(), vanillaSlab).let { it.getVanillaBlockState(it.method_9564().method_11657(class_2482.field_11501, class_2482.Type.TOP)) }
        assertSame(vanillaSlab.method_9564().method_11657(class_2482.field_11501, class_2482.Type.TOP), top)

        val vanillaWall = class_2544(settings())
        val wall = SimpleDeltaWallBlock(settings(), vanillaWall)
        assertSame(vanillaWall.method_9564().method_11657(class_2544.field_22157, class_2544.Side.TALL),
            wall.getVanillaBlockState(wall.method_9564().method_11657(class_2544.field_22157, class_2544.Side.TALL)))

        val vanillaLog = class_2465(settings())
        val log = SimpleDeltaPillarBlock(settings(), vanillaLog)
        assertSame(vanillaLog.method_9564().method_11657(class_2465.field_11459, class_2350.class_2351.X),
            log.getVanillaBlockState(log.method_9564().method_11657(class_2465.field_11459, class_2350.class_2351.X)))
    }
}
