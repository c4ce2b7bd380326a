/*
 * Routes client payloads between the network and the test menus. receiver stores each handler in a
 * map and registers a Fabric wrapper around it, so receiver must run for a type before deliver can
 * reach that type. deliver looks the handler up and calls it directly with LocalContext, not
 * through the wrapper, so TestMenus.onServerPacket is not run for local payloads. On the way out,
 * canSend and send check TestMenus.catching and whether the payload holds a test session id, and
 * hand swallowed payloads to TestMenus.onSwallowed.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueAdvancePacket
import com.dorsalio.deltaclient.network.dialogue.DialogueChoosePacket

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.PlayPayloadHandler
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.minecraft.class_310
import net.minecraft.class_746
import net.minecraft.class_8710

/**
 * How the session's payloads get in and out: receivers registered through [receiver] can
 * also be fed locally through [deliver], and outgoing payloads go through [canSend] and
 * [send] so the test menus can swallow them while catching.
 */
internal object TestMenuNet {

    /** The client-bound handlers registered through [receiver], so [deliver] can reach them. */
    private val handlers = HashMap<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    /** >0 while [deliver] is dispatching a payload locally; the server-packet ending is
     *  skipped for those payloads. */
    private var delivering = 0

    fun <T : class_8710> receiver(
        type: class_8710.class_9154<T>,
        handler: PlayPayloadHandler<T>,
    ) {
        // A second registration for the same type replaces the stored handler, so deliver reaches
        // the newest one.
        handlers[type] = handler
        ClientPlayNetworking.registerGlobalReceiver(type) { payload, context ->
            // Packets delivered locally ([delivering]) must not end the test menus; real
            // server packets do. The ending runs BEFORE the real handler, and a failure
            // in it is logged rather than stopping the real handler.
            if (delivering == 0) {
                runCatching { TestMenus.onServerPacket(payload) }.exceptionOrNull()?.also { thrown ->
                    DeltaClient.logger
                        .error("[BF Rogue test menu] ending the test menus for a server packet failed", thrown)
                }
            }
            // The real handler runs on every path, including after onServerPacket has thrown.
            handler.receive(payload, context)
        }
    }

    /** Pushes a payload through its registered client receiver, as if it arrived from the
     *  wire. Returns false when no receiver is registered for its type. */
    fun deliver(payload: class_8710): Boolean {
        // A payload whose method_56479 value was never passed to receiver returns false here, and
        // no handler runs.
        val handler = handlers[payload.method_56479()] ?: return false
        // The map loses the type parameter. The cast holds because receiver stores each handler
        // under the type it was declared for.
        val erased = handler as PlayPayloadHandler<class_8710>
        // This is a counter, not a flag, so a nested deliver does not clear it while an outer one
        // is still dispatching.
        delivering++
        try {
            erased.receive(payload, LocalContext)
        } finally {
            // finally restores the count even when the handler throws. The exception still reaches
            // the caller of deliver.
            delivering--
        }
        return true
    }

    /** Always true while the test menus are catching; otherwise false when [requireDelta]
     *  is set and the client is disabled, else whatever Fabric says. */
    fun canSend(type: class_8710.class_9154<*>, requireDelta: Boolean = true): Boolean {
        // Catching is checked first, so canSend reports true even when the client is disabled.
        if (TestMenus.catching) return true
        // Passing requireDelta = false skips only this disabled check.
        if (requireDelta && DeltaClient.isDisabled) return false
        return ClientPlayNetworking.canSend(type)
    }

    fun send(payload: class_8710) {
        // Payloads are only sent for real when the test menus aren't catching and the
        // payload doesn't belong to a test session; otherwise they are swallowed.
        if (!TestMenus.catching && !mockSession(payload)) {
            // This is the only path that reaches the real connection.
            ClientPlayNetworking.send(payload)
        } else {
            // A swallowed payload is handed to the test menus instead of being dropped.
            TestMenus.onSwallowed(payload)
        }
    }

    /** Whether the payload carries the id of a test session. */
    private fun mockSession(payload: class_8710): Boolean = when (payload) {
        is AdventureActionPacket -> TestMenus.isTestSession(payload.sessionId)
        is DialogueChoosePacket -> TestMenus.isTestSession(payload.sessionId)
        is DialogueAdvancePacket -> TestMenus.isTestSession(payload.sessionId)
        else -> false
    }

    /** The context handed to handlers for locally delivered payloads. */
    private object LocalContext : ClientPlayNetworking.Context {
        override fun client(): class_310 = class_310.method_1551()

        // A missing player is a test-instrumentation fault worth naming.
        override fun player(): class_746 = class_310.method_1551().field_1724
            ?: error("No player for a test menu packet")

        /**
         * Fabric's sender writes to the real connection. A handler that answers through
         * responseSender therefore bypasses send and is never swallowed.
         */
        override fun responseSender(): PacketSender =
            ClientPlayNetworking.getSender()
    }
}
