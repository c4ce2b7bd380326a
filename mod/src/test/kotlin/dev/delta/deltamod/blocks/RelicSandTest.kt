/*
 * Compares the sinking and solid relic sand states, building both blocks directly without starting
 * StandInHost. The sinking state must have an empty collision shape, set a motion multiplier on an
 * entity on contact, refuse pathing and map to a vanilla state. The solid state must have a shape
 * and leave the entity alone.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_10
import net.minecraft.class_1297
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_3218
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RelicSandTest {
    @Test
    fun `sinking relic sand lets an entity in, slows it and sinks it, and mobs never path through it`() {
        val level = class_3218()
        val pos = class_2338(0, 60, 0)
        val sinking = RelicSandSinkingBlock().method_9564()
        val entity = class_1297()

        assertTrue(sinking.method_26220(level, pos).method_1110())
        sinking.method_26178(level, pos, entity)
        val slowed = entity.field_17046!!
        // The multiplier is read in x, y, z order: horizontal motion is scaled to 0.25 and
        // vertical motion to 0.05.
        assertEquals(listOf(0.25, 0.05, 0.25), listOf(slowed.field_1352, slowed.field_1351, slowed.field_1350))
        assertFalse(sinking.method_26171(class_10.field_50))
        assertSame(class_2246.field_42728.method_9564(), (sinking.method_26204() as RelicSandBlock).getVanillaBlockState(sinking))

        val solid = RelicSandBlock(RelicSandBlock.baseProperties()).method_9564()
        assertFalse(solid.method_26220(level, pos).method_1110())
        val walker = class_1297()
        solid.method_26178(level, pos, walker)
        // A null field_17046 shows that contact with the solid block set no slowdown.
        assertNull(walker.field_17046)
    }
}
