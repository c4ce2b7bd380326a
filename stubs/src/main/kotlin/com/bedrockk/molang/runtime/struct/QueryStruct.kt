// Stand-in for the MoLang query struct (com.bedrockk.molang, which Cobblemon ships): only the
// members this mod calls. Functions are kept by name and can be called; a struct is itself a value,
// so structs nest.
package com.bedrockk.molang.runtime.struct

import com.bedrockk.molang.runtime.MoParams
import com.bedrockk.molang.runtime.value.MoValue

class QueryStruct(val functions: HashMap<String, (MoParams) -> MoValue>) : MoValue {
    fun addFunction(name: String, function: (MoParams) -> MoValue): QueryStruct = also { functions[name] = function }

    fun call(name: String, params: MoParams = MoParams()): MoValue? = functions[name]?.invoke(params)

    override fun asDouble() = 0.0
}
