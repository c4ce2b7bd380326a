// Stand-in for the MoLang runtime (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Query functions are kept by name and can be evaluated.
package com.bedrockk.molang.runtime

import com.bedrockk.molang.runtime.value.MoValue

class MoParams

class QueryStruct {
    private val functions = mutableMapOf<String, (MoParams) -> MoValue>()

    fun addFunction(name: String, function: (MoParams) -> MoValue): QueryStruct = also { functions[name] = function }

    fun call(name: String): MoValue? = functions[name]?.invoke(MoParams())
}

class MoLangEnvironment {
    val query = QueryStruct()
}

class MoLangRuntime {
    val environment = MoLangEnvironment()
}
