package com.dorsalio.deltaclient

object DeltaClient : ClientModInitializer {

    override fun onInitializeClient() {
        // Runs before any receiver is registered, so no battle packet can be handled before this
        // load.
        DeltaBattleInformationCache.load()
    }
}
