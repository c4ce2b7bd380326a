// Stand-in for the MoLang runtime (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Query functions are kept by name and can be evaluated.
package com.bedrockk.molang.runtime

import com.bedrockk.molang.Expression
import com.bedrockk.molang.runtime.struct.ContextStruct
import com.bedrockk.molang.runtime.struct.MoStruct
import com.bedrockk.molang.runtime.struct.QueryStruct
import com.bedrockk.molang.runtime.struct.VariableStruct
import com.bedrockk.molang.runtime.value.DoubleValue
import com.bedrockk.molang.runtime.value.MoValue

/** The arguments a query function is called with. */
class MoParams(val params: List<MoValue> = emptyList()) {
    constructor(environment: MoLangEnvironment?, params: List<MoValue>) : this(params)

    /** The argument at the index as a number; a missing one is zero. */
    fun getDouble(index: Int): Double = params.getOrNull(index)?.asDouble() ?: 0.0

    companion object {
        @JvmField
        val EMPTY = MoParams()
    }
}

class MoLangEnvironment {
    @JvmField
    var query = QueryStruct(hashMapOf())

    @JvmField
    var math: MoStruct = MoLangMath.LIBRARY

    @JvmField
    var variable = VariableStruct()

    @JvmField
    var temp = VariableStruct()

    @JvmField
    var context = ContextStruct(HashMap())

    /** Replaces the struct read under the name (query, math, variable, temp or context). */
    fun setStruct(name: String, struct: MoStruct) {
        when (name) {
            "query" -> query = struct as QueryStruct
            "math" -> math = struct
            "variable" -> variable = struct as VariableStruct
            "temp" -> temp = struct as VariableStruct
            "context" -> context = struct as ContextStruct
        }
    }

    private fun struct(name: String): MoStruct? = when (name) {
        "query" -> query
        "math" -> math
        "variable" -> variable
        "temp" -> temp
        "context" -> context
        else -> null
    }

    fun getValue(names: Iterator<String>): MoValue = getValue(names, MoParams.EMPTY)

    /** The member the dotted names lead to; an unknown struct is zero. */
    fun getValue(names: Iterator<String>, params: MoParams): MoValue =
        struct(names.next())?.get(names, params) ?: DoubleValue.ZERO

    fun setValue(names: Iterator<String>, value: MoValue) {
        struct(names.next())?.set(names, value)
    }
}

open class MoLangRuntime {
    val environment = MoLangEnvironment()

    /** Evaluates the expression with the context values in a fresh scope. */
    fun execute(expression: Expression, context: Map<String, MoValue>): MoValue {
        environment.context = ContextStruct(context)
        return expression.evaluate(MoScope(), environment)
    }

    /** Evaluates the expressions in order; the value is the last one's. */
    fun execute(expressions: List<Expression>, context: Map<String, MoValue>): MoValue {
        environment.context = ContextStruct(context)
        val scope = MoScope()
        var result: MoValue = DoubleValue.ZERO
        for (expression in expressions) {
            result = expression.evaluate(scope, environment)
            if (scope.returnValue != null) return scope.returnValue
        }
        return result
    }

    fun execute(expression: Expression): MoValue = execute(expression, HashMap())
}
