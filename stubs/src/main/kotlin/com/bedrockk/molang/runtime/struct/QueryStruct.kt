// Stand-in for the MoLang query struct (com.bedrockk.molang, which Cobblemon ships): only the
// members this mod calls. Functions are kept by name and can be called; a struct is itself a value,
// so structs nest.
package com.bedrockk.molang.runtime.struct

import com.bedrockk.molang.runtime.MoParams
import com.bedrockk.molang.runtime.value.DoubleValue
import com.bedrockk.molang.runtime.value.MoValue
import java.util.function.Function

class QueryStruct(@JvmField val functions: HashMap<String, Function<MoParams, Any>>) : MoStruct {
    fun addFunction(name: String, function: Function<MoParams, Any>): QueryStruct = also { functions[name] = function }

    fun call(name: String, params: MoParams = MoParams()): MoValue? = functions[name]?.apply(params)?.let { MoValue.of(it) }

    override fun asDouble() = 0.0

    /** Calls the named function; a further name calls into the struct it gives. An unknown name is zero. */
    override fun get(names: Iterator<String>, params: MoParams): MoValue {
        val function = functions[names.next()] ?: return DoubleValue.ZERO
        if (!names.hasNext()) return MoValue.of(function.apply(params))
        val inner = function.apply(MoParams.EMPTY)
        return if (inner is MoStruct) inner.get(names, params) else MoValue.of(inner)
    }

    override fun set(names: Iterator<String>, value: MoValue) {
        throw UnsupportedOperationException("Query functions are read-only")
    }
}
