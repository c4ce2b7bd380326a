// Stand-in for Cobblemon's MoLangFunctions (sets up the common MoLang queries on a runtime): only
// the members this mod calls. No common queries are added here.
package com.cobblemon.mod.common.api.molang

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.MoParams
import com.bedrockk.molang.runtime.struct.QueryStruct

object MoLangFunctions {
    /** Sets up the runtime; returns it. */
    fun MoLangRuntime.setup(): MoLangRuntime = this

    /** Sets up the runtime; returns it. */
    @JvmName("setupRuntime")
    fun setup(runtime: MoLangRuntime): MoLangRuntime = runtime

    /** Adds these functions to the query struct, replacing any of the same name. */
    fun addFunctions(query: QueryStruct, functions: Map<String, java.util.function.Function<MoParams, Any>>) {
        query.functions.putAll(functions)
    }
}
