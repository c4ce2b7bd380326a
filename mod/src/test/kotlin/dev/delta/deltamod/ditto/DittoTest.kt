/*
 * Checks how Delta blocks present themselves to clients without the mod through
 * getVanillaBlockState, and how DeltaPlayers decides whether a player has the Delta client. The
 * first test wraps vanilla blocks by hand without starting the host. The second uses registered
 * blocks and a level after StandInHost.start(). The last adds a ditto entry to the loader and
 * removes it again in finally.
 */
package dev.delta.deltamod.ditto

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import dev.delta.deltamod.DeltaPlayers
import dev.delta.deltamod.blocks.SimpleDeltaPillarBlock
import dev.delta.deltamod.blocks.SimpleDeltaSlabBlock
import dev.delta.deltamod.blocks.SimpleDeltaStairBlock
import dev.delta.deltamod.blocks.SimpleDeltaWallBlock
import dev.delta.deltamod.blocks.BrittleIceBlock
import dev.delta.deltamod.blocks.CaveBlocks
import dev.delta.deltamod.blocks.DeltaBlocks
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2246
import net.minecraft.class_2310
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_2350
import net.minecraft.class_2465
import net.minecraft.class_2482
import net.minecraft.class_2510
import net.minecraft.class_2544
import net.minecraft.class_3222
import net.minecraft.class_4970
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.util.UUID

class DittoTest {
    /**
     * Each call makes new settings, so no two blocks built here share a settings object.
     */
    private fun settings() = class_4970.class_2251.method_9637()

    @Test
    fun `shaped blocks hand vanilla clients the vanilla shape in the same orientation`() {
        // The vanilla stairs need a base state, and a pillar block's default state serves as it.
        val vanillaStairs = class_2510(class_2465(settings()).method_9564(), settings())
        val stairs = SimpleDeltaStairBlock(class_2465(settings()), vanillaStairs)
        // Facing, half and a third boolean are all set away from their defaults, so a mapping that
        // dropped any of them would give a different state.
        val turned = stairs.method_9564().method_11657(class_2510.field_11571, class_2350.EAST)
            .method_11657(class_2510.field_11572, class_2510.Half.TOP).method_11657(class_2510.field_11573, true)
        // assertSame holds because block states are shared instances, so equal property values
        // give the same object.
        assertSame(vanillaStairs.method_9564().method_11657(class_2510.field_11571, class_2350.EAST)
            .method_11657(class_2510.field_11572, class_2510.Half.TOP).method_11657(class_2510.field_11573, true), stairs.getVanillaBlockState(turned))

        val vanillaSlab = class_2482(settings())
        // The slab's TOP type must carry over to the vanilla slab.
        val top = SimpleDeltaSlabBlock(settings(), vanillaSlab).let { it.getVanillaBlockState(it.method_9564().method_11657(class_2482.field_11501, class_2482.Type.TOP)) }
        assertSame(vanillaSlab.method_9564().method_11657(class_2482.field_11501, class_2482.Type.TOP), top)

        val vanillaWall = class_2544(settings())
        val wall = SimpleDeltaWallBlock(settings(), vanillaWall)
        // The wall is checked with one side set to TALL.
        assertSame(vanillaWall.method_9564().method_11657(class_2544.field_22157, class_2544.Side.TALL),
            wall.getVanillaBlockState(wall.method_9564().method_11657(class_2544.field_22157, class_2544.Side.TALL)))

        val vanillaLog = class_2465(settings())
        val log = SimpleDeltaPillarBlock(settings(), vanillaLog)
        // The log is checked on axis X rather than its default.
        assertSame(vanillaLog.method_9564().method_11657(class_2465.field_11459, class_2350.class_2351.X),
            log.getVanillaBlockState(log.method_9564().method_11657(class_2465.field_11459, class_2350.class_2351.X)))
    }

    @Test
    fun `registered logs, brittle ice, chains and bars keep their axis, age and connections for vanilla clients`() {
        StandInHost.start()
        val x = class_2350.class_2351.X
        // A registered log must keep its X axis in the vanilla state.
        assertEquals(x, DeltaBlocks.FOREST_LOG.getVanillaBlockState(DeltaBlocks.FOREST_LOG.method_9564().method_11657(class_2465.field_11459, x)).method_11654(class_2465.field_11459))
        val ice = CaveBlocks.BRITTLE_ICE
        // Brittle ice at AGE 2 must show as field_10110 to vanilla clients.
        assertSame(class_2246.field_10110, ice.getVanillaBlockState(ice.method_9564().method_11657(BrittleIceBlock.AGE, 2)).method_26204())
        val chain = DeltaBlocks.COPPER_CHAIN.method_9564().method_11657(class_2465.field_11459, x)
        // The chain must keep its X axis in the vanilla state.
        assertEquals(x, DeltaBlocks.COPPER_CHAIN.getVanillaBlockState(chain).method_11654(class_2465.field_11459))

        val level = class_3218()
        val pos = class_2338(0, 64, 0)
        level.method_8501(pos, DeltaBlocks.COPPER_BARS.method_9564())
        // The neighbour is placed after the first bars, and the first state is read back
        // afterwards, so its connection comes from the level's update.
        level.method_8501(pos.method_10093(class_2350.EAST), DeltaBlocks.COPPER_BARS.method_9564())
        val bars = level.method_8320(pos)
        assertEquals(true, bars.method_11654(class_2310.field_10907), "bars connect to the bars beside them")
        // The vanilla state must keep that same connection.
        assertEquals(true, DeltaBlocks.COPPER_BARS.getVanillaBlockState(bars).method_11654(class_2310.field_10907))
    }

    @Test
    fun `with ditto loaded a player has the client only when the profile says deltaclient true`() {
        // DeltaPlayers reads whether ditto is loaded once, when it is first used, so ditto must be
        // added before that.
        FabricLoaderImpl.INSTANCE.addMod("ditto", "1.0.0")
        try {
            // Three players are built: the profile property set to true, set to false, and absent.
            // Only the first must count as having the client.
            val players = listOf("true", "false", null).map { value ->
                class_3222(GameProfile(UUID.randomUUID(), "player")).also { player ->
                    value?.let { player.method_7334().properties.put("deltaclient", Property("deltaclient", it)) }
                }
            }
            assertEquals(listOf(true, false, false), players.map(DeltaPlayers::hasDeltaClient))
        } finally {
            // The ditto entry is removed even if an assertion above fails.
            FabricLoaderImpl.INSTANCE.removeMod("ditto")
        }
    }
}
