/*
 * Checks that MolangCompiler lowers parsed Molang expressions into CompiledExpression objects that
 * give the same numbers as the interpreter. It also checks that pure subexpressions fold to
 * constants and that looping code is returned untouched. Each runtime() call builds a fresh
 * environment with three fixed query functions. AnimationStats.compiledEvals and
 * MolangCompiler.leftAlone are read before and after, and only their growth is compared.
 */
package com.dorsalio.deltaclient.molang

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.MoScope
import com.bedrockk.molang.runtime.value.DoubleValue
import com.cobblemon.mod.common.util.asExpression
import com.dorsalio.deltaclient.anim.AnimationStats
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MolangTest {
    /**
     * anim_time always returns 1.5, is_baby returns DoubleValue(true), and sum adds parameters 0
     * and 1; the expected results below follow from these fixed values.
     */
    private fun runtime() = MoLangRuntime().also {
        it.environment.query
            .addFunction("anim_time") { DoubleValue(1.5) }
            .addFunction("is_baby") { DoubleValue(true) }
            .addFunction("sum") { params -> DoubleValue(params.getDouble(0) + params.getDouble(1)) }
    }

    @Test
    fun `compiled expressions evaluate like the runtime`() {
        StandInHost.start()
        // Two separate environments, so variables assigned by one evaluation path are never read
        // by the other.
        val interpreted = runtime().environment
        val compiled = runtime().environment
        // Order matters: later sources read v.a, v.b and v.c set by earlier ones. With anim_time
        // 1.5, v.a becomes 1.5 * 4 = 6 and v.c becomes 2 * 6 = 12. t.missing reads a name that is
        // never set.
        val sources = listOf(
            "1 + 2 * 3 - 4 / q.anim_time", "math.sin(q.anim_time * 90) * 2 + 1", "-math.cos(q.anim_time * 30 + 10) / 4",
            "q.is_baby ? 0.5 : 1", "q.anim_time > 1 && !(q.is_baby == 0)", "q.anim_time <= 1 || q.anim_time != 1.5",
            "v.a = q.anim_time * 4", "v.a + t.missing", "math.clamp(v.a, 0, 5) + math.abs(-2)", "q.sum(2, v.a)",
            "v.b = 2; v.c = v.b * v.a", "v.c * 1",
        )
        // compiledEvals is shared state, so the test checks that it grows by one per source
        // instead of checking its value.
        val before = AnimationStats.compiledEvals
        for (source in sources) {
            val expression = source.asExpression()
            val lowered = MolangCompiler.compile(expression)
            assertTrue(lowered is CompiledExpression, source)
            // Both results must agree within 1e-9, and the source string becomes the failure
            // message.
            assertEquals(
                expression.evaluate(MoScope(), interpreted).asDouble(), lowered.evaluate(MoScope(), compiled).asDouble(), 1e-9, source,
            )
        }
        assertEquals(before + sources.size, AnimationStats.compiledEvals)
        // Both environments end with the same v.c, 12 by the values above.
        assertEquals(interpreted.variable.map["c"], compiled.variable.map["c"])
    }

    @Test
    fun `a pure subexpression is folded once and control flow is left to the runtime`() {
        // The ternary keeps the whole expression from being constant, even though 2 * 3 +
        // math.sqrt(16) inside it is pure.
        val folded = MolangCompiler.node("2 * 3 + math.sqrt(16) * (q.anim_time - q.anim_time + 1 > 0 ? 1 : 0)".asExpression())
        assertFalse(folded.constant())
        assertTrue(MolangCompiler.node("2 * 3 + math.sqrt(16)".asExpression()).constant())
        // 2 * 3 + 4 folds to 10, and it evaluates on an empty MolangFrame.
        assertEquals(10.0, MolangCompiler.node("2 * 3 + math.sqrt(16)".asExpression()).eval(MolangFrame()))
        // math.random keeps its node from counting as constant.
        assertFalse(MolangCompiler.node("math.random(0, 1) + 1".asExpression()).constant())

        val loop = "v.i = 0; loop(3, { v.i = v.i + 1; break; }); return v.i;".asExpression()
        val leftAlone = MolangCompiler.leftAlone
        // compile returns the same object for a loop with break and return, and leftAlone grows by
        // one.
        assertSame(loop, MolangCompiler.compile(loop))
        assertEquals(leftAlone + 1, MolangCompiler.leftAlone)
        // The interpreter still runs it: break ends the loop after its first pass, so v.i is 1.
        assertEquals(1.0, loop.evaluate(MoScope(), runtime().environment).asDouble())
    }
}
