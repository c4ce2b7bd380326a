// Stand-in for Cobblemon's ClientMoLangFunctions (sets up the client MoLang queries on a runtime):
// only the members this mod calls. No client queries are added here.
package com.cobblemon.mod.common.client

import com.bedrockk.molang.runtime.MoLangRuntime

object ClientMoLangFunctions {
    /** Sets up the runtime for the client; returns it. */
    fun MoLangRuntime.setupClient(): MoLangRuntime = this

    /** Sets up the runtime for the client; returns it. */
    @JvmName("setupClientRuntime")
    fun setupClient(runtime: MoLangRuntime): MoLangRuntime = runtime
}
