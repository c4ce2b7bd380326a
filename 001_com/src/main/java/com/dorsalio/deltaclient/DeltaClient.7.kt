package com.dorsalio.deltaclient

object DeltaClient : ClientModInitializer {
    /**
     * Starts false, so started and complete notifications may be sent before any handshake
     * response arrives. Only a response with accepted=false sets it true, and a later response
     * with accepted=true clears it again.
     */
    private var isDisabled = false;
}
