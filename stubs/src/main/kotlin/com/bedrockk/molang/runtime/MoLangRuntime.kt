// Stand-in for the MoLang runtime (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Query functions are kept by name and can be evaluated.
package com.bedrockk.molang.runtime

import com.bedrockk.molang.runtime.struct.QueryStruct
import com.bedrockk.molang.runtime.value.MoValue

/** The arguments a query function is called with. */
class MoParams(val params: List<MoValue> = emptyList())

class MoLangEnvironment {
    val query = QueryStruct(hashMapOf())
}

class MoLangRuntime {
    val environment = MoLangEnvironment()
}
